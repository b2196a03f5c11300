package com.jalvozo.alimjang.academy.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.jalvozo.alimjang.academy.base.utils.SharedPreferencesControl;

import java.util.ArrayList;

/**
 * The manifest's application class. It runs before any screen or service, so it gives
 * SharedPreferencesControl its context; a token refresh may start the app with no screen at all.
 */
public class UIApplication extends Application {
  /**
   * Every screen, added by BaseActivity.onCreate.
   */
  public static ArrayList<Activity> activityList = new ArrayList<>();

  @Override
  public void onCreate() {
    super.onCreate();
    SharedPreferencesControl.shared().init(this);
  }

  /**
   * Closes every screen in activityList and starts the launcher activity in a fresh task.
   */
  public static void doRestart(Context context) {
    Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    for (Activity activity : activityList) {
      activity.finish();
    }
    activityList.clear();
    context.startActivity(intent);
  }
}
