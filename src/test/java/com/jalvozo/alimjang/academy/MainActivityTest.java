/*
 * Robolectric checks of MainActivity's WebView. They cover loading the local index page with
 * j_bridge, routing of tel, sms, asset and outside links, JavaScript alert and confirm through the
 * app's popups, the file chooser type chosen by the current page, and a push payload reaching the
 * page after a delay. They also cover back-button handling. toastText is shared with the other
 * test classes.
 */
package com.jalvozo.alimjang.academy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Process;
import android.os.Vibrator;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTestBase {
  private static final String INDEX = "file:///android_asset/www/index.html";

  /**
   * Reads tv_message from the latest toast's custom view; this throws NullPointerException if no
   * toast was shown or the toast has no such view.
   */
  static String toastText() {
    return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_message)).getText().toString();
  }

  @Test
  public void loadsTheLocalPageWithTheBridgeAndRoutesItsLinks() {
    WebView web = webView(open(MainActivity.class, null));
    assertEquals(INDEX, web.getUrl());
    assertNotNull(shadowOf(web).getJavascriptInterface("j_bridge"));
    WebViewClient client = shadowOf(web).getWebViewClient();
    // tel and sms links are reported as handled, yet the page stays and no activity is started, as
    // the next three lines check.
    assertTrue(client.shouldOverrideUrlLoading(web, "tel:01012345678"));
    assertTrue(client.shouldOverrideUrlLoading(web, "sms:01012345678"));
    assertEquals(INDEX, web.getUrl());
    assertNull(nextStarted());
    // A local asset page returns true but still loads in the same WebView.
    assertTrue(client.shouldOverrideUrlLoading(web, "file:///android_asset/www/main.html"));
    assertEquals("file:///android_asset/www/main.html", web.getUrl());
    // A page from elsewhere, .html or not, opens outside the app, away from j_bridge.
    assertTrue(client.shouldOverrideUrlLoading(web, "https://academy.example/notice.html"));
    assertEquals("file:///android_asset/www/main.html", web.getUrl());
    // An outside link leaves the current page in place and starts an ACTION_VIEW intent with the
    // URL.
    Intent view = nextStarted();
    assertEquals(Intent.ACTION_VIEW, view.getAction());
    assertEquals("https://academy.example/notice.html", view.getDataString());
  }

  @Test
  public void javaScriptAlertAndConfirmUseTheAppsPopups() {
    WebView web = webView(open(MainActivity.class, null));
    WebChromeClient chrome = shadowOf(web).getWebChromeClient();
    List<JsResult> confirmed = new ArrayList<>();
    // Only results that reach the receiver are listed; the last assertion expects the alert and
    // the confirmed dialog, in that order.
    JsResult.ResultReceiver receiver = confirmed::add;
    JsResult alerted = new JsResult(receiver);

    assertTrue(chrome.onJsAlert(web, INDEX, "저장되었습니다", alerted));
    Dialog alert = dialog();
    assertEquals("저장되었습니다", text(alert, R.id.tv_message));
    alert.findViewById(R.id.btn_comfirm).performClick();
    assertFalse(alert.isShowing());

    JsResult[] asked = {new JsResult(receiver), new JsResult(receiver)};
    // The first pass clicks cancel and the second clicks confirm, matching asked[0] and asked[1].
    int[] buttons = {R.id.btn_cancel, R.id.btn_comfirm};
    for (int i = 0; i < 2; i++) {
      assertTrue(chrome.onJsConfirm(web, INDEX, "삭제할까요?", asked[i]));
      Dialog confirm = dialog();
      // The confirm popup takes its title and confirm label from text_com_4 and text_com_3, not
      // from the page.
      assertEquals(app.getString(R.string.text_com_4), text(confirm, R.id.tv_title));
      assertEquals("삭제할까요?", text(confirm, R.id.tv_message));
      assertEquals(app.getString(R.string.text_com_3), text(confirm, R.id.btn_comfirm));
      confirm.findViewById(buttons[i]).performClick();
      assertFalse(confirm.isShowing());
    }
    assertTrue(shadowOf(asked[0]).wasCancelled());
    assertEquals(Arrays.asList(alerted, asked[1]), confirmed);
  }

  @Test
  public void theFileChooserAsksForVideoOnTheVideoPageAndHandsThePickBack() {
    MainActivity main = open(MainActivity.class, null);
    WebView web = webView(main);
    WebChromeClient chrome = shadowOf(web).getWebChromeClient();
    List<Uri[]> picked = new ArrayList<>();

    chrome.onShowFileChooser(web, picked::add, null);
    Intent chooser = shadowOf(main).getNextStartedActivityForResult().intent;
    assertEquals("image/*", chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getType());
    shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));

    web.loadUrl("file:///android_asset/www/t_video_write.html");
    chrome.onShowFileChooser(web, picked::add, null);
    chooser = shadowOf(main).getNextStartedActivityForResult().intent;
    assertEquals("video/*", chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getType());
    // A cancelled pick still reaches the callback, but with null instead of an array, so the page
    // is not left waiting.
    shadowOf(main).receiveResult(chooser, Activity.RESULT_CANCELED, null);

    assertEquals(2, picked.size());
    assertEquals("content://media/1", picked.get(0)[0].toString());
    assertNull(picked.get(1));
  }

  @Test
  public void aPushPayloadVibratesAndReachesThePageAfterOneSecond() {
    // The value Y turns vibration on for the incoming payload.
    prefs().savePreferences("vibrate", "Y");
    String json = "{\"event\":\"message\",\"code\":\"A\"}";
    MainActivity main = open(MainActivity.class, new Intent().putExtra("noti", json));
    assertTrue(shadowOf(main.getSystemService(Vibrator.class)).isVibrating());
    // The noti extra is removed from the intent once it has been read.
    assertFalse(main.getIntent().hasExtra("noti"));
    // Nothing has run after 500 ms, but the script has run by 1000 ms, so the delay lies between
    // the two.
    idle(500);
    assertNull(shadowOf(webView(main)).getLastEvaluatedJavascript());
    idle(500);
    // The payload is inserted as a JavaScript object literal, not a quoted string, and any error
    // in C2DM_Event is logged to the console instead of being thrown.
    assertEquals("try{C2DM_Event(" + json + ")}catch(error){console.error(error.message);}",
        shadowOf(webView(main)).getLastEvaluatedJavascript());
  }

  @Test
  public void withVibrateOffThePayloadStillArrivesWithoutBuzzing() {
    // N stops the vibration but not the delivery.
    prefs().savePreferences("vibrate", "N");
    MainActivity main = open(MainActivity.class, new Intent().putExtra("noti", "{\"code\":\"A\"}"));
    idle(1000);
    assertFalse(shadowOf(main.getSystemService(Vibrator.class)).isVibrating());
    assertTrue(shadowOf(webView(main)).getLastEvaluatedJavascript().startsWith("try{C2DM_Event({\"code\":\"A\"})"));
  }

  @Test
  public void backOnTheHomePageClosesOnlyOnASecondPressWithinTwoSeconds() {
    MainActivity main = open(MainActivity.class, null);
    // The first press only shows app_close. After the 2000 ms wait the window has passed, so the
    // next press counts as a first press again, and the third press, inside the window, finishes
    // the screen and kills the process.
    main.onBackPressed();
    assertEquals(app.getString(R.string.app_close), toastText());
    idle(2000);
    main.onBackPressed();
    assertFalse(main.isFinishing());
    main.onBackPressed();
    assertTrue(main.isFinishing());
    assertTrue(ShadowProcess.wasKilled(Process.myPid()));
  }

  @Test
  public void backElsewhereGoesBackInThePage() {
    MainActivity main = open(MainActivity.class, null);
    webView(main).loadUrl("file:///android_asset/www/notice.html");
    // With history available on a page other than the home page, back calls goBack once instead of
    // closing.
    shadowOf(webView(main)).setCanGoBack(true);
    main.onBackPressed();
    assertEquals(1, shadowOf(webView(main)).getGoBackInvocations());
    assertFalse(main.isFinishing());
  }
}
