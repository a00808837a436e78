package com.ixlefen.mykeyboard.frtbtl;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.inputmethodservice.InputMethodService;
import android.provider.Settings;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.util.Collections;

import org.robolectric.Robolectric;

/** The Android host's part, as a phone does it: enabling the keyboard and binding it to a field. */
class Host {

	/** The user enables the keyboard in the system settings; the default is this one or the phone's own. */
	static void enableKeyboard(Context ctx, boolean asDefault) {
		InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
		shadowOf(imm).setEnabledInputMethodInfoList(Collections.singletonList(
				new InputMethodInfo(ctx.getPackageName(), InputMethodIME.class.getName(), "My Keyboard", null)));
		Settings.Secure.putString(ctx.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, asDefault
				? ctx.getPackageName() + "/" + InputMethodIME.class.getName() : "com.example.latin/.LatinIME");
	}

	/** A multi-line text field, like a message box, in a plain activity. */
	static EditText field(int inputType) {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		EditText et = new EditText(activity);
		et.setInputType(inputType);
		activity.setContentView(et);
		et.requestFocus();
		return et;
	}

	static EditText messageField() {
		return field(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
	}

	/** Starts the keyboard service and binds it to the field, as Android does when it gets focus. */
	static InputMethodIME startKeyboard(EditText et) throws Exception {
		InputMethodIME ime = Robolectric.buildService(InputMethodIME.class).create().get();
		bind(ime, et);
		return ime;
	}

	static void bind(InputMethodIME ime, EditText et) throws Exception {
		EditorInfo info = new EditorInfo();
		bind(ime, et.onCreateInputConnection(info), info);
	}

	/** Binds the keyboard to the field's connection, as the phone hands it over. */
	static void bind(InputMethodIME ime, InputConnection ic, EditorInfo info) throws Exception {
		Method start = InputMethodService.class.getDeclaredMethod("doStartInput", InputConnection.class,
				EditorInfo.class, boolean.class);
		start.setAccessible(true);
		start.invoke(ime, ic, info, false);
		ime.onCreateInputView();
		ime.onStartInputView(info, false);
	}

	/** Android gives the keyboard's window its token and shows it, so the input view is laid out. */
	static void showWindow(InputMethodIME ime) throws Exception {
		Method token = ime.getWindow().getClass().getDeclaredMethod("setToken", android.os.IBinder.class);
		token.setAccessible(true);
		token.invoke(ime.getWindow(), new android.os.Binder());
		ime.showWindow(true);
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
	}

	/** Presses and releases one key, as the keyboard view reports it. */
	static void press(InputMethodIME ime, int code) {
		ime.onPress(code);
		ime.onKey(code, new int[] { code });
		ime.onRelease(code);
	}

	static void type(InputMethodIME ime, String text) {
		for (char c : text.toCharArray())
			press(ime, c == ' ' ? 32 : c);
	}

	/** Types as a user does: the main thread runs what each key posted (e.g. releasing shift) before the next key. */
	static void typeAsUser(InputMethodIME ime, String text) {
		for (char c : text.toCharArray()) {
			press(ime, c == ' ' ? 32 : c);
			org.robolectric.shadows.ShadowLooper.idleMainLooper();
		}
	}

	/** The text of every visible text view under the given view, one per line. */
	static String texts(View v) {
		StringBuilder out = new StringBuilder();
		if (v.getVisibility() != View.VISIBLE)
			return "";
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			out.append("  [").append(((TextView) v).getText()).append("]\n");
		else if (v.getContentDescription() != null)
			out.append("  (").append(v.getContentDescription()).append(")\n");
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				out.append(texts(((ViewGroup) v).getChildAt(i)));
		return out.toString();
	}
}
