/*
 * Hosts a web app built from bundled asset pages inside a WebView and connects it to the device.
 * onCreate configures the WebView, decides which URLs it loads itself and which go to other apps,
 * shows JavaScript alert and confirm through the base activity's popups, and answers web file
 * inputs with a system picker whose result comes back through onActivityResult. Page script
 * reaches native code through the j_bridge object (preferences, toasts, phone number, downloads,
 * opening files), and native code calls page functions through callJavaScript and
 * callJavaScriptString, which post the script to the UI thread. A push payload delivered as the
 * "noti" extra is replayed to the page as C2DM_Event on resume.
 */
package com.jalvozo.alimjang.academy;

import android.Manifest;
import android.app.ActionBar;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.core.app.ActivityCompat;

import com.jalvozo.alimjang.academy.base.AndroidKeyboardWorkaround;
import com.jalvozo.alimjang.academy.base.BaseActivity;
import com.jalvozo.alimjang.academy.base.SingleMediaScanner;
import com.jalvozo.alimjang.academy.base.utils.CommonUtils;
import com.jalvozo.alimjang.academy.base.utils.DataShareUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class MainActivity extends BaseActivity {
  /**
   * Request code used by every web file input picker; onActivityResult answers only this code.
   */
  private static final int FILECHOOSER_RESULTCODE = 1;

  private static final int FILECHOOSER_RESULTCODE2 = 2;
  /**
   * Static so the static callJavaScript helpers can reach it; it holds the view of the most
   * recently created instance, so those helpers need onCreate to have run first.
   */
  private static WebView mWebView;
  /**
   * Callback from the openFileChooser path; held until onActivityResult delivers a single Uri (or
   * null on cancel), then cleared.
   */
  private ValueCallback<Uri>   mUploadMessage;

  /**
   * Callback from onShowFileChooser; onActivityResult answers it only when mUploadMessage is null,
   * then clears it.
   */
  private ValueCallback<Uri []> mFilePathCallback;

  private Boolean _isstart = false;

  private Boolean _isstart2 = false;

  /**
   * Set at the end of onCreate and passed by fileDownLoad to SingleMediaScanner along with the
   * saved file.
   */
  static Context ctx;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Assigned before super.onCreate so these base-class fields already hold their values while it
    // runs.
    name = "MAIN";
    START_ANIMATION = false;
    super.onCreate(savedInstanceState);
    setContentView(R.layout.act_main);
    AndroidKeyboardWorkaround.assistActivity(this);
    // mShared must be initialized before onResume and the bridge methods read or write preferences
    // through it.
    mShared.init(getApplicationContext());
    DataShareUtils.shared().init(getApplicationContext());
    ActionBar actionBar = getActionBar();
    if (actionBar != null) actionBar.hide();

    _isstart = true;
    mWebView = findViewById(R.id.webView);
    mWebView.setHorizontalScrollBarEnabled(false);
    mWebView.setVerticalScrollBarEnabled(false);
    mWebView.setWebChromeClient(new WebChromeClient());
    mWebView.getSettings().setLoadWithOverviewMode(true);
    mWebView.getSettings().setUseWideViewPort(false);
    mWebView.getSettings().setJavaScriptEnabled(true);
    mWebView.getSettings().setDomStorageEnabled(true);
    mWebView.getSettings().setBuiltInZoomControls(false);
    // Together with clearCache(true) in onPageFinished, pages and their resources are fetched
    // fresh rather than from the WebView cache.
    mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
    mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
    mWebView.setBackgroundColor(Color.TRANSPARENT);
    // Page script sees this object as window.j_bridge; from API 17 only the methods annotated with
    // @JavascriptInterface are callable.
    mWebView.addJavascriptInterface(new AndroidBridge(), "j_bridge");
    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
      mWebView.getSettings().setAllowUniversalAccessFromFileURLs(true);
    }

    mWebView.setWebViewClient(new WebViewClient() {
      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // URLs containing tel: or sms: take the empty branch and reach return true, so nothing is
        // loaded or opened for them.
        if(url.contains("tel:") || url.contains("sms:")) {
        }else {
          // Only the app's own pages load here, where j_bridge is exposed; others open outside.
          if(url.startsWith("file:///android_asset/") && url.contains(".html")) {
            view.loadUrl(url);
            view.invalidate();
          }else{
            // Any other URL, such as an https link, goes to whatever app handles ACTION_VIEW; if
            // none exists, startActivity throws and the exception is only printed.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            try {
              startActivity(intent);
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
        }
        // Returning true tells WebView this method handled the URL, so it never navigates on its
        // own; the bundled-page branch navigates explicitly with loadUrl.
        return true;
      }

      @Override
      public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
      }

      @Override
      public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // Runs after every page finishes; the true argument also removes disk-cached files.
        view.clearCache(true);
      }

      @Override
      public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
      }
    });

    mWebView.setWebChromeClient(new WebChromeClient(){
      @Override
      public void onProgressChanged(WebView view, int newProgress) {
      }

      @Override
      public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
        // The page's alert() stays blocked until the popup button confirms the JsResult; returning
        // true stops WebView from showing its own dialog.
        openAlertPopup(message, new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            mAlertPopup.dismiss();
            result.confirm();
          }
        }, false);

        return true;
      }

      @Override
      public boolean onJsConfirm(WebView view, String url,String message, final JsResult result) {
        // The first listener makes the page's confirm() return false and the second makes it
        // return true; both dismiss the popup before answering.
        openPopup(getString(R.string.text_com_4), message, new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            mCustomPopup.dismiss();
            result.cancel();
          }
        }, new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            mCustomPopup.dismiss();
            result.confirm();
          }
        }, getString(R.string.text_com_2), getString(R.string.text_com_3), false);

        return true;
      }


      // All three openFileChooser overloads end in the one-argument version, so acceptType and
      // capture are ignored.
      public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
        openFileChooser(uploadMsg);
      }
      public void openFileChooser(ValueCallback<Uri> uploadMsg) {
        mUploadMessage = uploadMsg;
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);

        if ("file:///android_asset/www/t_video_write.html".equals(mWebView.getUrl())) {
          i.setType("video/*");
          // Both branches use FILECHOOSER_RESULTCODE so onActivityResult routes the picked file
          // back to mUploadMessage.
          startActivityForResult(Intent.createChooser(i, getString(R.string.text_main_1)), FILECHOOSER_RESULTCODE);
        } else {
          i.setType("image/*");
          startActivityForResult(Intent.createChooser(i, getString(R.string.text_main_2)), FILECHOOSER_RESULTCODE);
        }
      }

      public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        openFileChooser(uploadMsg, "");
      }

      @Override
      public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                       WebChromeClient.FileChooserParams fileChooserParams) {
        // Returning true means this method takes charge of answering the callback, which
        // onActivityResult does with a one-element array or null.
        mFilePathCallback = filePathCallback;
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);

        // Same page-based type choice as openFileChooser; fileChooserParams is not read.
        if ("file:///android_asset/www/t_video_write.html".equals(mWebView.getUrl())) {
          i.setType("video/*");
          startActivityForResult(Intent.createChooser(i, getString(R.string.text_main_1)), FILECHOOSER_RESULTCODE);
        } else {
          i.setType("image/*");
          startActivityForResult(Intent.createChooser(i, getString(R.string.text_main_2)), FILECHOOSER_RESULTCODE);
        }

        return true;
      }

    });

    // 알림채널 추가 //
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      // Channels are required from API 26; creating a channel whose id already exists keeps that
      // channel, so running this on every onCreate is allowed.
      String channelId = getString(R.string.default_notification_channel_id);
      String channelName = getString(R.string.default_notification_channel_name);
      NotificationManager notificationManager = getSystemService(NotificationManager.class);
      notificationManager.createNotificationChannel(new NotificationChannel(channelId,
          channelName, NotificationManager.IMPORTANCE_HIGH));
    }

    // 기존 Intent의 Extra들이 보존되고 있는 지 로그를 이용하여 확인 //
    if (getIntent().getExtras() != null) {
      for (String key : getIntent().getExtras().keySet()) {
        Object value = getIntent().getExtras().get(key);
        CommonUtils.log("main->" + key + ": " + value);
      }
    }

    // Posting defers the first page load until the main thread has finished the current onCreate.
    mWebView.post(new Runnable() {
      public void run() {
        mWebView.loadUrl("file:///android_asset/www/index.html");
      }
    });

    ctx = getBaseContext();
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // Storing the new intent lets onResume, which follows onNewIntent, see a "noti" extra
    // delivered to the already running activity, as MessageActivity does with SINGLE_TOP.
    setIntent(intent);
  }

  @Override
  protected void onStart() {
    super.onStart();
  }

  @Override
  protected void onResume() {

    super.onResume();
    fullscreenMode();

    // 푸시 클릭으로 들어온 경우 GCM Event 넘겨줌 //
    if(getIntent().hasExtra("noti")){
      // Both preferences are strings; only a case-insensitive "Y" turns them on, and a missing key
      // counts as "N".
      if ("Y".equalsIgnoreCase(mShared.getPreferences("sound","N"))) {
        try {
          Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
          Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
          r.play();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }

      if ("Y".equalsIgnoreCase(mShared.getPreferences("vibrate","N"))) {
        Vibrator vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(1000);
      }

      final String json = getIntent().getStringExtra("noti");
      // Removing the extra before posting stops a later onResume on the same intent, for example
      // after returning from another app, from replaying the event.
      getIntent().removeExtra("noti");
      // The one-second delay gives the page time to load before C2DM_Event is called; if the
      // function is still undefined, the generated try/catch only logs the error to the console.
      new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
          CommonUtils.log(json);
          callJavaScriptString("C2DM_Event", json);
        }
      }, 1000);
    }
  }

  @Override
  public void onBackPressed() {
    String url = mWebView.getUrl();
    // On these three entry pages, back must be pressed twice within 2 seconds to exit; on any
    // other page it steps back through WebView history.
    if ("file:///android_asset/www/index.html".equals(url) || "file:///android_asset/www/main.html".equals(url) || "file:///android_asset/www/auth01.html".equals(url)) {
      if (!_closeflag) {
        customToastShow(MainActivity.this, getString(R.string.app_close));
        _closeflag = true;
        // Message 0 resets _closeflag after 2000 ms, closing the window in which a second press
        // exits.
        _close_handler.sendEmptyMessageDelayed(0, 2000);
      } else {
        moveTaskToBack(true);
        finish();
        // Ending the process also drops static state such as mWebView and ctx, so the next launch
        // starts fresh.
        android.os.Process.killProcess(android.os.Process.myPid());
      }
    } else {
      // With no history, goBack does nothing and the press has no effect.
      mWebView.goBack();
    }
  }

  protected boolean _closeflag = false;
  /**
   * Created while the activity is being built on the main thread, so handleMessage runs on the
   * main thread.
   */
  protected Handler _close_handler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      _closeflag = false;
    }
  };

  @Override
  protected void onActivityResult(int requestCode, int resultCode,
                                  Intent intent) {
    super.onActivityResult(requestCode, resultCode, intent);

    // A cancelled pick or missing intent yields null; the older callback receives the Uri itself
    // and the newer one an array holding it, e.g. picked u becomes {u}, and each callback is
    // cleared so it is answered at most once.
    if(requestCode == FILECHOOSER_RESULTCODE) {
      if (null != mUploadMessage) {
        Uri result = null;
        if(intent != null && resultCode == RESULT_OK){
          result = intent.getData();
        }
        mUploadMessage.onReceiveValue(result);
        mUploadMessage = null;

      }else if (null != mFilePathCallback) {
        Uri result = null;
        if(intent != null && resultCode == RESULT_OK){
          result = intent.getData();
        }
        mFilePathCallback.onReceiveValue(result == null ? null : new Uri[]{result});
        mFilePathCallback = null;
      }
    }
  }

  /**
   * callJavaScript
   * 웹쪽 javascript 함수를 호출한다.
   *
   * @param "기능 name"
   * @param "arg1"
   * @param "arg2..."
   */
  public static void callJavaScript(String methodName, Object... args) {
    // Builds a guarded call: callJavaScript("f", "a\"b", 3) yields
    // try{f("a\"b",3)}catch(error){console.error(error.message);}. Strings are escaped by
    // JSONObject.quote, other arguments are appended through toString and must already be valid
    // script, and methodName is inserted as is.
    final StringBuilder result = new StringBuilder();
    final String call;
    result.append("try{");
    result.append(methodName);
    result.append("(");
    // delim starts empty so no comma precedes the first argument; with no arguments the result is
    // f().
    String delim = "";
    for (Object arg : args) {
      result.append(delim);
      if (arg instanceof String) {
        result.append(JSONObject.quote((String) arg));
      } else {
        result.append(arg);
      }
      delim = ",";
    }
    result.append(")}catch(error){console.error(error.message);}");
    call = result.toString();
    // Posting to the WebView evaluates on the UI thread, so this can be called from any thread,
    // including bridge calls.
    mWebView.post(new Runnable() {
      public void run() {
        evaluateScript(call);
      }
    });
  }

  private static void evaluateScript(String script) {
    // evaluateJavascript exists from API 19; older versions run the same script through a
    // javascript: URL.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      mWebView.evaluateJavascript(script, null);
    } else {
      mWebView.loadUrl("javascript:" + script);
    }
  }

  /**
   * Lets an object or array payload reach the page as a real value: {"a":1} is parsed and
   * re-serialized as an object literal, while 42, plain text or malformed JSON become a quoted
   * string such as "42", and null becomes the literal null.
   */
  private static String toJsonLiteral(String str) {
    if (str == null) {
      return "null";
    }
    try {
      Object value = new JSONTokener(str).nextValue();
      if (value instanceof JSONObject || value instanceof JSONArray) {
        return value.toString();
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return JSONObject.quote(str);
  }

  /*
   * 웹쪽 javascript 함수를 호출한다.
   */
  public static void callJavaScriptString(String methodName, String str) {
    final StringBuilder result = new StringBuilder();
    final String call;
    result.append("try{");
    result.append(methodName);
    result.append("(");

    // Only C2DM_Event receives a parsed JSON value; every other method receives str as a quoted
    // string.
    if ("C2DM_Event".equals(methodName)) {
      result.append(toJsonLiteral(str));
    } else {
      result.append(JSONObject.quote(str));
    }

    result.append(")}catch(error){console.error(error.message);}");
    call = result.toString();
    mWebView.post(new Runnable() {
      public void run() {
        evaluateScript(call);
      }
    });
  }

  /////////////////////////////////////////////////// 자바스크립트 연동 함수 !!!!!! ///////////////////////////////////////////////////
  private class AndroidBridge {
    /**
     * Page script calls these methods on a WebView background thread, not the UI thread; set and
     * get use the same preference store as the native code, and a missing key reads as an empty
     * string.
     */
    @JavascriptInterface
    public void set(String key, String val) {
      mShared.savePreferences(key, val);
    }

    @JavascriptInterface
    public String get(String key) {
      return mShared.getPreferences(key, "");
    }

    @JavascriptInterface
    public void alertAndroid(String msg) {
      customToastShow(MainActivity.this, msg);
    }

    @JavascriptInterface
    public void alert(String msg) {
      // Unlike alertAndroid, closing this popup also finishes the activity.
      openAlertPopup(msg, new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          mAlertPopup.dismiss();

          finish();
        }
      }, false);
    }

    @JavascriptInterface
    public String registerGcm() {
      // Reads the push token stored under SPC_PUSH_TOKEN, returning an empty string if none has
      // been saved.
      return mShared.getPreferences("SPC_PUSH_TOKEN","");
    }

    @JavascriptInterface
    public boolean isOnline() {
      if (mConnection.isConnectingToInternet()) {
        return true;
      } else {
        return false;
      }
    }

    @JavascriptInterface
    public String getPhoneNumber() {
      // This first chain only logs which case applies; the try block repeats the same test to act
      // on it. READ_PHONE_STATE is checked up to API 29 and READ_PHONE_NUMBERS above it.
      if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q && ActivityCompat.checkSelfPermission(MainActivity.this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
        CommonUtils.log("public String getPhoneNumber() Build.VERSION.SDK_INT <= 29 && ActivityCompat.checkSelfPermission(MainActivity.this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED");
      } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q && ActivityCompat.checkSelfPermission(MainActivity.this, Manifest.permission.READ_PHONE_NUMBERS) == PackageManager.PERMISSION_GRANTED) {
        CommonUtils.log("public String getPhoneNumber() Build.VERSION.SDK_INT > 29 && ActivityCompat.checkSelfPermission(MainActivity.this, Manifest.permission.READ_PHONE_NUMBERS) == PackageManager.PERMISSION_GRANTED");
      } else {
        CommonUtils.log("public String getPhoneNumber() Permission Error !!!!!!!!!!!!!!!!!!!!!!!!!");
      }
      try {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q && ActivityCompat.checkSelfPermission(MainActivity.this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
          CommonUtils.log("public String getPhoneNumber() Build.VERSION.SDK_INT <= 29 && ActivityCompat.checkSelfPermission(MainActivity.this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED");
          TelephonyManager mgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
          // When getLine1Number returns null the page gets "010"; otherwise it gets the number
          // unchanged.
          return (mgr.getLine1Number() != null) ? mgr.getLine1Number() : "010";
        } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q && ActivityCompat.checkSelfPermission(MainActivity.this, Manifest.permission.READ_PHONE_NUMBERS) == PackageManager.PERMISSION_GRANTED) {
          CommonUtils.log("public String getPhoneNumber() Build.VERSION.SDK_INT > 29 && ActivityCompat.checkSelfPermission(MainActivity.this, Manifest.permission.READ_PHONE_NUMBERS) == PackageManager.PERMISSION_GRANTED");
          TelephonyManager mgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
          return (mgr.getLine1Number() != null) ? mgr.getLine1Number() : "010";
        } else {
          // 핸드폰번호 가져오려면 위의 두 가지가 모두 해당되어야 하므로 권한이 없다면 권한을 부여할 수 있도록 한다. //
          openPopup("", getString(R.string.text_alert_4), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              mCustomPopup.dismiss();
            }
          }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              mCustomPopup.dismiss();

              Intent intent = new Intent();
              intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
              intent.addCategory(Intent.CATEGORY_DEFAULT);
              intent.setData(Uri.parse("package:" + getPackageName()));
              intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
              intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
              intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
              startActivity(intent);

              finish();
            }
          }, getString(R.string.text_com_2), getString(R.string.text_com_3), false);

          return "";
        }
      } catch (Exception ex) {
        // Any failure, such as a SecurityException from TelephonyManager, also returns an empty
        // string.
        ex.printStackTrace();
        return "";
      }
    }

    @JavascriptInterface
    public String fileDownLoad(String dUrl, String fileName, String f_path) throws InterruptedException, JSONException {
      String dFile = fileName;
      // The file goes into the download folder under the external storage root, created first if
      // missing.
      String RootDir = Environment.getExternalStorageDirectory().getPath() + "/download";
      Boolean _isdefault = false;

      int lastprogress = 0;
      try {
        File mDir = new File(RootDir);
        if (!mDir.exists()) {
          mDir.mkdirs();
        }
        File f_result = new File(RootDir, dFile); //file local ( 기기 파일 위치)
        if (_isdefault == false) {
          // An existing file is never overwritten: the name gets a timestamp prefix, e.g.
          // report.pdf becomes yyyyMMddHHmmss_report.pdf.
          if (f_result.exists()) {
            dFile = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + "_" + dFile;
            f_result = new File(RootDir, dFile); //file local ( 기기 파일 위치)
          }
        }

        URL url = new URL(dUrl); // file server url
        HttpURLConnection urlcon = (HttpURLConnection) url.openConnection();
        urlcon.setRequestMethod("GET");
        urlcon.connect();

        InputStream is = urlcon.getInputStream(); // input으로 받을 url stream ( meida 이든 무엇이든  )
        byte[] buffer = new byte[1024];
        int total = 0; // 총 용량
        int len = 0;
        int curprogress = 0;
        // getContentLength returns -1 when the server sends no length, and progress then stays 0.
        int maxprogress = urlcon.getContentLength(); // 다운 받을 파일의 크기

        FileOutputStream fos = new FileOutputStream(f_result); //저장될 파일 stream

        while ((len = is.read(buffer)) > 0) { // inputstream 을 읽어서
          fos.write(buffer, 0, len); // outputStream으로 적는다.
          total += len;
          // Multiplying by 100L avoids int overflow: with 50000 of 200000 bytes read,
          // 50000*100/200000 = 25.
          curprogress = maxprogress > 0 ? (int) ((total * 100L) / maxprogress) : 0;
          if (curprogress != lastprogress) {
            // informProgress runs only when the percentage changes and sleeps 100 ms each time, so
            // at most 100 steps add about 10 seconds.
            lastprogress = informProgress(maxprogress, curprogress, RootDir, dFile, null);
          }
        }
        fos.close();

        new SingleMediaScanner(ctx, f_result);
        JSONObject jObject = new JSONObject();
        jObject.put("status", 1);
        jObject.put("total", maxprogress);
        jObject.put("file", dFile);
        jObject.put("dir", RootDir);
        jObject.put("progress", lastprogress);

        // Returns the saved name, which may carry the timestamp prefix; a FileNotFoundException,
        // which HttpURLConnection throws for a 404 response and which also comes from an
        // unwritable path, gives "404", and any other exception gives "500".
        return dFile;
      } catch (FileNotFoundException fi) {
        return "404";
      } catch (Exception e) {
        return "500";
      }
    }

    private int informProgress(int maxprogress, int curprogress, String path, String fileName, String status) throws InterruptedException, JSONException {

      JSONObject jObject = new JSONObject();
      jObject.put("status", 0);
      jObject.put("total", maxprogress);
      jObject.put("file", fileName);
      jObject.put("dir", path);
      jObject.put("progress", curprogress);

      Thread.sleep(100);
      // The caller stores this value as lastprogress, so the next call happens only on a new
      // percentage.
      return curprogress;
    }

    @JavascriptInterface
    public void openFile(String strfile) throws IOException {

      Uri path = Uri.parse(strfile);

      Intent intent = new Intent(Intent.ACTION_VIEW);

      // Types are matched by substring and the first match wins, so order matters: ".docx" already
      // matches ".doc", ".mpeg" matches ".mpe", and a name like a.pdf.txt counts as PDF.
      if (strfile.contains(".doc") || strfile.contains(".docx")) {
        // Word
        // document
        intent.setDataAndType(path, "application/msword");
      } else if (strfile.contains(".pdf")) {
        // PDF file
        intent.setDataAndType(path, "application/pdf");
      } else if (strfile.contains(".ppt") || strfile.contains(".pptx")) {
        // Powerpoint file
        intent.setDataAndType(path, "application/vnd.ms-powerpoint");
      } else if (strfile.contains(".xls") || strfile.contains(".xlsx")) {
        // Excel file
        intent.setDataAndType(path, "application/vnd.ms-excel");
      } else if (strfile.contains(".rtf")) {
        // RTF file
        intent.setDataAndType(path, "application/rtf");
      } else if (strfile.contains(".wav")) {
        // WAV audio file
        intent.setDataAndType(path, "audio/x-wav");
      } else if (strfile.contains(".gif")) {
        // GIF file
        intent.setDataAndType(path, "image/gif");
      } else if (strfile.contains(".jpg") || strfile.contains(".jpeg")) {
        // JPG file
        intent.setDataAndType(path, "image/jpeg");
      } else if (strfile.contains(".txt")) {
        // Text file
        intent.setDataAndType(path, "text/plain");
      } else if (strfile.contains(".mpg") || strfile.contains(".mpeg")
              || strfile.contains(".mpe") || strfile.contains(".mp4")
              || strfile.contains(".avi")) {
        // Video files
        intent.setDataAndType(path, "video/*");
      } else {
        intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(path, "*/*");
      }

      // If no app handles the chosen type, startActivity throws ActivityNotFoundException back to
      // the bridge call.
      startActivity(intent);
    }

    @JavascriptInterface
    public void getFile() throws IOException{
      try {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, 0);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    @JavascriptInterface
    public void showWebPage(String url) throws IOException {
      try {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
      } catch(Exception e) {
        e.printStackTrace();
      }
    }

    @JavascriptInterface
    public void setUserNoPhoneNo(String userNo, String phoneNo) {
      // Stores both values under fixed keys that getUserNo and getPhoneNo read back, with empty
      // strings for unset keys.
      mShared.savePreferences("SPC_USER_NO", userNo);
      mShared.savePreferences("SPC_USER_PHONE", phoneNo);
    }

    @JavascriptInterface
    public String getUserNo() {
      return mShared.getPreferences("SPC_USER_NO","");
    }

    @JavascriptInterface
    public String getPhoneNo() {
      return mShared.getPreferences("SPC_USER_PHONE","");
    }

    @JavascriptInterface
    public String reString(String number) {
      return "asdf";
    }

  }

}
