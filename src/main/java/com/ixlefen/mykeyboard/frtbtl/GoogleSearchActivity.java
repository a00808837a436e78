/*
 * A top-anchored, full-width search screen whose soft keyboard is forced visible. While it is open
 * it sets the shared AppSettings.isSearchOpen flag and the static instance. The flag is cleared
 * again on back, on the done button, on pause and on destroy, and losing window focus finishes the
 * screen.
 */
package com.ixlefen.mykeyboard.frtbtl;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;

public class GoogleSearchActivity extends Activity
{
	EditText searchField;
	public static Activity instance=null;
	@Override
	public void onBackPressed() 
	{
		AppSettings.isSearchOpen = false;
		instance=null;
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
		finish();
		// After finishing, the whole task moves behind other apps instead of revealing the
		// previous screen.
		moveTaskToBack(true);
		
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.google_search_activity);
		
		// Forces the soft keyboard up as soon as the window is shown.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		
		WindowManager.LayoutParams wmlp = getWindow().getAttributes();
        
        // The window's attributes are changed in place to dock it at the top and stretch it across
        // the full width.
        wmlp.gravity = Gravity.TOP;
        wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
		
		AppSettings.isSearchOpen = true;
		instance=this;
		searchField=(EditText) findViewById(R.id.editText1);
		ImageButton doneButton=(ImageButton) findViewById(R.id.DoneBtn);
		
		doneButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AppSettings.isSearchOpen = false;
				finish();
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0);
			}
		});
		
		
		
		
        
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) 
	{
		super.onWindowFocusChanged(hasFocus);
		
		Log.d("FINISH", "FOCUS = "+hasFocus);
		// Any loss of focus, such as another window coming to the front, closes the screen.
		if(hasFocus==false)
		    this.finish();
	}

	@SuppressLint("NewApi")
	@Override
	protected void onPause()
	{
		// Clearing the flag here makes it false as soon as the screen leaves the foreground,
		// before onDestroy runs.
		AppSettings.isSearchOpen = false;
		super.onPause();
	}

	@Override
	protected void onDestroy() 
	{
		AppSettings.isSearchOpen = false;
		// instance is cleared only if it still points at this screen, so a newer search screen
		// keeps its reference.
		if (instance == this)
			instance = null;
		super.onDestroy();
	}


}
