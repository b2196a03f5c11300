/*
 * Launch screen that seeds first-run preferences, waits until a push registration token is stored,
 * asks for the notification permission on Android 13 and later, and then hands off to
 * MainActivity. When online, onCreate calls checkPermission. With no stored token, a repeating
 * UIUpdater calls getToken until a token is saved, and the next tick then stops polling and calls
 * movePage. movePage registers the notification channel and forwards the launch extras to
 * MainActivity, both as plain strings and, when a "code" extra exists, as a JSON "noti" extra. The
 * value stored under "SPC_PUSH_TOKEN" in mShared decides whether the screen polls or moves on.
 */
package com.jalvozo.alimjang.academy;

import android.Manifest;
import android.app.ActionBar;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.jalvozo.alimjang.academy.base.BaseActivity;
import com.jalvozo.alimjang.academy.base.permission.Permission;
import com.jalvozo.alimjang.academy.base.permission.PermissionListener;
import com.jalvozo.alimjang.academy.base.utils.CommonUtils;
import com.jalvozo.alimjang.academy.base.utils.DataShareUtils;
import com.jalvozo.alimjang.academy.base.utils.UIUpdater;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends BaseActivity {
  /**
   * 디바이스 최신버전 체크 Handler
   */
  private final DeviceVersionCheckHandler deviceVersionCheckHandler = new DeviceVersionCheckHandler(this);
  /**
   * Background Thread
   */
  private BackgroundThread mBackgroundThread;
  /**
   * 스토어 등록 버전
   */
  private String storeVersion;
  /**
   * 기기버전
   */
  private String deviceVersion;

  /**
   * 디바이스 최신버전 체크 Message Handler
   */
  private static class DeviceVersionCheckHandler extends Handler {
    /**
     * Weak, so a message still queued after the activity is destroyed does not keep it in memory;
     * a cleared reference simply drops the message.
     */
    private final WeakReference<SplashActivity> splashActivityWeakReference;

    public DeviceVersionCheckHandler(SplashActivity splashActivity) {
      splashActivityWeakReference = new WeakReference<>(splashActivity);
    }

    public void handleMessage(Message msg) {
      SplashActivity splashActivity = splashActivityWeakReference.get();
      if (splashActivity != null) {
        splashActivity.handleMessage(msg);
      }
    }

  }

  /**
   * 스토어 버전과 기기 버전 로그 출력
   */
  private void handleMessage(Message msg) {
    // Only logs; deviceVersion is still unset when the package lookup below throws.
    CommonUtils.log("store: " + storeVersion, "app: " + deviceVersion);
  }

  /**
   * 스토어 버전, 기기 버전 조회 Thread
   */
  private class BackgroundThread extends Thread {
    /**
     * Runs off the main thread. It writes both fields and then posts an empty message, so the
     * logging runs on the looper the handler was built with, which is the thread that constructed
     * this activity.
     */
    public void run() {
      storeVersion = CommonUtils.getMarketVersion(getPackageName());
      try {
        deviceVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
      } catch (PackageManager.NameNotFoundException e) {
        e.printStackTrace();
      }
      deviceVersionCheckHandler.sendMessage(deviceVersionCheckHandler.obtainMessage());
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // BaseActivity.onCreate reads START_ANIMATION, so it must be set before super.onCreate; false
    // selects the fade transition.
    name = "SPLASH";
    START_ANIMATION = false;
    super.onCreate(savedInstanceState);

    setContentView(R.layout.act_splash);

    //BaseActivity init
    mShared.init(getApplicationContext());

    // 공유데이터 프리퍼런스 생성
    DataShareUtils.shared().init(getApplicationContext());

    // getActionBar returns the framework action bar, which is null when the theme has none.
    ActionBar abBar = getActionBar();
    if (abBar != null) {
      abBar.hide();
    }

    // 최초 설치 시 디폴트 설정
    if (!"Y".equalsIgnoreCase(mShared.getPreferences("active", ""))) {
      // 알림여부
      mShared.savePreferences("active", "Y");
      // 알림 소리
      mShared.savePreferences("sound", "Y");
      // 알림 진동
      mShared.savePreferences("vibrate", "Y");
    }

    // When offline, a non-cancelable alert whose button closes the splash is shown, and neither
    // token polling nor the page move starts.
    if (!mConnection.isConnectingToInternet()) {
      openAlertPopup(getString(R.string.text_alert_1), new View.OnClickListener() {
        public void onClick(View v) {
          finish();
        }
      }, false);
    } else {
      checkPermission();
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    fullscreenMode();

    // Connectivity is checked again on every resume, for example after returning from settings.
    // openAlertPopup dismisses any earlier alert, so an offline start that reaches both onCreate
    // and onResume shows a single alert.
    if (!mConnection.isConnectingToInternet()) {
      openAlertPopup(getString(R.string.text_alert_1), new View.OnClickListener() {
        public void onClick(View v) {
          finish();
        }
      }, false);
    }
  }

  /**
   * Called on each UIUpdater tick. With no stored token it starts an asynchronous FCM token
   * request and returns at once; a request goes out on every tick until one succeeds, so several
   * can be pending. Once a token is stored, the next tick takes the else branch, so the page
   * change can lag the token by up to one tick.
   */
  private void getToken() {
    if ("".equals(mShared.getPreferences("SPC_PUSH_TOKEN"))) {
      try {
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                  @Override
                  public void onComplete(Task<String> task) {
                    // A failed request saves nothing, so the next tick simply asks again.
                    if (!task.isSuccessful()) {
                      return;
                    }

                    // Get new FCM registration token
                    String token = task.getResult();

                    // Saving the token is what lets the next tick leave the polling loop.
                    mShared.savePreferences("SPC_PUSH_TOKEN", token);
                    CommonUtils.log(token);
                  }
                });
      } catch (Exception e) {
        e.printStackTrace();
      }
    } else {
      // Stopping first keeps later ticks from reaching this branch again and scheduling a second
      // page move.
      mUIUpdater.stopUpdates();
      movePage();
    }
  }

  /**
   * Granting restarts polling while no token is stored; with one, movePage has already run.
   * Denying shows a popup that leaves the splash one way or the other.
   */
  private PermissionListener permissionlistener = new PermissionListener() {
    @Override
    public void onPermissionGranted() {
      if ("".equals(mShared.getPreferences("SPC_PUSH_TOKEN"))) mUIUpdater.startUpdates();
    }

    @Override
    public void onPermissionDenied(List<String> deniedPermissions) {
      onDeniedListener(deniedPermissions);
    }
  };

  /**
   * Repeats getToken with an interval of 1000. checkPermission or a granted permission starts it,
   * and getToken stops it once a token is stored.
   */
  private UIUpdater mUIUpdater = new UIUpdater(new Runnable() {
    @Override
    public void run() {
      getToken();
    }
  }, 1000);

  /**
   * deniedPermissions is not inspected, so any denial shows the same non-cancelable choice. The
   * first listener just closes the splash. The second opens this app's system details page, where
   * the permission can be switched on, and also finishes, so the app has to be launched again
   * afterwards.
   */
  private void onDeniedListener(List<String> deniedPermissions) {
    openPopup(
            "",
            getString(R.string.text_alert_4),
            new View.OnClickListener() {
              public void onClick(View v) {
                mCustomPopup.dismiss();
                finish();
              }
            },
            new View.OnClickListener() {
              public void onClick(View v) {
                mCustomPopup.dismiss();
                Intent settingsIntent = new Intent();
                settingsIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                settingsIntent.addCategory(Intent.CATEGORY_DEFAULT);
                settingsIntent.setData(Uri.parse("package:" + getPackageName()));
                // NEW_TASK, NO_HISTORY and EXCLUDE_FROM_RECENTS keep the settings screen out of
                // this app's back stack and its recents entry.
                settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                settingsIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                startActivity(settingsIntent);
                finish();
              }
            },
            getString(R.string.text_com_2),
            getString(R.string.text_com_3),
            false
    );
  }

  /**
   * The token decision and the permission request are independent. With a stored token, movePage
   * is scheduled at once, even while the POST_NOTIFICATIONS dialog is still open. Below API 33 no
   * request is made and permissionlistener never fires.
   */
  private void checkPermission() {
    if ("".equals(mShared.getPreferences("SPC_PUSH_TOKEN"))) {
      mUIUpdater.startUpdates();
    } else {
      movePage();
    }

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      Permission.with(this).setPermissionListener(permissionlistener)
              .setRationaleMessage("원활한 푸시 알림 수신을 위해서 필요한 권한을 요청합니다.")
              .setPermissions(Manifest.permission.POST_NOTIFICATIONS)
              .check();
    }
  }

  /**
   * All the work happens inside a runnable posted with a 1000 ms delay on the looper of the
   * calling thread.
   */
  private void movePage() {
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        // Notification channels exist from API 26. Creating a channel with an id that already
        // exists does not add a second one, so this can run on every launch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
          // Create channel to show notifications.
          String channelId  = getString(R.string.default_notification_channel_id);
          String channelName = getString(R.string.default_notification_channel_name);
          NotificationManager notificationManager =
                  getSystemService(NotificationManager.class);
          notificationManager.createNotificationChannel(new NotificationChannel(channelId,
                  channelName, NotificationManager.IMPORTANCE_HIGH));
        }

        //launch MainActivity
        try {
          Intent intent = new Intent();
          intent.setClass(getBaseContext(), MainActivity.class);
          // CLEAR_TOP with SINGLE_TOP reuses a MainActivity already on the stack and removes any
          // screens above it, instead of stacking a new instance.
          intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
          intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

          Bundle extras = getIntent().getExtras();
          if (extras != null) {
            for (String key : extras.keySet()) {
              Object value = extras.get(key);
              // Every value is copied as a String, so a non-string extra reaches MainActivity as
              // its toString text and a null value arrives as "null".
              intent.putExtra("" + key, "" + value);
              CommonUtils.log(key + ": " + value);
            }

            JSONObject jsonObject = null;
            try {
              // Example: extras code="A1" and academyNo=7 give intent extras code="A1" and
              // academyNo="7", plus noti holding event "message", code "A1" and academyNo "7".
              // Keys outside the six listed are forwarded only as plain extras.
              jsonObject = new JSONObject().put("event", "message");

              if (extras.containsKey("code")) {
                jsonObject.put("code", extras.get("code").toString()); // 주요내용
              }

              if (extras.containsKey("academyName")) {
                jsonObject.put("academyName", extras.get("academyName").toString()); // 학원명
              }

              if (extras.containsKey("academyNo")) {
                jsonObject.put("academyNo", extras.get("academyNo").toString()); // 학원번호
              }

              if (extras.containsKey("contentSeq")) {
                jsonObject.put("contentSeq", extras.get("contentSeq").toString()); // 콘텐츠 번호
              }

              if (extras.containsKey("data1")) {
                jsonObject.put("data1", extras.get("data1").toString());
              }

              if (extras.containsKey("data2")) {
                jsonObject.put("data2", extras.get("data2").toString());
              }
            } catch (JSONException e) {
              e.printStackTrace();
            }
            // Without a "code" extra the JSON is still built but not attached, so MainActivity
            // gets no "noti" extra.
            if (extras.containsKey("code")) {
              intent.putExtra("noti", jsonObject.toString());
            }
          }
          startActivity(intent);
          // finish follows startActivity so the splash leaves the back stack, and the override
          // swaps the default transition for a fade.
          finish();
          overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
        } catch (Exception e) {
          // Any failure in the extras handling or in startActivity is only logged; when it happens
          // before finish, the splash stays open.
          CommonUtils.log(MainActivity.class.getSimpleName() + " 을(를) 시작할 수 없습니다.");
        }
      }
    }, 1000);
  }

  // 런처에 등록된 액티비티명 반환
  private String getLauncherClassName() {
    // Returns the class name of the first LAUNCHER activity whose package matches this app,
    // ignoring case, or null when none matches.
    String caName = null;

    Intent intent = new Intent(Intent.ACTION_MAIN);
    intent.addCategory(Intent.CATEGORY_LAUNCHER);

    List<ResolveInfo> pkgAppsList = getApplicationContext().getPackageManager().queryIntentActivities(intent, 0);
    for (ResolveInfo resolveInfo : pkgAppsList) {
      if (resolveInfo.activityInfo.applicationInfo.packageName.equalsIgnoreCase(getPackageName())) {
        caName = resolveInfo.activityInfo.name;
        break;
      }
    }
    return caName;
  }
}
