/*
 * Guides the user to enable this app's input method. The animated button opens the system input
 * method settings. Each time the screen resumes, including on return from those settings, it
 * checks whether the keyboard is enabled and whether it is the default. Once the keyboard is
 * enabled but not yet the default, the screen hands over to SetInputMethodActivity and closes
 * itself.
 */
package com.ixlefen.mykeyboard.frtbtl;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class EnableKeyboardActivity extends Activity 
{
	ImageButton enableButton;
	int requestCode=56;


	/**
	 * Matches by substring: the package name is searched for in the string form of the whole
	 * enabled list, so any entry whose text contains it counts as enabled.
	 */
	private boolean isKeyboardEnabled()
	{
		InputMethodManager imm=(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		String enabledInputList=imm.getEnabledInputMethodList().toString();

		
		String packgName=getApplicationContext().getPackageName();

		if(enabledInputList.contains(packgName))
			return true;
		else
			return false;
		
	}
	
	private boolean isDefaultKeyboard()
	{
		// This secure setting holds the default input method as a flattened component name.
		String defaultInputMethod = Settings.Secure.getString(getApplicationContext().getContentResolver(),
                Settings.Secure.DEFAULT_INPUT_METHOD);
		
		 // unflattenFromString returns null for text it cannot parse, and the equals below then
		 // returns false.
		 ComponentName defaultIME = ComponentName.unflattenFromString(defaultInputMethod);
		 

			// Our IME ComponentName
		 ComponentName myIMEname=new ComponentName(getApplicationContext(), InputMethodIME.class);
			
		 
		if(myIMEname.equals(defaultIME))
		{
			return true;
		}
		else
		{
			return false;
		}
		
	}
	

	@SuppressLint("NewApi")
	@Override
	public void onBackPressed() 
	{
		// Back also finishes the activity held in HomeActivity.currentActivity, so leaving this
		// screen closes that one as well.
		HomeActivity.currentActivity.finish();	
		EnableKeyboardActivity.this.finish();
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)	
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_enable_keyboard);
		
		
		AdRequest.Builder requestBuilder = new AdRequest.Builder()
				.tagForChildDirectedTreatment(true);
		AdRequest request = requestBuilder.build();

		AdView adView = (AdView) findViewById(R.id.adView);
		adView.loadAd(request);
		
		Animation myAnim=AnimationUtils.loadAnimation(getApplicationContext(), R.anim.buttonanimation);
		
		LinearLayout popuplayout=(LinearLayout) findViewById(R.id.popuplayout);
		 enableButton=(ImageButton) findViewById(R.id.enableKeyboardButton);

		 popuplayout.setAnimation(myAnim);
		 enableButton.setOnClickListener(new View.OnClickListener() 
		 {
			
			@Override
			public void onClick(View v) 
			{
				Intent intent=new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS);

				 // The check that follows the user's choice happens in onResume when they return
				 // from the settings screen.
				 startActivityForResult(intent, requestCode);
				
			
			}
		});

		
		
	}
	
	@Override
	protected void onResume()
	{
		
		
		// If the keyboard is not enabled, or is already the default, this screen stays open.
		if(isKeyboardEnabled()==true && isDefaultKeyboard()==false)
		{
		
			startActivity(new Intent(getApplicationContext(), SetInputMethodActivity.class));
			this.finish();
		}
		
		
		super.onResume();
	}
	
	


}
