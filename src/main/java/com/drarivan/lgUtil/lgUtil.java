package com.drarivan.lgUtil;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import java.io.File;

/**
 * Window, layout and file helpers shared by the screens.
 */
public class lgUtil {

	/**
	 * true: the status bar shows; false: full screen.
	 */
	public static void SetAttributes(Activity activity, boolean NotFullScreen) {

		if (activity == null) return;
		if (NotFullScreen) {

			activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		} else {

			activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}

	public static void setViewFLayout(float LM, float TM, float Width, float Height, View view) {

		FrameLayout.LayoutParams mLayoutParams = new FrameLayout.LayoutParams((int) Width, (int) Height);
		mLayoutParams.setMargins((int) LM, (int) TM, 0, 0);
		view.setLayoutParams(mLayoutParams);
	}

	/**
	 * A content Uri of the file that other apps may read (shared through the app's FileProvider,
	 * authority "<package>.fileprovider"); null for a file outside the shared folders.
	 */
	public static Uri getPathOfSystem(Context context, String FilePath) {

		if (context == null || FilePath == null) return null;
		try {

			return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(FilePath));
		} catch (IllegalArgumentException e) {

			e.printStackTrace();
			return null;
		}
	}
}
