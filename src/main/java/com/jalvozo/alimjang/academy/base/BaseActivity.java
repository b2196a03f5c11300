/*
 * onCreate records a creation timestamp and picks the opening transition from START_ANIMATION. It
 * also lazily builds the static preference and connection helpers shared by every subclass, seeds
 * mCalendar from intent extras and keeps the screen on. Subclasses that change START_ANIMATION
 * must do so before calling super.onCreate. Each popup opener dismisses the dialog held in
 * mAlertPopup or mCustomPopup before replacing it, so each field tracks only the latest dialog,
 * which onDestroy dismisses. The remaining helpers cover the soft keyboard, custom toasts, the
 * shared loading dialog, rooted-device file checks and hiding the system bars.
 */
package com.jalvozo.alimjang.academy.base;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.jalvozo.alimjang.academy.R;
import com.jalvozo.alimjang.academy.base.dialog.AlertPopup;
import com.jalvozo.alimjang.academy.base.dialog.CustomPopup;
import com.jalvozo.alimjang.academy.base.dialog.LoadingDialog;
import com.jalvozo.alimjang.academy.base.utils.ConnectionDetector;
import com.jalvozo.alimjang.academy.base.utils.SharedPreferencesControl;

import java.io.File;
import java.util.Calendar;

/**
 * Base screen. It registers itself in UIApplication.activityList, shares the static preference and
 * connection helpers, and owns the popups, toast, loading dialog and keyboard helpers.
 */
public class BaseActivity extends AppCompatActivity {
  public static final String ROOT_PATH = Environment.getExternalStorageDirectory() + "";
  public static final String ROOTING_PATH_1 = "/system/bin/su";
  public static final String ROOTING_PATH_2 = "/system/xbin/su";
  public static final String ROOTING_PATH_3 = "/system/app/SuperUser.apk";
  public static final String ROOTING_PATH_4 = "/data/data/com.noshufou.android.su";
  /**
   * Static, so the first activity builds it and later ones share it; it stays null if the
   * ConnectionDetector constructor throws.
   */
  public static ConnectionDetector mConnection;

  /**
   * createFiles turns these paths into File objects that checkRootingFiles can test.
   */
  public String RootFilesPath[] = {
          ROOTING_PATH_1,
          ROOTING_PATH_2,
          ROOTING_PATH_3,
          ROOTING_PATH_4
  };

  /**
   * Starts at the current time in onCreate; the year_, month_ and date_ intent extras then
   * override single fields.
   */
  public Calendar mCalendar;
  /**
   * Static and created once per process by the first onCreate, initialised with that activity as
   * its context.
   */
  public static SharedPreferencesControl mShared;
  public String name = "";
  public double id = 0;

  public String mCurrentActionTemporay = "";

  /**
   * Holds the most recent alert so that the next open or onDestroy can dismiss it.
   */
  public AlertPopup mAlertPopup = null;
  public CustomPopup mCustomPopup = null;

  /**
   * Flag 설정
   * START_ANIMATION : true 윈도우 전환 애니메이션
   * START_ANIMATION : false 페이드 애니메이션
   */
  public boolean START_ANIMATION = true;

  public boolean _closeflag = false; //종료
  /**
   * Any message delivered to this handler resets _closeflag to false.
   */
  public Handler _close_handler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      _closeflag = false;
    }
  };

  /**
   * 프래그먼트 매니져 설정
   */
  public FragmentManager mFragmentManager = null;

  protected boolean subscribe = true;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    id = System.currentTimeMillis();

    UIApplication.activityList.add(this);

    super.onCreate(savedInstanceState);

    mFragmentManager = getSupportFragmentManager();

    // This chooses only the opening transition; onBackPressed chooses the closing one.
    if (START_ANIMATION) {
      overridePendingTransition(R.anim.anim_window_in, R.anim.anim_window_out);
    } else {
      overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
    }

    // The null check means only the first activity creates the helper; later screens reuse the
    // same instance.
    if (mShared == null) {
      mShared = SharedPreferencesControl.shared();
      mShared.init(BaseActivity.this);
    }

    if (mConnection == null) {
      try {
        mConnection = new ConnectionDetector(this);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    mCalendar = Calendar.getInstance();
    // Calendar.MONTH counts from 0, so a month_ extra of 0 means January. Each field is set only
    // when its extra is present.
    if (getIntent().hasExtra("year_")) {
      mCalendar.set(Calendar.YEAR, getIntent().getIntExtra("year_", 0));
    }
    if (getIntent().hasExtra("month_")) {
      mCalendar.set(Calendar.MONTH, getIntent().getIntExtra("month_", 0));
    }
    if (getIntent().hasExtra("date_")) {
      mCalendar.set(Calendar.DAY_OF_MONTH, getIntent().getIntExtra("date_", 0));
    }

    // Applies to every subclass: the window keeps the display awake while the activity is visible.
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    // A non-null state means the system is recreating this activity rather than starting it fresh,
    // and that case hands off to UIApplication.doRestart with the application context.
    if (savedInstanceState != null) {
      UIApplication.doRestart(getApplicationContext());
    }
  }

  @Override
  protected void attachBaseContext(Context newBase) {
    super.attachBaseContext(newBase);
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
  }

  @Override
  protected void onStart() {
    super.onStart();
  }

  @Override
  protected void onRestart() {
    super.onRestart();
  }

  @Override
  protected void onStop() {
    super.onStop();
  }

  @Override
  protected void onPause() {
    super.onPause();
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
  }

  @Override
  protected void onRestoreInstanceState(Bundle outState) {
    super.onRestoreInstanceState(outState);
  }

  @Override
  protected void onDestroy() {
    // 좀비 윈도우 방지
    if (mAlertPopup != null) {
      mAlertPopup.dismiss();
    }
    if (mCustomPopup != null) {
      mCustomPopup.dismiss();
    }
    super.onDestroy();
  }

  @Override
  public void onBackPressed() {
    // super.onBackPressed is not called; the screen just finishes. The window-close transition
    // plays only when START_ANIMATION is true, otherwise the system default is used.
    finish();

    //Window 이전 페이지 이동 애니메이션
    if (START_ANIMATION) {
      overridePendingTransition(R.anim.anim_window_close_in, R.anim.anim_window_close_out);
    }
  }

  /**
   * Always non-cancelable. The previous alert is dismissed first, the new one is shown only while
   * the activity is not finishing, and any exception is printed instead of thrown.
   */
  public void openAlertPopup(String msg, View.OnClickListener click) {
    try {
      if (mAlertPopup != null) {
        mAlertPopup.dismiss();
      }

      mAlertPopup = new AlertPopup(BaseActivity.this, click, msg, false);
      mAlertPopup.setCancelable(false);

      if (getApplicationContext() != null && !BaseActivity.this.isFinishing())
        mAlertPopup.show();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Like the two-argument form, but isCancelable goes both to the AlertPopup constructor and to
   * setCancelable.
   */
  public void openAlertPopup(String msg, View.OnClickListener click, boolean isCancelable) {
    try {
      if (mAlertPopup != null) {
        mAlertPopup.dismiss();
      }

      mAlertPopup = new AlertPopup(BaseActivity.this, click, msg, isCancelable);
      mAlertPopup.setCancelable(isCancelable);

      if (getApplicationContext() != null && !BaseActivity.this.isFinishing())
        mAlertPopup.show();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * leftButtonName is assigned to mButtonName after construction and before show.
   */
  public void openAlertPopup(String msg, String leftButtonName, View.OnClickListener click, boolean isCancelable) {
    try {
      if (mAlertPopup != null) {
        mAlertPopup.dismiss();
      }

      mAlertPopup = new AlertPopup(BaseActivity.this, click, msg, isCancelable);
      mAlertPopup.mButtonName = leftButtonName;
      mAlertPopup.setCancelable(isCancelable);

      if (getApplicationContext() != null && !BaseActivity.this.isFinishing())
        mAlertPopup.show();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Always cancelable. Unlike the overloads below, it sets only the dialog flag and leaves
   * mCustomPopup.mCancelable as CustomPopup sets it.
   */
  public void openPopup(String title, String msg, View.OnClickListener posCmd, View.OnClickListener navCmd, String leftButtonName, String rightButtonName) {
    try {
      if (mCustomPopup != null) {
        mCustomPopup.dismiss();
      }

      mCustomPopup = new CustomPopup(BaseActivity.this, title, msg, posCmd, navCmd, leftButtonName, rightButtonName);
      mCustomPopup.setCancelable(true);

      if (getApplicationContext() != null && !BaseActivity.this.isFinishing())
        mCustomPopup.show();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * cancelable goes both to the popup's mCancelable field and to the dialog flag.
   */
  public void openPopup(String title, String msg, View.OnClickListener posCmd, View.OnClickListener navCmd, String leftButtonName, String rightButtonName, boolean cancelable) {
    try {
      if (mCustomPopup != null) {
        mCustomPopup.dismiss();
      }

      mCustomPopup = new CustomPopup(BaseActivity.this, title, msg, posCmd, navCmd, leftButtonName, rightButtonName);
      mCustomPopup.mCancelable = cancelable;
      mCustomPopup.setCancelable(cancelable);

      if (getApplicationContext() != null && !BaseActivity.this.isFinishing())
        mCustomPopup.show();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void openPopup(String title, SpannableStringBuilder ssb, View.OnClickListener posCmd, View.OnClickListener navCmd, String leftButtonName, String rightButtonName, boolean cancelable) {
    try {
      if (mCustomPopup != null) {
        mCustomPopup.dismiss();
      }

      mCustomPopup = new CustomPopup(BaseActivity.this, title, ssb, posCmd, navCmd, leftButtonName, rightButtonName);
      mCustomPopup.mCancelable = cancelable;
      mCustomPopup.setCancelable(cancelable);

      if (getApplicationContext() != null && !BaseActivity.this.isFinishing())
        mCustomPopup.show();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Styled-text variant that is always non-cancelable, whereas the String overload with the same
   * parameters is always cancelable.
   */
  public void openPopup(String title, SpannableStringBuilder ssb, View.OnClickListener posCmd, View.OnClickListener navCmd, String leftButtonName, String rightButtonName) {
    try {
      if (mCustomPopup != null) {
        mCustomPopup.dismiss();
      }

      mCustomPopup = new CustomPopup(BaseActivity.this, title, ssb, posCmd, navCmd, leftButtonName, rightButtonName);
      mCustomPopup.mCancelable = false;
      mCustomPopup.setCancelable(false);

      if (getApplicationContext() != null && !BaseActivity.this.isFinishing())
        mCustomPopup.show();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Uses the EditText's own window token; any exception, such as one from a null et, is printed
   * and ignored.
   */
  public void hideSoftKeyboard(EditText et) {
    try {
      InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
      imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * On HONEYCOMB and later this hides the keyboard through the currently focused view's token, not
   * v's, using HIDE_NOT_ALWAYS; v loses focus in either branch. A null v or a missing input
   * service does nothing.
   */
  public void hideSoftKeyboard(View v) {
    if (v != null) {
      InputMethodManager imm = (InputMethodManager) this.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);

      if (imm != null) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
          imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        } else {
          if (getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
          }
          v.clearFocus();
        }
        v.clearFocus();
      }
    }
  }

  /**
   * toggleSoftInput flips the keyboard's current state, so calling this while the keyboard is
   * already visible hides it. Focus is requested first so the keyboard targets edt.
   */
  public void showKeyboard(EditText edt, Context context) {
    edt.requestFocus();
    InputMethodManager mgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    mgr.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
  }

  /**
   * 커스텀 토스트 메시지
   */
  public void customToastShow(Context mContext, String message) {
    try {
      LayoutInflater inflater = getLayoutInflater();
      View layout = inflater.inflate(R.layout.view_common_toast, findViewById(R.id.toast_layout_root));

      ((TextView) layout.findViewById(R.id.tv_message)).setText(message);

      Toast toast = new Toast(getApplicationContext());
      toast.setDuration(Toast.LENGTH_SHORT);
      toast.setView(layout);
      toast.show();

    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * The int is shown as its decimal digits, for example 42 shows "42"; it is not looked up as a
   * string resource.
   */
  public void customToastShow(Context mContext, int message) {
    try {
      LayoutInflater inflater = getLayoutInflater();
      View layout = inflater.inflate(R.layout.view_common_toast, findViewById(R.id.toast_layout_root));

      ((TextView) layout.findViewById(R.id.tv_message)).setText(String.valueOf(message));

      Toast toast = new Toast(getApplicationContext());
      toast.setDuration(Toast.LENGTH_SHORT);
      toast.setView(layout);
      toast.show();

    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  //Loading Dialog
  public void showLoadingDialog() {
    // Hides any loading dialog the shared LoadingDialog is already showing, then shows one bound
    // to this activity. Only a NullPointerException is caught.
    try {
      if (!this.isFinishing()) {
        LoadingDialog.shared().hideLoading();
        LoadingDialog.shared().showLoading(BaseActivity.this);
      }
    } catch (NullPointerException exception) {
      exception.printStackTrace();
    }
  }

  public void hiddenLoadingDialog() {
    try {
      if (getBaseContext() != null)
        LoadingDialog.shared().hideLoading();
    } catch (Exception exception) {
      exception.printStackTrace();
    }
  }

  /**
   * Creates one File per path, in the same order. Constructing a File does not touch the file
   * system, so missing paths are fine here.
   */
  public File[] createFiles(String[] paths){
    File[] files = new File[paths.length];
    for(int i = 0; i < paths.length; i++){
      File f = new File(paths[i]);
      files[i] = f;
    }
    return files;
  }

  /**
   * Returns true at the first argument that exists as a regular file. Null entries are skipped, an
   * existing directory does not count, and an empty argument list gives false.
   */
  public boolean checkRootingFiles(File... files){

    boolean result = false;

    for(File file : files){
      if(file == null) continue;

      if(file.exists()){
        if(file.isFile()){
          result = true;
          break;
        }
      }
    }

    return result;
  }

  /**
   * Runtime permission prompts exist from API 23 (M); below that this returns false.
   */
  public boolean shouldAskPermission(){
    return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M);
  }

  /**
   * Between HONEYCOMB and KITKAT, both exclusive, a raw visibility value is written. From KITKAT
   * the status and navigation bars are hidden in sticky immersive mode, where a swipe shows them
   * only briefly. HONEYCOMB itself and older versions are left unchanged.
   */
  protected void fullscreenMode(){
    if(Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
      View decorView = getWindow().getDecorView();
      decorView.setSystemUiVisibility(8);
    } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      View decorView = getWindow().getDecorView();
      int hide = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
              | View.SYSTEM_UI_FLAG_FULLSCREEN
              | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
      decorView.setSystemUiVisibility(hide);
    }
  }

}
