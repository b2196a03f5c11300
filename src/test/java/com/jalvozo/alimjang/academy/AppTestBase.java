package com.jalvozo.alimjang.academy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.WebView;
import android.widget.TextView;

import com.jalvozo.alimjang.academy.base.BaseActivity;
import com.jalvozo.alimjang.academy.base.UIApplication;
import com.jalvozo.alimjang.academy.base.utils.SharedPreferencesControl;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * What the tests share: the app as Robolectric starts it from the manifest, and the app's static
 * state, which outlives one test in Robolectric's sandbox, cleared before each.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
  protected Application app;

  @Before
  public void clearStaticState() {
    app = RuntimeEnvironment.getApplication();
    BaseActivity.mConnection = null;
    UIApplication.activityList.clear();
  }

  /** Starts an activity as Android does for the intent that names it, up to resumed. */
  protected static <T extends Activity> T open(Class<T> type, Intent intent) {
    return Robolectric.buildActivity(type, intent).setup().get();
  }

  protected static SharedPreferencesControl prefs() {
    return SharedPreferencesControl.shared();
  }

  protected Intent nextStarted() {
    return shadowOf(app).getNextStartedActivity();
  }

  /** Runs what is due now, then lets the given time pass. */
  protected static void idle(long millis) {
    ShadowLooper.idleMainLooper();
    ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
  }

  protected void goOffline() {
    ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
    for (int type : new int[] {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
      shadowOf(connectivity).setNetworkInfo(type, ShadowNetworkInfo.newInstance(
          NetworkInfo.DetailedState.DISCONNECTED, type, 0, false, NetworkInfo.State.DISCONNECTED));
    }
  }

  protected static Dialog dialog() {
    return ShadowDialog.getLatestDialog();
  }

  protected static String text(Dialog dialog, int id) {
    return ((TextView) dialog.findViewById(id)).getText().toString();
  }

  protected static WebView webView(Activity activity) {
    return activity.findViewById(R.id.webView);
  }
}
