/*
 * Main screen of the keyboard app. On create it opens the enable or select-input-method screen
 * when needed, fills the static AppSettings state (storage paths, screen size, default languages),
 * copies the English dictionary asset into the files dir, and starts background tasks that build
 * the keyboard preview image and fill AppSettings.dictionaryWords. The preview shows
 * keyboard_image.png or keyboard_image_land.png according to the landscape flag, which two buttons
 * toggle. Drawer items open the theme, language, font, dictionary and settings screens. A camera
 * (request 99) or gallery (98) image is written to tempPhotoFile and handed to the crop screen
 * (7), and onDestroy schedules a daily notification alarm when the activity was opened from a
 * notification.
 */
package com.ixlefen.mykeyboard.frtbtl;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.provider.UserDictionary;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.ixlefen.mykeyboard.frtbtl.adapter.SlideItemAdapter;
import com.ixlefen.mykeyboard.frtbtl.task.DictionaryLoadTask;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;

public class HomeActivity extends Activity implements OnClickListener
{
	ImageButton slideMenuButton;
	ImageButton slideMenuCloseButton;
	LinearLayout slideMenuLayout;
	private ListView slideMenuList;
	/**
	 * Kept in step with the drawer by the toggle callbacks in setupDrawer; onBackPressed reads it
	 * to decide between closing the drawer and exiting.
	 */
	boolean drawerOpen = false;

	/**
	 * Indexed by the "theme_no" preference (default 0), so any stored theme number must stay
	 * within 0 to 8 or the lookup throws.
	 */
	int themeBackgrounds[] = {R.drawable.kbd_trans, R.drawable.kbd_trans1, R.drawable.kbd_trans2, R.drawable.kbd_trans3,
			R.drawable.kbd_trans4, R.drawable.kbd_trans5, R.drawable.kbd_trans6,
			R.drawable.kbd_trans7, R.drawable.kbd_trans8};

	/**
	 * Set in onCreate to internal or external storage depending on the mount state; the camera
	 * writes into it, and both image results are re-encoded into it before the crop screen is
	 * opened.
	 */
	public static File tempPhotoFile;

	/**
	 * Public and static, so it is reachable without an instance; onCreate assigns it before any
	 * other work.
	 */
	public static Activity currentActivity;


	/**
	 * ImageLoadTask tests this file's existence to decide whether the keyboard image must be
	 * built.
	 */
	File keyboardImageFile;

	private ActionBarDrawerToggle drawerToggle;

	ImageView keyboardImageView;
	ImageView keyboardView;
	RelativeLayout keyboardPreview;
	private DrawerLayout drawerLayout;
	LinearLayout.LayoutParams layoutParams;

	ImageButton keyboardSettingButton;
	/**
	 * Positions matter: showKeyboardPopup maps item 0 to the share intent and item 1 to the rate
	 * intent, so reordering this array swaps their actions.
	 */
	String[] popupItems = { "Tell Your Friend", "Rate Us"};
	SharedPreferences.Editor prefsEditor;
	/**
	 * Stays null until onCreate, so nothing that reads it may run before then.
	 */
	SharedPreferences defaultPrefs = null;
	SharedPreferences myPrefs;
	boolean loadedFlag = false;
	/**
	 * Chooses which preview image file is decoded and is passed to the crop screen as the "flg"
	 * extra.
	 */
	boolean landscape = false;

	/**
	 * Reads the EXIF orientation of imgFile and rotates the bitmap by 90, 180 or 270 degrees;
	 * other orientation values leave it unrotated. The result is a mutable ARGB_8888 copy. If the
	 * EXIF data can't be read, null is returned, so callers must expect null. Example: a 4000x3000
	 * bitmap tagged ORIENTATION_ROTATE_90 comes back as 3000x4000.
	 */
	public static Bitmap rotateBitmapFromExif(File imgFile,Bitmap bitmap)
	{
		Bitmap rotatedBitmap = null;
		try
		{
			int orientation = 0;
			ExifInterface exif = new ExifInterface(imgFile.getAbsolutePath());
			int currentOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			switch (currentOrientation) 
			{
			case ExifInterface.ORIENTATION_ROTATE_90:
				orientation = 90;
				break;

			case ExifInterface.ORIENTATION_ROTATE_180:
				orientation = 180;
				break;

			case ExifInterface.ORIENTATION_ROTATE_270:
				orientation = 270;
				break;
			default:
				break;
			}
			// A quarter turn swaps width and height in the bitmap createBitmap returns, since the
			// matrix is applied to the whole w by h source region.
			if(orientation != 0)
			{
				int w = bitmap.getWidth();
				int h = bitmap.getHeight();
				Matrix mtx = new Matrix();
				mtx.preRotate(orientation);
				bitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, mtx, false);

			}
		}
		catch (IOException e) {
			return rotatedBitmap;
		}
		// Copying gives a mutable bitmap in a fixed pixel format, whether or not a rotation
		// happened.
		rotatedBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
		return rotatedBitmap;
	}

	/**
	 * Runs off the UI thread: it builds the keyboard image if its file is missing and loads the
	 * word list, then onPostExecute, on the UI thread, marks the dictionary loaded and shows the
	 * preview for the current orientation. The returned tag is not used for anything beyond being
	 * passed through.
	 */
	private class ImageLoadTask extends AsyncTask<String, String, String>
	{
		private String taskTag = "load";

		protected void onPreExecute()
		{
		}

		@Override
		protected String doInBackground(String... params) {
			// The image is built only when keyboard_image.png is absent, so an existing image is
			// reused across launches.
			if(!keyboardImageFile.exists()){
				AppSettings.createKeyboardImage(getApplicationContext(), 0);
			}

			// Fills the shared static AppSettings.dictionaryWords list from this background
			// thread.
			loadEnglishWords();
			return taskTag;
		}
		@Override
		protected void onProgressUpdate(String... values) {
		}

		@Override
		protected void onPostExecute(String result) {
			AppSettings.dictionaryLoaded = true;
			if(!landscape)
				keyboardImageView.setImageBitmap(BitmapFactory.decodeFile(getFilesDir()+"/keyboard_image.png"));
			else
				keyboardImageView.setImageBitmap(BitmapFactory.decodeFile(getFilesDir()+"/keyboard_image_land.png"));
		}

	}

	/**
	 * Streams the asset into the file in 1 KB chunks; it is called from CopyDictionaryTask, off
	 * the UI thread.
	 */
	private void copyAssetToFile(String assetName, File file){
		AssetManager assetManager = getAssets();
		try {
			InputStream in = assetManager.open(assetName);
			OutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[1024];
			int read;
			while((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			in.close();
			out.close();
		}catch (IOException e) {
			// The copy runs on a background thread, and a toast is shown from the UI thread only.
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(getApplicationContext(), "Failed to copy english dictionary", Toast.LENGTH_LONG).show();
				}
			});
		}

	}

	/**
	 * Used by the orientation buttons: it resizes the preview container to the portrait or
	 * landscape keyboard height from dimen resources and decodes the matching image file.
	 */
	private void updateKeyboardLayout(boolean landscape)
	{
		if(!landscape)
		{
			layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,(int)getResources().getDimension(R.dimen.keyboard_height));
			keyboardPreview.setLayoutParams(layoutParams);
			keyboardImageView.setImageBitmap(BitmapFactory.decodeFile(getFilesDir()+"/keyboard_image.png"));
		}
		else
		{
			layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,(int)getResources().getDimension(R.dimen.land_keyboard_height));
			keyboardPreview.setLayoutParams(layoutParams);
			keyboardImageView.setImageBitmap(BitmapFactory.decodeFile(getFilesDir()+"/keyboard_image_land.png"));
		}
	}

	/**
	 * Items are matched by their label text, so a label change must be made in both the array and
	 * the comparisons. The camera path writes to tempPhotoFile through EXTRA_OUTPUT under request
	 * 99, and the gallery path uses request 98; onActivityResult handles both.
	 */
	private void showImageSourceDialog() {

		final CharSequence[] items={ "Take Photo", "Choose from Gallery" ,"Cancel"};

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Choose Image From...");
		builder.setIcon(R.drawable.ic_launcher);
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				if (items[item].equals("Take Photo")) {
					Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempPhotoFile));
					startActivityForResult(intentCamera, 99);
				} else if ((items[item].equals("Choose from Gallery"))) {
					Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					intent.setType("image/*");
					startActivityForResult(intent, 98);
				}
				else if ((items[item].equals("Cancel"))) {
					dialog.dismiss();
				}
			}
		});
		builder.show();
	}

	/**
	 * Read from the "NotificationFlg" extra in onCreate and used by onDestroy to decide whether to
	 * reschedule the daily reminder.
	 */
	boolean notificationFlag;
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{

		// These setup screens are started before super.onCreate, but this activity still finishes
		// creating itself, so the setup screen opens on top of it.
		if(!isKeyboardEnabled()){
			startActivity(new Intent(getApplicationContext(),EnableKeyboardActivity.class));
		}else if(!isDefaultInputMethod()){
			startActivity(new Intent(getApplicationContext(),SetInputMethodActivity.class));
		}

		super.onCreate(savedInstanceState);
		HomeActivity.currentActivity = this;
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_home);
		myPrefs = getSharedPreferences("MyPrefs",Context.MODE_PRIVATE);

		AdRequest adRequest1 = new AdRequest.Builder().
				tagForChildDirectedTreatment(true).
				build();
		AdView adView = (AdView) this.findViewById(R.id.adView);
		adView.loadAd(adRequest1);

		initImageLoader(getApplicationContext());

		// getExtras returns null when the intent carries no extras, and the resulting exception is
		// caught here, leaving the flag false.
		try {
			notificationFlag = getIntent().getExtras().getBoolean("NotificationFlg");
		} catch (Exception e) {
			notificationFlag = false;
		}

		// The selected dictionary is loaded only when the shared word list is still empty, so a
		// list left from an earlier launch in the same process is kept.
		if (AppSettings.dictionaryWords.size() < 1)
			loadSelectedDictionary();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			AppSettings.isHoneycomb = true;

		// Without mounted external storage, both the temp photo and the storage folder go under
		// the internal files dir; otherwise they go under external storage.
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			tempPhotoFile = new File(getFilesDir(), "temp_photo.jpeg");
			AppSettings.storagePath = getFilesDir().getAbsolutePath().toString()+"/.frtbtlFolder/";
		}
		else{
			tempPhotoFile = new File(Environment.getExternalStorageDirectory(), "temp_photo.jpeg");
			AppSettings.storagePath = getExternalFilesDir(null).getAbsolutePath().toString()+"/.frtbtlFolder/";
		}

		defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		prefsEditor = defaultPrefs.edit();

		// "isFirst" defaults to true, so the storage path is recorded under "sdpath" whenever that
		// key has not been stored.
		if (defaultPrefs.getBoolean("isFirst", true))
			prefsEditor.putString("sdpath", AppSettings.storagePath);

		File ff = new File(AppSettings.storagePath);
		if (!ff.exists())
			ff.mkdirs();


		HomeActivity.currentActivity = this;
		// apply writes in the background, while commit blocks until the write finishes; the choice
		// follows the isHoneycomb flag set just above.
		if (AppSettings.isHoneycomb)
			prefsEditor.apply();
		else
			prefsEditor.commit();

		AppSettings.loadPreferences(this);
		// Screen width and height are kept in AppSettings; onActivityResult later uses them to
		// pick the inSampleSize for photos.
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		AppSettings.screenHeight = metrics.heightPixels;
		AppSettings.screenWidth = metrics.widthPixels;
		AppSettings.filesDirPath = getFilesDir().getAbsolutePath();
		keyboardImageFile = new File(AppSettings.filesDirPath + "/keyboard_image.png");

		keyboardImageFile = new File(getFilesDir().getAbsolutePath()+"/keyboard_image.png");
		keyboardPreview = (RelativeLayout)findViewById(R.id.keyboardPreview);
		// The preview starts at portrait height, matching the initial landscape value of false.
		layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,(int)getResources().getDimension(R.dimen.keyboard_height));
		keyboardPreview.setLayoutParams(layoutParams);

		keyboardImageView = (ImageView)findViewById(R.id.iv_image);
		// The image task is started here when the keyboard image is not ready, and below only
		// when the dictionary is not loaded and this one was not started, as it loads the words too.
		if(!AppSettings.keyboardImageReady) new ImageLoadTask().execute("load");
		else
		{
			if(!landscape)
				keyboardImageView.setImageBitmap(BitmapFactory.decodeFile(getFilesDir()+"/keyboard_image.png"));
			else
				keyboardImageView.setImageBitmap(BitmapFactory.decodeFile(getFilesDir()+"/keyboard_image_land.png"));
		}
		keyboardView = (ImageView)findViewById(R.id.iv_keyboard);

		final Button portraitButton = (Button)findViewById(R.id.potraitButton);
		final Button landscapeButton = (Button)findViewById(R.id.landscapeButton);

		// Dictionary text files live under filesDir/dictionaries; loadSelectedDictionary and
		// loadEnglishWords look for files there.
		File assetDir = new File(AppSettings.filesDirPath + "/dictionaries");
		if (!assetDir.exists()) assetDir.mkdirs();
		final File englishFile = new File(assetDir.getAbsolutePath()+"/English.txt");

		// The asset is copied only when English.txt is absent, and the copy runs in a background
		// task so the UI thread does not wait on file IO.
		if(!englishFile.exists())
		{
			class CopyDictionaryTask extends AsyncTask<Void, Void, Void>
			{
				@Override
				protected Void doInBackground(Void... params)
				{
					copyAssetToFile("english.txt", englishFile);
					return null;
				}
			}

			// From Honeycomb on, plain execute runs tasks one after another on a serial executor,
			// so the thread pool lets this copy run alongside the other tasks.
			if(AppSettings.isHoneycomb)
				new CopyDictionaryTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			else
				new CopyDictionaryTask().execute();
		}

		if(!AppSettings.dictionaryLoaded && AppSettings.keyboardImageReady)
		{
			ImageLoadTask ftp = new ImageLoadTask();

			if(AppSettings.isHoneycomb)
				ftp.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "load");
			else
				ftp.execute("load");
		}

		// Default languages use the form name followed by "." and an index; loadSelectedDictionary
		// strips the part from "(" or "." onward, so all three entries map to English.txt.
		if(AppSettings.selectedLanguages.size() <= 0)
		{
			AppSettings.selectedLanguages.add("English.0");
			AppSettings.selectedLanguages.add("English(AZERTY).1");
			AppSettings.selectedLanguages.add("English(QWERTZ).2");

			JSONArray jsonArray = new JSONArray(AppSettings.selectedLanguages);
			prefsEditor.putString("SelectedLanguages", jsonArray.toString());
			prefsEditor.putInt("CurrLang", 0);
			prefsEditor.putInt("SelectLang", 0);
			prefsEditor.commit();
		}

		// The theme background comes from the stored theme number; onActivityResult applies it
		// again after other screens return.
		keyboardView.setBackgroundResource(themeBackgrounds[defaultPrefs.getInt("theme_no", 0)]);

		// Each orientation button turns its own click off and the other's on, so a second tap on
		// the active orientation does nothing.
		portraitButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				landscape = false;
				updateKeyboardLayout(landscape);
				portraitButton.setBackgroundResource(R.drawable.port_presed);
				landscapeButton.setBackgroundResource(R.drawable.landscape_unpresed);
				portraitButton.setClickable(false);
				landscapeButton.setClickable(true);
			}
		});

		landscapeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				landscape = true;
				updateKeyboardLayout(landscape);
				portraitButton.setBackgroundResource(R.drawable.port_unpresed);
				landscapeButton.setBackgroundResource(R.drawable.landscape_presed);
				portraitButton.setClickable(true);
				landscapeButton.setClickable(false);
			}
		});
		setupDrawer();
		ImageButton chooseImageButton = (ImageButton)findViewById(R.id.choose_image);
		chooseImageButton.setOnClickListener(this);
		keyboardSettingButton = (ImageButton)findViewById(R.id.btnkeyboardSetting);
		keyboardSettingButton.setOnClickListener(this);

	}

	/**
	 * Handles only the image chooser and the settings button; other views routed here, such as the
	 * drawer panel registered in setupDrawer, fall to default and do nothing.
	 */
	@SuppressLint("NewApi") 
	@Override
	public void onClick(View v)
	{
		switch (v.getId()) {

			case R.id.choose_image:
				showImageSourceDialog();
				break;

		case R.id.btnkeyboardSetting:
			showKeyboardPopup(getApplicationContext(),keyboardSettingButton);
			break;
			default:
				break; 
		}
	}

	/**
	 * The icon array and the label list are index-aligned with the adapter, and the positions 0 to
	 * 4 match the cases in the item click handler, so all three must change together.
	 */
	private void setupDrawer()
	{
		int[] imgid=new int[5];

		imgid[0] = R.drawable.theme_icon;
		imgid[1] = R.drawable.language_icon;
		imgid[2] = R.drawable.font_icon;
		imgid[3] = R.drawable.icon_dictionary;
		imgid[4] = R.drawable.setting_icon;

		ArrayList<String> listloaditem=new ArrayList<String>();

		listloaditem.add("Theme");
		listloaditem.add("Languages");
		listloaditem.add("Fonts");
		listloaditem.add("Dictionaries");
		listloaditem.add("Settings");

		SlideItemAdapter sliderAdapter;
		sliderAdapter = new SlideItemAdapter(getApplicationContext(), listloaditem, imgid);

		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		slideMenuLayout = (LinearLayout)findViewById(R.id.drawerSlide);
		slideMenuLayout.setOnClickListener(this);
		slideMenuList = (ListView) findViewById(R.id.list_slidermenu);
		slideMenuList.setAdapter(sliderAdapter);
		slideMenuButton = (ImageButton) findViewById(R.id.SlideMenuBtn);
		slideMenuCloseButton = (ImageButton) findViewById(R.id.SlideMenuBtnclose);

		// The toggle's open and close callbacks keep drawerOpen up to date before passing the
		// event on.
		drawerToggle = new ActionBarDrawerToggle(this, 
				drawerLayout,             
				R.drawable.slidemenupressxml,  
				R.string.app_name,    
				R.string.app_name) {

			@Override
			public void onDrawerOpened(View drawerView) {
				drawerOpen = true;
				super.onDrawerOpened(drawerView);
			}

			@Override
			public void onDrawerClosed(View drawerView) {
				drawerOpen = false;
				super.onDrawerClosed(drawerView);
			}
		};

		drawerLayout.setDrawerListener(drawerToggle);
		slideMenuButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				drawerLayout.openDrawer(Gravity.LEFT);
			}
		});

		slideMenuCloseButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				drawerLayout.closeDrawer(Gravity.LEFT);
			}
		});

		slideMenuList.setOnItemClickListener(new ListView.OnItemClickListener() {

			@Override
			public void onItemClick(
					AdapterView<?> arg0, View arg1, int pos, long arg3) {
				Intent myintent = null;

				switch (pos)
				{
				case 0:
					// The theme screen is started for a result (request 6), so its OK result
					// reaches the default branch of onActivityResult, which refreshes the preview
					// and theme background.
					myintent = new Intent(getApplicationContext(),ApplyThemeActivity.class);
					myintent.putExtra("flgbool", false);
					startActivityForResult(myintent, 6);

					break;
				case 1:
					myintent = new Intent(HomeActivity.this,LanguageActivity.class);
					startActivity(myintent);
					break;
				case 2:
					myintent = new Intent(getApplicationContext(),ApplyFontActivity.class);
					myintent.putExtra("fontflg", false);
					startActivity(myintent);
					break;
				case 3:
					myintent = new Intent(getApplicationContext(),DictionaryLoadActivity1.class);
					startActivity(myintent);
					break;
				case 4:
					myintent = new Intent(getApplicationContext(),KeyboardSettingActivity.class);
					myintent.putExtra("backflg", false);
					startActivity(myintent);
					break;

				default:
					break;
				}
				// The drawer is closed after every item tap, including positions with no case.
				drawerLayout.closeDrawer(Gravity.LEFT);
			}
		});
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		drawerToggle.syncState();
	}

	@Override
	public void onBackPressed() {

		// Back first closes an open drawer; only a back press with the drawer closed reaches the
		// exit logic.
		if(drawerOpen)
		{
			drawerLayout.closeDrawer(Gravity.LEFT);
		}
		else
		{
			showRateDialogOrExit();

		}
	}

	// The exit counter shows the rate dialog on the first exit and resets after the third.
	private void showRateDialogOrExit()
	{
		// Trace of the stored "isexit" counter: 0 stores 1 and shows the rate dialog without
		// finishing; 1 stores 2 and finishes; 2 stores 0 and finishes, so the dialog comes back on
		// the next exit.
		int count= myPrefs.getInt("isexit",0);
		Log.e("", "Count Rate " + count);
		if(count==0)
		{
			count++;
			SharedPreferences.Editor editor1= myPrefs.edit();
			editor1.putInt("isexit",count);
			editor1.commit();
			final Dialog dialog = new Dialog(this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			dialog.setContentView(R.layout.dialog_rate_us);
			// The dialog can't be cancelled with back or an outside tap; Cancel dismisses it and
			// finishes the activity, while Rate opens the store and leaves the activity open.
			dialog.setCancelable(false);

			WindowManager.LayoutParams layoutParams1 = new WindowManager.LayoutParams();
			Window window = dialog.getWindow();
			layoutParams1.copyFrom(window.getAttributes());
			// On screens at least 720 pixels wide the dialog is 320 dp wide; narrower screens get
			// the full width.
			if (DisplayUtils.getScreenWidth() >= 720)
				layoutParams1.width = DisplayUtils.dpToPx(320);
			else
				layoutParams1.width = ViewGroup.LayoutParams.MATCH_PARENT;

			layoutParams1.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			layoutParams1.gravity = Gravity.CENTER_HORIZONTAL;
			window.setAttributes(layoutParams1);

			TextView tvCancel = (TextView) dialog.findViewById(R.id.tvCancel);
			TextView tvRate = (TextView) dialog.findViewById(R.id.tvSave);

			tvCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					HomeActivity.this.finish();

				}
			});

			tvRate.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The market scheme is tried first; if no app handles it, the store page is
					// opened in a browser instead.
					Uri uri = Uri.parse("market://details?id=" + getPackageName());
					Intent rate = new Intent(Intent.ACTION_VIEW, uri);
					try {
						startActivity(rate);
					} catch (ActivityNotFoundException e) {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
					}
					dialog.dismiss();
				}
			});
			dialog.show();
		}else if(count==2)
		{
			SharedPreferences.Editor editor1= myPrefs.edit();
			editor1.putInt("isexit",0);
			editor1.commit();
			HomeActivity.this.finish();
		}
		else
		{
			count++;
			SharedPreferences.Editor editor1= myPrefs.edit();
			editor1.putInt("isexit",count);
			editor1.commit();
			HomeActivity.this.finish();
		}
	}

	/**
	 * Derives the dictionary file name from the selected language by cutting at the first "(" if
	 * present, otherwise at the first "."; for example "English(AZERTY).1" and "English.0" both
	 * become "English", giving dictionaries/English.txt. When that file doesn't exist, nothing is
	 * loaded.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void loadSelectedDictionary()
	{
		try {

			String name = AppSettings.selectedLanguage;
			if(name.contains("(")){
				name = name.substring(0,name.indexOf("(", 0));
			}else if(name.lastIndexOf(".")>=0){
				name = name.substring(0,name.indexOf(".", 0));
			}

			File file = new File(AppSettings.filesDirPath+"/dictionaries/"+name+".txt");
			if (file.exists())
			{
				if(AppSettings.isHoneycomb)
					new DictionaryLoadTask(getApplicationContext()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, file);
				else
					new DictionaryLoadTask(getApplicationContext()).execute(file);
			}
		} catch (NumberFormatException e){
		}

	}
	/**
	 * Sets up the global ImageLoader singleton: below-normal thread priority, one cached size per
	 * image, MD5-named disk cache files, and last-in-first-out processing so the newest requests
	 * load first.
	 */
	public static void initImageLoader(Context context)
	{
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
		.threadPriority(Thread.NORM_PRIORITY - 2)
		.denyCacheImageMultipleSizesInMemory()
		.diskCacheFileNameGenerator(new com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator())
		.tasksProcessingOrder(com.nostra13.universalimageloader.core.assist.QueueProcessingType.LIFO)
		.build();
		ImageLoader.getInstance().init(config);

	}

	/**
	 * Checks whether this package's name appears anywhere in the text form of the enabled input
	 * method list.
	 */
	private boolean isKeyboardEnabled()
	{

		InputMethodManager imeManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		return imeManager.getEnabledInputMethodList().toString().contains(getApplicationContext().getPackageName());
	}
	/**
	 * Compares the system's default input method setting with this app's InputMethodIME component;
	 * an unparsable setting gives null, which never equals the expected component.
	 */
	private boolean isDefaultInputMethod(){
		String defaultInputMethod = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
		ComponentName componentName = ComponentName.unflattenFromString(defaultInputMethod);

		ComponentName expected = new ComponentName(getApplicationContext(), InputMethodIME.class);

		return expected.equals(componentName);
	}


	/**
	 * Copies the English asset into dictionaries/English.txt if that file is missing, then reads
	 * the asset again line by line. The word list is cleared and gets contact and user-dictionary
	 * words first, then every asset line without a duplicate check. An IOException ends loading
	 * with no message.
	 */
	public void loadEnglishWords(){
		try {
			InputStream in = getAssets().open("english.txt");
			File file = new File(AppSettings.filesDirPath+"/dictionaries/English.txt");
			if(!file.getParentFile().exists()) file.getParentFile().mkdirs();
			if(!file.exists()) {
				FileOutputStream out = new FileOutputStream(file);
				byte[] b = new byte[1024];
				int len = 0;
				while ((len = in.read(b)) != -1) {
					out.write(b, 0, len);
				}
				out.flush();
				out.close();
			}
			in.close();


			// The words are read from the asset rather than the copied file, so a partial or
			// failed copy does not affect the list.
			InputStream in1 = getAssets().open("english.txt");
			{
				AppSettings.dictionaryLoaded = true;
				AppSettings.dictionaryWords.clear();
				loadContactsAndUserWords();
				BufferedReader reader = new BufferedReader(new InputStreamReader(in1));
				String mLine;
				while ((mLine = reader.readLine()) != null) {
					AppSettings.dictionaryWords.add(mLine);
				}
				reader.close();
				in1.close();
			}
		} catch (IOException e) {

		}
	}

	/**
	 * The popup is created focusable with a background drawable, so a touch outside it dismisses
	 * it; it drops below the settings button at offsets taken from dimen resources.
	 */
	@SuppressLint("NewApi")
	public void showKeyboardPopup(Context ctx,ImageButton button)
	{
		LayoutInflater layoutInflater = (LayoutInflater) this.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popupView = layoutInflater.inflate(R.layout.popup_item_view, null);


		ListView listView = (ListView) popupView.findViewById(R.id.listView1);
		ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this.getApplicationContext(), R.layout.menu_list_item_view, R.id.textdata, popupItems);
		listView.setAdapter(adapter1);

		final PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setAnimationStyle(R.style.PauseDialogAnimation);

		popupWindow.showAsDropDown(button, (int)getResources().getDimension(R.dimen.popup_x), (int)getResources().getDimension(R.dimen.popup_y));      

		// The context passed in is used only to read the package name for the share and rate
		// links.
		final Context context = ctx ;
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) 
			{
				switch (position) {

				case 0:

					try {
						// Any failure to start the chooser is ignored, and the popup is dismissed
						// either way.
						Intent intShare = new Intent(Intent.ACTION_SEND);
						intShare.setType("text/plain");
						intShare.putExtra(Intent.EXTRA_SUBJECT,getResources().getString(R.string.app_name));
						intShare.putExtra(Intent.EXTRA_TEXT, "\nLet me recommend you this application\n\n" + "https://play.google.com/store/apps/details?id=" + context.getPackageName()+" \n\n");
						startActivity(Intent.createChooser(intShare, "Choose one"));

					} catch (Exception e) { }  

					popupWindow.dismiss();
					break;

				case 1:

					Uri rateUri = Uri.parse("market://details?id=" + context.getPackageName());
					Intent rateIntent = new Intent(Intent.ACTION_VIEW, rateUri);
					try {
						startActivity(rateIntent);
					} catch (ActivityNotFoundException e) {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName())));
					}   
					popupWindow.dismiss();
					break;

				default:
					break;
				}

			}
		});
	}

	/**
	 * Adds the words of contact names and of the user dictionary to the loaded word list.
	 */
	public void loadContactsAndUserWords(){
		try {
			// Each contact display name is split on single spaces and every part not already in
			// the list is added; for example "Anna Maria" adds "Anna" and "Maria". A failing
			// query, such as one refused for lack of permission, is caught, and this part adds
			// nothing.
			ContentResolver contentResolver = getContentResolver();
			Cursor cursor = contentResolver.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext())
				{
					String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
					if(name.contains(" ")){
						String[] str = name.split(" ");
						for(int i=0;i<str.length;i++){
							if(!AppSettings.dictionaryWords.contains(str[i]))
								AppSettings.dictionaryWords.add(str[i]);
						}
					}else{
						if(!AppSettings.dictionaryWords.contains(name))
							AppSettings.dictionaryWords.add(name);
					}

				}
			}
			cursor.close();
		} catch (Exception e)
		{
		} 

		try 
		{
			// The same splitting and duplicate check is applied to the words in the system user
			// dictionary; errors are caught separately, so a failure here does not undo the
			// contact words.
			Uri uri = UserDictionary.Words.CONTENT_URI;
			ContentResolver contentResolver = getContentResolver();
			Cursor cursor = contentResolver.query(uri, null, null, null, null);
			while (cursor.moveToNext()) {
				String str = cursor.getString(cursor.getColumnIndex(UserDictionary.Words.WORD));
				if(str.contains(" ")){
					String[] strs = str.split(" ");
					for(int i=0;i<strs.length;i++){
						if(!AppSettings.dictionaryWords.contains(strs[i]))
							AppSettings.dictionaryWords.add(strs[i]);
					}
				}else{
					if(!AppSettings.dictionaryWords.contains(str))
						AppSettings.dictionaryWords.add(str);
				}
			}
			cursor.close();
		}catch (Exception e) 
		{
		}

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only successful results are handled; cancelled or failed results leave the preview
		// unchanged.
		if(resultCode == RESULT_OK){

			switch (requestCode)
			{
			case 99:
				try
				{
					// The first decode reads only the image bounds so inSampleSize can be chosen
					// for the screen width and the screen height less 100 before the real, scaled
					// decode.
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(tempPhotoFile.getAbsolutePath(), options);
					options.inSampleSize = AppSettings.calculateInSampleSize(options, AppSettings.screenWidth, AppSettings.screenHeight - 100);
					options.inJustDecodeBounds = false;

					Bitmap temp = BitmapFactory.decodeFile(tempPhotoFile.getAbsolutePath() ,  options);
					// The rotated photo is written back over tempPhotoFile as a quality-100 JPEG.
					// If any step throws, for example when the rotation step returns null, the
					// error is printed and the crop screen still opens on whatever the file holds.
					Bitmap rotatebitmap = rotateBitmapFromExif(tempPhotoFile,temp);
					FileOutputStream fos = new FileOutputStream(tempPhotoFile);
					rotatebitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
					fos.flush();
					fos.close();

				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

				Intent intent = new Intent(HomeActivity.this,CropPhotoActivity.class);
				intent.putExtra("flg",landscape);
				startActivityForResult(intent, 7);
				break;

			case 98:

				// The picked image is loaded at full size through MediaStore and re-encoded into
				// tempPhotoFile, so the crop screen always reads the same file whatever the
				// source.
				Uri pickedImage = data.getData();
				Intent in = new Intent(HomeActivity.this,CropPhotoActivity.class);
				in.putExtra("flg",landscape);
				try
				{	BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				MediaStore.Images.Media.getBitmap(getContentResolver(), pickedImage);
				options.inSampleSize = AppSettings.calculateInSampleSize(options, AppSettings.screenWidth, AppSettings.screenHeight - 100);
				options.inJustDecodeBounds = false;

				Bitmap rotatebitmap1 = MediaStore.Images.Media.getBitmap(getContentResolver(), pickedImage);
				FileOutputStream fos1 = new FileOutputStream(tempPhotoFile);
				rotatebitmap1.compress(Bitmap.CompressFormat.JPEG, 100, fos1);
				fos1.flush();
				fos1.close();

				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				startActivityForResult(in, 7);
				break;

			// Other request codes, such as 6 from the theme screen and 7 from the crop screen,
			// reload the preview image for the current orientation and reapply the theme
			// background.
			default:
				if(!landscape)
					keyboardImageView.setImageBitmap(BitmapFactory.decodeFile(getFilesDir()+"/keyboard_image.png"));
				else
					keyboardImageView.setImageBitmap(BitmapFactory.decodeFile(getFilesDir()+"/keyboard_image_land.png"));
				keyboardView.setBackgroundResource(themeBackgrounds[defaultPrefs.getInt("theme_no", 0)]);
				break;
			}
		}

	}


	@Override
	protected void onDestroy()
	{
		// Only when opened from a notification: any pending reminder alarm for ShowNotification is
		// cancelled through an equal PendingIntent, the current time is stored, and a daily
		// RTC_WAKEUP alarm is scheduled.
		if(notificationFlag)
		{
			prefsEditor.putBoolean("fiveMinNoti", false);
			Intent intent = new Intent(getApplicationContext(), ShowNotification.class);
			PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(), 0, intent,PendingIntent.FLAG_CANCEL_CURRENT);
			AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			alarmManager.cancel(pendingIntent);

			Calendar cal=Calendar.getInstance();
			// The reminder delay picks the base moment; the hour and minute fields are then
			// replaced from AppSettings, so the delay mainly decides which day the first alarm
			// falls on, and the seconds carry over from that moment.
			cal.setTimeInMillis(System.currentTimeMillis()+AppSettings.reminderDelay);

			prefsEditor.putLong("CurrentMiliSeconds", System.currentTimeMillis());
			prefsEditor.commit();

			cal.set(Calendar.HOUR_OF_DAY, AppSettings.notificationHour);
			cal.set(Calendar.MINUTE, AppSettings.notificationMinute);
			cal.set(Calendar.MINUTE, AppSettings.alarmMinute);

			alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);

		}
		super.onDestroy();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
	}

}
