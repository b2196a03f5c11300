package com.jalvozo.alimjang.academy;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;

/**
 * The README's start command: starts the launcher activity that the manifest names, opens each
 * activity that the running one starts, as Android would, until MainActivity shows, and prints
 * what is on screen. The test run leaves it out.
 */
public class StartApp extends AppTestBase {

  @Test
  public void start() throws Exception {
    Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    Activity screen = show(launch);
    for (int tick = 0; tick < 100 && !(screen instanceof MainActivity); tick++) {
      idle(100);
      Intent next = nextStarted();
      if (next != null) {
        screen = show(next);
      }
    }
    idle(0);
    WebView webView = webView(screen);
    System.out.println("on screen: " + screen.getClass().getName()
        + (webView == null ? "" : ", WebView URL: " + webView.getUrl()));
  }

  private static Activity show(Intent intent) throws ClassNotFoundException {
    System.out.println("started: " + intent.getComponent().getClassName());
    return open(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
  }
}
