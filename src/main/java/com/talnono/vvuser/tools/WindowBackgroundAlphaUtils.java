package com.talnono.vvuser.tools;

import android.app.Activity;
import android.view.WindowManager;

public class WindowBackgroundAlphaUtils {

	/** Sets the alpha of the activity's window: 0.5 dims it behind a popup, 1.0 restores it. */
	public static void backgroundAlpha(Activity activity, float alpha) {
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.alpha = alpha;
		activity.getWindow().setAttributes(lp);
	}
}
