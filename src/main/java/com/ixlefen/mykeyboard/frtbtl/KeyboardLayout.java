package com.ixlefen.mykeyboard.frtbtl;

import android.content.Context;
import android.inputmethodservice.Keyboard;

/**
 * A keyboard page loaded from XML at the height the service computed.
 */
public class KeyboardLayout extends Keyboard {

	/**
	 * heightPx is the keyboard height from computeKeyboardHeight; key heights given as %p in the
	 * XML are fractions of it. kind is 0 for letter pages and 1 for number, symbol and editor pages;
	 * the XML alone decides their keys.
	 */
	public KeyboardLayout(Context context, int xmlLayoutResId, int heightPx, int kind) {
		super(context, xmlLayoutResId, 0, context.getResources().getDisplayMetrics().widthPixels, heightPx);
	}
}
