/*
 * Static helpers shared across the app: number formatting, chunked logging, asset properties, JSON
 * fields with fallbacks, version lookup, dp/px conversion, brief button locking and a Play Store
 * version scrape. Most methods catch their own exceptions and return "", "0" or the passed default
 * instead of throwing. The instance side holds only a lazily created singleton and a Context set
 * by init.
 */
package com.jalvozo.alimjang.academy.base.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.util.Patterns;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;

import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.Properties;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

// 자주 사용하는 함수들 모아놓은 클래스
public class CommonUtils {
    // 모든 클래스에서 접근 가능한 공유 객체
    static CommonUtils _shared = null;

    private Context _context = null;

    // 싱글톤 객체
    public static CommonUtils shared()
    {
        // Creation is locked on the class, so two threads that call this first at the same time
        // get the same instance.
        synchronized (CommonUtils.class)
        {
            if (_shared == null)
            {
                _shared = new CommonUtils();
            }
        }
        return _shared;
    }

    public CommonUtils init(Context $ctx)
    {
        _context = $ctx;
        // Returns the shared instance, so calls chain as shared().init(ctx).
        return _shared;
    }

    public static Point screenSize(Context ctx){
        Point point = new Point();

        final Display display = ((WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        // From API 17, getRealSize gives the full display including system bars; older versions
        // only offer getSize.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealSize(point);

        } else {
            display.getSize(point);
        }

        return point;
    }

    public String getDecimalFormat(long price)
    {
        String commaPrice = "";

        try
        {
            // The pattern groups by thousands with no decimals, so 1234567 becomes "1,234,567".
            DecimalFormat decFormat = new DecimalFormat("###,###");
            commaPrice = decFormat.format(price);
        }
        catch(Exception ex)
        {
            commaPrice = "";
        }

        return commaPrice;
    }

    public static String getDecimalFormat(String value) {
        if(value ==  null) return "";

        long price = 0;
        String commaPrice = "";

        try {
            if(value.equals("")) return "";

            // All commas and minus signs are stripped before parsing, so "-1,234" gives "1,234";
            // text that is still not a whole number, such as "12.5" or "abc", yields "0".
            price = Long.parseLong(value.replaceAll(",", "").replaceAll("-",""));
            DecimalFormat decFormat = new DecimalFormat("###,###");
            commaPrice = decFormat.format(price);

        }
        catch(Exception ex) {
            commaPrice = "0";
        }

        return commaPrice;
    }

    public static String getTwoDecimalFormat(String value)
    {
        // Values below 10 get a leading zero ("7" → "07"); a non-numeric or null value throws,
        // since nothing here is caught.
        if(value.equals("")) return "";

        int i = Integer.parseInt(value.replaceAll(",", ""));
        if(i < 10){
            return "0"+i;
        }
        return i+"";
    }

    public static String getTwoDecimalFormat(int i) {
        if(i < 10){
            return "0"+i;
        }
        return i+"";
    }


    public static String getNumber(String s) {
        if(s == null) return "0";

        if(s.contains(",")) {
            s = s.replace(",", "");
        }
        // The fraction is dropped by truncation, so "1,234.9" becomes "1,234".
        if(s.contains(".")){
            int intValue = (int) Float.parseFloat(s);
            return getDecimalFormat(""+intValue);

        }
        // The result passes through getDecimalFormat(String), which also strips minus signs.
        return getDecimalFormat(""+Integer.parseInt(s));
    }


    public static void log(Class<?> cls) {
        // Turns "com.a.Main" into "com/a/Main" and logs it after an arrow prefix.
        String full_class_name = cls.getName();

        int length =  full_class_name.split("\\.").length;

        String result = "";
        for(int i = 0; i < length; i++) {
            result += full_class_name.split("\\.")[i];

            if(i < length - 1) {
                result += "/";
            }
        }
        // Resolves to the varargs log, so the text is written as a String entry.
        log("--------------------------------> " + result);
    }

    public static void log(Object... objects) {
        for(Object object : objects)
        {
            if(object instanceof String) {
                try {
                    String str = (String)object;

                    // Strings go out in pieces of at most 4000 characters because logcat cuts long
                    // entries; a 9000-character string gives entries of 4000, 4000 and 1000.
                    while(str.length() > 0) {
                        if(str.length() > 4000) {
                            Log.d(">>>", "" + str.substring(0, 4000));

                            str = str.substring(4000);
                        } else {
                            Log.d(">>>", "" + str);

                            str = "";
                        }
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                }
            } else if(object instanceof Integer) {
                try {
                    Log.d(">>>", "" + object);
                } catch(Exception e) {
                    e.printStackTrace();
                }
            } else if(object instanceof Float) {
                try {
                    Log.d(">>>", "" + object);
                } catch(Exception e) {
                    e.printStackTrace();
                }
            } else if(object instanceof Double) {
                try {
                    Log.d(">>>", "" + object);
                } catch(Exception e) {
                    e.printStackTrace();
                }
            } else if(object instanceof Boolean) {
                try {
                    Log.d(">>>", "" + object);
                } catch(Exception e) {
                    e.printStackTrace();
                }
            } else if(object instanceof Class<?>) {
                // Class arguments take the slash-form path; other types, such as Long or null,
                // write nothing.
                log((Class<?>)object);
            }
        }
    }

    public static String getProperty(String key, Context context)
    {
        try
        {
            Properties properties = new Properties();
            AssetManager assetManager = context.getAssets();
            // The asset file is opened, parsed and closed again on every call.
            try (InputStream data = assetManager.open("config.properties")) {
                properties.load(data);
            }

            // A key that is not in the file gives null from Properties; only a failure to open or
            // parse the file gives "".
            return properties.getProperty(key);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        return "";
    }

    public static String getJsonValue(JSONObject obj, String key, String defaultString)
    {
        String value = (defaultString == null) ? "" : defaultString;

        try
        {
            if(obj.has(key))
            {
                value = obj.getString(key);
            }
            else
            {
                value = defaultString;
            }
            // An absent key, the literal text "null" and an empty value all fall back to
            // defaultString.
            if(value.equals("null")) value = defaultString;
            if(value.equals("")) return defaultString;
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }

        return value;
    }

    public static int getJsonValue(JSONObject obj, String key, int defaultInt)
    {
        // An empty key is looked up as "0" instead.
        if(key.equals("")) key = "0";

        try
        {
            if(obj.has(key))
            {
                // A value that can't be read as an int throws inside the try, which leaves
                // defaultInt as passed.
                defaultInt = obj.getInt(key);
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }

        return defaultInt;
    }

    public static float getJsonValue(JSONObject obj, String key, float defaultInt)
    {
        double result = defaultInt;

        try
        {
            if(obj.has(key))
            {
                // Read as a double and narrowed on return, so precision beyond float is lost.
                result = obj.getDouble(key);
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }

        return (float)result;
    }

    public static boolean getJsonValue(JSONObject obj, String key, boolean defaultBoolean)
    {
        try
        {
            if(obj.has(key))
            {
                defaultBoolean = obj.getBoolean(key);
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }

        return defaultBoolean;
    }

    public static String getAppVersionName(Context context)
    {
        String version = "";
        try
        {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        }
        catch(PackageManager.NameNotFoundException e)
        {
            // The lookup is for this app's own package, so the checked exception is rethrown
            // unchecked instead of being given a fallback.
            throw new RuntimeException("버전코드 확인 에러: " + e);
        }

        return version;
    }

    public static int getAppVersionCode(Context context)
    {
        int version = 0;
        try
        {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        }
        catch(PackageManager.NameNotFoundException e)
        {
            throw new RuntimeException("버전코드 확인 에러: " + e);
        }

        return version;
    }

    public static void holdButton(final Button btn)
    {
        // Disables the button for 1000 ms to absorb repeated taps. new Handler() binds to the
        // calling thread's Looper, so this must run on a thread that has one, such as the main
        // thread.
        btn.setEnabled(false);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                btn.setEnabled(true);
            }
        }, 1000);
    }

    public static void holdButton(final ImageButton btn)
    {
        btn.setEnabled(false);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                btn.setEnabled(true);
            }
        }, 1000);
    }

    public static float dpFromPx(final Context context, final float px) {
        // At density 2.0, 48 px gives 24 dp, and pxFromDp turns 24 dp back into 48 px.
        float density = context.getResources().getDisplayMetrics().density;
        return px / density;
    }

    public static float pxFromDp(final Context context, final float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static boolean checkEmail(String email) {
        Pattern patter = Patterns.EMAIL_ADDRESS;
        // The whole string must match the pattern; a null email throws.
        return patter.matcher(email).matches();
    }

    public static String getMarketVersion(String packageName) {
        try {
            // This is a blocking network request, so on Android it must run off the main thread.
            Document doc = Jsoup.connect("https://play.google.com/store/apps/details?id=" + packageName).get();
            Elements Version = doc.select(".htlgb");
            String version = null;
            // Returns the first element text made of three single-digit parts, for example "1.2.3"
            // but not "1.10.0". If none match, it returns the last element's text, or null when
            // there are no elements.
            for (int i = 0 ; i < Version.size();i++){
                version = Version.get(i).text();
                boolean isMatch = Pattern.matches("^[0-9]{1}.[0-9]{1}.[0-9]{1}$", version);
                if(isMatch) return version;
            }

            return version;
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, whether network or parsing, reports "1.0.0".
            return "1.0.0";
        }

    }
}
