/*
 * Reports whether a connection is usable by scanning every network the ConnectivityManager lists.
 * A connected Wi-Fi network counts as yes. A connected mobile network counts only when the SIM is
 * ready, and then the answer is the "mobile_data" setting, taken as on when it is unset.
 */
package com.jalvozo.alimjang.academy.base.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public class ConnectionDetector
{
	private Context _context;

	public ConnectionDetector(Context $context)
	{
		this._context = $context;
	}

	// 인터넷 연결 여부
	public boolean isConnectingToInternet()
	{
		ConnectivityManager connectivity = (ConnectivityManager) this._context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (connectivity != null)
		{
			NetworkInfo[] info = connectivity.getAllNetworkInfo();

			if (info != null)
			{
				// The loop returns at the first Wi-Fi entry or qualifying mobile entry it finds,
				// so a mobile entry reached first decides the result even if Wi-Fi comes later.
				for (int i = 0; i < info.length; i++)
				{
					if (info[i].getType() == ConnectivityManager.TYPE_WIFI)
					{
						if (info[i].getState() == NetworkInfo.State.CONNECTED)
						{
							return true;
						}

					}
					else if (info[i].getType() == ConnectivityManager.TYPE_MOBILE)
					{
						if (info[i].getState() == NetworkInfo.State.CONNECTED)
						{
							TelephonyManager tManager = (TelephonyManager) this._context.getSystemService( Context.TELEPHONY_SERVICE);
							if (tManager.getSimState() == TelephonyManager.SIM_STATE_READY)
							{
								String mobileState = "mobile_data";

								// Settings.Global exists only from API 17; earlier versions read
								// Settings.Secure.
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
									return Settings.Global.getInt(_context.getContentResolver(), mobileState, 1) == 1;
								} else {
									return Settings.Secure.getInt(_context.getContentResolver(), mobileState, 1) == 1;
								}
							}
						}
					}
				}
			}
		}
		return false;
	}
}
