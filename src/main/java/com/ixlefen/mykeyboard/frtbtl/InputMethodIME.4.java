/*
 * Implements a soft-keyboard input method service that also receives keyboard-view key actions and
 * shake events. It holds four parallel tables of keyboard XML layouts, one entry per language
 * variant, one table for each shift state. It also keeps the typing state that the suggestion
 * strip reads and changes: the current word and the candidate list. A suggestion tap flows through
 * suggestionClickListener, which either stores the typed word in the shared
 * AppSettings.dictionaryWords list or rewrites the field with the chosen suggestion. In both cases
 * it then clears currentWord and resets the strip to an empty adapter.
 */
package com.ixlefen.mykeyboard.frtbtl;

import android.annotation.SuppressLint;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.KeyboardView;
import android.view.View;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;
import com.ixlefen.mykeyboard.frtbtl.adapter.EmojiAdapter;
import java.util.ArrayList;
import java.util.Comparator;

@SuppressLint("NewApi")
public class InputMethodIME extends InputMethodService implements KeyboardView.OnKeyboardActionListener, ShakeListener{

	/**
	 * Reloaded from AppSettings.suggestionEnabled on every suggestion tap, so a tap restores the
	 * user's saved setting.
	 */
	public boolean suggestionsEnabled = true;
	public ArrayList<String> suggestions = null;
	int currentMode = 0;
	/**
	 * Column count passed to AppSettings.createWordAdapter when the strip is rebuilt after a tap.
	 */
	int columnCount = 0;
	EmojiAdapter keyboardLayout = null;
	/**
	 * Hidden after every handled suggestion tap, while candidateBar is made visible at the same
	 * moment.
	 */
	LinearLayout bottomBar2;
	LinearLayout candidateBar;
	boolean autoCommit = false;

	/**
	 * Strip that shows candidateWords; its current width is handed to the adapter factory so items
	 * can be sized to it.
	 */
	HorizontalListView suggestionStrip ;
	/**
	 * Cleared by a suggestion tap, together with suggestionsDisabled.
	 */
	boolean deleteHeld = false;
	boolean suggestionsDisabled;
	/**
	 * Word being typed; while it is the empty string, a suggestion tap does nothing at all,
	 * including the bar and strip reset.
	 */
	String currentWord = "" ;
	/**
	 * Candidates currently offered, which may include the literal marker entry "Touch to add";
	 * starts null and is replaced by a new empty list after each handled tap.
	 */
	ArrayList<String> candidateWords = null ;
	String currentLanguage ;
	/**
	 * Caps-on layouts; index i in all four tables is the same language variant, so one index picks
	 * the language and the table picks the shift state. This table differs from capsOnLeftLayouts
	 * only at index 0, where it holds the right-hand English layout instead of the left-hand one.
	 */
	int[] capsOnRightLayouts = {
		R.xml.capson_eng_right_default_querty,
		R.xml.capson_eng_default_querty1,
		R.xml.capson_eng_default_querty2,
		R.xml.capson_arabic_default_querty7,
		R.xml.capson_bulgarian_default_querty4,
		R.xml.capson_catalan_default_querty12,
		R.xml.capson_croatian_default_querty17,
		R.xml.capson_czech_default_querty41,
		R.xml.capson_danish_default_querty13,
		R.xml.capson_dutch_default_querty23,
		R.xml.capson_dutch1_default_querty43,
		R.xml.capson_french_default_querty16,
		R.xml.capson_finnish_default_querty29,
		R.xml.capson_georgian_default_querty10,
		R.xml.capson_german_default_querty14,
		R.xml.capson_greek_default_querty3,
		R.xml.capson_hebrew_default_querty9,
		R.xml.capson_hindi_default_querty8,
		R.xml.capson_hun_default_querty21,
		R.xml.capson_indonesian_default_querty18,
		R.xml.capson_italian_default_querty19,
		R.xml.capson_japanese_default_querty39,
		R.xml.capson_korean_default_querty11,
		R.xml.capson_korean1_default_querty45,
		R.xml.capson_lithu_default_querty20,
		R.xml.capson_malay_default_querty22,
		R.xml.capson_norwe_default_querty24,
		R.xml.capson_persian_default_querty34,
		R.xml.capson_polish_default_querty25,
		R.xml.capson_portug_default_querty26,
		R.xml.capson_roman_default_querty27,
		R.xml.capson_russian_default_querty5,
		R.xml.capson_serbian_default_querty33,
		R.xml.capson_spanish_default_querty15,
		R.xml.capson_slovak_default_querty28,
		R.xml.capson_swedish_default_querty30,
		R.xml.capson_tagalog_default_querty31,
		R.xml.capson_thai_default_querty35,
		R.xml.capson_turkish_default_querty37,
		R.xml.capson_turkishfkey_default_querty42,
		R.xml.capson_ukrai_default_querty32,
		R.xml.capson_urdu_default_querty6,
		R.xml.capson_viet_default_querty40,
		R.xml.capson_chai1_default_querty36,
		R.xml.capson_chai2_default_querty38,
		R.xml.capson_chai3_default_querty44
		
	};
	/**
	 * Unshifted layouts, 46 entries, in the same language order as the other three tables.
	 */
	int[] defaultLayouts = {
		R.xml.eng_left_default_querty,
		R.xml.eng_default_querty1,
		R.xml.eng_default_querty2,
		R.xml.arabic_default_querty7,
		R.xml.bulgarian_default_querty4,
		R.xml.catalan_default_querty12,
		R.xml.croatian_default_querty17,
		R.xml.czech_default_querty41,
		R.xml.danish_default_querty13,
		R.xml.dutch_default_querty23,
		R.xml.dutch1_default_querty43,
		R.xml.french_default_querty16,
		R.xml.finnish_default_querty29,
		R.xml.georgian_default_querty10,
		R.xml.german_default_querty14,
		R.xml.greek_default_querty3,
		R.xml.hebrew_default_querty9,
		R.xml.hindi_default_querty8,
		R.xml.hun_default_querty21,
		R.xml.indonesian_default_querty18,
		R.xml.italian_default_querty19,
		R.xml.japanese_default_querty39,
		R.xml.korean_default_querty11,
		R.xml.korean1_default_querty45,
		R.xml.lithu_default_querty20,
		R.xml.malay_default_querty22,
		R.xml.norwe_default_querty24,
		R.xml.persian_default_querty34,
		R.xml.polish_default_querty25,
		R.xml.portug_default_querty26,
		R.xml.roman_default_querty27,
		R.xml.russian_default_querty5,
		R.xml.serbian_default_querty33,
		R.xml.spanish_default_querty15,
		R.xml.slovak_default_querty28,
		R.xml.swedish_default_querty30,
		R.xml.tagalog_default_querty31,
		R.xml.thai_default_querty35,
		R.xml.turkish_default_querty37,
		R.xml.turkishfkey_default_querty42,
		R.xml.ukrai_default_querty32,
		R.xml.urdu_default_querty6,
		R.xml.viet_default_querty40,
		R.xml.chai1_default_querty36,
		R.xml.chai2_default_querty38,
		R.xml.chai3_default_querty44
	};
	/**
	 * Shifted (caps) layouts, index-aligned with defaultLayouts.
	 */
	int[] capsLayouts3 = {
		R.xml.caps_eng_left_default_querty,
		R.xml.caps_eng_default_querty1,
		R.xml.caps_eng_default_querty2,
		R.xml.caps_arabic_default_querty7,
		R.xml.caps_bulgarian_default_querty4,
		R.xml.caps_catalan_default_querty12,
		R.xml.caps_croatian_default_querty17,
		R.xml.caps_czech_default_querty41,
		R.xml.caps_danish_default_querty13,
		R.xml.caps_dutch_default_querty23,
		R.xml.caps_dutch1_default_querty43,
		R.xml.caps_french_default_querty16,
		R.xml.caps_finnish_default_querty29,
		R.xml.caps_georgian_default_querty10,
		R.xml.caps_german_default_querty14,
		R.xml.caps_greek_default_querty3,
		R.xml.caps_hebrew_default_querty9,
		R.xml.caps_hindi_default_querty8,
		R.xml.caps_hun_default_querty21,
		R.xml.caps_indonesian_default_querty18,
		R.xml.caps_italian_default_querty19,
		R.xml.caps_japanese_default_querty39,
		R.xml.caps_korean_default_querty11,
		R.xml.caps_korean1_default_querty45,
		R.xml.caps_lithu_default_querty20,
		R.xml.caps_malay_default_querty22,
		R.xml.caps_norwe_default_querty24,
		R.xml.caps_persian_default_querty34,
		R.xml.caps_polish_default_querty25,
		R.xml.caps_portug_default_querty26,
		R.xml.caps_roman_default_querty27,
		R.xml.caps_russian_default_querty5,
		R.xml.caps_serbian_default_querty33,
		R.xml.caps_spanish_default_querty15,
		R.xml.caps_slovak_default_querty28,
		R.xml.caps_swedish_default_querty30,
		R.xml.caps_tagalog_default_querty31,
		R.xml.caps_thai_default_querty35,
		R.xml.caps_turkish_default_querty37,
		R.xml.caps_turkishfkey_default_querty42,
		R.xml.caps_ukrai_default_querty32,
		R.xml.caps_urdu_default_querty6,
		R.xml.caps_viet_default_querty40,
		R.xml.caps_chai1_default_querty36,
		R.xml.caps_chai2_default_querty38,
		R.xml.caps_chai3_default_querty44
		
	};
	
	/**
	 * Caps-on layouts using the left-hand English layout at index 0; otherwise identical to
	 * capsOnRightLayouts.
	 */
	int[] capsOnLeftLayouts = {
		R.xml.capson_eng_left_default_querty,
		R.xml.capson_eng_default_querty1,
		R.xml.capson_eng_default_querty2,
		R.xml.capson_arabic_default_querty7,
		R.xml.capson_bulgarian_default_querty4,
		R.xml.capson_catalan_default_querty12,
		R.xml.capson_croatian_default_querty17,
		R.xml.capson_czech_default_querty41,
		R.xml.capson_danish_default_querty13,
		R.xml.capson_dutch_default_querty23,
		R.xml.capson_dutch1_default_querty43,
		R.xml.capson_french_default_querty16,
		R.xml.capson_finnish_default_querty29,
		R.xml.capson_georgian_default_querty10,
		R.xml.capson_german_default_querty14,
		R.xml.capson_greek_default_querty3,
		R.xml.capson_hebrew_default_querty9,
		R.xml.capson_hindi_default_querty8,
		R.xml.capson_hun_default_querty21,
		R.xml.capson_indonesian_default_querty18,
		R.xml.capson_italian_default_querty19,
		R.xml.capson_japanese_default_querty39,
		R.xml.capson_korean_default_querty11,
		R.xml.capson_korean1_default_querty45,
		R.xml.capson_lithu_default_querty20,
		R.xml.capson_malay_default_querty22,
		R.xml.capson_norwe_default_querty24,
		R.xml.capson_persian_default_querty34,
		R.xml.capson_polish_default_querty25,
		R.xml.capson_portug_default_querty26,
		R.xml.capson_roman_default_querty27,
		R.xml.capson_russian_default_querty5,
		R.xml.capson_serbian_default_querty33,
		R.xml.capson_spanish_default_querty15,
		R.xml.capson_slovak_default_querty28,
		R.xml.capson_swedish_default_querty30,
		R.xml.capson_tagalog_default_querty31,
		R.xml.capson_thai_default_querty35,
		R.xml.capson_turkish_default_querty37,
		R.xml.capson_turkishfkey_default_querty42,
		R.xml.capson_ukrai_default_querty32,
		R.xml.capson_urdu_default_querty6,
		R.xml.capson_viet_default_querty40,
		R.xml.capson_chai1_default_querty36,
		R.xml.capson_chai2_default_querty38,
		R.xml.capson_chai3_default_querty44
	};

	/**
	 * Orders strings by length first and breaks ties alphabetically, so sorting puts short words
	 * ahead of long ones. The raw Comparator casts both arguments to String, so a list holding any
	 * other type throws ClassCastException.
	 */
	public class LengthComparator implements Comparator {

		public int compareByLength(String o1, String o2) {
			// Example: "ab" vs "abc" gives -1 because it is shorter; "abd" vs "abc" have equal
			// length, so String.compareTo decides and the result is positive.
			return o1.length() > o2.length() ? 1 : (o1.length() < o2.length()? -1 : o1.compareTo(o2)) ;
		}

		@Override
		public int compare(Object arg0, Object arg1) {
			return compareByLength((String)arg0, (String)arg1);
		}
		
	}

	/**
	 * Set to currentWord at the start of every tap that has a word in progress.
	 */
	String composingText = "" ;
	/**
	 * Handles a tap on a suggestion. It adds the current word to the dictionary when the marker is
	 * showing, and otherwise replaces the field's text with the text before the last space plus
	 * the tapped word. Afterwards it always empties the candidates and swaps the bars.
	 */
	AdapterView.OnItemClickListener suggestionClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
			suggestionsDisabled = false ;
			suggestionsEnabled = AppSettings.suggestionEnabled ;
			deleteHeld = false ;
			// Label of the tapped item, either a suggested word or the marker "Touch to add".
			String text = (String)adapter.getItemAtPosition(position);
			if(!currentWord.equals("")){
				composingText = currentWord ;
				// The marker entry stores the lowercased word only if it is absent, so repeats do
				// not duplicate it. It then commits a single space and leaves the typed word in
				// the field as it is.
				if(text.equals("Touch to add")){
					if(!AppSettings.dictionaryWords.contains(currentWord.toLowerCase())){
						AppSettings.dictionaryWords.add(currentWord.toLowerCase());						
					}
					Toast.makeText(getApplicationContext(), "Word Added Successfully", Toast.LENGTH_LONG).show();
					getCurrentInputConnection().commitText(" ", 0);
							
					currentWord = "" ;
					
					showSuggestions(currentWord);
				}else if(candidateWords.contains("Touch to add")){
					if(!AppSettings.dictionaryWords.contains(currentWord.toLowerCase())){
						AppSettings.dictionaryWords.add(currentWord.toLowerCase());						
					}
					Toast.makeText(getApplicationContext(), "Word Added Successfully", Toast.LENGTH_LONG).show();
					getCurrentInputConnection().commitText(" ", 0);
					
					currentWord = "" ;
					
					showSuggestions(currentWord);
				}else{
					String textBeforeCursorText = "";
					// Reads the whole field through the extracted-text API, not just the text near
					// the cursor.
					ExtractedText extractedText = getCurrentInputConnection().getExtractedText(new ExtractedTextRequest(),0);
					CharSequence text1=extractedText.text;

					// The text before the cursor is fetched only when the field contains a space.
					// Otherwise textBeforeCursorText stays empty, and the chosen word alone
					// replaces the deleted text.
					if(text1.toString().contains(" ")){
						textBeforeCursorText = String.valueOf(getCurrentInputConnection().getTextBeforeCursor(Integer.MAX_VALUE, 0));
						currentLanguage = "" +textBeforeCursorText;
					}
					
					// Copy of the pre-cursor text, used below to find the last word boundary.
					String finalString = ""+textBeforeCursorText;

					// Replace the whole field with the text before the last word plus the chosen suggestion
					getCurrentInputConnection().deleteSurroundingText(text1.toString().length(), 0);
					String text2 = "";
					if(finalString.toString().contains(" ")){
						// Example: with "hello wor" before the cursor, lastIndexOf(" ") is 5, so
						// text2 is "hello". Tapping "world" then gives text "hello world".
						text2= finalString.toString().substring(0, finalString.toString().lastIndexOf(" "));
						text = text2+" "+text ;
					}
					// Commits the rebuilt text in one call after the delete, so the field changes
					// from the old contents to the new sentence in a single step.
					getCurrentInputConnection().commitText(text, 0);
					// Cleared so that the showSuggestions call on the next line runs with no word
					// in progress.
					currentWord = "" ;	
					showSuggestions(currentWord);
				}
				
				// Runs after any of the three branches, so the bars are always swapped once a word
				// has been acted on.
				bottomBar2.setVisibility(View.GONE);
				candidateWords = null ;
				// A fresh empty list backs the new adapter, so the strip shows no candidates until
				// new ones are computed.
				candidateWords = new ArrayList<String>();
				suggestionStrip.setAdapter(AppSettings.createWordAdapter(getApplicationContext(), candidateWords , columnCount, suggestionStrip.getWidth()));
				
				candidateBar.setVisibility(View.VISIBLE);
			}
		}
		
	};
	
}
