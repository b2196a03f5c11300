/*
 * Takes an intent carrying notification extras and forwards it to MainActivity. onCreate copies
 * the optional extras into fields that default to empty strings and logs them, but only "json" is
 * passed on, as the "noti" extra that MainActivity replays to its page on resume. An intent
 * without "code" just finishes, and so does one that throws while its extras are read.
 */
package com.jalvozo.alimjang.academy;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;

import com.jalvozo.alimjang.academy.base.BaseActivity;
import com.jalvozo.alimjang.academy.base.utils.CommonUtils;

public class MessageActivity extends BaseActivity {

  private String code, academyName, academyNo, contentSeq, data1, data2, json;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    CommonUtils.log(getClass());
    CommonUtils.log("========= MessageActivity Oncreate getIntent().getStringExtra(academyName) : " + getIntent().getStringExtra("academyName"));
    // Resetting the fields here means a missing extra leaves an empty string, not a value from
    // earlier; when "json" is absent, MainActivity receives an empty "noti" payload.
    code = "";
    academyName = "";
    academyNo = "";
    contentSeq = "";
    data1 = "";
    data2 = "";
    json = "";

    START_ANIMATION = false;
    super.onCreate(savedInstanceState);

    ActionBar actionBar = getActionBar();
    if (actionBar != null) actionBar.hide();

    if (getIntent().hasExtra("code")) {
      try {
        code = getIntent().getStringExtra("code");
        if(getIntent().hasExtra("academyName")) {
          academyName = getIntent().getStringExtra("academyName");
        }
        if (getIntent().hasExtra("academyNo")) {
          academyNo = getIntent().getStringExtra("academyNo");
        }
        if (getIntent().hasExtra("contentSeq")) {
          contentSeq = getIntent().getStringExtra("contentSeq");
        }
        if(getIntent().hasExtra("data1")) {
          data1 = getIntent().getStringExtra("data1");
        }
        if (getIntent().hasExtra("data2")) {
          data2 = getIntent().getStringExtra("data2");
        }
        if (getIntent().hasExtra("json")) {
          json = getIntent().getStringExtra("json");
        }
        CommonUtils.log("==================================================");
        CommonUtils.log(code);
        CommonUtils.log(academyName);
        CommonUtils.log(academyNo);
        CommonUtils.log(contentSeq);
        CommonUtils.log(data1);
        CommonUtils.log(data2);
        CommonUtils.log("==================================================");

          try {
            Intent intent = new Intent();
            intent.setClass(getBaseContext(), MainActivity.class);
            // CLEAR_TOP with SINGLE_TOP removes activities above a running MainActivity and hands
            // it this intent through onNewIntent instead of creating another instance.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.putExtra("noti", json);
            startActivity(intent);
            finish();

            // Called right after startActivity and finish so the fade animations apply to this
            // switch.
            overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
          } catch (Exception e) {
            CommonUtils.log(MainActivity.class.getSimpleName() + " 을(를) 시작할 수 없습니다.");
          }
      } catch (Exception e) {
        e.printStackTrace();
        finish();
      }
    } else {
      finish();
    }
  }

}
