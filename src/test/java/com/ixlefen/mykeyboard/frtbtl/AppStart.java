package com.ixlefen.mykeyboard.frtbtl;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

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
		Intent next = shadowOf(splash).getNextStartedActivity();
		System.out.println("Splash finished: " + splash.isFinishing() + ", started " + next.getComponent().getShortClassName());

		Host.enableKeyboard(splash, true);
		HomeActivity home = (HomeActivity) Robolectric.buildActivity(HomeActivity.class, next).setup().get();
		ShadowLooper.idleMainLooper();
		show("Started", home);
	}

	static void show(String what, Activity activity) {
		System.out.println(what + ": " + activity.getClass().getSimpleName());
		System.out.print(Host.texts(activity.getWindow().getDecorView()));
	}
}
