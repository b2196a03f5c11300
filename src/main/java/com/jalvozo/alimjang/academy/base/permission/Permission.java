/*
 * Finds which of the requested runtime permissions are not granted yet and reports success at once
 * when none is missing. Otherwise it shows the rationale popup, and its confirm button adds a
 * headless RequestFragment that asks Android for only the missing names. All setters must run
 * before check, and mListener is called on every path, both here and in the fragment. When the
 * answer arrives, the fragment re-reads the grant state of what it requested and does not read
 * grantResults.
 */
package com.jalvozo.alimjang.academy.base.permission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.jalvozo.alimjang.academy.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for runtime permissions: Permission.with(activity).setPermissionListener(listener)
 * .setRationaleMessage(text).setPermissions(names...).check(). The rationale is shown first, and
 * Android's answer comes back to a headless fragment, so the activity needs no result callback.
 */
public class Permission {
    /**
     * The fragment hosts only one request at a time, so onRequestPermissionsResult never compares
     * against this code.
     */
    private static final int REQUEST_CODE = 1;

    private final BaseActivity mActivity;
    private PermissionListener mListener;
    private String mRationaleMessage;
    /**
     * With no setPermissions call, check finds nothing missing and reports granted straight away.
     */
    private String[] mPermissions = new String[0];

    private Permission(BaseActivity activity) {
        mActivity = activity;
    }

    public static Permission with(BaseActivity activity) {
        return new Permission(activity);
    }

    public Permission setPermissionListener(PermissionListener listener) {
        mListener = listener;
        return this;
    }

    public Permission setRationaleMessage(String rationaleMessage) {
        mRationaleMessage = rationaleMessage;
        return this;
    }

    public Permission setPermissions(String... permissions) {
        mPermissions = permissions;
        return this;
    }

    public void check() {
        // Final because the popup's click listener captures it and reads it later.
        final List<String> missing = notGranted(mActivity, mPermissions);
        if (missing.isEmpty()) {
            mListener.onPermissionGranted();
            return;
        }
        // Nothing is requested until the user confirms the rationale; the request itself starts in
        // this listener.
        mActivity.openAlertPopup(mRationaleMessage, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The rationale popup is closed before the system permission dialog appears over
                // the screen.
                mActivity.mAlertPopup.dismiss();
                RequestFragment fragment = new RequestFragment();
                fragment.mListener = mListener;
                // Permissions that are already granted are left out, so Android asks only for the
                // rest.
                fragment.mRequested = missing.toArray(new String[0]);
                // commitNow attaches the fragment synchronously; Fragment.requestPermissions on
                // the next line throws IllegalStateException if the fragment is not attached yet.
                mActivity.getSupportFragmentManager().beginTransaction().add(fragment, "permission").commitNow();
                fragment.requestPermissions(fragment.mRequested, REQUEST_CODE);
            }
        }, false);
    }

    /**
     * Keeps input order and duplicates; an empty array gives an empty list. For example, CAMERA
     * granted and READ_PHONE_NUMBERS not gives [READ_PHONE_NUMBERS].
     */
    private static List<String> notGranted(Context context, String[] permissions) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return missing;
    }

    /**
     * Receives Android's answer, reports it and removes itself. A request that was interrupted
     * leaves its permissions ungranted, so they count as denied.
     */
    public static class RequestFragment extends Fragment {
        private PermissionListener mListener;
        private String[] mRequested;

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            // Partial consent is reported as a denial of only the rest. For example, if CAMERA and
            // READ_PHONE_NUMBERS were requested and only CAMERA was allowed, denied holds
            // READ_PHONE_NUMBERS.
            List<String> denied = notGranted(requireContext(), mRequested);
            // commitAllowingStateLoss still removes the fragment after the activity has saved its
            // state, where commit would throw IllegalStateException.
            requireFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (denied.isEmpty()) {
                mListener.onPermissionGranted();
            } else {
                mListener.onPermissionDenied(denied);
            }
        }
    }
}
