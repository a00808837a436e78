/*
 * Walks the app as a user would and prints what each step shows. The steps are splash to Home,
 * typing, languages and layouts, the emoji and edit panels, suggestions, swipe typing, a
 * downloaded dictionary, names loaded at boot, theme and font, and the reminder notification. Most
 * sections bind a new keyboard to a new message field, so earlier text does not carry over.
 * AppSettings and the shared preferences stay changed between sections, so later steps depend on
 * this order.
 */
package com.ixlefen.mykeyboard.frtbtl;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.hardware.Sensor;
import android.inputmethodservice.Keyboard;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.ixlefen.dictionaryserver.DictionaryServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The start example: Android (Robolectric here) launches the app as a phone does and this prints
 * what shows. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		show("Launcher", splash);
		// The splash waits 10 seconds on its own thread, then starts the home screen itself.
		splash.splashThread.join();
		// Robolectric records the started intent instead of launching it, and the intent is then
		// used to build Home.
		Intent next = shadowOf(splash).getNextStartedActivity();
		System.out.println("Splash finished: " + splash.isFinishing() + ", started " + next.getComponent().getShortClassName());

		// Enabling this keyboard as the default first keeps Home from sending the user to the
		// enable or choose screens.
		Host.enableKeyboard(splash, true);
		HomeActivity home = (HomeActivity) Robolectric.buildActivity(HomeActivity.class, next).setup().get();
		// Runs the work Home posted to the main thread before its screen is printed.
		ShadowLooper.idleMainLooper();
		show("Started", home);

		// Android binds the keyboard to a message field; the user types.
		EditText field = Host.messageField();
		InputMethodIME ime = Host.startKeyboard(field);
		MyKeyboardControlView keys = LanguageLayoutTest.view(ime);
		// Shift state is printed before and after typing. typeAsUser idles the main looper after
		// each key, so shift changes that a key posted have already run.
		System.out.println("Keyboard on an empty message field: " + keys.getKeyboard().getKeys().size() + " keys, shift " + (AppSettings.shifted ? "on" : "off"));
		Host.typeAsUser(ime, "hello world.");
		System.out.println("Typed \"hello world.\": \"" + field.getText() + "\", shift " + (AppSettings.shifted ? "on" : "off"));
		Host.press(ime, -6003);
		Host.typeAsUser(ime, " 42");
		Host.press(ime, -2830);
		System.out.println("?123, typed \" 42\", ABC back to " + keys.getKeyboard().getKeys().get(0).label + "...: \"" + field.getText() + "\"");

		// Languages checked in the app, picked in the keyboard and typed; the five layouts; multi-tap.
		LanguageActivity languages = Robolectric.buildActivity(LanguageActivity.class).setup().get();
		ListView checkable = languages.findViewById(R.id.languagelist);
		for (int i : new int[] { 31, 15, 17, 3 }) // Russian, Greek, Hindi, Arabic
			checkable.getAdapter().getView(i, null, checkable).findViewById(R.id.langselection).performClick();
		field = Host.messageField();
		ime = LanguageLayoutTest.keyboard(field);
		String[] words = { "мир ", "γεια ", "नमक ", "سلام " };
		// words[row - 3] pairs row 3 with the first word, and so on up to row 6.
		for (int row = 3; row < 7; row++) { // the rows after Home's three English entries
			LanguageLayoutTest.pickLanguage(ime, row);
			LanguageLayoutTest.type(ime, words[row - 3]);
		}
		// Returns to the first row before the layout loop.
		LanguageLayoutTest.pickLanguage(ime, 0);
		for (int type : new int[] { 0, 2, 3, 4, 1 }) {
			LanguageLayoutTest.pickLayout(ime, type);
			LanguageLayoutTest.type(ime, "w ");
			// Prints the saved "layout" preference (-1 if none was written) and the x position of
			// the w key in the current layout.
			System.out.println("Layout " + PreferenceManager.getDefaultSharedPreferences(ime).getInt("layout", -1) + " saved, 'w' key at x=" + LanguageLayoutTest.key(LanguageLayoutTest.view(ime), 'w').x);
		}
		Keyboard.Key abc = LanguageLayoutTest.key(LanguageLayoutTest.view(ime), 'a');
		LanguageLayoutTest.tap(LanguageLayoutTest.view(ime), abc, 100);
		LanguageLayoutTest.tap(LanguageLayoutTest.view(ime), abc, 1000);
		System.out.println("Typed in " + AppSettings.selectedLanguages + ", the layouts and two taps on [abc]: " + field.getText());
		// Picks layout type 0 again; the choice is saved, so it stays set for the sections below.
		LanguageLayoutTest.pickLayout(ime, 0);

		// The keyboard's panels: emoji from each page, text art, a template, edit keys, shake.
		Sensor accelerometer = PanelsTest.accelerometer();
		field = Host.messageField();
		ime = Host.startKeyboard(field);
		View in = AppSettings.keyboardView;
		in.findViewById(R.id.btn_emoji).performClick();
		for (int tab : new int[] { R.id.emojis_tab_1_people, R.id.emojis_tab_1_flower, R.id.emojis_tab_1_bell, R.id.emojis_tab_1_car, R.id.emojis_tab_1_symbol }) {
			in.findViewById(tab).performClick();
			// Taps the first cell of each emoji page in turn.
			PanelsTest.tap(PanelsTest.cell(in.findViewById(R.id.contents1), 0));
		}
		in.findViewById(R.id.btn_emoji_heart).performClick();
		PanelsTest.tap(PanelsTest.cell(in.findViewById(R.id.customText_option_pad), 0));
		in.findViewById(R.id.btn_emoji_heart).performClick();
		PanelsTest.templates(ime, " See you soon");
		in.findViewById(R.id.addTemplate).performClick();
		ListView list = PanelsTest.templates(ime, "See");
		list.getAdapter().getView(0, null, list).findViewById(R.id.llItem).performClick();
		System.out.println("Emoji from each page, text art, template: " + field.getText());
		// A new field and keyboard, so the edit-key section starts from empty text.
		field = Host.messageField();
		ime = Host.startKeyboard(field);
		in = AppSettings.keyboardView;
		Host.typeAsUser(ime, "hello world");
		in.findViewById(R.id.btnTheme).performClick();
		PanelsTest.menuButton(in, 2, 0).performClick();
		Host.press(ime, -2250);
		Host.press(ime, -2261);
		Host.press(ime, -2256);
		Host.typeAsUser(ime, "hello world");
		for (int i = 0; i < 5; i++)
			Host.press(ime, -5);
		PanelsTest.shake(accelerometer);
		System.out.println("Select all and cut, then a deleted word shaken back: " + field.getText());
		System.out.println("Search window, typed weather paris and Enter: opens " + PanelsTest.search(ime, "weather paris").getDataString());

		// Suggestions, swipe typing and a dictionary from the stand-in server on this machine.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		field = Host.messageField();
		ime = Host.startKeyboard(field);
		// Shows the window so the input view, with its suggestion strip, is laid out and can be
		// read.
		Host.showWindow(ime);
		Host.typeAsUser(ime, "hel");
		System.out.println("Typed [" + field.getText() + "], strip " + SuggestionsTest.strip(ime));
		SuggestionsTest.tap(ime, "hello");
		Host.typeAsUser(ime, " zqxw");
		// Taps the strip's "Touch to add" entry offered for zqxw; typing zq afterwards shows what
		// the strip suggests now.
		SuggestionsTest.tap(ime, "Touch to add");
		Host.typeAsUser(ime, "zq");
		System.out.println("Picked hello, added zqxw, typed zq: [" + field.getText() + "], strip " + SuggestionsTest.strip(ime));
		SwipeTypingTest.swipe(ime.inputView.findViewById(R.id.keyboard), "hello");
		System.out.println("Swiped h-e-l-l-o: [" + field.getText() + "], strip " + SuggestionsTest.strip(ime));
		// Starts DictionaryServer on a free local port and points the app's server setting at it;
		// it is stopped once the French steps are done.
		DictionaryServer server = DictionaryDownloadTest.startServer();
		DictionaryLoadActivity1 dictionaries = DictionaryDownloadTest.openDictionaries();
		DictionaryDownloadTest.download(dictionaries, "French");
		show("Downloaded French from the stand-in server", dictionaries);
		DictionaryDownloadTest.chooseLanguage("French");
		Host.typeAsUser(ime = Host.startKeyboard(Host.messageField()), "bon");
		System.out.println("Switched to French, typed bon: strip " + SuggestionsTest.strip(ime));
		server.stop();
		// The phone restarts with a contact Quokka Smith; the boot loads the names before Home opens.
		AppSettings.dictionaryWords.clear();
		DictionaryDownloadTest.boot();
		Host.typeAsUser(ime = Host.startKeyboard(Host.messageField()), "quo");
		System.out.println("After a restart, typed quo: strip " + SuggestionsTest.strip(ime));

		// Theme 3 and the Serif-Bold font from the home drawer, then the keyboard and the reminder.
		shadowOf((ListView) home.findViewById(R.id.list_slidermenu)).performItemClick(0);
		// Home started the theme screen for a result; that intent builds the screen, and row 3 is
		// then clicked.
		Activity themes = Robolectric.buildActivity(ApplyThemeActivity.class, shadowOf(home).getNextStartedActivityForResult().intent).setup().get();
		shadowOf((ListView) themes.findViewById(R.id.listView1)).performItemClick(3);
		shadowOf((ListView) home.findViewById(R.id.list_slidermenu)).performItemClick(2);
		Activity fonts = Robolectric.buildActivity(ApplyFontActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		// Runs posted work so the font list has its rows before a child is clicked.
		ShadowLooper.idleMainLooper();
		((ListView) fonts.findViewById(R.id.fontlist)).getChildAt(2).performClick();
		Host.startKeyboard(Host.messageField());
		keys = AppSettings.keyboardView.findViewById(R.id.keyboard);
		// The mask drops the alpha byte and %06X pads to six hex digits, so 0xFF0000FF prints as
		// 0000FF.
		System.out.printf("Keyboard: theme %d, key text colour #%06X, font %s%n", AppSettings.themeNo, keys.labelPaint.getColor() & 0xFFFFFF, AppSettings.fontFiles[AppSettings.currentFontStyle]);
		Robolectric.buildService(ShowNotification.class).create();
		NotificationManager notifications = home.getSystemService(NotificationManager.class);
		// Polls up to 100 times at 50 ms, about 5 seconds, because the notification may be posted
		// after create() returns.
		for (int i = 0; i < 100 && shadowOf(notifications).size() == 0; i++)
			Thread.sleep(50);
		Notification reminder = shadowOf(notifications).getNotification(AppSettings.notificationId);
		System.out.println("Reminder: " + reminder.extras.getCharSequence(Notification.EXTRA_TITLE) + " - " + reminder.extras.getCharSequence(Notification.EXTRA_TEXT));
	}

	/**
	 * Prints the activity's simple class name, then every visible text or content description on
	 * its window, depth first.
	 */
	static void show(String what, Activity activity) {
		System.out.println(what + ": " + activity.getClass().getSimpleName());
		System.out.print(Host.texts(activity.getWindow().getDecorView()));
	}
}
