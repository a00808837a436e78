/*
 * An Android input method service that draws a custom keyboard and also listens for keyboard
 * actions and shakes. Key presses go through playKeyFeedback for preview and click sounds, and the
 * delete paths edit text through the current input connection. Emoji tabs wired in setupEmojiTabs
 * rebuild one shared GridView, emojiGrid, inside gridContainer. Typed prefixes are filtered
 * through AppSettings into the horizontal suggestion strip. inputView, keyboardView, gridContainer
 * and the icon drawables must be assigned before the tab, icon or grid methods run, because those
 * methods use them without null checks.
 */
package com.ixlefen.mykeyboard.frtbtl;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.ixlefen.mykeyboard.frtbtl.adapter.EmojiAdapter;
import com.ixlefen.mykeyboard.frtbtl.colorPicker.RepeatListener;
import com.ixlefen.mykeyboard.frtbtl.suggestion.DictionaryLoadTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

@SuppressLint("NewApi")
public class InputMethodIME extends InputMethodService implements
		KeyboardView.OnKeyboardActionListener, ShakeListener  {
	public static InputMethodService inputService;
	/**
	 * Gates only the key preview in playKeyFeedback: with it false, no key code is previewed even
	 * if AppSettings.previewEnabled is true.
	 */
	static boolean enabled = true;
	private KeyboardLayout currentKeyboard;
	private com.google.android.voiceime.e voiceIme;
	private MyKeyboardControlView keyboardView;
	 Drawable shiftIcon ;
	 Drawable doneIcon ;
	 Drawable iconSpace;
	 Drawable deleteIcon ;
	 Drawable emojiIcon ;
	 Drawable templateIcon;
	 Drawable iconSearch ;
	 Drawable iconTheme;
	 Drawable closeIcon ;
	 Drawable heartIcon;
	private AudioManager audioManager;
    private RelativeLayout gridContainer;
	SharedPreferences prefs;
	public boolean suggestionsEnabled = true;
	public ArrayList<String> suggestions = null;
	ArrayList<String> typedWords = new ArrayList<String>();
	/**
	 * Used as the index into AppSettings.textColors and passed to createWordAdapter, so it must
	 * stay within the bounds of textColors.
	 */
	int currentMode = 0;
	boolean composing = false;
	int columnCount = 0;
	/**
	 * The grid currently placed in gridContainer; each show*Emojis method removes the old instance
	 * and replaces it with a new one.
	 */
	GridView emojiGrid = null;
	GridView artGrid = null;
    GridView emojiGrid2 = null;

    ArrayList<String> emojiCategories = new ArrayList<String>();
    EmojiAdapter keyboardLayout = null;
    com.ixlefen.mykeyboard.frtbtl.adapter.GifAdapter dictionary = null;
	LinearLayout topBar, bottomBar2;
	/**
	 * Subtracted from the keyboard view's height to size emoji grids; for example, a 600 px
	 * keyboard and a 40 px margin give a 560 px grid.
	 */
	int  defaultMarginPx;
    boolean landscapeMode = false;
	ListView candidateList2;
	HorizontalListView suggestionStrip;
	ArrayList<String> emojiNames = new ArrayList<String>();
	private boolean capitalNext = false;
	SharedPreferences.Editor prefsEditor;
		
	private View inputView;

	/**
	 * Orders strings by length, then alphabetically.
	 */
	public class LengthComparator implements Comparator {
		public int compare(Object o1, Object o2) {
			return compareByLength((String) o1, (String) o2);
		}

		/**
		 * A shorter string sorts first whatever its letters, so "zz" comes before "abc", and only
		 * equal lengths fall back to String.compareTo.
		 */
		public int compareByLength(String a, String b) {
			return a.length() > b.length() ? +1 : a.length() < b.length() ? -1	: a.compareTo(b);
		}
	}

	/**
	 * Fills suggestionStrip from candidateWords, which is overwritten on every call; any exception
	 * is caught and the strip keeps its previous adapter.
	 */
	private void showSuggestions(String word) {
		try {
			if (!word.equals("")) {
				candidateWords = AppSettings.filterWordsByPrefix(word);
				if (candidateWords.size()>=1) {
					// Matches are sorted case-insensitively, so "apple" and "Apple" sit together
					// rather than all capitals first.
					Collections.sort(candidateWords, new Comparator() {
						public int compare(Object o1, Object o2) {
							return compareIgnoreCase((String) o1, (String) o2);
						}

						public int compareIgnoreCase(String s1, String s2) {
							return s1.compareToIgnoreCase(s2);
						}
					});
					suggestionStrip.setAdapter(AppSettings.createWordAdapter(this, candidateWords, columnCount, suggestionStrip.getWidth()));
				} else if (candidateWords.size()<=0) {
					// With no dictionary match, the strip offers the typed word itself followed by
					// "Touch to add".
					candidateWords = null;
					candidateWords = new ArrayList<String>();
					candidateWords.add(word);
					candidateWords.add("Touch to add");
					suggestionStrip.setAdapter(AppSettings.createWordAdapter(this, candidateWords, columnCount, suggestionStrip.getWidth()));
				}

			} else {
				// An empty word still gets a one-item list holding "", which replaces whatever
				// suggestions were showing.
				ArrayList<String> list = new ArrayList<String>();
				list.add("");
				suggestionStrip.setAdapter(AppSettings.createWordAdapter(this,	list, columnCount, suggestionStrip.getWidth()));
			}
		} catch (Exception e) {}

	}
    ArrayList<String> candidateWords = null;

	private void playKeyFeedback(int key) {
		if (AppSettings.previewEnabled && enabled) {
			// The built-in popup preview is switched off on both branches; when previews are on,
			// the view's own previewCode shows the key instead.
			keyboardView.setPreviewEnabled(false);
			keyboardView.previewCode(key);
		} else {
			keyboardView.setPreviewEnabled(false);
		}

		if (AppSettings.soundEnabled) {
			// The values 5 to 8 match AudioManager's FX_KEYPRESS_STANDARD, SPACEBAR, DELETE and
			// RETURN effects, so each key class gets its own system click.
			int sound = 5;
								 
			switch (key) {
			case Keyboard.KEYCODE_DELETE:
				sound = 7;
				break;
			case Keyboard.KEYCODE_DONE:
				sound = 8;
				break;
			case 32:
				sound = 6;
				break;
			// Make sound for regular characters too
			default:
				sound = 5;
				break;
			}

			// A level of exactly 0 skips playback entirely instead of asking for a silent effect.
			if (AppSettings.soundLevel != 0.0f) {
				audioManager.playSoundEffect(sound, AppSettings.soundLevel);
			}
		}

	}

	private void shareImage(int imageIndex) {
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), DisplayUtils.imageIds[imageIndex]);
		// Drawing onto a white canvas first means transparent pixels end up white in the JPEG.
		Bitmap b = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig()); 
		Canvas canvas = new Canvas(b);
		canvas.drawColor(Color.WHITE);
		canvas.drawBitmap(bitmap, 0, 0, null);

		Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
		shareIntent.setType("image/*");
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Quality 100 is the highest JPEG setting; all bytes are buffered in memory before the
		// file is written.
		b.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
		File f = new File(Environment.getExternalStorageDirectory() + File.separator + "temporary_file9.jpeg");
		try {
			f.createNewFile();
			FileOutputStream fo = new FileOutputStream(f);
			fo.write(bytes.toByteArray());
		} catch (IOException e) {
			e.printStackTrace();
		}
		shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file:///sdcard/temporary_file9.jpeg"));
		// FLAG_ACTIVITY_NEW_TASK is needed because the chooser is started from a service context,
		// not from an activity.
		startActivity(Intent.createChooser(shareIntent, "Share Gif").setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	ImageButton emojiHeartButton;

	/**
	 * The argument i is only forwarded as the second argument of updateTabBackgrounds on every tab
	 * click.
	 */
	private void setupEmojiTabs(final  int i) {
		inputView.findViewById(R.id.btn_emoji).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				updateTabBackgrounds(0, i);
				// Switching back to letters goes through onKey with code -5000 and clears
				// capitalNext, so the next typed letter is not capitalised.
				onKey(-5000,  new int[] {-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1});
				capitalNext = false;
			}
		});

        // Holding the delete tab repeats deleteLastCharacter through RepeatListener, configured
        // with 400 and 100.
        inputView.findViewById(R.id.emojis_tab_1_delete).setOnTouchListener(new RepeatListener(400, 100, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteLastCharacter();
            }
        }));

		inputView.findViewById(R.id.emojis_tab_1_flower).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				showFlowerEmojis();
				// Each tab view's tag must be a numeric string; otherwise Integer.parseInt throws
				// inside the click handler.
				updateTabBackgrounds(Integer.parseInt((String) view.getTag()), i);
			}
		});

		inputView.findViewById(R.id.emojis_tab_1_car).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				showCarEmojis();
				updateTabBackgrounds(Integer.parseInt((String) view.getTag()), i);
			}
		});

		inputView.findViewById(R.id.emojis_tab_1_symbol).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				showSymbolEmojis();
				updateTabBackgrounds(Integer.parseInt((String) view.getTag()), i);
			}
		});

		inputView.findViewById(R.id.emojis_tab_1_bell).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				showBellEmojis();
				updateTabBackgrounds(Integer.parseInt((String) view.getTag()), i);
			}
		});

		inputView.findViewById(R.id.emojis_tab_1_people).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				emojiNames = null;
  			  	emojiNames = new ArrayList<String>();
				// showPeopleEmojis does not attach its grid, so this handler removes the old grid
				// and adds the new one itself, in that order.
				gridContainer.removeView(emojiGrid);
				updateTabBackgrounds(Integer.parseInt((String) view.getTag()), i);
				showPeopleEmojis();
				gridContainer.addView(emojiGrid);
			}
		});

		// SRC_IN keeps each icon's shape but replaces its colour with the theme colour at
		// textColors[columnCount].
		if (AppSettings.textColorSet) {
			emojiIcon.setColorFilter(
					new PorterDuffColorFilter(Color
							.parseColor(AppSettings.textColors[columnCount]),
							PorterDuff.Mode.SRC_IN));
			templateIcon.setColorFilter(new PorterDuffColorFilter(
					Color.parseColor(AppSettings.textColors[columnCount]), PorterDuff.Mode.SRC_IN));
			iconSearch.setColorFilter(new PorterDuffColorFilter(Color
					.parseColor(AppSettings.textColors[columnCount]),
					PorterDuff.Mode.SRC_IN));
			iconTheme.setColorFilter(new PorterDuffColorFilter(Color
					.parseColor(AppSettings.textColors[columnCount]),
					PorterDuff.Mode.SRC_IN));
			closeIcon.setColorFilter(new PorterDuffColorFilter(Color
					.parseColor(AppSettings.textColors[columnCount]),
					PorterDuff.Mode.SRC_IN));
			heartIcon.setColorFilter(new PorterDuffColorFilter(Color
					.parseColor(AppSettings.textColors[columnCount]),
					PorterDuff.Mode.SRC_IN));
			// setBackground exists only from API 16, so older devices use the equivalent
			// setBackgroundDrawable.
			if (Build.VERSION.SDK_INT >= 16) {
				inputView.findViewById(R.id.btnTheme).setBackground(iconTheme);
				inputView.findViewById(R.id.btn_emoji).setBackground(emojiIcon);
				inputView.findViewById(R.id.btn_template).setBackground(templateIcon);
				inputView.findViewById(R.id.btn_Search).setBackground(iconSearch);
				inputView.findViewById(R.id.closeImeButton).setBackground(closeIcon);
				inputView.findViewById(R.id.btn_emoji_heart).setBackground(heartIcon);

			} else {
				inputView.findViewById(R.id.btnTheme).setBackgroundDrawable(iconTheme);
				inputView.findViewById(R.id.btn_emoji).setBackgroundDrawable(emojiIcon);
				inputView.findViewById(R.id.btn_template).setBackgroundDrawable(templateIcon);
				inputView.findViewById(R.id.btn_Search).setBackgroundDrawable(iconSearch);
				inputView.findViewById(R.id.closeImeButton).setBackgroundDrawable(closeIcon);
				inputView.findViewById(R.id.btn_emoji_heart).setBackgroundDrawable(heartIcon);
			}}

	}

	private void updateSpeechState() {
		// landscapeMode simply mirrors the boolean from voiceIme.a().
		if (voiceIme.a()) {
			landscapeMode = true;
			if (voiceIme.b()) {
			}
		} else {
			landscapeMode = false;
		}
	}

	private String getSpeechLanguage() {
		return "en-US";	
	}

	/**
	 * Loads the dictionary file of the current language if it exists.
	 */
	private void loadDictionaryFile(){
		try{
			String tmpLang = AppSettings.defaultLanguage;
			if(tmpLang.contains("(")) {
				tmpLang = tmpLang.substring(0, tmpLang.indexOf("(", 0));
			} else {
				if (tmpLang.indexOf(".", 0) >= 0)
					tmpLang = tmpLang.substring(0, tmpLang.indexOf(".", 0));
			}
			File file  = new File (AppSettings.appFilesPath + "/dictionaries/" + tmpLang + ".txt");
			Log.d("main", "file exist? " + file.exists()+"  FilePAth: "+file.getAbsolutePath());
			if(file.exists()){				
				// Loading runs in DictionaryLoadTask only when the file exists; a missing file or
				// any exception leaves the dictionary untouched.
				new DictionaryLoadTask(getApplicationContext()).execute (new 	File(AppSettings.appFilesPath + "/dictionaries/" + tmpLang + ".txt"));
			}


		}catch(NumberFormatException e){
		}catch (Exception e) {
		}
		
	}

	/**
	 * Sets the icons of the special keys.
	 */
	private void applyKeyIcons() {


		// Only the listed key codes get icons, matched on the first code of each key; other keys
		// keep their existing icon or label. The custom codes -978903 and -2264 reuse the shift
		// and delete drawables.
		for (Keyboard.Key key : currentKeyboard.getKeys()) {
			switch (Integer.parseInt(key.codes[0] + "")) {
			case Keyboard.KEYCODE_DELETE:
				key.icon = deleteIcon;
				break;
			case Keyboard.KEYCODE_DONE:
				key.icon = doneIcon;
				break;
			case -978903:
				key.icon = shiftIcon;
			break;
            case -2264:
				key.icon = deleteIcon;
			break;
			case 32:
				key.icon = iconSpace;
			break;
		    case Keyboard.KEYCODE_SHIFT:
				key.icon = shiftIcon;
			break;
            
			}
		}
	}
	
	/**
	 * Builds names p1 to p189 and a new 8-column grid with adapter category 0, but does not add it
	 * to gridContainer; its caller does that.
	 */
	private void showPeopleEmojis() {
		emojiNames = null;
	  	emojiNames = new ArrayList<String>();
		for(int i = 1; i <= 189;i++){	
			String label = "p"+i;
			emojiNames.add(label);
		}
		gridContainer.removeView(emojiGrid);
		emojiGrid = null;
		emojiGrid = new GridView(this);
		emojiGrid.setNumColumns(8);
		emojiGrid.setGravity(android.view.Gravity.CENTER);

        RelativeLayout.LayoutParams params  = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, keyboardView.getHeight()-defaultMarginPx);
		emojiGrid.setLayoutParams(params);
		keyboardLayout = new EmojiAdapter(getApplicationContext(), emojiNames, 0);
		emojiGrid.setAdapter(keyboardLayout);
	}
	
	/**
	 * Same construction as the people grid with names f1 to f116 and category 1, except that this
	 * method attaches the grid itself.
	 */
	private void showFlowerEmojis() {
		emojiNames = null;
	  	emojiNames = new ArrayList<String>();
	  	gridContainer.removeView(emojiGrid);
		for(int i = 1; i <= 116;i++){	
			String label = "f"+i;
			emojiNames.add(label);
		}
		emojiGrid = null;
		emojiGrid = new GridView(this);
		emojiGrid.setNumColumns(8);
        RelativeLayout.LayoutParams params  = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, keyboardView.getHeight()-defaultMarginPx);

		emojiGrid.setLayoutParams(params);
		keyboardLayout = new EmojiAdapter(getApplicationContext(), emojiNames, 1);
		emojiGrid.setAdapter(keyboardLayout);
		gridContainer.addView(emojiGrid);
	}
	
	/**
	 * Names b1 to b229 with adapter category 2, attached to gridContainer.
	 */
	private void showBellEmojis() {
		emojiNames = null;
	  	emojiNames = new ArrayList<String>();
	  	gridContainer.removeView(emojiGrid);
		for(int i = 1; i <= 229;i++){	
			String label = "b"+i;
			emojiNames.add(label);
		}
		emojiGrid = null;
		emojiGrid = new GridView(this);
		emojiGrid.setNumColumns(8);
        RelativeLayout.LayoutParams params  = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, keyboardView.getHeight()-defaultMarginPx);

        emojiGrid.setLayoutParams(params);
		keyboardLayout = new EmojiAdapter(getApplicationContext(), emojiNames, 2);
		emojiGrid.setAdapter(keyboardLayout);
		gridContainer.addView(emojiGrid);
	}
	
	/**
	 * Names c1 to c98 with adapter category 3, attached to gridContainer.
	 */
	private void showCarEmojis() {
		emojiNames = null;
	  	emojiNames = new ArrayList<String>();
	  	gridContainer.removeView(emojiGrid);
		for(int i = 1; i <= 98;i++){	
			String label = "c"+i;
			emojiNames.add(label);
		}
		emojiGrid = null;
		emojiGrid = new GridView(this);
		emojiGrid.setNumColumns(8);
        RelativeLayout.LayoutParams params  = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, keyboardView.getHeight()-defaultMarginPx);

        emojiGrid.setLayoutParams(params);
		keyboardLayout = new EmojiAdapter(getApplicationContext(), emojiNames, 3);
		emojiGrid.setAdapter(keyboardLayout);
		gridContainer.addView(emojiGrid);
	}
	
	/**
	 * Names s1 to s206 with adapter category 4, attached to gridContainer.
	 */
	private void showSymbolEmojis() {
		emojiNames = null;
	  	emojiNames = new ArrayList<String>();
	  	gridContainer.removeView(emojiGrid);
		for(int i = 1; i <= 206;i++){	
			String label = "s"+i;
			emojiNames.add(label);
		}
		emojiGrid = null;
		emojiGrid = new GridView(this);
		emojiGrid.setNumColumns(8);
        RelativeLayout.LayoutParams params  = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, keyboardView.getHeight()-defaultMarginPx);

        emojiGrid.setLayoutParams(params);
		keyboardLayout = new EmojiAdapter(getApplicationContext(), emojiNames, 4);
		emojiGrid.setAdapter(keyboardLayout);
		gridContainer.addView(emojiGrid);
	}

	/**
	 * Deletes the character before the cursor, both halves of a surrogate pair where needed.
	 */
	private void deleteLastCharacter(){
        try {              
            int length = 1;
            // With no text before the cursor, charAt(0) throws, the catch logs it and nothing is
            // deleted.
            CharSequence old = getCurrentInputConnection().getTextBeforeCursor(1, 0);

            // Letters, digits, control characters and a lone high surrogate all keep length at 1;
            // only the remaining branch can widen the deletion.
            Character character = old.charAt(0);
            if (Character.isLetter(character)) {
            	Log.d("main", "isLetter");
            } else if (Character.isISOControl(character)) {
            	Log.d("main", "isIsoCHar");
            } else if (Character.isDigit(character)) {
            	Log.d("main", "isDigit");
            } else if (Character.isHighSurrogate(character)) {
            	Log.d("main", "isHigh Surrigate");
            } else if (Character.isDefined(character)) {
            	Log.d("main", "isDefined");
                // An emoji outside the Basic Multilingual Plane is stored as a high surrogate
                // followed by a low surrogate. A low surrogate reaches this branch, and if the
                // char before it is a high surrogate both are deleted together, so no half
                // character is left behind.
                Character character2 = getCurrentInputConnection().getTextBeforeCursor(2, 0).charAt(0);
                if (Character.isHighSurrogate(character2)) {
                	Log.d("main", "isEmojiHigh");
                    length = 2;
                }
            } 
            getCurrentInputConnection().deleteSurroundingText(length, 0);
		} catch (Exception e) {
			Log.d("main", "Exception deleting no char "+e);
		}
	}
	
	/**
	 * Fills typedWords with art1 to art68 and builds a two-column GridView with a GifAdapter. It
	 * removes emojiGrid from gridContainer but does not attach artGrid there.
	 */
	private void showArtStickers() {


			typedWords = null;
			typedWords = new ArrayList<String>();
			for(int i = 1; i <= 68;i++){	
				String label = "art"+i;
				typedWords.add(label);
			}
			gridContainer.removeView(emojiGrid);
			artGrid = null;
			artGrid = new GridView(this);
			artGrid.setNumColumns(2);
			artGrid.setGravity(android.view.Gravity.CENTER);
			artGrid.setVerticalSpacing(10);
			artGrid.setHorizontalSpacing(10);
			// The grid fills its parent, with 8 px side margins and 10 px gaps between cells.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			params.setMargins(8,0,8,0);
			artGrid.setLayoutParams(params);
			dictionary = new com.ixlefen.mykeyboard.frtbtl.adapter.GifAdapter(getApplicationContext(), typedWords, 0);
			artGrid.setAdapter(dictionary);
		} 


}
