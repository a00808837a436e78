/*
 * An input method service that picks a key layout and suggestion behavior from each focused
 * field's input type, then offers word suggestions in two ways. A swipe is resolved on key release
 * by a predictor that matches words on the first and last keys and the recorded path, and typed
 * prefixes are looked up by a separate task. Both run the lookup on a worker thread and hand the
 * result to the UI thread, which fills the horizontal suggestion strip. State is shared through
 * instance fields such as currentWord and candidateWords and through static AppSettings values
 * such as the key codes, swipe path and swipeDetected. onStartInputView resets word, caps and
 * numeric state for every new field before any key handling reads it.
 */
package com.ixlefen.mykeyboard.frtbtl;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.KeyboardView;
import android.os.AsyncTask;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ixlefen.mykeyboard.frtbtl.adapter.FilterableListAdapter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;

@SuppressLint("NewApi")
public class InputMethodIME extends InputMethodService implements KeyboardView.OnKeyboardActionListener, ShakeListener {
	private com.google.android.voiceime.e voiceIme;
	private boolean capitalNext = false;
	private MyKeyboardControlView keyboardView;
	private EditorViewKeyboard editorKeyboardView;
	int defaultMarginPx;

	/**
	 * Static, so it is shared by every instance. onRelease runs swipe prediction only while this
	 * is false, and email fields set it true when the language index is 0.
	 */
	public static boolean capsLock = false;

	int columnCount = 0;

	public boolean suggestionsEnabled = true;
	boolean emojiVisible;
	private KeyboardLayout currentKeyboard;
	boolean wordStarted = false;


	/**
	 * Written only for fields that carry the auto-complete flag, where it is read from
	 * isFullscreenMode().
	 */
	public static boolean fullscreenMode;

	/**
	 * True for number, phone and datetime fields and reset to false at the start of every field.
	 */
	boolean numericInput;
 

	@SuppressLint("NewApi")
	@Override
	public void onStartInputView(EditorInfo info, boolean restarting) {
		super.onStartInputView(info, restarting);
		this.wordStarted = false;
		this.numericInput = false;

		if(voiceIme != null)
		{
			voiceIme.c();
		}
		// Shake listening starts only on devices that report an accelerometer, and any key-up in
		// onKeyUp stops it again.
		boolean hasAccel = ShakeDetector.hasAccelerometer(this);
		
		if(hasAccel)
		ShakeDetector.startListening(this);
		
		Log.d("main", "start inpitview");

		// The input view is rebuilt for every new field unless the emoji panel is showing.
		if (!emojiVisible) {
			setInputView(onCreateInputView());
			emojiVisible = false;
		}

		customEnabled = false;
		capsLock = false;
		
		updateSpeechState();

		// The class and the variation come from separate masks. For an email field, inputType is
		// TYPE_CLASS_TEXT (0x1) plus TYPE_TEXT_VARIATION_EMAIL_ADDRESS (0x20), which is 0x21. The
		// class mask yields 0x1 and the variation mask yields 0x20.
		int inputType = info.inputType;
		int v = info.inputType & InputType.TYPE_MASK_VARIATION;
		switch (inputType & InputType.TYPE_MASK_CLASS) {
		case InputType.TYPE_CLASS_TEXT:
			if (v == InputType.TYPE_TEXT_VARIATION_PASSWORD || 
					v == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
				this.suggestionsEnabled = false;
				this.landscapeMode = false;
				capsLock = false;
			}
			
			if(v ==InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS ) {
				this.landscapeMode = false;
				// Only language index 0 gets the custom email layout, built from the configured
				// layoutType resource with a final argument of 1. The other languages keep the
				// current keyboard and only lose suggestions.
				if(AppSettings.currentLanguage==0){
					capsLock = true; 
					this.customEnabled = true;
					currentKeyboard = new KeyboardLayout(
							getApplicationContext(),
							KeyboardLayouts.layoutResIds[AppSettings.layoutType],
							currentMode, 1);
					keyboardView.setKeyboard(currentKeyboard);
				}
				
				this.suggestionsEnabled = false;
			} else if (v == InputType.TYPE_TEXT_VARIATION_URI) {
				
				this.suggestionsEnabled = false;
				capsLock = false;

			} else if (v != InputType.TYPE_TEXT_VARIATION_SHORT_MESSAGE) {
				if (v == InputType.TYPE_TEXT_VARIATION_FILTER) {
					this.suggestionsEnabled = false;
					capsLock = false;
				} else if (v == InputType.TYPE_TEXT_VARIATION_WEB_EDIT_TEXT
						&& (info.inputType & InputType.TYPE_TEXT_FLAG_AUTO_CORRECT) == 0) {
				}
			}
			
			// These flag checks run after the variation checks, so NO_SUGGESTIONS or AUTO_COMPLETE
			// turn suggestions off whatever the variation.
			if ((info.inputType & InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS) != 0) {
				this.suggestionsEnabled = false;
				capsLock = false;
			}
			if ((info.inputType & InputType.TYPE_TEXT_FLAG_AUTO_CORRECT) == 0
					&& (info.inputType & InputType.TYPE_TEXT_FLAG_MULTI_LINE) == 0) {
			}

			if ((info.inputType & InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE) != 0) {
				this.suggestionsEnabled = false;
				capsLock = false;
				fullscreenMode = isFullscreenMode();
			}
			
			// Either the package-qualified option or the short "nm" key clears landscapeMode.
			if(AppSettings.hasPrivateImeOption(getApplicationContext().getPackageName(), "noMicrophoneKey", info)
					|| AppSettings.hasPrivateImeOption(null, "nm", info))
			{
					this.landscapeMode = false;
			}
			
			break;
		// Number, phone and datetime all use the numpass_querty layout, and only datetime passes 1
		// as the last argument. Phone and datetime leave suggestionsEnabled as it was.
		case InputType.TYPE_CLASS_NUMBER:
			currentKeyboard = new KeyboardLayout(
					getApplicationContext(),
					R.xml.numpass_querty,
					currentMode, 0);
			keyboardView.setKeyboard(currentKeyboard);
			this.suggestionsEnabled = false;
			this.landscapeMode = false;
			this.numericInput = true;
			break;
		case InputType.TYPE_CLASS_PHONE:
			currentKeyboard = new KeyboardLayout(
					getApplicationContext(),
					R.xml.numpass_querty,
					currentMode, 0);
			keyboardView.setKeyboard(currentKeyboard);
			capsLock = false;
			this.landscapeMode = false;
			this.numericInput = true;
			break;

		case InputType.TYPE_CLASS_DATETIME:
			currentKeyboard = new KeyboardLayout(
					getApplicationContext(),
					R.xml.numpass_querty,
					currentMode, 1);
			keyboardView.setKeyboard(currentKeyboard);
			capsLock = false;
			this.landscapeMode = false;
			this.numericInput = true;
			break;

		default:
			break;
		}

		if (isLetterLayout()) {
			
			AppSettings.shiftActive = false;
		
		}

		// The mask keeps the NO_ENTER_ACTION flag bit, so a field that sets it never matches an
		// action case. For example, IME_ACTION_DONE (6) with the flag (0x40000000) masks to
		// 0x40000006 and falls to default.
		switch (getCurrentInputEditorInfo().imeOptions &
				(EditorInfo.IME_MASK_ACTION | EditorInfo.IME_FLAG_NO_ENTER_ACTION)) {
		case EditorInfo.IME_ACTION_GO:
		case EditorInfo.IME_ACTION_NEXT:
		case EditorInfo.IME_ACTION_SEARCH:
		case EditorInfo.IME_ACTION_SEND:
		case EditorInfo.IME_ACTION_DONE:
			break;
		default:
			// an empty field before the cursor starts the input capitalized
			try{
				InputConnection ic = getCurrentInputConnection();
				// The thrown exception is the signal here. charAt(0) fails on empty text, and the
				// chain also fails if either call returns null.
				ic.getTextBeforeCursor(1, 0).charAt(0);
			}
			catch(Exception ex)
			{
				if (AppSettings.capsEnabled && suggestionsEnabled) {
					composing2 = false;
					capitalNext = false;

					// Sends key code -1, the value of Keyboard.KEYCODE_SHIFT, through onKey after
					// clearing composing2 and capitalNext.
					onKey(-1, new int[] { -1, -1, -1, -1, -1, -1, -1, -1,
							-1, -1, -1, -1 });
				}
			}
			break;
		}
		int orientation = getResources().getConfiguration().orientation;
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// The assignment replaces every other bit of info.imeOptions for the rest of this
			// call.
			info.imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI;
		}
		
		applyKeyIcons();
	}

	/**
	 * Orders shorter strings first and breaks ties alphabetically, so "cat", "at" and "bat" sort
	 * to "at", "bat", "cat". It casts both arguments to String, so any other element type throws
	 * ClassCastException.
	 */
	public class LengthComparator implements Comparator {
		public int compareByLength(final String str1, final String str2) {
			return  str1.length() > str2.length() ? 1 : str1.length() < str2
					.length() ? -1 : str1.compareTo(str2);
		}

		@Override
		public int compare(final Object src, final Object target) {
			return compareByLength((String) src, (String) target);
		}
	}

	boolean composing2 = false;
	/**
	 * Static. Swiped words are appended to it with a space before each, and it is used as the
	 * filter text for wordAdapter.
	 */
	static String composingText2 = "";

	boolean autoCommit = false;

	boolean suggestionsDisabled;

	boolean customEnabled = false;

	boolean landscapeMode = false;

	@Override
	public void onPress(int primaryCode) {
		// The swipe lookup in onRelease later reads this code as the last character of the
		// gesture.
		AppSettings.lastKeyCode = primaryCode;

		playKeyFeedback(primaryCode);
		if (AppSettings.vibrationEnabled) {
			handleKeyRelease();
		}
		editorKeyboardView.setPreviewEnabled(false);
	}

	@Override
	public void onRelease(int primaryCode) {
		// Prediction runs only for a single-pointer gesture with caps lock off.
		if (capsLock ==false
				&& keyboardView.pointerCount == 1 && keyboardView.gestureActive) {

			new AsyncTask<Void, Void, String>() {
				WordPredictor predictor;
				
				protected String loadSuggestions(Void... unused) {
					// The first and last keys are cast to chars and passed as (last, first). For a
					// swipe from 'h' to 'o', the call gets ("o", "h").
					String firstChar = "" + (char) AppSettings.firstKeyCode;
					String lastChar = "" + (char) AppSettings.lastKeyCode;
					if (AppSettings.swipeDetected) {
						suggestionsEnabled = true;
						
					
						ArrayList<String> words = AppSettings
								.filterWordsByPrefixAndSuffix(lastChar,
										firstChar);
						
						String[] firstlasts = (String[]) words.toArray(new String[words.size()]);
						// When no word matches, predictor stays null and an empty string comes
						// back, so nothing is committed.
						if (firstlasts.length > 0) {
							predictor = new WordPredictor(firstlasts);
							String predicted = predictor.suggest(
									words,
									AppSettings.swipePath.length(),
									AppSettings.swipePath
											.toString().toLowerCase()
											.toCharArray());
							// Written on the worker thread and read later on the UI thread by the
							// strip and by SuggestionLoaderTask.
							currentWord = predicted;
							candidateWords = predictor.getSuggestions();
							return currentWord;
						}
					}
					return "";
				}

				@SuppressLint("NewApi")
				protected void showSuggestions(String predictedWord) {
					try {
						if (AppSettings.swipeDetected) {
							
							bottomBar2.setVisibility(View.VISIBLE);
							suggestionStrip.setVisibility(View.VISIBLE);
							candidateBar.setVisibility(View.GONE);

							if (predictedWord.length() > 0) {
								if (AppSettings.suggestionEnabled) {
									bottomBar2.setVisibility(View.VISIBLE);
									candidateBar.setVisibility(View.GONE);
							}

								Log.d("word","tmpstring before" + composingText2
										+ "suggested word: " + predictedWord);
								
								// Appends only while the adapter exists and the candidate
								// container is visible. Starting from "", a swipe of "hello" gives
								// " hello".
								if (wordAdapter != null
										&& candidateContainer.getVisibility() == View.VISIBLE) {
									composingText2 = composingText2 + " "
											+ predictedWord.trim();
									
									if (composingText2.length() > 0) {
										wordAdapter.getFilter().filter(composingText2);
									}
								}
								
								
								// Adds a leading space only when the field already has text before
								// the cursor. The first word in an empty field is committed bare.
								if (getCurrentInputConnection()
										.getTextBeforeCursor(
												Integer.MAX_VALUE, 0).length() != 0)
									getCurrentInputConnection().commitText(
											" " + predictedWord, 1);
								else
									getCurrentInputConnection().commitText(
											predictedWord, 1);
								
							}
							
							
							
							
							suggestionsDisabled = true;
							currentLanguage = predictedWord;
							// With no matches, predictor is null and this call throws. The catch
							// below then clears swipeDetected and suggestionsDisabled.
							ArrayList<String>  st=predictor.getSuggestions();
							
							for (String string : st) {
								Log.d("word", "st: "+string);
							}
							if (predictor != null && st!= null) {
								suggestionStrip.setAdapter(AppSettings
										.createWordAdapter(
												InputMethodIME.this, st,
												columnCount,
												suggestionStrip
														.getWidth()));
							}
							// Cleared so that the next release does not rerun prediction for the
							// same swipe.
							AppSettings.swipeDetected = false;
						} else {
							suggestionsDisabled = false;

						}
					} catch (Exception ex) {
						AppSettings.swipeDetected = false;
						suggestionsDisabled = false;
					}
				}

				@Override
				protected String doInBackground(Void... arg0) {
					return loadSuggestions(arg0);
				}

				@Override
				protected void onPostExecute(String result) {
					showSuggestions(result);
				}

				@Override
				protected void onPreExecute() {
					
					
					// Runs on the UI thread before the lookup and empties the strip, so stale
					// words do not stay while predicting.
					suggestionStrip.setAdapter(new ArrayAdapter<String>(
							getApplicationContext(),
							android.R.layout.simple_list_item_1));
					super.onPreExecute();
				}

			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					new Void[0]);
		}
	}

	/**
	 * Set to the predicted word after each swipe.
	 */
	String currentLanguage;

	@Override
	public void swipeDown() {
	}

	@Override
	public void swipeLeft() {
	}

	@Override
	public void swipeRight() {
	}

	@Override
	public void swipeUp() {
	}

	@Override
	public void onText(CharSequence text) {
	}
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

			// Acts only while GoogleSearchActivity.instance is set, and only on back-key ACTION_UP
			// events, which close the search when closeSearchOnBack is on.
			if (GoogleSearchActivity.instance != null)
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				if (event.getAction() == KeyEvent.ACTION_DOWN
						&& event.getRepeatCount() == 0) {
	
				} else if (event.getAction() == KeyEvent.ACTION_UP) {
					if(AppSettings.closeSearchOnBack)
					GoogleSearchActivity.instance.onBackPressed();
				}
			
		
			
		}
		
			// Every key-up stops shake listening and clears composingText, whatever key it was.
			if(ShakeDetector.isListening())
			ShakeDetector.stopListening();
		
		
		composingText="";

		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Looks up words starting with currentWord off the UI thread, then fills the strip. An empty
	 * currentWord shows a single blank entry.
	 */
	class SuggestionLoaderTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... larg0) {
			try {
				// Errors are swallowed, so candidateWords keeps whatever it held before.
				if (!currentWord.equals("")) {
					
					candidateWords = AppSettings.filterWordsByPrefix(currentWord);

				}
			} catch (Exception ex) {

			}
			return null;
		}


		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(Void larg0) {
			try {
				if (!currentWord.equals("") ) {
					if (candidateWords.size() >= 1) {
						// A HashSet removes duplicates and LengthComparator restores order. For
						// example, ["cats", "cat", "cat"] becomes ["cat", "cats"].
						HashSet<String> set = new HashSet<String>();
						set.addAll(candidateWords);
						
						candidateWords.clear();
						candidateWords.addAll(set);
						Collections.sort(candidateWords, new LengthComparator());

						suggestionStrip
								.setAdapter(AppSettings.createWordAdapter(
										getApplicationContext(),
										candidateWords, columnCount,
										suggestionStrip.getWidth()));
					} else {
						// With no matches, the strip shows the typed word followed by "Touch to
						// add".
						if (candidateWords.size() <= 0) {
							candidateWords = null;
							candidateWords = new ArrayList<String>();
							candidateWords.add(currentWord);
							candidateWords.add("Touch to add");
							suggestionStrip
									.setAdapter(AppSettings
											.createWordAdapter(
													getApplicationContext(),
													candidateWords, columnCount,
													suggestionStrip
															.getWidth()));
						}
					}
				} else {
					ArrayList<String> list = new ArrayList<String>();
					list.add("");
					suggestionStrip.setAdapter(AppSettings.createWordAdapter(
							getApplicationContext(), list, columnCount,
							suggestionStrip.getWidth()));
				}
			} catch (Exception ex) {
				// Any failure while filling the strip swaps bottomBar2 out for candidateBar.
				bottomBar2.setVisibility(View.GONE);
				candidateBar.setVisibility(View.VISIBLE);
			}
			super.onPostExecute(larg0);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Blanks the strip with one empty entry before the lookup starts.
			ArrayList<String> list = new ArrayList<String>();
			list.add("");
			suggestionStrip.setAdapter(AppSettings.createWordAdapter(
					getApplicationContext(), list, columnCount,
					suggestionStrip.getWidth()));
		}

	}

	/**
	 * Static, so it is shared across instances. The swipe path checks its visibility before
	 * filtering wordAdapter.
	 */
	static FrameLayout candidateContainer;

	FilterableListAdapter wordAdapter;

	boolean pendingRefresh;

	LinearLayout mainLayout;

	LinearLayout bottomBar2;

	LinearLayout candidateBar;

	ListView candidateList;

	GridView emojiGrid = null;

	ArrayList<String> wordList = new ArrayList<String>();

	ArrayList<String> historyWords = new ArrayList<String>();

	public ArrayList<String> suggestions = null;
	/**
	 * Passed as the mode argument to every KeyboardLayout built in onStartInputView.
	 */
	int currentMode = 0;
	/**
	 * An empty string means no word is in progress, and SuggestionLoaderTask tests for exactly
	 * that.
	 */
	String currentWord = "";
	HorizontalListView suggestionStrip;
	/**
	 * Null until the first lookup. Both tasks replace or refill it, and its order is the order
	 * shown in the strip.
	 */
	ArrayList<String> candidateWords = null;
	String composingText = "";

}
