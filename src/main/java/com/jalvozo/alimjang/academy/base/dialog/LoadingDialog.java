/*
 * Keeps one app-wide loading indicator. shared() returns a lazily created instance. showLoading
 * builds a non-cancelable dialog around the popup_loading layout, shows it and starts its progress
 * animation, and hideLoading dismisses it. The dialog lives in a static field and is rebuilt on
 * each show, while a show call made during a visible one is ignored. The animation Handler binds
 * to the thread that calls showLoading, so that thread needs a Looper, normally the main thread.
 */
package com.jalvozo.alimjang.academy.base.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.jalvozo.alimjang.academy.R;
import com.jalvozo.alimjang.academy.base.utils.CommonUtils;
import com.jalvozo.alimjang.academy.base.utils.CustomAnimationDrawable;

public class LoadingDialog {
    private Context mContext = null;
    private static LoadingDialog _shared = null;
    private static Dialog mLoadingDialog;
    private TextView mTextView;
    private ImageView mImageView;
    private CustomAnimationDrawable mAnimationDrawable;
    private Thread updateThread;
    private CircularProgressView progressView;

    public static LoadingDialog shared(){
        // Synchronizing on the class stops two threads calling at once from each creating an
        // instance.
        synchronized (LoadingDialog.class){
            if( _shared == null)
            {
                _shared = new LoadingDialog();
            }

            return _shared;
        }
    }

    public void showLoading(Context context) {
        // The context is kept for building the dialog. A null context only logs and shows nothing.
        if (context != null) {
            mContext = context;
        } else {
            CommonUtils.log("loading dialog error");
            return;
        }

        try {
            // Repeated show calls return here while a dialog is visible, so overlapping loads
            // share one indicator. There is no counter, so the first hideLoading closes it.
            if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                return;
            }

            mLoadingDialog = new Dialog(mContext, R.style.AppTheme_LoadingIndicator);

            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent, so the WRAP_CONTENT params passed to addContentView decide
            // its size.
            RelativeLayout view = (RelativeLayout) inflater.inflate(R.layout.popup_loading, null, false);
            progressView = view.findViewById(R.id.progress_view);

            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mLoadingDialog.addContentView(view, params);
            // Neither the back key nor outside taps close it; only hideLoading does.
            mLoadingDialog.setCancelable(false);

            try {
                mLoadingDialog.show();
                startAnimationThreadStuff(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void hideLoading() {
        try {
            // Dismisses only a showing dialog, so extra hide calls do nothing.
            if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                if(mAnimationDrawable!=null) {
                    mAnimationDrawable.stop();
                    mAnimationDrawable.selectDrawable(0);
                }
                mLoadingDialog.dismiss();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void startAnimationThreadStuff(long delay) {
        if (updateThread != null && updateThread.isAlive()) {
            // Stops any earlier determinate counter so two threads never advance the same view.
            updateThread.interrupt();
        }
        // A Handler built without arguments uses the calling thread's Looper, so every progress
        // change runs on the thread that called showLoading.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // In determinate mode the progress is advanced manually.
                if (!progressView.isIndeterminate()) {
                    progressView.setProgress(0);
                    // Start a new thread that will increment the progress value for the determinate progressView every 250 ms.
                    updateThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // SystemClock.sleep does not throw on interrupt but leaves the flag
                            // set, so an interrupt during the pause ends the loop at the next
                            // check. With a maximum of 100, ten +10 steps take about 2.5 seconds.
                            while (progressView.getProgress() < progressView.getMaxProgress() && !Thread.interrupted()) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressView.setProgress(progressView.getProgress() + 10);
                                    }
                                });
                                SystemClock.sleep(250);
                            }
                        }
                    });
                    updateThread.start();
                }
                // Runs in both modes, and for an indeterminate view it alone drives the spinner.
                progressView.startAnimation();
            }
        }, delay);

    }

    public void setText(String text) {
        // Does nothing unless a dialog is showing and a text view is held.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            if (mTextView != null) {
                mTextView.setText(text);
            }
        }
    }
}
