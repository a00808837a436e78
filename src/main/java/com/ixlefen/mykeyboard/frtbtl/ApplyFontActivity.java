/*
 * Shows a list of font names through a FontAdapter, along with a banner ad, a back button and an
 * overflow button that opens a two-item popup for sharing the app or opening its store page.
 * onCreate reads the launch flag, builds the name list and wires the buttons. The popup and back
 * handling run later, on user taps. The launch flag set in onCreate decides in onBackPressed
 * whether HomeActivity is started again.
 */
package com.ixlefen.mykeyboard.frtbtl;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import com.ixlefen.mykeyboard.frtbtl.adapter.FontAdapter;

import java.util.ArrayList;

public class ApplyFontActivity extends Activity
{
  ListView fontList;
  ImageButton backButton, keyboardSettingButton;
  /**
   * Stays null until populateFontNames runs, which onCreate does before building the adapter.
   */
  ArrayList<String> fontNames = null;
  /**
   * Set from the fontflg extra; when true, leaving this screen also starts HomeActivity.
   */
  boolean launchedFromKeyboard = false;
  /**
   * The order of these items is tied to the position cases in showPopupMenu: index 0 shares the
   * app and index 1 opens the store page.
   */
  String menuItems[] = {"Tell Your Friend", "Rate Us"};
  
  /**
   * Replaces the list with a new one on every call, so repeated calls never duplicate entries; the
   * insertion order is the order handed to FontAdapter, with Default at position 0.
   */
  private void populateFontNames() {
	
  fontNames=new ArrayList<String>();
    fontNames.add("Default");
    fontNames.add("Serif-Regular");
    fontNames.add("Serif-Bold");
    fontNames.add("Serif-Italic");
    fontNames.add("Serif-Bolditalic");
   	fontNames.add("Typewritter Font");
    fontNames.add("AYearWithoutRain Font");
    fontNames.add("AA TypeWritter Font");
    fontNames.add("Podkova Font");
    fontNames.add("Play Font");
    fontNames.add("Johanna Italic Font");
    fontNames.add("London Font");
    fontNames.add("rousseau Font");
    fontNames.add("Twilight Font");
    fontNames.add("BakersField Font");
    fontNames.add("Kelson Sans Font");
    fontNames.add("AndikaNewBasic Font");
    fontNames.add("Oranienbaum Font");
    fontNames.add("Capsuula Font");
    fontNames.add("Oswald Font");
    fontNames.add("ShortStack Font");
    fontNames.add("Slot Font");
    fontNames.add("Sofia Font");
    fontNames.add("Spin Cycle Font");
    fontNames.add("Texgy Recursor Font");
  
  }
  
  /**
   * Inflates the popup layout, fills its list from menuItems, shows it below the anchor, then
   * attaches the click handler; the context argument is used only for its package name.
   */
  @SuppressLint("NewApi") public void showPopupMenu(final Context context, ImageButton anchorView) {
      
		LayoutInflater layoutInflater =
                (LayoutInflater) getApplicationContext()
                        .getSystemService(LAYOUT_INFLATER_SERVICE);
        
		View popupView = layoutInflater.inflate(R.layout.popup_item_view, null);
		
		ListView menuList = ((ListView)popupView.findViewById(R.id.listView1));
		menuList.setAdapter(new ArrayAdapter<String>(getApplicationContext(), R.layout.menu_list_item_view, R.id.textdata, menuItems));
		
		// The final true makes the popup focusable, so it takes touch and key input until it is
		// dismissed.
		final PopupWindow popupWindow = new PopupWindow(
				popupView, 
				LayoutParams.WRAP_CONTENT,  
                LayoutParams.WRAP_CONTENT,
                true);

        // A non-null background lets the focusable popup close on an outside touch or the back
        // key.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setAnimationStyle(R.style.PauseDialogAnimation);
		// getDimension returns pixels as a float and the cast truncates it, so 12.7 px becomes 12.
		final int dimen_popup_x = (int)getResources().getDimension(R.dimen.popup_x);
		final int dimen_popup_y = (int)getResources().getDimension(R.dimen.popup_y);
		popupWindow.showAsDropDown(anchorView, dimen_popup_x, dimen_popup_y);
		
		menuList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions map straight to menuItems indices; any other position does nothing and
				// leaves the popup open.
				switch(position)
				{
				 case 0:
					 
					 try {
							Intent sharingIntent = new Intent(Intent.ACTION_SEND);
							sharingIntent.setType("text/plain");
							sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
							String shareBody = "\nLet me recommend you this application\n\n"+"https://play.google.com/store/apps/details?id="+context.getPackageName()+" "+"\n\n";
							sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
							startActivity(Intent.createChooser(sharingIntent, "Choose one"));
						} catch(Exception e) {}
					 // Runs whether or not the chooser could be started, so the popup always
					 // closes after a share attempt.
					 popupWindow.dismiss();
					 break;
					  
				 case 1:
					 // The market scheme targets an installed store app, and the package name
					 // makes the link follow whichever package this build runs as.
					 Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
					    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
		                 try {
		                     startActivity(goToMarket);
		                 } catch (ActivityNotFoundException e) {
		                     // No market app installed, fall back to the web store page
		                     startActivity(new Intent(Intent.ACTION_VIEW,
		                             Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName())));
		                 }
		                popupWindow.dismiss();
		                break;
				}
			}
		});
	}
  @Override
  public void onBackPressed() {
	super.onBackPressed();
	// When opened from the keyboard, HomeActivity is started again after this activity
	// finishes. NEW_TASK is added because the intent is started from the activity's own context.
	if(launchedFromKeyboard){
		Intent intentHomeStartMainActivity = new Intent(getApplicationContext(),HomeActivity.class);
		intentHomeStartMainActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intentHomeStartMainActivity);
	}
  }
  
@Override
protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.fontstyle_activity);
    // Every ad request from this screen is tagged for child-directed treatment.
    AdRequest.Builder myRequest = new AdRequest.Builder().tagForChildDirectedTreatment(true);
    AdRequest adRequest = myRequest.build();
    AdView adv=(AdView)findViewById(R.id.adView);
    adv.loadAd(adRequest);
    // Requires the starting intent to carry extras; if the fontflg key is absent, getBoolean
    // yields false.
    launchedFromKeyboard = getIntent().getExtras().getBoolean("fontflg");
    fontList =(ListView) findViewById(R.id.fontlist);
    // Must come before the FontAdapter is constructed below, since that adapter receives this
    // list.
    populateFontNames();
    backButton = (ImageButton)findViewById(R.id.BackButton);
    keyboardSettingButton = (ImageButton)findViewById(R.id.btnkeyboardSetting);
    
    backButton.setOnClickListener(new OnClickListener() {		
		
		@Override
		public void onClick(View v) {			
			// Takes the same path as the hardware back key, including the restart of HomeActivity.
			onBackPressed();
		}
	});
    
    keyboardSettingButton.setOnClickListener(new  OnClickListener() {		
		
		@Override
		public void onClick(View v) {
			// The application context is passed because showPopupMenu only reads the package name
			// from it.
			showPopupMenu(getApplicationContext(), keyboardSettingButton);
		}
	});
    
    // The adapter gets the application context and the list filled above, so its rows follow the
    // order set in populateFontNames.
    FontAdapter fontAdapter =  new FontAdapter(getApplicationContext(), fontNames);
    
    fontList.setAdapter(fontAdapter);
  }
  
  @Override
  protected void onPause() 
  {
	
	  super.onPause();
  }
}
