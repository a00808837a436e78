/*
 * Tests Home's start-up. The splash hands over to Home, which seeds three English languages and
 * writes English.txt. Home sends the user to enable or choose the keyboard until it is the
 * default. Rating on the first exit falls back to the store's web page.
 */
package com.ixlefen.mykeyboard.frtbtl;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

	@Test
	public void splashOpensHomeWhichSeedsLanguagesAndDictionary() throws Exception {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		splash.splashThread.join();
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());

		// Cleared so that the list checked below is the one Home seeds.
		AppSettings.selectedLanguages.clear();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
		ShadowLooper.idleMainLooper();
		assertEquals("[English.0, English(AZERTY).1, English(QWERTZ).2]", AppSettings.selectedLanguages.toString());
		File english = new File(home.getFilesDir(), "dictionaries/English.txt");
		// English.txt appears some time after setup, so the test polls for up to about 5 seconds.
		for (int i = 0; i < 100 && !english.exists(); i++)
			Thread.sleep(50);
		assertTrue(english.exists());
	}

	@Test
	public void homeSendsTheUserToEnableThenToChooseTheKeyboard() {
		Application app = RuntimeEnvironment.getApplication();
		// With the keyboard not enabled, Home opens EnableKeyboardActivity.
		assertEquals(EnableKeyboardActivity.class.getName(), startedByHome());

		Host.enableKeyboard(app, false);
		assertEquals(SetInputMethodActivity.class.getName(), startedByHome());

		Host.enableKeyboard(app, true);
		// Once the keyboard is enabled and the default, Home starts nothing.
		assertNull(startedByHome());
	}

	@Test
	public void rateOnTheFirstExitOpensTheStorePageInABrowserWhenNoStoreAppIsThere() {
		Application app = RuntimeEnvironment.getApplication();
		Host.enableKeyboard(app, true);
		Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + app.getPackageName()));
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "com.example.browser";
		browser.activityInfo.name = "Browser";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, browser);
		// Robolectric now throws ActivityNotFoundException for intents that no activity resolves,
		// as on a phone with no store app; only the web intent has a handler.
		shadowOf(app).checkActivities(true);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.onBackPressed();
		// Back shows the rate dialog; clicking its tvSave view leads to the web intent checked
		// below.
		ShadowDialog.getLatestDialog().findViewById(R.id.tvSave).performClick();
		assertEquals(web.getData(), shadowOf(home).getNextStartedActivity().getData());
	}

	/**
	 * Returns the class name of the first activity a new Home starts, or null if it starts none.
	 */
	private static String startedByHome() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		Intent started = shadowOf(home).getNextStartedActivity();
		return started == null ? null : started.getComponent().getClassName();
	}
}
