/*
 * Implements an Android input method that swaps several panels in and out of one input view: the
 * letter keyboard, a number popup, an art sticker pad, a saved-template list and a word suggestion
 * strip. Click listeners wired in bindViews decide which panel is visible by toggling shared
 * boolean flags and view visibility. Text before the cursor is scanned to build the current word
 * for suggestions and to decide auto-capitalisation. Several fields are static, so they are shared
 * with other classes and survive across service instances. bindViews dereferences inputView and
 * emojiHeartButton, so both must be assigned before it runs.
 */
package com.ixlefen.mykeyboard.frtbtl;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.KeyboardView;
import android.media.AudioManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputConnection;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ixlefen.mykeyboard.frtbtl.adapter.FilterableListAdapter;
import com.ixlefen.mykeyboard.frtbtl.adapter.LayoutAdapter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

@SuppressLint("NewApi")
public class InputMethodIME extends InputMethodService implements KeyboardView.OnKeyboardActionListener, ShakeListener {

	/**
	 * View that shows currentKeyboard; updateKeyboard replaces its keyboard on every layout
	 * change.
	 */
	private MyKeyboardControlView keyboardView;
	private KeyboardLayout currentKeyboard;
	
	/**
	 * Requests shift for the next letter. checkAutoShift and initLanguageView set it, and
	 * showMainMenu clears it.
	 */
	private boolean capitalNext = false;
	private AudioManager audioManager;
	/**
	 * Holds the VibratorHelper singleton fetched in bindViews.
	 */
	private VibratorHelper emojiCache;
	
	ImageButton emojiHeartButton;
	RelativeLayout customTextPad;
	LinearLayout topBar;
	LinearLayout bottomBar;
	LinearLayout bottomBar2;
	public boolean suggestionsEnabled = true;
	
	private RelativeLayout extraPanel;
	
	private RelativeLayout gridContainer;
	com.ixlefen.mykeyboard.frtbtl.adapter.GifAdapter dictionary = null;
	/**
	 * Always set alongside capitalNext; it is false when shift comes from checkAutoShift, and true
	 * only in emoji mode.
	 */
	boolean composing2 = false;
	
	View extraView;
	
	/**
	 * Holds the keyboard height in pixels from computeKeyboardHeight and is passed as the third
	 * argument of every KeyboardLayout built here.
	 */
	int currentMode = 0;
	int defaultMarginPx;
	View inputView;
	
	/**
	 * Passed with the strip width to every createWordAdapter call that rebuilds the suggestion
	 * strip.
	 */
	int columnCount = 0;
	
	// Visual suggestion strip where potential completions are displayed
	HorizontalListView suggestionStrip;
	
	public ArrayList<String> suggestions = null;
	
	// Interface to access preferences
	SharedPreferences prefs;
	
	// Preferences modifier
	SharedPreferences.Editor prefsEditor;
	
	boolean emojiVisible;
	
	// Visual elements for the template panel and its listing
	private RelativeLayout candidatePanel;
	ListView candidateList;
	/**
	 * Static, so every instance and every listener shares the same container; bindViews reassigns
	 * it.
	 */
	static FrameLayout candidateContainer;
	
	FilterableListAdapter wordAdapter;
	ListView emojiListView;
	ListView candidateList2;
	
	LinearLayout candidateBar;
	boolean filterDisabled;
	
	/**
	 * When true, updateKeyboard ignores the language and takes the layout from mainLayouts.
	 */
	public static boolean capsLock = false;
	
	static boolean filterReset = false;
	static boolean enabled = true;
	/**
	 * Text to save as a template. The addTemplate button strips one leading space, stores it and
	 * resets it to empty.
	 */
	static String composingText2 = "";
	
	boolean wordMode = false;
	boolean emojiMode = false;
	boolean emojiPanelOpen = false;
	boolean themePanelOpen = false;
	boolean customMenuOpen = false;
	boolean candidatesShown = false;
	boolean popupShown = false;
	/**
	 * Replaced with a fresh empty list each time the suggestion strip is cleared, so the old
	 * adapter data is not reused.
	 */
	ArrayList<String> candidateWords = null;
	
	/**
	 * Publishes the running service in the static inputService so other classes can reach it; each
	 * new instance overwrites it.
	 */
	public InputMethodIME()
	{
		inputService = this;
	}
	
	/**
	 * Picks the layout table from layoutType and indexes it by currentLanguage. For example,
	 * layoutType 2 with language 5 uses gapLayouts[5]. A layoutType outside 0 to 4 keeps the
	 * previous currentKeyboard but still reapplies icons and redraws.
	 */
	private void updateKeyboard()
	{
		
		if(capsLock) {
			currentKeyboard = new KeyboardLayout(this, KeyboardLayouts.mainLayouts[AppSettings.layoutType], currentMode, 0);
            keyboardView.setKeyboard(currentKeyboard);
        } else {
            if(AppSettings.layoutType == 0) {
                currentKeyboard = new KeyboardLayout(this, layouts[AppSettings.currentLanguage], currentMode, 0);
                keyboardView.setKeyboard(currentKeyboard);
            } else if(AppSettings.layoutType == 1) {
                currentKeyboard = new KeyboardLayout(this, layouts3Key[AppSettings.currentLanguage], currentMode, 0);
                keyboardView.setKeyboard(currentKeyboard);
            } else if(AppSettings.layoutType == 2) {
                currentKeyboard = new KeyboardLayout(this, gapLayouts[AppSettings.currentLanguage], currentMode, 0);
                keyboardView.setKeyboard(currentKeyboard);
            } else if(AppSettings.layoutType == 3) {
                currentKeyboard = new KeyboardLayout(this, layouts2[AppSettings.currentLanguage], currentMode, 0);
                keyboardView.setKeyboard(currentKeyboard);
            } else if(AppSettings.layoutType == 4) {
                currentKeyboard = new KeyboardLayout(this, defaultLayouts[AppSettings.currentLanguage], currentMode, 0);
                keyboardView.setKeyboard(currentKeyboard);
            }
        }

        // Runs after setKeyboard so the icons land on the keys of the new layout;
        // invalidateAllKeys then forces every key to redraw.
        applyKeyIcons();
        keyboardView.invalidateAllKeys();
    }

	/**
	 * Binds the hint row and the horizontal suggestion strip from inputView, so inputView must
	 * already be inflated. Taps on the strip go to suggestionClickListener.
	 */
	private void initHintViews()
	{		
		bottomBar2 = ((LinearLayout) inputView.findViewById(R.id.hintword));

		suggestionStrip = (HorizontalListView) inputView.findViewById(R.id.horizontalListView1);
		suggestionStrip.setVisibility(View.VISIBLE);
		suggestionStrip.setOnItemClickListener(suggestionClickListener);
	}

	/**
	 * Static list that the template button replaces with an empty one.
	 */
	static ArrayList<String> recentEmojis;
	
	/**
	 * Refreshes the layout button and the language list, then hides the extra panel if it is
	 * showing.
	 */
	private void showMainMenu()
	{
		updateLayoutButton();
		initLanguageView(inputView);

		if(extraPanel.getVisibility() == RelativeLayout.VISIBLE)
			extraPanel.setVisibility(View.GONE);

		// Only when unusedCountN is 0 does it swap the keyboard for the faded-in bottom bar,
		// detach the emoji grid and drop the shift request.
		if(AppSettings.unusedCountN == 0)
		{
			bottomBar.setVisibility(View.VISIBLE);
			bottomBar.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fadein));
			keyboardView.setVisibility(View.GONE);
			gridContainer.removeView(emojiGrid);
			topBar.setVisibility(View.GONE);
			capitalNext = false;
		}
	}

	/**
	 * Chooses the keyboard height in pixels. A stored value of -1 means the default: a third of
	 * the display height in portrait, a half in landscape. For example, a 1920 px tall portrait
	 * display gives 640.
	 */
	private void computeKeyboardHeight()
	{
		Display display = ((WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
				
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			if(AppSettings.keyboardHeight == -1)
				currentMode = metrics.heightPixels/3;
			else
				currentMode = AppSettings.keyboardHeight;
		} else {			
			if(AppSettings.keyboardHeightLandscape == -1)
			{
				currentMode = metrics.heightPixels/2;
				// Only the landscape default is copied into AppSettings.unusedCountW; the portrait
				// default is not stored.
				AppSettings.unusedCountW = currentMode;
			}
			else
				currentMode = AppSettings.keyboardHeightLandscape;
		}
		
		// Converts 40 dp to pixels for the current display density.
		defaultMarginPx = AppSettings.dipToPixels(getApplicationContext(), 40);
		suggestionsEnabled = true;
	}
	GridView emojiGrid = null;
	GridView artGrid = null;
	ArrayList<String> emojiCategories = new ArrayList<String>();
	com.ixlefen.mykeyboard.frtbtl.adapter.EmojiAdapter keyboardLayout = null;
	
	/**
	 * Rebuilds extraPanel from scratch as a three-column grid inside a framed box with 10/0/10/15
	 * px margins. The grid is sized to the keyboard's height so it covers the keys.
	 */
	private void showNumberPopup()
	{
		extraPanel.removeAllViews();
		
		LinearLayout basicNumbers = new LinearLayout(getApplicationContext());
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		
		params.setMargins(10, 0, 10, 15);
		basicNumbers.setGravity(Gravity.CENTER);
		basicNumbers.setBackgroundResource(R.drawable.popup_box_bg);
		
		basicNumbers.setLayoutParams(params);
		
		GridView noPanel = new GridView(getApplicationContext());
		noPanel.setNumColumns(3);
		noPanel.setLayoutParams(new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		noPanel.setVerticalSpacing(15);
		
		ArrayList<String> numberset = new ArrayList<String>();
		
		// Language 0 gets five cells, the listed language indexes get one, and all others get two;
		// LayoutAdapter turns each string into a grid cell.
		if(AppSettings.currentLanguage == 0)
		{
			numberset.add("1");
			numberset.add("2");
			numberset.add("3");
			numberset.add("4");
			numberset.add("5");
		} else {
			if(AppSettings.currentLanguage == 3 || AppSettings.currentLanguage == 13 || AppSettings.currentLanguage == 17 || AppSettings.currentLanguage == 21 || AppSettings.currentLanguage == 22 || AppSettings.currentLanguage == 23 || AppSettings.currentLanguage == 27 || AppSettings.currentLanguage == 32 || AppSettings.currentLanguage == 37 || AppSettings.currentLanguage == 41 || AppSettings.currentLanguage == 42 || AppSettings.currentLanguage == 43 || AppSettings.currentLanguage == 44 || AppSettings.currentLanguage == 45)
				numberset.add("1");
			else
			{
				numberset.add("1");
				numberset.add("2");
			}
		}
		noPanel.setAdapter(new LayoutAdapter(getApplicationContext(), numberset));
		
		basicNumbers.addView(noPanel);
		basicNumbers.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fadein));
		
		// Uses the keyboard's current laid-out height, which View.getHeight reports as 0 until the
		// view has been through layout.
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, keyboardView.getHeight());
		extraPanel.setLayoutParams(params1);
		extraPanel.setBackgroundDrawable(null);
		extraPanel.setVisibility(View.VISIBLE);
		extraPanel.addView(basicNumbers);
	}
	
	/**
	 * Each tab button's tag is parsed as its integer index, so tags must be numeric strings or
	 * parseInt throws. For example, with index 2 the button tagged "2" gets pressedEmojiIcons[2]
	 * and every other button gets its own unpressed icon.
	 */
	private void updateTabBackgrounds(int index, int active)
	{
		int buttonIndex;
		
		for (ImageButton button : recentButtons)
		{
			buttonIndex = Integer.parseInt((String) button.getTag());
			
			if(buttonIndex == index)
				button.setBackgroundResource(pressedEmojiIcons[index]);
			else
				button.setBackgroundResource(unpressedEmojiIcons[buttonIndex]);
		}
	}
	
	ArrayList<Integer> emojiIndices = new ArrayList<Integer>();
	
	
	public static InputMethodService inputService;

	/**
	 * Filled by bindViews with the five emoji tab buttons in a fixed order.
	 */
	ArrayList<ImageButton> recentButtons = new ArrayList<ImageButton>();
	
	/**
	 * Binds panels and wires every toolbar button. It calls initHintViews first so the strip and
	 * hint row exist before any listener can touch them.
	 */
	private void bindViews(View view)
	{
		initHintViews();

		candidateContainer = (FrameLayout) inputView.findViewById(R.id.fl_template);
		candidatePanel = (RelativeLayout) inputView.findViewById(R.id.templateLayout);
		extraPanel = (RelativeLayout) inputView.findViewById(R.id.customMenulay);
		customTextPad = (RelativeLayout) inputView.findViewById(R.id.customText_option_pad);
		
		((ImageButton) inputView.findViewById(R.id.closeImeButton)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Closing hides the IME, resets the template filter flag, closes keyboard popups,
				// finishes an open search activity, stops shake listening and drops the composing
				// text.
				requestHideSelf(0);
				filterReset = false;
				keyboardView.closing();
				if(GoogleSearchActivity.instance != null)
					GoogleSearchActivity.instance.finish();
						
				if(ShakeDetector.isListening())
					ShakeDetector.stopListening();
				composingText = "";
			}
		});
		
		((ImageButton) inputView.findViewById(R.id.setKeyboardLay1Btn)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
					switchToLayout0();
			}
		});
		
		((ImageButton) inputView.findViewById(R.id.setKeyboardLay2Btn)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					switchToLayout1();
			}
		});
		
		((ImageButton) inputView.findViewById(R.id.btnTheme)).setOnClickListener(toggleListener);
		
		// Replaces the list instead of appending to it, so calling bindViews again does not leave
		// duplicate tab buttons.
		recentButtons = null;
		recentButtons = new ArrayList<ImageButton>();
		recentButtons.add((ImageButton) view.findViewById(R.id.emojis_tab_1_people));
		recentButtons.add((ImageButton) view.findViewById(R.id.emojis_tab_1_flower));
		recentButtons.add((ImageButton) view.findViewById(R.id.emojis_tab_1_bell));
		recentButtons.add((ImageButton) view.findViewById(R.id.emojis_tab_1_car));
		recentButtons.add((ImageButton) view.findViewById(R.id.emojis_tab_1_symbol));
		
		emojiCache = VibratorHelper.getInstance(this);
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		
		candidateBar = (LinearLayout) inputView.findViewById(R.id.mainMenuLay);
		
		((ImageButton) inputView.findViewById(R.id.btn_Search)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				enabled = true;
					candidateContainer.setVisibility(View.GONE);
					filterDisabled = false;
					// The search activity is launched only while unusedFlagL is false.
					// FLAG_ACTIVITY_NEW_TASK is required because the start comes from a service
					// context rather than an activity.
					if(!AppSettings.unusedFlagL)
					{
						Intent googleSearchIntent = new Intent(getApplicationContext(), GoogleSearchActivity.class);
						googleSearchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						googleSearchIntent.putExtra("fontflg", true);
						startActivity(googleSearchIntent);
					}
			}
		});
		
		// Toggles the art pad on customMenuOpen. The first tap hides the keyboard and all other
		// panels and shows artGrid; the next tap hides the pad and brings the keyboard back.
		emojiHeartButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				candidateContainer.setVisibility(View.GONE);
				enabled = true;
				if(!customMenuOpen)
				{
					customMenuOpen = true;
					filterDisabled = false;
					candidatesShown = true;
					
					AppSettings.hasSuggestions = true;
					// showArtStickers runs before artGrid is read; the grid is added to the pad
					// only if it is non-null.
					showArtStickers();
					
					keyboardView.setVisibility(View.GONE);
					if(bottomBar.getVisibility() == View.VISIBLE)
						bottomBar.setVisibility(View.GONE);
					gridContainer.removeView(emojiGrid);
					gridContainer.removeView(extraView);
					gridContainer.removeView(emojiListView);
					topBar.setVisibility(View.GONE);
					extraPanel.setVisibility(View.GONE);
					customTextPad.setVisibility(View.VISIBLE);
					customTextPad.removeAllViews();
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, keyboardView.getHeight());
					customTextPad.setLayoutParams(params);
					if(artGrid != null)
					{
						customTextPad.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), android.R.anim.fade_in));
						customTextPad.addView(artGrid);
					}
				} else {
					customMenuOpen = false;
					candidatesShown = false;
					filterDisabled = false;
					if(bottomBar.getVisibility() == View.VISIBLE)
						bottomBar.setVisibility(View.GONE);
					gridContainer.removeView(emojiGrid);
					gridContainer.removeView(extraView);
					gridContainer.removeView(emojiListView);
					topBar.setVisibility(View.GONE);
					extraPanel.setVisibility(View.GONE);
					
					keyboardView.setVisibility(View.VISIBLE);
					customTextPad.setVisibility(View.GONE);
					
					keyboardView.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fadein));
					// The keyboard is rebuilt and reset on close only when unusedFlagU is set;
					// otherwise the old keyboard is shown again.
					if(AppSettings.unusedFlagU)
					{
						loadKeyboardMode();
						keyboardView.setKeyboard(currentKeyboard);
					}
				}
			}
		});
		
		((ImageButton) inputView.findViewById(R.id.addTemplate)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				// If the candidate bar is hidden, it is shown with an empty suggestion strip and
				// the hint row is hidden.
				if(candidateBar.getVisibility() == View.GONE)
				{
					bottomBar2.setVisibility(View.GONE);
					candidateWords = null;
					candidateWords = new ArrayList<String>();
					suggestionStrip.setAdapter(AppSettings.createWordAdapter(getApplicationContext(), candidateWords, columnCount, suggestionStrip.getWidth()));
					candidateBar.setVisibility(View.VISIBLE);
				}
				// Only one leading space is removed, so " hello" is stored as "hello".
				if(composingText2.startsWith(" "))
					composingText2 = composingText2.substring(1, composingText2.length());
				
				prefsEditor = prefs.edit();
				
				// Writes a fresh HashSet instead of editing a set read from the preferences.
				// Duplicates therefore collapse and order is lost in storage, while
				// AppSettings.templates keeps its own order. commit writes synchronously.
				Set<String> templateSet = new HashSet<String>();
				
				AppSettings.templates.add(composingText2);
				composingText2 = "";
				filterReset = true;
				enabled = true;
				candidatePanel.setVisibility(View.GONE);
				candidateContainer.setVisibility(View.GONE);
				candidateList.setVisibility(View.VISIBLE);
				
				templateSet.addAll(AppSettings.templates);
				prefsEditor.putStringSet("templates", templateSet);
				prefsEditor.commit();
				
				wordAdapter = new FilterableListAdapter(getApplicationContext(), AppSettings.templates);
				candidateList.setAdapter(wordAdapter);
				candidateList.setTextFilterEnabled(true);
				// After saving, a single space is committed to the editor and a toast confirms the
				// template was added.
				getCurrentInputConnection().commitText(" ", 1);
				Toast.makeText(getApplicationContext(), "Successfully Template Added", Toast.LENGTH_LONG).show();
			}
		});
		
		((ImageButton) inputView.findViewById(R.id.btn_template)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opening the template list resets recentEmojis and all panel flags, clears the
				// grid and panels, then shows the word list.
				recentEmojis = null;
				recentEmojis = new ArrayList<String>();
				enabled = false;

				candidatesShown = false;
				filterDisabled = false;
				filterReset = false;
			
				gridContainer.removeView(emojiGrid);
				gridContainer.removeView(extraView);
				gridContainer.removeView(emojiListView);
				
				topBar.setVisibility(View.GONE);
				extraPanel.setVisibility(View.GONE);
				
				candidatePanel.setVisibility(View.GONE);
					
				showWordList2();
			}
		});
	}
	
	// Turns on shift when nothing is typed yet on a letter layout
	private void checkAutoShift(String token, char lastChar)
	{
		// Returns without shifting when a token is already typed or the layout is not a letter
		// layout; lastChar is not read.
		if((token.length() > 0 || !isLetterLayout()))
			return;
		
		capitalNext = true;
		composing2 = false;
		AppSettings.unusedFlagC = true;
		keyboardView.setShifted(true);
		keyboardView.invalidate();
		return;
	}
	
	/**
	 * Binds the language list and sets the shift state from the character before the cursor. Any
	 * failure while reading it falls into the catch, which outside emoji mode requests a capital
	 * and reloads the layout. For example, an empty field makes charAt(0) throw, so typing starts
	 * capitalised.
	 */
	private void initLanguageView(View parentPanel)
	{
		autoDisabled = false;
		candidateList2 = (ListView) parentPanel.findViewById(R.id.keyboardlang);
		if(AppSettings.suggestionEngine != null)
			candidateList2.setAdapter(AppSettings.suggestionEngine);
		try
		{
			if(emojiMode)
			{
				capitalNext = true;
				composing2 = true;
			} else {
				
				char previousChar = getCurrentInputConnection().getTextBeforeCursor(1, 0).charAt(0);
				if(Character.isLetter(previousChar) && Character.isUpperCase(previousChar) && AppSettings.capsEnabled)
				{
					composing2 = false;
					capitalNext = false;
					// Sends key code -1, the value of Keyboard.KEYCODE_SHIFT, with twelve -1 codes
					// through onKey when the previous character is an uppercase letter and
					// capsEnabled is true.
					onKey(-1, new int[]{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1});
				}
			}
		} catch (Exception ex) {
			
			if(!emojiMode)
			{
				capitalNext = true;
				composing2 = false;
				loadKeyboardLayout();
			}
		}
	}
	boolean suggestionsDisabled;
	String currentWord = "";
	
	ArrayList<String> extraWords = new ArrayList<String>();
	
	// Collects the word in front of the cursor and starts the suggestion lookup for it
	private void updateComposingWord(int event, InputConnection connection)
	{
		currentWord = "";
		int index;
		boolean result = false;
		char character;
		// Integer.MAX_VALUE asks for all text before the cursor; the editor may return less.
		CharSequence nextChar = connection.getTextBeforeCursor(Integer.MAX_VALUE, 0);
		
		index = nextChar.toString().length();
		// With no text before the cursor, currentWord stays empty and no lookup starts.
		if(index < 1)
			return;
		
		// Walks backward from the cursor and collects characters until a space, comma, period or
		// newline. For example, "hi there" yields e, r, e, h, t, and the space then ends the loop.
		while(index != 0)
		{
			character = nextChar.toString().charAt(index - 1);
						
			switch(character)
			{
				// A separator resets the strip to empty only when result is false, meaning no word
				// character came before it; the space branch below behaves the same.
				case '\n':
				case ',':
				case '.':	
					
					AppSettings.hasSuggestions = true;
					if(AppSettings.suggestionEnabled)
					{
						if(!result)
						{
							bottomBar2.setVisibility(View.GONE);
							candidateWords = null;
							candidateWords = new ArrayList<String>();
							
							suggestionStrip.setAdapter(AppSettings.createWordAdapter(getApplicationContext(), candidateWords, columnCount, suggestionStrip.getWidth()));
							candidateBar.setVisibility(View.VISIBLE);
						}
					}
					// Setting index to 0 ends the while loop at the first separator.
					index = 0;
					break;
					
				case ' ':
					AppSettings.hasSuggestions = true;
					if(AppSettings.suggestionEnabled)
					{
						if(!result)
						{
							bottomBar2.setVisibility(View.GONE);
							
							candidateWords = null;
							candidateWords = new ArrayList<String>();
							suggestionStrip.setAdapter(AppSettings.createWordAdapter(getApplicationContext(), candidateWords, columnCount, suggestionStrip.getWidth()));
							candidateBar.setVisibility(View.VISIBLE);
						}
					}
					index = 0;
					break;
				
				default:
					currentWord += nextChar.toString().charAt(index-1);
					if(AppSettings.suggestionEnabled)
					{
						bottomBar2.setVisibility(View.VISIBLE);
						candidateBar.setVisibility(View.GONE);
						// Marks that a word character was seen, so the separator that ends the
						// loop leaves the hint row visible.
						result = true;
					}
					index--;
					break;
			}
		}
		
		// Characters were gathered right to left, so reversing restores reading order: "ereht"
		// becomes "there".
		currentWord = (new StringBuilder(currentWord).reverse()).toString();
		
		// Starts SuggestionTask for currentWord unless suggestionsDisabled is set.
		if(!suggestionsDisabled)
			new SuggestionTask().execute(new Void[0]); 
	}
	boolean autoDisabled = false;
	String composingText = "";

	/**
	 * Orders strings shorter first, and breaks ties with String.compareTo. For example, "cat"
	 * sorts before "apple", and "bat" before "cat". The raw Comparator casts both arguments, so
	 * anything other than a String throws ClassCastException.
	 */
	public class LengthComparator implements Comparator
	{
		@Override
		public int compare(Object o1, Object o2)
	    {
	    	return compareByLength((String)o1, (String)o2);
	    } 

	    public int compareByLength(String s1, String s2)
	    {
	        if (s1.length() > s2.length())
	            return 1;
	        if (s1.length() < s2.length())
	            return -1;
	        return s1.compareTo(s2);
	    }
	}
}
