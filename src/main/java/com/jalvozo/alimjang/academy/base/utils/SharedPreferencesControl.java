/*
 * Wraps one private preferences file, ACADEMY_SHARED, behind a lazily created singleton that needs
 * init with a Context. Every value is written as a string and parsed back by the typed getters, so
 * a key should be read with the getter that matches how it was saved. Reads without a Context
 * return a fallback, but writes and removals use the Context directly and need init first. Each
 * write commits synchronously.
 */
package com.jalvozo.alimjang.academy.base.utils;

import android.content.Context;
import android.content.SharedPreferences;

// 저장되는 데이터를 공유하기 위한 클래스
public class SharedPreferencesControl {

	// 모든 클래스에서 접근 가능한 공유 객체
    static SharedPreferencesControl _shared = null;
		
	/**
	 * Every read and write uses this file name; changing it hides all values stored earlier.
	 */
	public static final String SHARED_PREFERENCES = "ACADEMY_SHARED";
	
	protected static final String UTF8 = "utf-8";
	private static final char[] SEKRIT = "SECRET_KEY_PLACEHOLDER".toCharArray();
	
	private Context _context = null;

	// 싱글톤 객체
    public static SharedPreferencesControl shared()
    {
		// Locked on the class so that concurrent first calls share one instance.
		synchronized (SharedPreferencesControl.class)
		{
			if (_shared == null)
			{
				_shared = new SharedPreferencesControl();
			}
		}
        return _shared;
    }
    
    public SharedPreferencesControl init(Context $ctx)
    {
        _context = $ctx;

        // Returns the shared instance, so calls chain as shared().init(ctx).
        return _shared;
    }

	public Context getContext() {
		return _context;
	}
	
	//Preferences 가져오기
    public String getPreferences(String key) 
    {
    	if(_context == null)
		{
    		return "";
		}
    	SharedPreferences pref = _context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
        // A missing key reads as "" rather than null.
        String returnValue = pref.getString(key, null);
        if(returnValue == null)
        {
        	returnValue = "";
        }
        
        return returnValue;
    }

	//Preferences 가져오기
	public String getPreferences(String key, String defaultValue)
	{
		if(_context == null)
		{
			return defaultValue;
		}
		if(_context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE) == null)
		{
			return defaultValue;
		}
		SharedPreferences pref = _context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
		String returnValue = pref.getString(key, null);
		if(returnValue == null)
		{
			returnValue = defaultValue;
		}

		return returnValue;
	}

	//Preferences 가져오기
    public int getPreferencesWithInteger(String key, int defaultValue)
    {
    	if(_context == null)
		{
    		return defaultValue;
		}
        SharedPreferences pref = _context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
        String returnValue = pref.getString(key, null);
        int value = defaultValue;
        if(returnValue == null)
        {
        	value = defaultValue;
        }
        else
        {
            // Parsed as a float and then truncated, so a stored "3.7" reads as 3 and a saved 5
            // reads back as 5; text that is not a number throws NumberFormatException.
            value = (int) Float.parseFloat(returnValue);
			
		}
        
        return value;
     
    }

	public float getPreferencesWithFloat(String key, float defaultValue)
	{
		if(_context == null)
		{
			return defaultValue;
		}
		SharedPreferences pref = _context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
		String returnValue = pref.getString(key, null);
		float value = defaultValue;
		if(returnValue == null)
		{
			value = defaultValue;
		}
		else
		{
			value = Float.parseFloat(returnValue);
		}

		return value;

	}
    
  //Preferences 가져오기
    public boolean getPreferences(String key, boolean defaultResult)
    {
    	if(_context == null)
		{
			// Without a Context this returns false whatever defaultResult is.
			return false;
		}
    	if(_context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE) == null)
    	{
    		return false;
    	}
        SharedPreferences pref = _context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
        String returnValue = pref.getString(key, null);
        boolean result = false;
        
        if(returnValue == null)
        {
        	result = defaultResult;
        }
        else
        {
        	// Only "true", in any letter case, parses to true; any other stored text reads as
        	// false.
        	result = Boolean.parseBoolean(returnValue);
        }
        return result;
    }
    
    //Preferences 설정
    public void savePreferences(String key, String value)
    {
        SharedPreferences.Editor editor = _context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        // commit writes synchronously before returning, and its success flag is discarded.
        editor.commit();
    }

    //Preferences 설정
    public void savePreferences(String key, int value)
    {
        SharedPreferences.Editor editor = _context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE).edit();
        // Stored as text, so 5 becomes "5", which getPreferencesWithInteger can parse.
        editor.putString(key, value+"");
        editor.commit();
    }
    
    //Preferences 설정
    public void savePreferences(String key, boolean value)
    {
        SharedPreferences.Editor editor = _context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE).edit();
        editor.putString(key, value+"");
        editor.commit();
    }

	public void savePreferences(String key, float value) {
		SharedPreferences.Editor editor = _context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE).edit();
		// A float saved as 1.5f is stored as "1.5" and read back by getPreferencesWithFloat.
		editor.putString(key, value+"");
		editor.commit();
	}

	public void savePreferences(String key, double value) {
		SharedPreferences.Editor editor = _context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE).edit();
		// Doubles are stored as text too; no getter reads a double, but getPreferencesWithFloat
		// parses the text at float precision.
		editor.putString(key, value+"");
		editor.commit();
	}


	//Preferences 삭제
    public void removePreferences(String key)
    {
        SharedPreferences.Editor editor = _context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE).edit();
        editor.remove(key);
        editor.commit();
    }
    
	//Preferences 설정 모두 없애기 
    public void removeAllPreferences()
    {
        SharedPreferences.Editor editor = _context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE).edit();
        // clear wipes every key in ACADEMY_SHARED, not only the keys written through this class.
        editor.clear();
        editor.commit();
    }
    
}
