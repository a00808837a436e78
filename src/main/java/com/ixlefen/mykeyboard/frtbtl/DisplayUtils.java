/*
 * Reads Resources.getSystem(), so the values are the system's display metrics, not those of any
 * Context's configuration.
 */
package com.ixlefen.mykeyboard.frtbtl;

import android.content.res.Resources;

/**
 * Screen size helpers that need no Context, and the drawables of the art stickers.
 */
public class DisplayUtils {

	// art1 to art68, by position in the art sticker grid
	public static int[] imageIds = {R.drawable.art1, R.drawable.art2, R.drawable.art3, R.drawable.art4, R.drawable.art5,
			R.drawable.art6, R.drawable.art7, R.drawable.art8, R.drawable.art9, R.drawable.art10,
			R.drawable.art11, R.drawable.art12, R.drawable.art13, R.drawable.art14, R.drawable.art15,
			R.drawable.art16, R.drawable.art17, R.drawable.art18, R.drawable.art19, R.drawable.art20,
			R.drawable.art21, R.drawable.art22, R.drawable.art23, R.drawable.art24, R.drawable.art25,
			R.drawable.art26, R.drawable.art27, R.drawable.art28, R.drawable.art29, R.drawable.art30,
			R.drawable.art31, R.drawable.art32, R.drawable.art33, R.drawable.art34, R.drawable.art35,
			R.drawable.art36, R.drawable.art37, R.drawable.art38, R.drawable.art39, R.drawable.art40,
			R.drawable.art41, R.drawable.art42, R.drawable.art43, R.drawable.art44, R.drawable.art45,
			R.drawable.art46, R.drawable.art47, R.drawable.art48, R.drawable.art49, R.drawable.art50,
			R.drawable.art51, R.drawable.art52, R.drawable.art53, R.drawable.art54, R.drawable.art55,
			R.drawable.art56, R.drawable.art57, R.drawable.art58, R.drawable.art59, R.drawable.art60,
			R.drawable.art61, R.drawable.art62, R.drawable.art63, R.drawable.art64, R.drawable.art65,
			R.drawable.art66, R.drawable.art67, R.drawable.art68};

	/**
	 * Width in pixels for the orientation the system reports at the moment of the call.
	 */
	public static int getScreenWidth() {
		return Resources.getSystem().getDisplayMetrics().widthPixels;
	}

	/**
	 * At density 3.0, 10 dp gives 30 px.
	 */
	public static int dpToPx(int dp) {
		return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
	}
}
