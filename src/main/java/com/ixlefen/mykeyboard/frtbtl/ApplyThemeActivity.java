/*
 * Shows a scrollable list of keyboard themes in which each cell layers a bundled theme image over
 * the background image with the same index, both read from the app's assets through Universal
 * Image Loader. onCreate sizes the cells from AppSettings.screenWidth, turns the "themes" and
 * "background" asset folders into the URL lists that ThemeAdapter reads, and starts banner and
 * interstitial ad loads. Tapping a row makes ThemeSelectListener store the index and default text
 * colours in the default SharedPreferences, possibly ask whether to drop a user photo background,
 * then return the index to the caller and finish. A settings button opens a popup for sharing or
 * rating the app.
 */
package com.ixlefen.mykeyboard.frtbtl;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class ApplyThemeActivity extends Activity 
{
	ArrayList<String> themeImageUrls = new ArrayList<String>();
	ArrayList<String> backgroundImageUrls = new ArrayList<String>();
	ListView themeList;
	String[] themeFiles, backgroundFiles;
	/**
	 * Pixel sizes chosen once in onCreate from the screen width and applied by ThemeAdapter to
	 * every cell.
	 */
	int padding, borderWidth, imageHeight;
	SharedPreferences prefs;
	/**
	 * One editor is shared by every write in ThemeSelectListener, so values put earlier in a tap
	 * are saved by whichever apply or commit runs next.
	 */
	SharedPreferences.Editor prefsEditor;
	com.nostra13.universalimageloader.core.DisplayImageOptions displayOptions;
	ImageButton backButton, keyboardSettingButton;
	static Activity currentActivity;
	/**
	 * Both stay null unless keyboard_image.png exists in the app's files directory when onCreate
	 * runs.
	 */
	String keyboardImagePath = null;
	Bitmap keyboardImage=null;
	/**
	 * Configures the process-wide ImageLoader singleton with below-normal thread priority, one
	 * cached size per image in memory, MD5-named disk cache files and newest-first (LIFO) task
	 * order, so rows just scrolled into view load before older requests; onCreate calls it before
	 * the adapter issues any displayImage.
	 */
	public static void initImageLoader(Context context) {
	
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).threadPriority(Thread.NORM_PRIORITY - 2).denyCacheImageMultipleSizesInMemory().diskCacheFileNameGenerator(new Md5FileNameGenerator()).tasksProcessingOrder(com.nostra13.universalimageloader.core.assist.QueueProcessingType.LIFO).build();
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);
	}
	/**
	 * Returns the entry names directly under path in the packaged assets, e.g. the file names
	 * inside "themes"; callers prefix them into asset URLs.
	 */
	private String[] listAssets(String path) throws IOException {
		  AssetManager assets = getAssets();
		  return assets.list(path);
		}
	/**
	 * Labels of the popup rows; their order must match the case numbers in showPopupMenu's click
	 * handler.
	 */
	String[] menuItems = { "Tell Your Friend", "Rate Us" };
	/**
	 * Inflates a list of menuItems into a focusable popup anchored below the given button, shifted
	 * by the popup_x and popup_y dimensions; the background drawable is set so the popup can be
	 * dismissed by touching outside it.
	 */
	@SuppressLint("NewApi") 
	public void showPopupMenu(final Context context, ImageButton right)
	{
		View popupView = ((LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popup_item_view, null);
		ListView setting = (ListView) popupView.findViewById(R.id.listView1);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.menu_list_item_view, R.id.textdata, menuItems);
		setting.setAdapter(adapter);
		final PopupWindow popupWindow = new PopupWindow(popupView,ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());

		popupWindow.setAnimationStyle(R.style.PauseDialogAnimation);
		popupWindow.showAsDropDown(right, (int) getResources().getDimension(
				R.dimen.popup_x), (int) getResources().getDimension(
				R.dimen.popup_y));

		// Row 0 opens a share chooser with a store link built from the package name; row 1 opens
		// the app's store listing; other positions do nothing.
		setting.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) 
			{
				int menuPosition = pos;
				switch (menuPosition) 
				{
				
				case 0:
				
				// Any failure while building or launching the share chooser is swallowed, and the
				// popup is still dismissed afterwards.
				try{
					Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
					sendIntent.setType("text/plain");
					sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
					String sAux = "\nLet me recommend you this application\n\n";
					sAux = sAux + "https://play.google.com/store/apps/details?id="+context.getPackageName()+" \n\n";
					sendIntent.putExtra(Intent.EXTRA_TEXT, sAux);
					startActivity(Intent.createChooser(sendIntent,"Choose one"));
					}catch(Exception e){}
					popupWindow.dismiss();
				break;
				case 1:
					
				    // The market URI needs an installed store app; when no activity handles it,
				    // ActivityNotFoundException falls back to the same listing as a web URL.
				    Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
					Intent rateapp = new Intent(Intent.ACTION_VIEW, uri);
					 try
					   {
					    startActivity(rateapp);
					   }
					   catch (ActivityNotFoundException ex)
					   {
					    startActivity(new Intent(Intent.ACTION_VIEW,
					    Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName())));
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
	 * Created and loaded in onCreate; onBackPressed and the no-photo branch of ThemeSelectListener
	 * show it only once isLoaded() is true.
	 */
	private InterstitialAd interstitialAd;
	
	@Override
	public void onBackPressed() 
	{
		
		// If the ad has not finished loading, back navigation goes on without it.
		if (interstitialAd.isLoaded()) 
		{
			interstitialAd.show();
		} 
		// The interstitial is shown before the activity finishes; when launched from the keyboard,
		// HomeActivity is started again after super.onBackPressed().
		super.onBackPressed();
		
		
		if(launchedFromKeyboard){
			startActivity(new Intent(getApplicationContext(), HomeActivity.class));
		}
	}
	/**
	 * Read from the "flgbool" extra in onCreate; when true, onBackPressed starts HomeActivity
	 * after the activity finishes.
	 */
	boolean launchedFromKeyboard;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.theme_activity);
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId(getString(R.string.full));
		
		
		// One child-directed request feeds both the interstitial and the banner in the layout.
		AdRequest adRequest = new AdRequest.Builder().tagForChildDirectedTreatment(true).build();
		interstitialAd.loadAd(adRequest);
		// Start loading the ad.
		AdView ad=(AdView) findViewById(R.id.adView);
		ad.loadAd(adRequest);
		
		
	
		currentActivity=ApplyThemeActivity.this;
		// Expects the launching intent to carry extras, since getExtras() is dereferenced
		// directly.
		launchedFromKeyboard=getIntent().getExtras().getBoolean("flgbool");
		
		
		// Three width bands: below 480 px gives padding 5, border 1, image height 197; below 700
		// gives 10, 2, 290; wider gives 20, 1, 430. For example a 600 px wide screen uses 10, 2
		// and 290.
		if(AppSettings.screenWidth < 480)
		{
			padding = 5;
			borderWidth = 1;
			imageHeight = 197;
		}
		else if(AppSettings.screenWidth < 700)
		{
			padding = 10;
			borderWidth = 2;
			imageHeight = 290;
		}
		else
		{
			padding = 20;
			borderWidth = 1;
			imageHeight = 430;
		}

		
		backButton = (ImageButton) findViewById(R.id.BackButton);
		keyboardSettingButton = (ImageButton) findViewById(R.id.btnkeyboardSetting);
		backButton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				ApplyThemeActivity.this.onBackPressed();
			}
		});
			
		// Passes the button as the popup's anchor so the menu drops down from it.
		keyboardSettingButton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				showPopupMenu(getApplicationContext(), keyboardSettingButton);
			}
		});;
		
		prefs=PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		prefsEditor=prefs.edit();
		
		// Must run before the adapter is attached, because getView calls
		// ImageLoader.getInstance().displayImage.
		initImageLoader(getApplicationContext());

		  
		// RGB_565 uses two bytes per pixel instead of four, and caching in memory and on disk lets
		// rows that scroll back into view appear without reloading.
		displayOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
		.showImageOnLoading(0)          // no stub image
		.showImageForEmptyUri(android.graphics.Color.GREEN)  // image shown for an empty URI
		.showImageOnFail(android.graphics.Color.BLACK)       // image shown when loading fails
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		
		try 
		{ 
			themeFiles = listAssets("themes"); } catch (IOException e) {
			e.printStackTrace();
		}
		
		for (int index = 0; index < themeFiles.length; ++index) 
		{
			themeImageUrls.add("assets://themes/" + themeFiles[index]);
		}
		
		try 
		{ 
			backgroundFiles = listAssets("background"); 
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		
		// ThemeAdapter pairs backgroundImageUrls.get(i) with themeImageUrls.get(i), so the
		// background folder needs at least as many entries as the themes folder.
		for(int index = 0; index < backgroundFiles.length; ++index)
		{
			backgroundImageUrls.add("assets://background/" + backgroundFiles[index]);
		}
		
		
		
		
		
		
		// The row position handed to ThemeSelectListener is the index into themeImageUrls.
		themeList = (ListView) findViewById(R.id.listView1);
		ThemeAdapter adapter = new ThemeAdapter();
		themeList.setAdapter(adapter);
		ThemeSelectListener listener = new ThemeSelectListener();
		themeList.setOnItemClickListener(listener);
		
		//load the saved keyboard image
		if(new File(getFilesDir().getAbsolutePath() + "/keyboard_image.png").exists())
		{
			keyboardImagePath = getFilesDir().getAbsolutePath() + "/keyboard_image.png";
			// ARGB_8888 keeps the alpha channel and full colour depth of the saved image.
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			keyboardImage = BitmapFactory.decodeFile(keyboardImagePath, options);
		}
	}
	
	@Override
	protected void onPause() 
	{
		super.onPause();
		// Clears any ad listener when the activity leaves the foreground.
		if (interstitialAd != null)
			interstitialAd.setAdListener(null);

	}
	
	/**
	 * Saves the tapped row as the current theme, then applies it and returns it to the caller,
	 * either directly or after asking about a user photo background.
	 */
	class ThemeSelectListener implements AdapterView.OnItemClickListener
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, final int position, long id)
		{
			// The theme index is written first and text colors are reset to the AppSettings
			// defaults, serialized as comma-joined values with a trailing comma, e.g. {1,2}
			// becomes "1,2,".
			prefsEditor.putInt("theme_no", position);
			
			prefsEditor.putBoolean("isTextColorSet", false); //set false to restore default text color
			AppSettings.textColorSet = false;
			StringBuilder sb = new StringBuilder();
           for(int i=0;i<AppSettings.defaultTextColors.length;i++) {
                  sb.append(AppSettings.defaultTextColors[i]).append(",");
           }
           prefsEditor.putString("textcolor", sb.toString()); 
           
          StringBuilder sb1 = new StringBuilder();
          for(int i=0;i<AppSettings.defaultPreviewColors.length;i++) {
              sb1.append(AppSettings.defaultPreviewColors[i]).append(",");
          }
          prefsEditor.putString("previewtextcolor", sb1.toString()); 
			
			// AppSettings.applyImmediately chooses between the asynchronous apply() and the blocking
			// commit().
			if(AppSettings.applyImmediately) {
			prefsEditor.apply();}
			else{
			prefsEditor.commit();}
			// With a portrait or landscape user photo set, the dialog decides whether the photo is
			// cleared; without one, the theme is applied at once.
			if(AppSettings.isPhotoSet || AppSettings.isLandscapePhotoSet)
			{	
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ApplyThemeActivity.this);
				alertDialogBuilder.setMessage(getResources().getString(R.string.backgroundMsg));
				alertDialogBuilder.setCancelable(true);
				alertDialogBuilder.setPositiveButton("Yes",new DialogInterface.OnClickListener() 
				{
					@Override
					public void onClick(DialogInterface dialog, int id) 
					{
						// Yes clears both photo flags in memory before AppSettings.applyTheme
						// runs, then mirrors them in preferences under "isPhotoSet" and
						// "isLandScapePhotoSet".
						AppSettings.isPhotoSet = false;
						AppSettings.isLandscapePhotoSet = false;
						AppSettings.applyTheme(getApplicationContext(), position);
						
						prefsEditor.putBoolean("isPhotoSet", false);
						prefsEditor.putBoolean("isLandScapePhotoSet", false);
						if(AppSettings.applyImmediately) {
						prefsEditor.apply();}
						else{
						prefsEditor.commit();}
						AppSettings.themeNo = position;
						Intent intent = new Intent();
						intent.putExtra("selected", position);
						// The caller receives the chosen index in the "selected" extra.
						setResult(RESULT_OK, intent);
						finish();
					}
				});
				alertDialogBuilder.setNegativeButton("No",new DialogInterface.OnClickListener() 
				{ 
					public void onClick(DialogInterface dialog,int id) 
					{
						// No leaves the photo flags set and skips AppSettings.applyTheme, so only
						// themeNo and the preferences written above change.
						if(AppSettings.applyImmediately) {
							prefsEditor.apply();}
							else{
							prefsEditor.commit();}
						dialog.cancel();
						AppSettings.themeNo = position;
						Intent intent = new Intent();
						intent.putExtra("selected", position);
						setResult(RESULT_OK, intent);
						finish();
					}
				});
				AlertDialog alertDialog = alertDialogBuilder.create();
				alertDialog.show();
			}
			else
			{
				// No photo to keep: the theme is applied directly and the result returned without
				// a dialog.
				AppSettings.applyTheme(getApplicationContext(), position);
				if(AppSettings.applyImmediately) {
				prefsEditor.apply();}
				else{
				prefsEditor.commit();}
				AppSettings.themeNo = position;
				Intent intent = new Intent();
				intent.putExtra("selected", position);
				setResult(RESULT_OK, intent);
				finish();
				
				
				// The interstitial is shown after finish() has been requested, and only if it
				// already loaded.
				if (interstitialAd.isLoaded()) 
				{
					interstitialAd.show();
				} 
				
			}
		}
	}
	
	/**
	 * Supplies one row per theme URL, with the URL as the item and the position as the id.
	 */
	class ThemeAdapter extends BaseAdapter 
	{
		@Override
		public int getCount() 
		{
			return themeImageUrls.size();
		}

		@Override
		public Object getItem(int index) 
		{
			return themeImageUrls.get(index);
		}

		@Override
		public long getItemId(int index) 
		{
			return index;
		}

		@Override
		public View getView(final int index, View convertView, ViewGroup parent)
		{
			int position=index;
			
			// Builds a new cell on every call: a padded LinearLayout holding a RelativeLayout that
			// stacks the two images.
			LinearLayout placeHolder = new LinearLayout(getApplicationContext());
			placeHolder.setPadding(padding, padding, padding, padding);
			RelativeLayout theme = new RelativeLayout(getApplicationContext());
			theme.setGravity(Gravity.CENTER);    
			ImageView themeImageView = new ImageView(getApplicationContext());
			final ImageView backgroundImageView = new ImageView(getApplicationContext());
			themeImageView.setScaleType(ImageView.ScaleType.FIT_XY);
			backgroundImageView.setScaleType(ImageView.ScaleType.FIT_XY);
			// A width of -1 is MATCH_PARENT, so images stretch to the row width at the fixed
			// imageHeight.
			themeImageView.setLayoutParams(new LinearLayout.LayoutParams(-1, imageHeight));
			backgroundImageView.setLayoutParams(new LinearLayout.LayoutParams(-1, imageHeight));
			
			
			
			// Loads asynchronously into the view; on completion the view fades in, and the other
			// callbacks do nothing.
			ImageLoader.getInstance().displayImage(themeImageUrls.get(index), themeImageView, displayOptions, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() 
			{
				@Override
				public void onLoadingStarted(String imageUri, View view)
				{
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) 
				{
				}
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
				{
					Animation anim = AnimationUtils.loadAnimation(ApplyThemeActivity.this, android.R.anim.fade_in);
					view.setAnimation(anim);
					anim.start();
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) 
				{
				}
			});
			// The background for this row comes from the same index in backgroundImageUrls.
			ImageLoader.getInstance().displayImage(backgroundImageUrls.get(index), backgroundImageView, displayOptions, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() 
			{
				@Override
				public void onLoadingStarted(String imageUri, View view)
				{
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) 
				{
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
				{
					Animation anim = AnimationUtils.loadAnimation(ApplyThemeActivity.this, android.R.anim.fade_in);
					view.setAnimation(anim);
					anim.start();
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) 
				{
				}
			});
			
			// Adding order sets drawing order: the background first, then the theme image on top,
			// then any selection marker.
			theme.addView(backgroundImageView);
			theme.addView(themeImageView);
			ImageView selectedImage= new ImageView(getApplicationContext());
			selectedImage.setBackgroundResource(R.drawable.selectedthemeimage);
			RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT, android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.CENTER_IN_PARENT);
			// The current theme gets a centred marker, the white_border1 frame and 5 px extra
			// padding, e.g. borderWidth 2 gives 7 px per side instead of 2.
			if(position==AppSettings.themeNo)
			{
				selectedImage.setLayoutParams(lp);
				theme.addView(selectedImage);
				theme.setBackgroundResource(R.drawable.white_border1);
				theme.setPadding(5+borderWidth, 5+borderWidth, 5+borderWidth, 5+borderWidth);
			}
			else
			{
				theme.setBackgroundResource(R.drawable.white_border);
				theme.setPadding(borderWidth, borderWidth, borderWidth, borderWidth);
			}
			placeHolder.addView(theme);

			return placeHolder;
		}
	}
}
