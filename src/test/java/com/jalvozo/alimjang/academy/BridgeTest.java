/*
 * Calls each bridge method by reflection on the object that MainActivity registers with its
 * WebView, using a fresh MainActivity for each test. The tests cover stored preferences and user
 * data, the push token, connectivity, toasts and closing alerts, the phone-number permission flow,
 * file downloads from a local HTTP server, and the intents for opening files, the picker and
 * outside pages.
 */
package com.jalvozo.alimjang.academy;

import static android.Manifest.permission.READ_PHONE_NUMBERS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaScannerConnection;

/** The JavaScript bridge, called as the page calls it: through the object named j_bridge. */
public class BridgeTest extends AppTestBase {
  private MainActivity main;

  @Before
  public void openMain() {
    main = open(MainActivity.class, null);
  }

  /**
   * Takes the first public method whose name and argument count match; argument types are not
   * compared, so a wrong type makes invoke throw IllegalArgumentException.
   */
  private Object call(String name, Object... args) throws Exception {
    Object bridge = shadowOf(webView(main)).getJavascriptInterface("j_bridge");
    for (Method method : bridge.getClass().getMethods()) {
      if (method.getName().equals(name) && method.getParameterCount() == args.length) {
        // The bridge's class may not be public, and invoking its methods by reflection then throws
        // IllegalAccessException unless they are made accessible.
        method.setAccessible(true);
        return method.invoke(bridge, args);
      }
    }
    // No match fails the test with the method name.
    throw new NoSuchMethodException(name);
  }

  @Test
  public void storesAndReadsPreferencesUserDataAndThePushToken() throws Exception {
    call("set", "grade", "3");
    assertEquals("3", call("get", "grade"));
    // An unknown key gives an empty string, not null.
    assertEquals("", call("get", "unknown"));
    call("setUserNoPhoneNo", "77", "01012345678");
    assertEquals("77", call("getUserNo"));
    assertEquals("01012345678", call("getPhoneNo"));
    // The token is written straight to the preferences, and registerGcm returns it as stored.
    prefs().savePreferences("SPC_PUSH_TOKEN", "token-1");
    assertEquals("token-1", call("registerGcm"));
  }

  @Test
  public void reportsTheConnectionToastsAndAlertsWithAPopupThatClosesTheScreen() throws Exception {
    // The result is a boxed Boolean, compared here against an autoboxed true.
    assertEquals(true, call("isOnline"));
    goOffline();
    assertEquals(false, call("isOnline"));
    call("alertAndroid", "업로드 완료");
    assertEquals("업로드 완료", MainActivityTest.toastText());
    call("alert", "세션이 만료되었습니다");
    Dialog alert = dialog();
    assertEquals("세션이 만료되었습니다", text(alert, R.id.tv_message));
    alert.findViewById(R.id.btn_comfirm).performClick();
    // Confirming the alert finishes the screen as well as dismissing the popup.
    assertTrue(main.isFinishing());
  }

  @Test
  public void getPhoneNumberNeedsThePhonePermission() throws Exception {
    // Without READ_PHONE_NUMBERS the call returns an empty string and shows text_alert_4. Its
    // confirm button opens the app's details page in Settings, addressed as package:<name>.
    assertEquals("", call("getPhoneNumber"));
    Dialog popup = dialog();
    assertEquals(app.getString(R.string.text_alert_4), text(popup, R.id.tv_message));
    popup.findViewById(R.id.btn_comfirm).performClick();
    Intent settings = nextStarted();
    assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
    assertEquals("package:" + app.getPackageName(), settings.getDataString());

    shadowOf(app).grantPermissions(READ_PHONE_NUMBERS);
    // With the permission granted but no line number set on the shadow, the bridge is expected to
    // answer 010.
    assertEquals("010", call("getPhoneNumber"));
    shadowOf(app.getSystemService(TelephonyManager.class)).setLine1Number("01055556666");
    assertEquals("01055556666", call("getPhoneNumber"));
  }

  @Test
  public void fileDownLoadSavesScansAndRenamesAndReportsServerFailures() throws Exception {
    // Port 0 lets the system choose a free port, which is read back from getAddress().
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/notice.pdf", exchange -> {
      byte[] body = "PDF-1".getBytes(StandardCharsets.UTF_8);
      exchange.sendResponseHeaders(200, body.length);
      exchange.getResponseBody().write(body);
      exchange.close();
    });
    server.createContext("/broken", exchange -> {
      // A length of -1 sends the 500 status with no body.
      exchange.sendResponseHeaders(500, -1);
      exchange.close();
    });
    server.start();
    try {
      String base = "http://127.0.0.1:" + server.getAddress().getPort();
      File downloads = new File(Environment.getExternalStorageDirectory(), "download");

      assertEquals("notice.pdf", call("fileDownLoad", base + "/notice.pdf", "notice.pdf", ""));
      File saved = new File(downloads, "notice.pdf");
      assertEquals("PDF-1", new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
      assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved.getAbsolutePath()));

      String again = (String) call("fileDownLoad", base + "/notice.pdf", "notice.pdf", "");
      // A second download with the same name keeps the first file and saves under a new name: 14
      // digits, an underscore and the original name.
      assertTrue(again, again.matches("\\d{14}_notice\\.pdf"));
      assertTrue(new File(downloads, again).exists());

      // An unregistered path gets a 404 from HttpServer, and a failed download returns the HTTP
      // status as text instead of a file name.
      assertEquals("404", call("fileDownLoad", base + "/missing.pdf", "missing.pdf", ""));
      assertEquals("500", call("fileDownLoad", base + "/broken", "broken.pdf", ""));
    } finally {
      server.stop(0);
    }
  }

  @Test
  public void opensFilesPickersAndPagesOutsideTheApp() throws Exception {
    String[][] types = {
        {"a.docx", "application/msword"}, {"a.pdf", "application/pdf"},
        {"a.pptx", "application/vnd.ms-powerpoint"}, {"a.xlsx", "application/vnd.ms-excel"},
        {"a.mp4", "video/*"}, {"a.jpeg", "image/jpeg"}, {"a.zip", "*/*"}};
    for (String[] type : types) {
      call("openFile", "file:///sdcard/download/" + type[0]);
      Intent viewer = nextStarted();
      assertEquals(Intent.ACTION_VIEW, viewer.getAction());
      assertEquals(type[1], viewer.getType());
    }
    call("getFile");
    Intent picker = shadowOf(main).getNextStartedActivityForResult().intent;
    assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
    assertEquals("image/*", picker.getType());
    call("showWebPage", "https://academy.example/");
    assertEquals("https://academy.example/", nextStarted().getDataString());
    // Opening an outside page leaves MainActivity running.
    assertFalse(main.isFinishing());
  }
}
