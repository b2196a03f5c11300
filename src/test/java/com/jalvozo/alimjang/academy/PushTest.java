/*
 * Robolectric checks of push handling in AppFirebaseMessagingService and MessageActivity. A
 * refreshed token must be saved even with no screen open. A data message posts notification 1, a
 * notification block posts notification 0, and the wake lock is released each time. Tapping the
 * data notification goes through MessageActivity, which hands the JSON to MainActivity as noti,
 * and the page gets it one second later.
 */
package com.jalvozo.alimjang.academy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;
import com.jalvozo.alimjang.academy.base.service.AppFirebaseMessagingService;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPowerManager;

public class PushTest extends AppTestBase {

  /**
   * data2 has the form kind|text, and the notification shows only the part after the bar.
   */
  private static Map<String, String> payload() {
    Map<String, String> data = new HashMap<>();
    data.put("code", "NOTICE");
    data.put("academyName", "한빛학원");
    data.put("academyNo", "12");
    data.put("contentSeq", "345");
    data.put("data2", "notice|내일 휴강입니다");
    return data;
  }

  private Notification posted(int id) {
    return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(id);
  }

  @Test
  public void aRefreshedTokenIsSavedWhenNoScreenHasStarted() {
    Robolectric.setupService(AppFirebaseMessagingService.class).onNewToken("fresh-token");
    // Reading the ACADEMY_SHARED file directly proves the token was written, which works only
    // because UIApplication.onCreate has already given SharedPreferencesControl its context.
    assertEquals("fresh-token", app.getSharedPreferences("ACADEMY_SHARED", Context.MODE_PRIVATE)
        .getString("SPC_PUSH_TOKEN", null));
  }

  @Test
  public void aDataMessageBecomesNotificationOneThatLeadsToThePage() throws Exception {
    Robolectric.setupService(AppFirebaseMessagingService.class)
        .onMessageReceived(new RemoteMessage("sender", null, payload(), null));
    // A message with no notification block posts nothing under id 0.
    assertNull(posted(0));
    Notification notification = posted(1);
    assertEquals("한빛학원", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    assertEquals("내일 휴강입니다", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    assertEquals(R.drawable.ic_stat_name, notification.getSmallIcon().getResId());
    // The wake lock taken while the message is handled must be released when it is done.
    assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

    Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
    assertEquals(MessageActivity.class.getName(), tap.getComponent().getClassName());
    assertEquals("345", tap.getStringExtra("contentSeq"));
    // The json extra holds the whole data map, with data2 kept unsplit.
    JSONObject json = new JSONObject(tap.getStringExtra("json"));
    assertEquals("NOTICE", json.getString("code"));
    assertEquals("notice|내일 휴강입니다", json.getString("data2"));

    // MessageActivity only forwards and then finishes; its json extra passes unchanged as
    // MainActivity's noti.
    assertTrue(open(MessageActivity.class, tap).isFinishing());
    Intent main = nextStarted();
    assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
    assertEquals(tap.getStringExtra("json"), main.getStringExtra("noti"));

    // The full route ends with the same script that MainActivityTest expects for a direct noti
    // extra.
    MainActivity page = open(MainActivity.class, main);
    idle(1000);
    assertEquals("try{C2DM_Event(" + json + ")}catch(error){console.error(error.message);}",
        shadowOf(webView(page)).getLastEvaluatedJavascript());
  }

  @Test
  public void aNotificationBlockBecomesNotificationZeroBesideTheDataOne() {
    // A message with both a notification block and data posts two notifications.
    Robolectric.setupService(AppFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(
        "sender", null, payload(), new RemoteMessage.Notification("공지", "시험 일정 안내")));
    Notification notification = posted(0);
    assertEquals("공지", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    assertEquals("시험 일정 안내", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    assertEquals(MessageActivity.class.getName(),
        shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    // One shared PendingIntent would hand the data notification this one's empty extras.
    assertNotSame(notification.contentIntent, posted(1).contentIntent);
    assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
  }

  @Test
  public void aDataMessageWithoutAcademyNameOrBarStillReachesThePage() {
    Map<String, String> data = payload();
    // Without academyName the title is null, and a data2 with no bar gives empty text instead of
    // an exception.
    data.remove("academyName");
    data.put("data2", "no-bar");
    Robolectric.setupService(AppFirebaseMessagingService.class)
        .onMessageReceived(new RemoteMessage("sender", null, data, null));
    Notification notification = posted(1);
    assertNull(notification.extras.getCharSequence(Notification.EXTRA_TITLE));
    assertEquals("", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

    Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
    assertTrue(open(MessageActivity.class, tap).isFinishing());
    assertEquals(tap.getStringExtra("json"), nextStarted().getStringExtra("noti"));
  }

  @Test
  public void messageActivityJustClosesWithoutCode() {
    // With no code extra, MessageActivity finishes without starting anything.
    assertTrue(open(MessageActivity.class, new Intent()).isFinishing());
    assertNull(nextStarted());
  }
}
