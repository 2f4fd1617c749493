/*
 * Reads the device's preferred locale to report a short language code ("cn", "tw" or "en") and a
 * country code, and measures free space on the data partition.
 */
package com.valrevik.zhijianshanhai;

import android.os.Build;
import android.os.Environment;
import android.os.LocaleList;
import android.os.StatFs;

import java.util.Locale;

public class AndroidToolAPI {

	public static String GetSystemLanguage() {
		// On Android 7.0 and later, the first locale in the user's list is used; earlier versions
		// use the default locale.
		Locale sys_locale = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
				? LocaleList.getDefault().get(0) : Locale.getDefault();
		// For example, "zh-Hans-TW" gives cn, "zh-HK" gives tw, and any non-Chinese language gives
		// en.
		if (sys_locale.getLanguage().equals("zh")) {
			// Script tag wins over country; without one, only CN maps to simplified
			if (sys_locale.toLanguageTag().contains("zh-Hans"))
				return "cn";
			else if (sys_locale.toLanguageTag().contains("zh-Hant"))
				return "tw";
			else if (sys_locale.getCountry().equals("CN"))
				return "cn";
			else
				return "tw";
		}
		else
			return "en";
	}

	public static String GetSystemCountry() {
		Locale sys_locale = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
				? LocaleList.getDefault().get(0) : Locale.getDefault();
		return sys_locale.getCountry();
	}

	public static long GetFreeDiskSpace() {
		try {
			StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
			return stat.getAvailableBytes();
		}
		catch (Throwable ex) {
			// Any failure returns -1, which no real byte count can be.
			return -1;
		}
	}
}
