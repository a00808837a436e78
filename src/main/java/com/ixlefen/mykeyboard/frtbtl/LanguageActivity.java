/*
 * A language picker screen: a list of the 46 language names backed by a checkable adapter, a back
 * button, and a menu button that opens a popup with share and rate actions. onCreate loads a
 * banner ad and wires the buttons.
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

import com.ixlefen.mykeyboard.frtbtl.adapter.CheckableLanguageAdapter;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The keyboard languages, checked ones being those in AppSettings.selectedLanguages. Started from
 * the home drawer and the language prompt, without extras.
 */
public class LanguageActivity extends Activity
{
  ListView languageList;
  ImageButton backButton, keyboardSettingButton;
  /**
   * The order here matches the cases in showPopupMenu: position 0 shares, position 1 rates.
   */
  String menuItems[] = {"Tell Your Friend", "Rate Us"};

  /**
   * In the order of the keyboard's layout tables, since a row's position is saved as its language
   * index ("English(AZERTY).1"); the text before "(" names the dictionary file.
   */
  ArrayList<String> languageNames = new ArrayList<String>(Arrays.asList("English", "English(AZERTY)",
      "English(QWERTZ)", "Arabic", "Bulgarian", "Catalan", "Croatian", "Czech", "Danish", "Dutch", "Dutch(2)",
      "French", "Finnish", "Georgian", "German", "Greek", "Hebrew", "Hindi", "Hungarian", "Indonesian",
      "Italian", "Japanese", "Korean", "Korean(2)", "Lithuanian", "Malay", "Norwegian", "Persian", "Polish",
      "Portuguese", "Romanian", "Russian", "Serbian", "Spanish", "Slovak", "Swedish", "Tagalog", "Thai",
      "Turkish", "Turkish(F)", "Ukrainian", "Urdu", "Vietnamese", "Chinese(1)", "Chinese(2)", "Chinese(3)"));

  /**
   * context is used only for the package name in the share text and the store addresses.
   */
  @SuppressLint("NewApi") public void showPopupMenu(final Context context, ImageButton anchorView) {
    View popupView = ((LayoutInflater) getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE))
        .inflate(R.layout.popup_item_view, null);
    ListView menuList = ((ListView)popupView.findViewById(R.id.listView1));
    menuList.setAdapter(new ArrayAdapter<String>(getApplicationContext(), R.layout.menu_list_item_view, R.id.textdata, menuItems));
    // The last argument makes the popup focusable, so it takes key events such as Back.
    final PopupWindow popupWindow = new PopupWindow(popupView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
    // On older platform versions, a popup without a background does not dismiss when touched
    // outside.
    popupWindow.setBackgroundDrawable(new BitmapDrawable());
    popupWindow.setAnimationStyle(R.style.PauseDialogAnimation);
    // The offsets come from dimension resources, converted to pixels and truncated.
    popupWindow.showAsDropDown(anchorView, (int)getResources().getDimension(R.dimen.popup_x),
        (int)getResources().getDimension(R.dimen.popup_y));
    menuList.setOnItemClickListener(new OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch(position)
        {
         // Sends a plain-text recommendation holding the app's store address through a chooser.
         case 0:
           try {
             Intent sharingIntent = new Intent(Intent.ACTION_SEND);
             sharingIntent.setType("text/plain");
             sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
             sharingIntent.putExtra(Intent.EXTRA_TEXT, "\nLet me recommend you this application\n\n"
                 + "https://play.google.com/store/apps/details?id=" + context.getPackageName() + " \n\n");
             startActivity(Intent.createChooser(sharingIntent, "Choose one"));
           } catch(Exception e) {}
           popupWindow.dismiss();
           break;
         case 1:
           try {
             // Tries the store app's market: scheme first and falls back to the web address when
             // no app handles it.
             startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
           } catch (ActivityNotFoundException e) {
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
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.language_activity);
    AdView adv=(AdView)findViewById(R.id.adView);
    // The request is tagged for child-directed treatment.
    adv.loadAd(new AdRequest.Builder().tagForChildDirectedTreatment(true).build());
    languageList = (ListView) findViewById(R.id.languagelist);
    backButton = (ImageButton)findViewById(R.id.BackButton);
    keyboardSettingButton = (ImageButton)findViewById(R.id.btnkeyboardSetting);
    backButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        // Acts the same as the system Back key.
        onBackPressed();
      }
    });
    keyboardSettingButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        showPopupMenu(getApplicationContext(), keyboardSettingButton);
      }
    });
    // Row positions follow the order of languageNames.
    languageList.setAdapter(new CheckableLanguageAdapter(this, languageNames));
  }
}
