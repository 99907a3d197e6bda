package com.drarivan.myView;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * The app's language: resources follow the phone's language, and texts are read through Str.
 */
public class lgLc {

	/**
	 * Applies the phone's language to the resources of this context; call it before setContentView.
	 */
	public static void InitLocaleLanguage(Context context) {

		if (context == null) return;
		Resources res = context.getResources();
		Configuration config = res.getConfiguration();
		config.setLocale(Locale.getDefault());
		res.updateConfiguration(config, res.getDisplayMetrics());
	}

	public static String Str(Context context, int resId) {

		if (context == null) return "";
		return context.getResources().getString(resId);
	}

	/**
	 * True when the texts are Chinese.
	 */
	public static boolean IsItLanguage(Context context) {

		Locale locale = (context == null) ? Locale.getDefault() : context.getResources().getConfiguration().locale;
		return locale != null && "zh".equals(locale.getLanguage());
	}
}
