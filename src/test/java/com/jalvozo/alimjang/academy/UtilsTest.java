/*
 * Unit-tests the helper classes in base.utils under Robolectric. The areas covered are text-backed
 * preferences and their typed reads, the connection check, number and JSON formatting, app and
 * display helpers, the looping sound player, the icon-aligned button, the bounce curve and the
 * repeating UI timer. Each test sets platform state through Robolectric shadows or system
 * settings, calls the helper and asserts the results, including the defaults returned on missing,
 * blank or unparsable input. Timed behaviour is checked by idling for set spans.
 */
package com.jalvozo.alimjang.academy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;

import com.jalvozo.alimjang.academy.base.utils.BounceInterpolator;
import com.jalvozo.alimjang.academy.base.utils.CommonUtils;
import com.jalvozo.alimjang.academy.base.utils.ConnectionDetector;
import com.jalvozo.alimjang.academy.base.utils.DrawableAlignedButton;
import com.jalvozo.alimjang.academy.base.utils.SharedPreferencesControl;
import com.jalvozo.alimjang.academy.base.utils.SoundManager;
import com.jalvozo.alimjang.academy.base.utils.UIUpdater;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

public class UtilsTest extends AppTestBase {

  @Test
  public void preferencesAreStoredAsTextAndReadBackByType() {
    SharedPreferencesControl p = prefs();
    // Every value is saved as text, so one key can be read back as several types.
    p.savePreferences("count", 42);
    p.savePreferences("ratio", "3.7");
    p.savePreferences("exact", 1.5d);
    p.savePreferences("on", true);
    p.savePreferences("word", "yes");
    assertEquals(42, p.getPreferencesWithInteger("count", 0));
    // "3.7" reads as 3 for an integer and as 3.7 for a float.
    assertEquals(3, p.getPreferencesWithInteger("ratio", 0));
    assertEquals(3.7f, p.getPreferencesWithFloat("ratio", 0f), 0f);
    assertEquals(1.5f, p.getPreferencesWithFloat("exact", 0f), 0f);
    assertTrue(p.getPreferences("on", false));
    // "yes" does not read as true even with a default of true; a present value overrides the
    // default.
    assertFalse(p.getPreferences("word", true));
    // An integer read of non-numeric text throws NumberFormatException instead of returning the
    // default.
    assertThrows(NumberFormatException.class, () -> p.getPreferencesWithInteger("word", 0));

    // A missing key reads as "" from the one-argument form and as the given default from the
    // others.
    assertEquals("", p.getPreferences("none"));
    assertEquals("d", p.getPreferences("none", "d"));
    assertEquals(5, p.getPreferencesWithInteger("none", 5));
    assertTrue(p.getPreferences("none", true));
    p.removePreferences("count");
    assertEquals(-1, p.getPreferencesWithInteger("count", -1));
    p.removeAllPreferences();
    assertEquals("", p.getPreferences("ratio"));
  }

  @Test
  public void onlineMeansConnectedWifiOrConnectedMobileDataOnAReadySim() {
    ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
    ConnectionDetector detector = new ConnectionDetector(app);
    goOffline();
    // With every network down, the detector reports offline.
    assertFalse(detector.isConnectingToInternet());
    shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
        NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
    assertTrue(detector.isConnectingToInternet());
    // Turning off the global mobile_data setting makes the same connected mobile network count as
    // offline, so the detector reads this setting as well as the network state.
    Settings.Global.putInt(app.getContentResolver(), "mobile_data", 0);
    assertFalse(detector.isConnectingToInternet());
  }

  @Test
  public void numberFormats() {
    assertEquals("1,234,567", CommonUtils.shared().getDecimalFormat(1234567L));
    // The sign is dropped: "-1,234" formats as "1,234".
    assertEquals("1,234", CommonUtils.getDecimalFormat("-1,234"));
    assertEquals("", CommonUtils.getDecimalFormat(""));
    assertEquals("", CommonUtils.getDecimalFormat((String) null));
    // Empty and null give "", while text that is not a number gives "0".
    assertEquals("0", CommonUtils.getDecimalFormat("abc"));
    assertEquals("07", CommonUtils.getTwoDecimalFormat("7"));
    // Commas are stripped before padding to two digits, so "1,2" becomes "12", and 7 or "7"
    // becomes "07".
    assertEquals("12", CommonUtils.getTwoDecimalFormat("1,2"));
    assertEquals("03", CommonUtils.getTwoDecimalFormat(3));
    // getNumber drops the fraction and regroups the digits: "1,234.9" gives "1,234", "12345" gives
    // "12,345" and null gives "0".
    assertEquals("1,234", CommonUtils.getNumber("1,234.9"));
    assertEquals("12,345", CommonUtils.getNumber("12345"));
    assertEquals("0", CommonUtils.getNumber(null));
  }

  @Test
  public void jsonReadsFallBackToTheirDefaults() throws Exception {
    JSONObject json = new JSONObject(
        "{\"name\":\"수학\",\"gone\":null,\"blank\":\"\",\"count\":7,\"0\":9,\"rate\":1.5,\"open\":true}");
    assertEquals("수학", CommonUtils.getJsonValue(json, "name", "d"));
    // A JSON null, an empty string and an absent key all fall back to the default.
    assertEquals("d", CommonUtils.getJsonValue(json, "gone", "d"));
    assertEquals("d", CommonUtils.getJsonValue(json, "blank", "d"));
    assertEquals("d", CommonUtils.getJsonValue(json, "missing", "d"));
    assertNull(CommonUtils.getJsonValue(json, "missing", null));
    assertEquals(7, CommonUtils.getJsonValue(json, "count", 0));
    assertEquals(9, CommonUtils.getJsonValue(json, "", 0));
    // A string where a number is asked for yields the default: 5 here, and 2f below.
    assertEquals(5, CommonUtils.getJsonValue(json, "name", 5));
    assertEquals(1.5f, CommonUtils.getJsonValue(json, "rate", 0f), 0f);
    assertEquals(2f, CommonUtils.getJsonValue(json, "name", 2f), 0f);
    assertTrue(CommonUtils.getJsonValue(json, "open", false));
    assertTrue(CommonUtils.getJsonValue(json, "count", true));
  }

  @Test
  @Config(qualifiers = "xhdpi")
  public void appHelpers() throws Exception {
    assertEquals("1.0.0", CommonUtils.getAppVersionName(app));
    assertEquals(1, CommonUtils.getAppVersionCode(app));
    // A property with no value reads as "".
    assertEquals("", CommonUtils.getProperty("server", app));
    assertEquals(20f, CommonUtils.pxFromDp(app, 10), 0f);
    assertEquals(50f, CommonUtils.dpFromPx(app, 100), 0f);
    assertTrue(CommonUtils.checkEmail("teacher@academy.kr"));
    assertFalse(CommonUtils.checkEmail("teacher@"));

    Button button = new Button(app);
    // holdButton disables the button and enables it again within 1000 ms.
    CommonUtils.holdButton(button);
    assertFalse(button.isEnabled());
    idle(1000);
    assertTrue(button.isEnabled());

    ShadowLog.clear();
    // A 9000-character message at level 3 yields five ">>>" entries; the last is a marker line
    // naming the caller class as a slash-separated path.
    CommonUtils.log(String.join("", java.util.Collections.nCopies(9000, "a")), 3, null, UtilsTest.class);
    assertEquals(5, ShadowLog.getLogsForTag(">>>").size());
    assertEquals("--------------------------------> com/jalvozo/alimjang/academy/UtilsTest",
        ShadowLog.getLogsForTag(">>>").get(4).msg);

    // The store is out of reach: its requests go through a proxy on this machine that no one serves.
    try (ServerSocket closed = new ServerSocket(0)) {
      System.setProperty("https.proxyHost", "127.0.0.1");
      System.setProperty("https.proxyPort", String.valueOf(closed.getLocalPort()));
    }
    try {
      // With the store unreachable, getMarketVersion answers "1.0.0", the installed version name
      // asserted above.
      assertEquals("1.0.0", CommonUtils.getMarketVersion(app.getPackageName()));
    } finally {
      // The properties are cleared in finally so the dead proxy does not carry into later tests in
      // the same JVM.
      System.clearProperty("https.proxyHost");
      System.clearProperty("https.proxyPort");
    }
  }

  @Test
  public void soundManagerLoadsOnceThenLoopsEachPlay() {
    SoundManager sounds = SoundManager.getInstance();
    sounds.initialize(app);
    // The pool is a private field, read by reflection to reach its Robolectric shadow.
    SoundPool pool = ReflectionHelpers.getField(sounds, "mSoundPool");
    int sound = R.drawable.ic_stat_name;
    sounds.play(sound);
    // A play before the sound has loaded does not play it; the playback appears only after the
    // load is reported below.
    assertFalse(shadowOf(pool).wasResourcePlayed(sound));
    shadowOf(pool).notifyResourceLoaded(sound, true);
    // A loop count of -1 is SoundPool's repeat-forever setting.
    assertEquals(-1, shadowOf(pool).getResourcePlaybacks(sound).get(0).loop);
    sounds.play(sound);
    assertEquals(2, shadowOf(pool).getResourcePlaybacks(sound).size());
    // An id of -1 adds no playback.
    sounds.play(-1);
    assertEquals(2, shadowOf(pool).getResourcePlaybacks(sound).size());
  }

  @Test
  public void viewsAndTimers() {
    BitmapDrawable icon = new BitmapDrawable(app.getResources(), Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888));
    DrawableAlignedButton button = new DrawableAlignedButton(app);
    button.setText("오늘의 공지사항을 꼭 확인해 주세요");
    button.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
    button.setPadding(0, 5, 0, 5);
    button.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
    // The height is at least 70 px: the 60 px icon plus 5 px of padding above and below.
    assertTrue(button.getMeasuredHeight() >= 70);
    button.layout(0, 0, 400, 100);
    List<Float> moves = new ArrayList<>();
    // This canvas records the x offset of each translate the button makes while drawing.
    button.draw(new Canvas(Bitmap.createBitmap(400, 100, Bitmap.Config.ARGB_8888)) {
      @Override
      public void translate(float dx, float dy) {
        moves.add(dx);
        super.translate(dx, dy);
      }
    });
    // The icon, drawn last, ends left of the label's start.
    int textWidth = (int) button.getPaint().measureText(button.getText().toString());
    // The last offset plus the 40 px icon width must not pass the left edge of the label centred
    // in the 400 px width.
    assertTrue(moves.get(moves.size() - 1) + 40 <= (400 - textWidth) / 2);

    BounceInterpolator bounce = new BounceInterpolator(0.1, 20);
    // The curve starts at 0 and ends at 1, within the given tolerances.
    assertEquals(0f, bounce.getInterpolation(0f), 1e-6f);
    assertEquals(1f, bounce.getInterpolation(1f), 1e-3f);

    AtomicInteger ticks = new AtomicInteger();
    UIUpdater updater = new UIUpdater(ticks::incrementAndGet, 1000);
    updater.startUpdates();
    // A second start must not add a second schedule.
    updater.startUpdates();
    idle(3000);
    // Four ticks in 3000 ms at a 1000 ms period fit one run at start plus one each second, counted
    // once despite the double start.
    assertEquals(4, ticks.get());
    updater.stopUpdates();
    // After stopUpdates, the count stays at 4.
    idle(3000);
    assertEquals(4, ticks.get());
  }
}
