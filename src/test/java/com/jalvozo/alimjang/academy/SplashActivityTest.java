/*
 * Drives SplashActivity under Robolectric and checks the start-up path it takes. It saves default
 * settings and shows a blocking alert when offline. It asks for the notification permission behind
 * a rationale dialog, waits for a push token in preferences, then starts MainActivity once and
 * finishes. Each test opens the activity through the shared base helpers and reads back the
 * started intents, the shown dialog and the stored preferences, while the two helpers here wrap
 * the repeated checks for MainActivity and the rationale step.
 */
package com.jalvozo.alimjang.academy;

import static android.Manifest.permission.POST_NOTIFICATIONS;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.jalvozo.alimjang.academy.base.dialog.AlertPopup;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

public class SplashActivityTest extends AppTestBase {

  /**
   * Reads the next started intent and requires that it targets MainActivity; a null intent fails
   * assertNotNull before getComponent is reached.
   */
  private void assertStartedMain() {
    Intent main = nextStarted();
    assertNotNull(main);
    assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
  }

  /** Taps OK on the rationale and returns the request that Android then gets. */
  private PermissionsRequest acceptRationale(SplashActivity splash) {
    Dialog rationale = dialog();
    assertEquals("원활한 푸시 알림 수신을 위해서 필요한 권한을 요청합니다.", text(rationale, R.id.tv_message));
    rationale.findViewById(R.id.btn_comfirm).performClick();
    // Robolectric's shadow records the last requestPermissions call, so this is the request the
    // rationale's OK button made; callers feed its code back into onRequestPermissionsResult.
    PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
    assertArrayEquals(new String[] {POST_NOTIFICATIONS}, request.requestedPermissions);
    return request;
  }

  @Test
  public void firstRunSavesTheDefaultsAndLaterRunsKeepWhatIsStored() {
    open(SplashActivity.class, null);
    // The three switches default to "Y" on a first run; the second open below proves that a stored
    // "N" is not overwritten.
    assertEquals("Y", prefs().getPreferences("active"));
    assertEquals("Y", prefs().getPreferences("sound"));
    assertEquals("Y", prefs().getPreferences("vibrate"));
    prefs().savePreferences("sound", "N");
    open(SplashActivity.class, null);
    assertEquals("N", prefs().getPreferences("sound"));
  }

  @Test
  public void offlineOnlyANonCancelableAlertShowsAndItsButtonClosesTheApp() {
    goOffline();
    SplashActivity splash = open(SplashActivity.class, null);
    // Lets the delayed work run, so the test sees that nothing follows the alert while offline: no
    // token is stored and no activity starts.
    idle(5000);
    Dialog alert = dialog();
    assertTrue(alert instanceof AlertPopup);
    assertEquals(app.getString(R.string.text_alert_1), text(alert, R.id.tv_message));
    // Not cancelable, so back or outside taps cannot dismiss it; only its button closes it, and
    // that button finishes the activity.
    assertFalse(shadowOf(alert).isCancelable());
    assertEquals("", prefs().getPreferences("SPC_PUSH_TOKEN"));
    assertNull(nextStarted());
    alert.findViewById(R.id.btn_comfirm).performClick();
    assertTrue(splash.isFinishing());
  }

  @Test
  public void onResumeChecksTheConnectionAgain() {
    // Opens while online so no alert appears at start; going offline between pause and resume
    // shows that the check runs again on resume.
    ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
    goOffline();
    splash.pause().resume();
    assertEquals(app.getString(R.string.text_alert_1), text(dialog(), R.id.tv_message));
  }

  @Test
  public void pollsForAPushTokenAndOpensMainActivityOnceItIsStored() {
    SplashActivity splash = open(SplashActivity.class, null);
    String token = prefs().getPreferences("SPC_PUSH_TOKEN");
    // The stub's token task completes at once, so the token is already stored during open, yet
    // MainActivity only starts after the second 1000 ms; the start waits for a later timed check.
    assertFalse(token.isEmpty());
    idle(1000);
    assertNull(nextStarted());
    idle(1000);
    assertStartedMain();
    assertTrue(splash.isFinishing());
    NotificationManager notifications = app.getSystemService(NotificationManager.class);
    assertNotNull(notifications.getNotificationChannel(app.getString(R.string.default_notification_channel_id)));
    // A further 10 seconds start nothing and keep the token unchanged, so the waiting stops after
    // the one start.
    idle(10000);
    assertNull(nextStarted());
    assertEquals(token, prefs().getPreferences("SPC_PUSH_TOKEN"));
  }

  @Test
  public void aStoredTokenSkipsStraightToMainActivity() {
    // With a token already stored, MainActivity starts within the first 1000 ms.
    prefs().savePreferences("SPC_PUSH_TOKEN", "stored");
    open(SplashActivity.class, null);
    idle(1000);
    assertStartedMain();
    assertEquals("stored", prefs().getPreferences("SPC_PUSH_TOKEN"));
  }

  @Test
  public void anAlreadyGrantedPermissionAsksNothing() {
    shadowOf(app).grantPermissions(POST_NOTIFICATIONS);
    SplashActivity splash = open(SplashActivity.class, null);
    assertNull(dialog());
    assertNull(shadowOf(splash).getLastRequestedPermission());
  }

  @Test
  public void grantingTheNotificationPermissionOpensMainActivityOnlyOnce() {
    prefs().savePreferences("SPC_PUSH_TOKEN", "stored");
    SplashActivity splash = open(SplashActivity.class, null);
    PermissionsRequest request = acceptRationale(splash);
    // Robolectric surfaces the system permission request as a started intent with this action.
    assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, nextStarted().getAction());
    shadowOf(app).grantPermissions(POST_NOTIFICATIONS);
    splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
        new int[] {PackageManager.PERMISSION_GRANTED});
    idle(1000);
    assertStartedMain();
    // Another 3000 ms start nothing more, so the grant result and the token wait do not each open
    // MainActivity.
    idle(3000);
    assertNull(nextStarted());
  }

  @Test
  public void refusingThePermissionShowsAPopupThatClosesTheAppOrOpensItsSettings() {
    // Runs the denial path once for each of the popup's two buttons; both passes must finish the
    // activity.
    for (int button : new int[] {R.id.btn_cancel, R.id.btn_comfirm}) {
      SplashActivity splash = open(SplashActivity.class, null);
      PermissionsRequest request = acceptRationale(splash);
      splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
          new int[] {PackageManager.PERMISSION_DENIED});
      Dialog popup = dialog();
      assertEquals(app.getString(R.string.text_alert_4), text(popup, R.id.tv_message));
      assertEquals(app.getString(R.string.text_com_2), text(popup, R.id.btn_cancel));
      popup.findViewById(button).performClick();
      assertTrue(splash.isFinishing());
    }
    // Read after both passes, this intent is the app-details settings screen for this package,
    // addressed by a package: URI.
    Intent settings = nextStarted();
    assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
    assertEquals("package:" + app.getPackageName(), settings.getDataString());
  }

  @Test
  public void launchExtrasReachMainActivityAsStringsAndAsTheNotiJson() throws Exception {
    prefs().savePreferences("SPC_PUSH_TOKEN", "stored");
    // academyNo goes in as an int, and code and data2 go in as strings, to check how each reaches
    // MainActivity.
    open(SplashActivity.class, new Intent().putExtra("code", "A").putExtra("academyNo", 3)
        .putExtra("data2", "n|hello"));
    idle(1000);
    Intent main = nextStarted();
    // The int extra arrives as the string "3".
    assertEquals("3", main.getStringExtra("academyNo"));
    JSONObject noti = new JSONObject(main.getStringExtra("noti"));
    assertEquals("message", noti.getString("event"));
    assertEquals("A", noti.getString("code"));
    assertEquals("n|hello", noti.getString("data2"));
    // The noti JSON carries event "message" plus the launch extras given; a key not given, such as
    // academyName, is left out.
    assertFalse(noti.has("academyName"));

    open(SplashActivity.class, new Intent().putExtra("academyNo", "3"));
    idle(1000);
    main = nextStarted();
    assertEquals("3", main.getStringExtra("academyNo"));
    // A launch with only academyNo forwards that value but builds no noti extra.
    assertFalse(main.hasExtra("noti"));
  }
}
