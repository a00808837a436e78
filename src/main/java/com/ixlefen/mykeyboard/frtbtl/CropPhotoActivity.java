/*
 * Lets the user place a photo behind a strip the size of the keyboard, then saves that strip as
 * the keyboard background image. onCreate decodes HomeActivity.tempPhotoFile into the ImageView
 * and calls initCropArea, which sets cropRect and builds a background with a transparent strip
 * over that area. The touch listener drags, pinch-zooms and rotates the photo by editing
 * imageMatrix. The save button crops the view's drawing cache to cropRect. SaveImageTask then
 * writes it as PNG, reschedules a daily notification alarm, stores a preference flag and finishes
 * the activity.
 */
package com.ixlefen.mykeyboard.frtbtl;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

public class CropPhotoActivity extends Activity implements View.OnClickListener {

	ImageView photoView;
	ImageButton backButton, settingsButton;
	LinearLayout contentLayout;
	/**
	 * Strip in screen pixels where the keyboard image will be cut; set only by initCropArea, so
	 * the save button needs onCreate to have run first.
	 */
	RectF cropRect;

	float startAngle = 0f;
	/**
	 * Not null only while two fingers are down; the move handler uses it as the signal to apply
	 * rotation.
	 */
	float pointerCoords[] = null;
	float startSpread = 1f, currentAngle = 0f;
	/**
	 * imageMatrix is what the ImageView shows; savedMatrix holds its value at the start of a
	 * gesture, so each move is applied to that base rather than piled onto the last move.
	 */
	Matrix imageMatrix = new Matrix();
	Matrix savedMatrix = new Matrix();
	PointF startPoint = new PointF();
	PointF midPoint = new PointF();

	/**
	 * mode picks what ACTION_MOVE does; modeNone matches neither branch, so moves are ignored.
	 */
	int modeNone = 5, modeDrag = 6, modeZoom = 7, mode = modeDrag;
	/**
	 * Chooses which PNG file SaveImageTask writes; onCreate sets it to the opposite of the "flg"
	 * extra.
	 */
	boolean isPortrait = true;
	String[] menuItems = { "Tell Your Friend", "Rate Us", };
	private InterstitialAd interstitialAd;

	/**
	 * Distance between the first two pointers, so the event must carry at least two.
	 */
	public static float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	/**
	 * An argument of 2 uses keyboard_height; any other value uses land_keyboard_height.
	 */
	private void initCropArea(int portrait) {
		int keyboardHeight = portrait == 2 ? (int) getResources()
				.getDimension(R.dimen.keyboard_height) : (int) getResources()
				.getDimension(R.dimen.land_keyboard_height);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		int canvasHeight = dm.heightPixels;
		int canvasWidth = dm.widthPixels;

		Bitmap canvasBitmap = null;
		cropRect = null;
		// The canvas uses the stored screen size when both values are positive, otherwise the
		// display metrics; the catch falls back to the display metrics if the first bitmap cannot
		// be made.
		if (AppSettings.screenWidth > 0 && AppSettings.screenHeight > 0) {
			try {
				canvasBitmap = Bitmap.createBitmap(AppSettings.screenWidth, AppSettings.screenHeight,
						Bitmap.Config.ARGB_8888);
				// The strip spans the full width and is centred vertically with integer division,
				// e.g. height 1920 and keyboard 600 give top 660 and bottom 1260.
				cropRect = new RectF(0, AppSettings.screenHeight / 2 - keyboardHeight / 2,
						AppSettings.screenWidth, AppSettings.screenHeight / 2 + keyboardHeight
								/ 2);
			} catch (Exception e) {
				canvasBitmap = Bitmap.createBitmap(canvasWidth, canvasHeight,
						Bitmap.Config.ARGB_8888);
				cropRect = new RectF(0, canvasHeight / 2 - keyboardHeight
						/ 2, canvasWidth, canvasHeight / 2 + keyboardHeight
						/ 2);
			}
		} else {
			canvasBitmap = Bitmap.createBitmap(canvasWidth, canvasHeight,
					Bitmap.Config.ARGB_8888);
			cropRect = new RectF(0, canvasHeight / 2 - keyboardHeight / 2,
					canvasWidth, canvasHeight / 2 + keyboardHeight / 2);
		}

		// Background image with a cleared, outlined strip marking the crop area
		Canvas canvas = new Canvas(canvasBitmap);
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.main_bg);
		// The background is scaled to the display metrics even when the canvas uses the stored
		// screen size.
		bitmap = Bitmap.createScaledBitmap(bitmap, canvasWidth, canvasHeight,
				false);
		canvas.drawBitmap(bitmap, 0, 0, null);

		Paint rectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		rectPaint.setStyle(Paint.Style.FILL);
		// CLEAR turns the strip's pixels transparent; the white outline is then drawn with a
		// normal paint once the xfermode is removed.
		rectPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		canvas.drawRect(cropRect, rectPaint);
		canvas.drawRoundRect(cropRect, 3, 3, rectPaint);

		rectPaint.setXfermode(null);
		rectPaint.setStyle(Paint.Style.STROKE);
		rectPaint.setColor(Color.WHITE);
		rectPaint.setStrokeWidth(2);
		canvas.drawRect(cropRect, rectPaint);

		contentLayout = (LinearLayout) findViewById(R.id.rl_content);
		contentLayout.setBackgroundDrawable(new BitmapDrawable(canvasBitmap));
	}

	public static void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	/**
	 * Angle in degrees, from -180 to 180, of the line from pointer 1 to pointer 0; e.g. pointer 0
	 * straight below pointer 1 gives 90.
	 */
	public static float rotation(MotionEvent event) {
		double delta_x = (event.getX(0) - event.getX(1));
		double delta_y = (event.getY(0) - event.getY(1));
		double radians = Math.atan2(delta_y, delta_x);
		return (float) Math.toDegrees(radians);
	}

	/**
	 * Returns true for every event so the view keeps getting the rest of the gesture.
	 */
	public View.OnTouchListener touchListener = new View.OnTouchListener() {

		public boolean onTouch(View v, MotionEvent event) {
			ImageView imageView = (ImageView) v;
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				// One finger down starts a drag measured from this point against a copy of the
				// current matrix.
				savedMatrix.set(imageMatrix);
				startPoint.set(event.getX(), event.getY());
				mode = modeDrag;
				pointerCoords = null;
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
				// Lifting any finger ends the gesture; the finger still down does nothing until a
				// new ACTION_DOWN.
				mode = modeNone;
				pointerCoords = null;
				break;
			case MotionEvent.ACTION_MOVE:
				if (mode == modeDrag) {
					// The full offset since ACTION_DOWN is applied to the saved matrix, e.g.
					// moving from (100,200) to (130,180) translates by (30,-20).
					imageMatrix.set(savedMatrix);
					imageMatrix.postTranslate(event.getX() - startPoint.x,
							event.getY() - startPoint.y);
				} else if (mode == modeZoom) {
					// Zoom and rotate need exactly two pointers; with three or more the image
					// stays as it was.
					if (event.getPointerCount() == 2) {
						float newDist = spacing(event);
						imageMatrix.set(savedMatrix);
						// A spread of 10 px or less skips scaling, leaving the saved matrix plus
						// rotation; otherwise scale is the new spread over the start spread, e.g.
						// 300/200 = 1.5 about the first midpoint.
						if (newDist > 10f) {
							float scale = newDist / startSpread;
							imageMatrix.postScale(scale, scale, midPoint.x,
									midPoint.y);
						}

						if (pointerCoords != null) {
							currentAngle = rotation(event);
							float deltaAngle = currentAngle - startAngle;
							// Rotation turns about the view's centre, not the fingers' midpoint,
							// by the angle change since the second finger went down.
							imageMatrix.postRotate(deltaAngle,
									imageView.getMeasuredWidth() / 2,
									imageView.getMeasuredHeight() / 2);
						}
					}
				}
				break;
			// The second finger records the base spread, midpoint, angle and matrix that later
			// moves are measured from.
			case MotionEvent.ACTION_POINTER_DOWN:
				startSpread = spacing(event);
				savedMatrix.set(imageMatrix);
				midPoint(midPoint, event);
				mode = modeZoom;
				pointerCoords = new float[4];
				pointerCoords[0] = event.getX(0);
				pointerCoords[1] = event.getX(1);
				pointerCoords[2] = event.getY(0);
				pointerCoords[3] = event.getY(1);
				startAngle = rotation(event);
				break;
			}
			imageView.setImageMatrix(imageMatrix);
			return true;
		}
	};

	/**
	 * Shows a drop-down list below the settings button: item 0 opens a share chooser with a store
	 * link, item 1 opens the store page. The popup closes after either choice.
	 */
	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	public void showPopupMenu(final Context context, ImageButton view) {
		LayoutInflater inflater = (LayoutInflater) getApplicationContext()
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.popup_item_view, null);

		ListView listView = (ListView) layout.findViewById(R.id.listView1);
		ArrayAdapter<String> listAdapter = new ArrayAdapter<String>(
				getApplicationContext(), R.layout.menu_list_item_view,
				R.id.textdata, menuItems);

		listView.setAdapter(listAdapter);

		final PopupWindow mPopupWindow = new PopupWindow(layout,
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setAnimationStyle(R.style.PauseDialogAnimation);
		mPopupWindow.showAsDropDown(view,
				(int) getResources().getDimension(R.dimen.popup_x),
				(int) getResources().getDimension(R.dimen.popup_y));

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long arg3) {
				switch (position) {
				case 0:
					try {
						// Any failure to start the share chooser is ignored and the popup still
						// closes.
						Intent sendIntent = new Intent(
								android.content.Intent.ACTION_SEND);
						sendIntent.setType("text/plain");
						sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources()
								.getString(R.string.app_name));
						String sAux = "\nLet me recommend you this application\n\n";
						sAux = sAux + "https://play.google.com/store/apps/details?id="
								+ context.getPackageName() + " \n\n";
						sendIntent.putExtra(Intent.EXTRA_TEXT, sAux);
						startActivity(Intent.createChooser(sendIntent,
								"Choose one"));

					} catch (Exception e) {
					}
					mPopupWindow.dismiss();
					break;
				case 1:
					Uri uri = Uri.parse("market://details?id="
							+ context.getPackageName());
					Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
					// If nothing handles the market: scheme, the same page is opened as a web
					// link.
					try {
						startActivity(goToMarket);
					} catch (ActivityNotFoundException e) {
						startActivity(new Intent(
								Intent.ACTION_VIEW,
								Uri.parse("http://play.google.com/store/apps/details?id="
										+ context.getPackageName())));
					}
					mPopupWindow.dismiss();
					break;
				}
			}
		});
	}

	public void onBackPressed() {
		// The ad is shown only if it has finished loading; the activity closes either way.
		if (interstitialAd.isLoaded()) {
			interstitialAd.show();
		}
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.save_btn:
			// The cache holds the view as drawn with the matrix applied; it is copied before the
			// cache is turned off, because turning it off discards the cache bitmap.
			photoView.setDrawingCacheEnabled(true);
			Bitmap bmOverlay = Bitmap.createBitmap(photoView.getDrawingCache());
			photoView.setDrawingCacheEnabled(false);
			// cropRect is used as view coordinates, so it must fit inside the captured bitmap or
			// createBitmap throws.
			bmOverlay = Bitmap.createBitmap(bmOverlay, (int) cropRect.left,
					(int) cropRect.top,
					(int) (cropRect.right - cropRect.left),
					(int) (cropRect.bottom - cropRect.top));
			new SaveImageTask(bmOverlay).execute();
			// This runs after the task is built, so the task still sees the earlier value of the
			// flag.
			AppSettings.isPhotoSet = true;
			if (interstitialAd.isLoaded()) {
				interstitialAd.show();
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the screen on while this activity is visible.
		this.getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.photo_crop_activity);

		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId(getString(R.string.full));
		AdRequest adRequest = new AdRequest.Builder().tagForChildDirectedTreatment(true)
				.build();
		interstitialAd.loadAd(adRequest);

		Bitmap bitmap = BitmapFactory.decodeFile(HomeActivity.tempPhotoFile
				.getAbsolutePath());
		photoView = (ImageView) findViewById(R.id.imageView1);
		backButton = (ImageButton) findViewById(R.id.BackButton);
		// The launching intent must carry extras, or getExtras() returns null and this line
		// throws. An extra that is true selects the landscape keyboard height.
		isPortrait = getIntent().getExtras().getBoolean("flg");
		if (isPortrait) {
			isPortrait = false;
			initCropArea(3);
		} else {
			isPortrait = true;
			initCropArea(2);
		}
		settingsButton = (ImageButton) findViewById(R.id.btnkeyboardSetting);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		settingsButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showPopupMenu(getApplicationContext(), settingsButton);
			}
		});
		photoView.setImageBitmap(bitmap);
		photoView.setOnTouchListener(touchListener);
		Button saveButton = (Button) findViewById(R.id.save_btn);
		saveButton.setOnClickListener(this);
	}

	/**
	 * Shows a blocking dialog, writes the PNG off the main thread, then does the alarm and
	 * preference work on the main thread and finishes the activity.
	 */
	class SaveImageTask extends AsyncTask<Void, Void, Void> {

		Bitmap bitmap;
		ProgressDialog progressDialog;
		// Read when the task is made, before the click sets the flag, so the first portrait save
		// also writes the landscape image.
		boolean photoSetBefore = AppSettings.isPhotoSet;

		public SaveImageTask(Bitmap bitmap) {
			this.bitmap = bitmap;
		}

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(CropPhotoActivity.this);
			progressDialog.setMessage("Saving...");
			progressDialog.setCancelable(false);
			progressDialog.show();
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Void result) {
			// The temporary photo is removed once the crop is saved.
			if (HomeActivity.tempPhotoFile.exists()) {
				HomeActivity.tempPhotoFile.delete();
			}
			if (isPortrait) {
				AppSettings.isPhotoSet = true;
			}
			SharedPreferences sharedPrefs = PreferenceManager
					.getDefaultSharedPreferences(getApplicationContext());
			SharedPreferences.Editor editor = sharedPrefs.edit();

			Intent intent = new Intent(getApplicationContext(),
					ShowNotification.class);

			PendingIntent pIntent = PendingIntent.getService(
					getApplicationContext(), 0, intent,
					PendingIntent.FLAG_CANCEL_CURRENT);
			AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
			// Cancels any alarm already set with a matching intent before setting the new one.
			alarmManager.cancel(pIntent);

			// Reschedule the daily notification alarm
			Calendar calendar = Calendar.getInstance();
			// The start time is now plus reminderDelay. Then the hour and minute are replaced, which
			// can put the first trigger earlier that same day. Seconds are kept from the current
			// time.
			calendar.setTimeInMillis(System.currentTimeMillis() + AppSettings.reminderDelay);
			editor.putLong("CurrentMiliSeconds", System.currentTimeMillis());
			calendar.set(Calendar.HOUR_OF_DAY, AppSettings.alarmHour);
			calendar.set(Calendar.MINUTE, AppSettings.alarmMinute);
			// This second MINUTE call replaces the one above, so the alarm fires at
			// alarmHour:finalAlarmMinute.
			calendar.set(Calendar.MINUTE, AppSettings.finalAlarmMinute);

			alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
					calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pIntent);

			editor.putBoolean("isPhotoSet", true);
			// commit writes the preferences synchronously before the activity finishes.
			editor.commit();
			progressDialog.dismiss();
			setResult(RESULT_OK);
			finish();
			super.onPostExecute(result);
			// The ad check runs after finish(); a loaded ad is shown as the activity closes.
			if (interstitialAd.isLoaded()) {
				interstitialAd.show();
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			File writeFile = new File(getFilesDir().getAbsolutePath()
					+ "/keyboard_image.png");
			File writeFileLand = new File(getFilesDir().getAbsolutePath()
					+ "/keyboard_image_land.png");
			try {
				// Portrait writes keyboard_image.png. The first time, it also makes the landscape
				// file by stretching the width to screenHeight and keeping the height, e.g.
				// 1080x600 becomes 1920x600.
				if (isPortrait) {
					FileOutputStream out = new FileOutputStream(writeFile);
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
					out.close();
					if (!photoSetBefore) {
						try {
							if (AppSettings.screenHeight != 0) {
								// A failed scale is ignored and the unscaled bitmap is written
								// instead. Quality 100 makes no difference for PNG.
								bitmap = Bitmap.createScaledBitmap(bitmap,
										AppSettings.screenHeight, bitmap.getHeight(), false);
							}
						} catch (Exception e) {
						}
						out = new FileOutputStream(writeFileLand);
						bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
						out.close();
					}
				} else {
					// Landscape writes only keyboard_image_land.png, widened to screenHeight when
					// that is known.
					try {
						if (AppSettings.screenHeight != 0) {
							bitmap = Bitmap.createScaledBitmap(bitmap, AppSettings.screenHeight,
									bitmap.getHeight(), false);
						}
					} catch (Exception e) {
					}
					FileOutputStream out = new FileOutputStream(writeFileLand);
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
					out.close();
				}
			} catch (IOException e) {
			}

			return null;
		}
	}

	protected void onPause() {
		super.onPause();

		// Removing the listener stops ad callbacks while the activity is paused.
		if (interstitialAd != null) {
			interstitialAd.setAdListener(null);
		}

	};
}
