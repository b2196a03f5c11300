package com.jalvozo.alimjang.academy.base.utils;

import android.content.Context;

// 저장하지 않는 데이터를 공유하기 위한 클래스
public class DataShareUtils {

	// 모든 클래스에서 접근 가능한 공유 객체
    private static DataShareUtils _shared = null;
		
	private Context _context = null;

	// 싱글톤 객체
    public static synchronized DataShareUtils shared()
    {
        if (_shared == null) 
        {
        	_shared = new DataShareUtils();
        }
        return _shared;
    }

    
    /**
     * Stores the context read by getContext and returns the shared instance.
     */
    public DataShareUtils init(Context $ctx)
    {
        _context = $ctx;

        return _shared;
    }

	/**
	 * Null until init has been called.
	 */
	public Context getContext() {
		return _context;
	}
	
}
