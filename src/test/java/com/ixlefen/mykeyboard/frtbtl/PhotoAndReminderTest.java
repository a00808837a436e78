/*
 * Robolectric tests for the photo background and the reminder. They walk the home screen through a
 * gallery pick and the crop screen. They then check that the saved crops become the keyboard
 * background in each orientation, and that alarms, notifications and boot schedule the reminder as
 * expected. Each test starts from cleared default preferences, reloaded settings and an enabled
 * keyboard. chooseImage calls takePhoto to make the gallery's answer and save to finish the crop.
 * alarm fetches the next scheduled alarm and fails unless it targets ShowNotification.
 */
package com.ixlefen.mykeyboard.frtbtl;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PhotoAndReminderTest {
	Application app = RuntimeEnvironment.getApplication();

	@Before
	public void reset() {
		// Preferences survive between tests in the same process, so the photo flag and saved times
		// are wiped before settings are read again.
		PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
		// The screen size is static; takePhoto sizes its picture from it, so it must be nonzero
		// again once loadPreferences has run.
		AppSettings.screenWidth = AppSettings.screenHeight = 0;
		AppSettings.loadPreferences(app);
		// The reminder test turns the keyboard off, so every test starts with it enabled again.
		Host.enableKeyboard(app, true);
	}

	/** A picture made for the run, of the screen's size. */
	static void takePhoto(File file) throws Exception {
		// The ARGB_8888 bitmap is fully transparent; PNG is lossless, so the quality argument of
		// 100 has no effect.
		FileOutputStream out = new FileOutputStream(file);
		Bitmap.createBitmap(AppSettings.screenWidth, AppSettings.screenHeight, Bitmap.Config.ARGB_8888)
				.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	/** Taps Save and waits until the crop is written and the screen closes. */
	static void save(CropPhotoActivity crop) throws Exception {
		crop.findViewById(R.id.save_btn).performClick();
		// Polls at most 100 times at 50 ms, about five seconds, idling the main looper each time
		// so results posted back to it are delivered.
		for (int i = 0; i < 100 && !crop.isFinishing(); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		// This also fails if the five seconds pass without the screen setting an OK result.
		assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
	}

	/** The user taps the photo button, picks a photo from the gallery and saves the crop. */
	static void chooseImage(HomeActivity home, boolean landscape) throws Exception {
		home.findViewById(landscape ? R.id.landscapeButton : R.id.potraitButton).performClick();
		home.findViewById(R.id.choose_image).performClick();
		// The second entry of the source dialog is the one that leads to the gallery request taken
		// on the next line.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent gallery = shadowOf(home).getNextStartedActivityForResult().intent;
		File photo = new File(home.getCacheDir(), "photo.png");
		takePhoto(photo);
		// Hands the home screen the photo's file URI as if the gallery had returned it; the home
		// screen answers by starting the crop screen for a result.
		shadowOf(home).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		Intent request = shadowOf(home).getNextStartedActivityForResult().intent;
		// The crop screen is built from the very intent the home screen sent, so it sees the same
		// extras, including the orientation.
		save(Robolectric.buildActivity(CropPhotoActivity.class, request).setup().get());
		// Reporting OK back to the home screen is what makes it reload the preview checked by the
		// caller.
		shadowOf(home).receiveResult(request, Activity.RESULT_OK, null);
	}

	static Bitmap background() {
		// The cast fails if the keyboard's contents view has any background other than a bitmap
		// drawable.
		return ((BitmapDrawable) AppSettings.keyboardView.findViewById(R.id.contents).getBackground()).getBitmap();
	}

	static ShadowAlarmManager.ScheduledAlarm alarm() {
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class)).getNextScheduledAlarm();
		assertEquals(ShowNotification.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		return alarm;
	}

	@Test
	public void croppedPhotoBecomesTheKeyboardBackground() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		ImageView preview = home.findViewById(R.id.iv_image);
		chooseImage(home, false);
		// The portrait crop goes to keyboard_image.png and the landscape crop to
		// keyboard_image_land.png, and the preview shows whichever was saved last.
		Bitmap portrait = BitmapFactory.decodeFile(app.getFilesDir() + "/keyboard_image.png");
		assertTrue(portrait.sameAs(((BitmapDrawable) preview.getDrawable()).getBitmap()));
		chooseImage(home, true);
		Bitmap landscape = BitmapFactory.decodeFile(app.getFilesDir() + "/keyboard_image_land.png");
		assertTrue(landscape.sameAs(((BitmapDrawable) preview.getDrawable()).getBitmap()));

		Host.startKeyboard(Host.messageField());
		assertTrue(portrait.sameAs(background()));
		// Switching the qualifiers to landscape before the second start makes the keyboard pick
		// the landscape file instead of the portrait one.
		RuntimeEnvironment.setQualifiers("+land");
		Host.startKeyboard(Host.messageField());
		assertTrue(landscape.sameAs(background()));
	}

	@Test
	public void cropIsAFullWidthStripOfTheKeyboardsHeightAcrossTheMiddleAndSetsTheReminder() throws Exception {
		// The crop screen reads its source from this static file, so it is set before either pass
		// builds the screen.
		HomeActivity.tempPhotoFile = new File(app.getCacheDir(), "temp_photo.jpeg");
		// With a 320 by 470 photo, the 220-high portrait strip runs from (470-220)/2 = 125 to 345,
		// and the 160-high landscape strip from (470-160)/2 = 155 to 315; the landscape file is
		// 470 wide.
		String[] expected = { "RectF(0.0, 125.0, 320.0, 345.0) keyboard_image.png 320x220",
				"RectF(0.0, 155.0, 320.0, 315.0) keyboard_image_land.png 470x160" };
		for (int i = 0; i < 2; i++) {
			takePhoto(HomeActivity.tempPhotoFile);
			CropPhotoActivity crop = Robolectric.buildActivity(CropPhotoActivity.class,
					new Intent(app, CropPhotoActivity.class).putExtra("flg", i == 1)).setup().get();
			String file = i == 0 ? "keyboard_image.png" : "keyboard_image_land.png";
			// Both outputs are deleted first, so the files decoded below can only come from this
			// save.
			new File(app.getFilesDir(), file).delete();
			new File(app.getFilesDir(), "keyboard_image_land.png").delete();
			save(crop);
			Bitmap saved = BitmapFactory.decodeFile(app.getFilesDir() + "/" + file);
			assertEquals(expected[i], crop.cropRect + " " + file + " " + saved.getWidth() + "x" + saved.getHeight());
			// the first portrait photo also serves landscape, stretched to the screen's height
			Bitmap land = BitmapFactory.decodeFile(app.getFilesDir() + "/keyboard_image_land.png");
			assertEquals(i == 0 ? "470x220" : "470x160", land.getWidth() + "x" + land.getHeight());
		}
		ShadowAlarmManager.ScheduledAlarm alarm = alarm();
		// 7 * 86400000 ms is one week. The alarm must fall on that day at 10:00 and repeat daily.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd '10:00'").format(System.currentTimeMillis() + 7 * 86400000L),
				new SimpleDateFormat("yyyy-MM-dd HH:mm").format(alarm.triggerAtTime));
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
	}

	@Test
	public void themeAsksBeforeItReplacesThePhoto() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		chooseImage(home, false);
		Bitmap photo = BitmapFactory.decodeFile(app.getFilesDir() + "/keyboard_image.png");
		// The slider menu's first item starts the theme screen for a result; the same request is
		// replayed for each button below.
		shadowOf((ListView) home.findViewById(R.id.list_slidermenu)).performItemClick(0);
		Intent request = shadowOf(home).getNextStartedActivityForResult().intent;
		// Cancel must leave the photo untouched, while OK must replace it; either way the theme
		// screen finishes.
		for (int button : new int[] { AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE }) {
			ApplyThemeActivity themes = Robolectric.buildActivity(ApplyThemeActivity.class, request).setup().get();
			shadowOf((ListView) themes.findViewById(R.id.listView1)).performItemClick(3);
			AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(app.getString(R.string.backgroundMsg), shadowOf(ask).getMessage().toString());
			ask.getButton(button).performClick();
			ShadowLooper.idleMainLooper();
			assertTrue(themes.isFinishing());
			assertEquals(button == AlertDialog.BUTTON_NEGATIVE,
					photo.sameAs(BitmapFactory.decodeFile(app.getFilesDir() + "/keyboard_image.png")));
		}
		// The default of true makes a missing key fail, so only an explicit false written on OK
		// passes.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("isPhotoSet", true));
	}

	@Test
	public void alarmServicePostsTheReminderOnceTheKeyboardIsDefaultAndItOpensTheApp() throws Exception {
		// With the keyboard not enabled, the service must log under the tag Log and post nothing.
		Host.enableKeyboard(app, false);
		Robolectric.buildService(ShowNotification.class).create();
		NotificationManager manager = app.getSystemService(NotificationManager.class);
		// Waits up to about five seconds for that log line, which shows the service has finished
		// its check.
		for (int i = 0; i < 100 && ShadowLog.getLogsForTag("Log").isEmpty(); i++)
			Thread.sleep(50);
		assertEquals(0, shadowOf(manager).size());
		Host.enableKeyboard(app, true);
		// Once the keyboard is enabled, the next scheduled alarm is the sign that the reminder was
		// posted.
		for (int i = 0; i < 100 && shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm() == null; i++)
			Thread.sleep(50);
		Notification reminder = shadowOf(manager).getNotification(AppSettings.notificationId);
		assertEquals(app.getString(R.string.photosetNotificationText), reminder.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// Sending the notification's content intent must open SplashActivity and mark it as coming
		// from the notification.
		reminder.contentIntent.send();
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(SplashActivity.class.getName(), opened.getComponent().getClassName());
		assertTrue(opened.getBooleanExtra("NotificationFlg", false));

		ShadowAlarmManager.ScheduledAlarm again = alarm();
		// The next reminder is due five minutes on, with 2000 ms allowed for time spent in the
		// test, and still repeats daily.
		assertEquals(AppSettings.fiveMinDelay, again.triggerAtTime - System.currentTimeMillis(), 2000);
		assertEquals(AlarmManager.INTERVAL_DAY, again.interval);
	}

	@Test
	public void bootSchedulesTheReminderAWeekAfterTheLastPhotoAtTenOrAtTheFiveMinuteTime() throws Exception {
		// The last photo time is a fixed day, 2030-03-01 at 15:30, so the expected alarm is
		// 2030-03-08 at 10:00 whatever the current date.
		Calendar photoDay = Calendar.getInstance();
		photoDay.set(2030, Calendar.MARCH, 1, 15, 30, 0);
		photoDay.set(Calendar.MILLISECOND, 0);
		PreferenceManager.getDefaultSharedPreferences(app).edit().putLong("CurrentMiliSeconds", photoDay.getTimeInMillis()).commit();
		for (int i = 0; i < 2; i++) {
			app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
			ShadowLooper.idleMainLooper();
			// The boot receiver starts StartBootingActivity; building it from that intent is what
			// schedules the alarm.
			Robolectric.buildActivity(StartBootingActivity.class, shadowOf(app).getNextStartedActivity()).setup();
			ShadowAlarmManager.ScheduledAlarm alarm = alarm();
			if (i == 0) {
				assertEquals("2030-03-08 10:00:00.000", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(alarm.triggerAtTime));
				assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
				// On the second boot, the saved five-minute flag and time must win over the
				// week-after-photo rule, giving exactly 1900000000000 ms.
				PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("fiveMinNoti", true).putLong("tomorrowMili", 1900000000000L).commit();
			} else {
				assertEquals(1900000000000L, alarm.triggerAtTime);
				assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
			}
		}
	}
}
