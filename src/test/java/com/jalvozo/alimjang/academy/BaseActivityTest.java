/*
 * Robolectric checks of what every screen gets from BaseActivity, driven through MainActivity.
 * They cover registration in UIApplication.activityList and the restart after recreation, the date
 * extras, the alert and two-button popup forms, toasts, the keyboard helpers, the rooting-file
 * check, immersive mode, the loading dialog and the keyboard resize workaround. Each test opens
 * its own MainActivity, and AppTestBase clears the static state before each test.
 */
package com.jalvozo.alimjang.academy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.jalvozo.alimjang.academy.base.BaseActivity;
import com.jalvozo.alimjang.academy.base.UIApplication;
import com.jalvozo.alimjang.academy.base.utils.DataShareUtils;

import java.io.File;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDisplay;

public class BaseActivityTest extends AppTestBase {

  @Test
  public void screensRegisterAndARecreatedOneRestartsTheAppAtTheSplash() {
    // setup runs create, start and resume, which is where the screen adds itself to the list.
    ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    assertTrue(UIApplication.activityList.contains(controller.get()));
    // assertSame shows that the application context is stored, not the activity.
    assertSame(app, DataShareUtils.shared().getContext());
    // A recreated screen is expected to end as UIApplication.doRestart would end: every screen
    // finished, the list emptied and the launcher started in a cleared task.
    controller.recreate();
    Intent restart = nextStarted();
    assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
    // The flags are checked as a bit mask because FLAG_ACTIVITY_NEW_TASK is set beside
    // FLAG_ACTIVITY_CLEAR_TASK.
    assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    assertTrue(controller.get().isFinishing());
    assertTrue(UIApplication.activityList.isEmpty());
  }

  @Test
  public void dateExtrasSetTheCalendarLeniently() {
    // Calendar months are zero-based and lenient. April has 30 days, so date 31 rolls one day into
    // May and gives May 1.
    MainActivity main = open(MainActivity.class, new Intent()
        .putExtra("year_", 2024).putExtra("month_", Calendar.APRIL).putExtra("date_", 31));
    assertEquals(2024, main.mCalendar.get(Calendar.YEAR));
    assertEquals(Calendar.MAY, main.mCalendar.get(Calendar.MONTH));
    assertEquals(1, main.mCalendar.get(Calendar.DAY_OF_MONTH));
  }

  @Test
  public void eachPopupFormShowsItsTextsButtonsAndCancelability() {
    MainActivity main = open(MainActivity.class, null);
    // The Java literal holds a backslash followed by n, and the popup is expected to turn those
    // two characters into a real line break.
    main.openAlertPopup("첫 줄\\n둘째 줄", null);
    Dialog alert = dialog();
    assertEquals("첫 줄\n둘째 줄", text(alert, R.id.tv_message));
    // The two-argument form cannot be cancelled, so only the confirm button closes it.
    assertFalse(shadowOf(alert).isCancelable());
    assertDimmed(alert);
    alert.findViewById(R.id.btn_comfirm).performClick();
    assertFalse(alert.isShowing());

    main.openAlertPopup("배경을 누르면 닫힘", null, true);
    alert = dialog();
    assertTrue(shadowOf(alert).isCancelable());
    // With cancelable true, a tap on backgroundGroup dismisses the alert.
    alert.findViewById(R.id.backgroundGroup).performClick();
    assertFalse(alert.isShowing());

    main.openAlertPopup("버튼 이름", "닫기", null, false);
    assertEquals("닫기", text(dialog(), R.id.btn_comfirm));

    View.OnClickListener none = v -> { };
    // A null confirm listener hides btn_comfirm and leaves only the cancel button, labelled with
    // the fifth argument.
    main.openPopup("제목", "본문", none, null, "아니오", "예");
    Dialog popup = dialog();
    assertTrue(shadowOf(popup).isCancelable());
    assertEquals("아니오", text(popup, R.id.btn_cancel));
    assertEquals(View.GONE, popup.findViewById(R.id.btn_comfirm).getVisibility());
    assertDimmed(popup);

    // An empty title hides tv_title. Even with true, a tap on the background leaves this form
    // open, as checked below.
    main.openPopup("", new SpannableStringBuilder("강조"), none, none, "취소", "확인", true);
    popup = dialog();
    assertEquals(View.GONE, popup.findViewById(R.id.tv_title).getVisibility());
    assertEquals("강조", text(popup, R.id.tv_message));
    assertTrue(shadowOf(popup).isCancelable());
    popup.findViewById(R.id.backgroundGroup).performClick();
    assertTrue(popup.isShowing());

    // The same argument list with a Spannable message is not cancelable, while the String form
    // above is.
    main.openPopup("제목", new SpannableStringBuilder("강조"), none, none, "취소", "확인");
    assertFalse(shadowOf(dialog()).isCancelable());
  }

  /**
   * Every dimmed popup must set FLAG_DIM_BEHIND with a dimAmount of exactly 0.5, since the delta
   * is 0.
   */
  private static void assertDimmed(Dialog dialog) {
    WindowManager.LayoutParams window = dialog.getWindow().getAttributes();
    assertTrue((window.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0);
    assertEquals(0.5f, window.dimAmount, 0f);
  }

  @Test
  public void toastsKeyboardRootingCheckAndFullScreen() throws Exception {
    MainActivity main = open(MainActivity.class, null);
    // The toast shows the number's decimal text.
    main.customToastShow(main, 42);
    assertEquals("42", MainActivityTest.toastText());

    // The field must be in the view hierarchy before it can take focus for showKeyboard.
    EditText field = new EditText(main);
    ((ViewGroup) main.findViewById(android.R.id.content)).addView(field);
    InputMethodManager keyboard = main.getSystemService(InputMethodManager.class);
    main.showKeyboard(field, main);
    assertTrue(field.hasFocus());
    assertTrue(shadowOf(keyboard).isSoftInputVisible());
    main.hideSoftKeyboard(field);
    assertFalse(shadowOf(keyboard).isSoftInputVisible());

    File su = File.createTempFile("su-", "");
    // The null entry is skipped without an exception and the directory does not count, so only the
    // temp file makes the result true. The next line shows that a directory alone gives false.
    assertTrue(main.checkRootingFiles(null, su.getParentFile(), su));
    assertFalse(main.checkRootingFiles(su.getParentFile()));
    // The su files are looked for where the system keeps them, not on the shared storage.
    File onStorage = new File(BaseActivity.ROOT_PATH + BaseActivity.ROOTING_PATH_1);
    onStorage.getParentFile().mkdirs();
    // createNewFile must return true, so the file surely exists at that spot before the check
    // runs.
    assertTrue(onStorage.createNewFile());
    assertFalse(main.checkRootingFiles(main.createFiles(main.RootFilesPath)));

    int flags = main.getWindow().getDecorView().getSystemUiVisibility();
    int immersive = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
    // The mask compares only the three immersive bits, so other visibility flags may also be set.
    assertEquals(immersive, flags & immersive);
  }

  @Test
  public void theLoadingDialogShowsDrivesItsProgressAndHides() {
    MainActivity main = open(MainActivity.class, null);
    main.showLoadingDialog();
    Dialog loading = dialog();
    assertTrue(loading.isShowing());
    CircularProgressView progress = loading.findViewById(R.id.progress_view);
    // The loop waits up to 100 steps of 250 ms (25 s of looper time) and stops as soon as the
    // progress reaches its maximum. The assertion after it fails if that never happens.
    for (int i = 0; i < 100 && progress.getProgress() < progress.getMaxProgress(); i++) {
      idle(250);
    }
    assertTrue(progress.getProgress() >= progress.getMaxProgress());
    main.hiddenLoadingDialog();
    assertFalse(loading.isShowing());
  }

  @Test
  public void theKeyboardWorkaroundShrinksTheContentWhileTheKeyboardCoversOverAQuarter() {
    MainActivity main = open(MainActivity.class, null);
    View content = ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
    int full = content.getRootView().getHeight();
    // Robolectric's visible frame is the display's size; a smaller display stands for the part
    // that the keyboard leaves visible.
    ShadowDisplay display = shadowOf(ShadowDisplay.getDefaultDisplay());

    // The keyboard covers one fifth, which is under a quarter, so the content keeps its full
    // height. For example, full 800 gives a display of 640 and a height of 800.
    display.setHeight(full - full / 5);
    content.getViewTreeObserver().dispatchOnGlobalLayout();
    assertEquals(full, content.getLayoutParams().height);

    // Now half is covered, which is over a quarter, so the height becomes the visible 400 when
    // full is 800.
    display.setHeight(full / 2);
    content.getViewTreeObserver().dispatchOnGlobalLayout();
    assertEquals(full / 2, content.getLayoutParams().height);
    // If full were 0, both height checks would pass trivially; this line rules that out.
    assertNotEquals(0, full);
  }
}
