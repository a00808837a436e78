/*
 * Draws its own key labels and small symbol hints over the base KeyboardView rendering, shows a
 * shared popup preview for pressed keys, and records single-finger swipes both as a trail of Path
 * segments and as a string of the key labels crossed. onDraw refreshes keyList and caches the
 * top-left corners of ordinary keys in gestureKeyX/gestureKeyY. The move branch of onTouchEvent
 * hit-tests against that cache, so at least one draw must happen before a swipe can match any key.
 * On release the collected word is handed on through AppSettings.swipePath and
 * AppSettings.swipeDetected. The popup, its TextView and several flags are static AppSettings
 * fields, so every instance of this view shares them.
 */
package com.ixlefen.mykeyboard.frtbtl;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MyKeyboardControlView extends KeyboardView {

	/**
	 * pointerCount is rewritten on every touch event and read by onDraw to decide whether to draw
	 * the trail; lastSpaceKeyY is set in onDraw to the y of the key whose code is KEYCODE_DONE.
	 */
	int pointerCount, lastSpaceKeyY;

	/**
	 * Hint texts for the 33-key layout, taken in key iteration order by onDraw's keyIndex, so only
	 * the first 26 ordinary keys get a hint.
	 */
	String[] symbolLabels = { "1", "2", "3", "4", "5", "6", "7", "8", "9",
			"0", "@", "#", "$", "&", "*", "-", "+", "(", ")", "!",
			"\"", "'", ":", ";", "/", "?",};

	/**
	 * Indexed by AppSettings.themeNo when the preview TextView is first inflated, so themeNo must
	 * be in 0..8 at that moment.
	 */
	int[] previewLayouts = { R.layout.preview, R.layout.preview1,
			R.layout.preview2, R.layout.preview3, R.layout.preview4,
			R.layout.preview5, R.layout.preview6, R.layout.preview7,
			R.layout.preview8, };

	/**
	 * downX/downY hold the previous trail point: set on ACTION_DOWN, then moved to the newest
	 * point after each move segment, so each segment starts where the last one ended.
	 */
	private float strokeWidth, downX, downY;


	/**
	 * canGesture is recomputed in applyKeyStyle; gestureActive is switched on and off during move
	 * and up handling.
	 */
	boolean canGesture = AppSettings.swipeEnabled,
			gestureActive = AppSettings.swipeEnabled;

	/**
	 * One Path per ACTION_MOVE event, oldest first; trimmed from the front once it holds more than
	 * 25 and cleared on ACTION_UP.
	 */
	ArrayList<Path> gesturePaths = new ArrayList<Path>();

	/**
	 * Bounding box of the latest trail segment, built by setDirtyRect and widened by
	 * expandDirtyRect; invalidate() is called without it.
	 */
	private final RectF dirtyRect = new RectF();
	private Paint strokePaint;
	private Path currentPath;
	/**
	 * Chosen from AppSettings.screenWidth in the constructors and multiplied into the trail stroke
	 * widths.
	 */
	private float densityScale = 1;

	

	/**
	 * Both are reassigned to the keyboard's key list on every onDraw and stay null until the first
	 * draw.
	 */
	List<Keyboard.Key> currentKeys = null, keyList = null;

	int lastKeyWidth = 0, lastKeyHeight = 0;

	Paint hintPaint = new Paint();
	Typeface customTypeface = null;
	Paint labelPaint = new Paint();

	/**
	 * Filled once on the first preview and then reused, so offsetX/offsetY only take effect if set
	 * before that first preview.
	 */
	int[] windowLocation = null;
	int previewOffset = 0, screenY;
	int offsetX, offsetY, spareIndex = 0, spareCount = 0;

	/**
	 * gestureKeyX/gestureKeyY hold the corners of at most 126 cached keys; gestureLabels is sized
	 * 1500.
	 */
	int[] gestureKeyX = null, gestureKeyY = null;
	String[] gestureLabels = null;
	/**
	 * Labels of the keys crossed in the current swipe, cleared on ACTION_UP.
	 */
	String typedWord = new String();

	float spareScaleX = 0, spareScaleY = 0;

	Context context;
	private int highlightColor = Color.BLUE;
	ArrayList<Object> trackedObjects = new ArrayList<Object>();

	/**
	 * gestureKeyWidth/gestureKeyHeight come from the last cached key, and every key's hit box in
	 * onTouchEvent uses this single size.
	 */
	int spareCounter = 0, spareState = 0, gestureKeyWidth = 0, gestureKeyHeight = 0;

	/**
	 * applyKeyStyle sets up the label paints and canGesture, and initPaints then builds the popup
	 * and the stroke paint. For example, a screenWidth of 400 gives a densityScale of 0.5, so
	 * short trails are drawn 7.5 px wide.
	 */
	public MyKeyboardControlView(Context paramContext) {
		super(paramContext, null);
		context = paramContext;
		applyKeyStyle();
		initPaints();
		gestureKeyX = new int[126];
		gestureKeyY = new int[126];
		gestureLabels = new String[1500];
		if (AppSettings.screenWidth < 330)
			densityScale = 0.25F;
		else if (AppSettings.screenWidth < 490)
			densityScale = 0.5F;
		else
			densityScale = 1;
	}

	@Override
	protected boolean onLongPress(Keyboard.Key key) {
		// Any preview still on screen is closed first, so the long-press result is not shown under
		// an older preview.
		dismissPreview();
		// AppSettings.swipeInProgress becomes true only once a swipe has collected at least two
		// letters; that decides below whether the popup character is sent or appended.
		if (typedWord.length() < 2)
			AppSettings.swipeInProgress = false;
		else
			AppSettings.swipeInProgress = true;
		// These codes, including space and the library's delete, done and shift codes, produce no
		// extra key event on long press.
		switch (key.codes[0]) {
		case -978903:
		case -6003:
		case -6002:
		case -5242:
		case -2831:
		case -2830:
		case -2264:
		case Keyboard.KEYCODE_DELETE:
		case Keyboard.KEYCODE_DONE:
		case Keyboard.KEYCODE_SHIFT:
		case 32:
			break;
		default:
			// On the 33-key layout in a language with symbol hints, the first popup character is either
			// sent as a key or, during a swipe, appended to typedWord. A null or empty
			// popupCharacters throws, and the catch sends the key's own code instead. On a 33-key
			// layout in another language nothing is sent.
			if (currentKeys.size() == 33) {
				if (hasSymbolHints()) {
					try {
						if (AppSettings.swipeInProgress == false) {
							char character = key.popupCharacters.charAt(0);
							dismissPreview();
							if (AppSettings.previewEnabled)
								showPreviewChar(key, character);
							getOnKeyboardActionListener().onKey(character, null);

						} else {

							Log.d("word", "isMoving");
							char character = key.popupCharacters.charAt(0);
							typedWord = typedWord + character;

						}

					} catch (Exception e) {
						getOnKeyboardActionListener().onKey(key.codes[0], null);
					}
				}
			} else
				getOnKeyboardActionListener().onKey(key.codes[0], null);
			break;
		}

		// Successive calls alternate through AppSettings.consumeNextLongPress: a call that finds it false
		// sets it and returns false; the next call clears it and returns true, which tells
		// KeyboardView the long press was consumed.
		if (AppSettings.consumeNextLongPress) {
			AppSettings.consumeNextLongPress = false;
			return true;
		}
		AppSettings.consumeNextLongPress = true;
		return false;
	}

	/**
	 * The else-if is enough because setDirtyRect always leaves left <= right and top <= bottom, so
	 * a point cannot lie past both edges of one axis.
	 */
	private void expandDirtyRect(float historicalX, float historicalY) {
		if (historicalX < dirtyRect.left) {
			dirtyRect.left = historicalX;
		} else if (historicalX > dirtyRect.right) {
			dirtyRect.right = historicalX;
		}
		if (historicalY < dirtyRect.top) {
			dirtyRect.top = historicalY;
		} else if (historicalY > dirtyRect.bottom) {
			dirtyRect.bottom = historicalY;
		}
	}

	/**
	 * With fewer than 7 segments every one is drawn at 15 * densityScale; longer trails widen from
	 * 5 px by 0.7 * densityScale per segment, index 0 being the oldest.
	 */
	private void drawGesture(Canvas canvas) {
		strokeWidth = 5F;
		for (int i = 0; i < gesturePaths.size(); i++) {
			if (gesturePaths.size() < 7) {
				strokePaint.setStrokeWidth(15 * densityScale);
				canvas.drawPath(gesturePaths.get(i), strokePaint);
			} else {
				// later segments of a long trail are drawn thicker
				strokePaint.setStrokeWidth(strokeWidth);
				canvas.drawPath(gesturePaths.get(i), strokePaint);
				// At densityScale 1 with 26 segments, the newest is drawn at 5 + 25 * 0.7 = 22.5
				// px.
				strokeWidth += 0.7F * densityScale;
			}
		}
	}

	/**
	 * Constructor used for layout inflation; it performs the same setup as the single-argument
	 * one.
	 */
	public MyKeyboardControlView(Context paramContext,
			AttributeSet paramAttributeSet) {
		super(paramContext, paramAttributeSet);
		context = paramContext;
		applyKeyStyle();
		initPaints();
		gestureKeyX = new int[126];
		gestureKeyY = new int[126];
		gestureLabels = new String[1500];
		if (AppSettings.screenWidth < 330)
			densityScale = 0.25F;
		else if (AppSettings.screenWidth < 490)
			densityScale = 0.5F;
		else
			densityScale = 1;
	}

	/**
	 * Spans the previous point (downX, downY) and the new one, so it must run before downX/downY
	 * move to the new point.
	 */
	private void setDirtyRect(float f1, float f2) {

		dirtyRect.left = Math.min(downX, f1);
		dirtyRect.right = Math.max(downX, f1);
		dirtyRect.top = Math.min(downY, f2);
		dirtyRect.bottom = Math.max(downY, f2);

	}

	/**
	 * Returns false only when AppSettings.themeNo is 7; both label paints consult it for their
	 * shadow layer.
	 */
	private boolean shouldDrawShadow() {
		boolean b = false;
		if (AppSettings.themeNo != 7)
			b = true;
		return b;

	}

	/**
	 * The trail colour is read from AppSettings.swipeColor only here, at construction.
	 */
	private void initPaints() {
		initPreviewPopup();
		

		strokePaint = new Paint();
		strokePaint.setAntiAlias(true);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeJoin(Paint.Join.ROUND);
		strokePaint.setStrokeCap(Paint.Cap.ROUND);
		strokePaint.setStrokeMiter(40);
		strokePaint.setColor(AppSettings.swipeColor);

	}

	/**
	 * Languages whose labels and previews keep customTypeface; the same list is repeated in
	 * showPreviewChar and showPreviewForCode, so the three must change together.
	 */
	private boolean usesCustomTypeface() {
		boolean b = false;
		if (AppSettings.currentLanguage == 0 || AppSettings.currentLanguage == 1
				|| AppSettings.currentLanguage == 2
				|| AppSettings.currentLanguage == 5
				|| AppSettings.currentLanguage == 6
				|| AppSettings.currentLanguage == 7
				|| AppSettings.currentLanguage == 8
				|| AppSettings.currentLanguage == 9
				|| AppSettings.currentLanguage == 10
				|| AppSettings.currentLanguage == 11
				|| AppSettings.currentLanguage == 12
				|| AppSettings.currentLanguage == 18
				|| AppSettings.currentLanguage == 19
				|| AppSettings.currentLanguage == 20
				|| AppSettings.currentLanguage == 24
				|| AppSettings.currentLanguage == 25
				|| AppSettings.currentLanguage == 26
				|| AppSettings.currentLanguage == 28
				|| AppSettings.currentLanguage == 29
				|| AppSettings.currentLanguage == 30
				|| AppSettings.currentLanguage == 33
				|| AppSettings.currentLanguage == 34
				|| AppSettings.currentLanguage == 35
				|| AppSettings.currentLanguage == 36
				|| AppSettings.currentLanguage == 42) {
			b = true;

		}

		return b;
	}

	// true for ordinary keys, false for space and the special keys listed here
	private boolean isOrdinaryKey(Keyboard.Key key) {
		// Also decides which keys onDraw caches and onTouchEvent hit-tests; both rely on it so
		// their running indexes count the same keys.
		boolean b = false;
		if (key.codes[0] != -2830
				&& key.codes[0] != -2831
				&& key.codes[0] != -5000
				&& key.codes[0] != -6002
				&& key.codes[0] != -6003
				&& key.codes[0] != -1762
				&& key.codes[0] != -1763
				&& key.codes[0] != -1764
				&& key.codes[0] != -1765
				&& key.codes[0] != 978907
				&& key.codes[0] != -97890
				&& key.codes[0] != -9789001
				&& key.codes[0] != -972550
				&& key.codes[0] != -978903
				&& key.codes[0] != -99255
				&& key.codes[0] != -97255
				&& key.codes[0] != -978901
				&& key.codes[0] != -978902
				&& key.codes[0] != -9789020
				&& key.codes[0] != Keyboard.KEYCODE_DELETE
				&& key.codes[0] != Keyboard.KEYCODE_SHIFT
				&& key.codes[0] != Keyboard.KEYCODE_DONE
				&& key.codes[0] != 32) {
			b = true;
		}
		return b;
	}

	/**
	 * Languages in which the 33-key layout gets symbol hints in onDraw and popup-character
	 * handling on long press.
	 */
	private boolean hasSymbolHints() {
		boolean b = false;
		if (AppSettings.currentLanguage == 0 || AppSettings.currentLanguage == 1
				|| AppSettings.currentLanguage == 2
				|| AppSettings.currentLanguage == 5
				|| AppSettings.currentLanguage == 6
				|| AppSettings.currentLanguage == 7
				|| AppSettings.currentLanguage == 9
				|| AppSettings.currentLanguage == 13
				|| AppSettings.currentLanguage == 15
				|| AppSettings.currentLanguage == 18
				|| AppSettings.currentLanguage == 19
				|| AppSettings.currentLanguage == 20
				|| AppSettings.currentLanguage == 22
				|| AppSettings.currentLanguage == 24
				|| AppSettings.currentLanguage == 25
				|| AppSettings.currentLanguage == 28
				|| AppSettings.currentLanguage == 29
				|| AppSettings.currentLanguage == 30
				|| AppSettings.currentLanguage == 34
				|| AppSettings.currentLanguage == 36
				|| AppSettings.currentLanguage == 41
				|| AppSettings.currentLanguage == 42
				|| AppSettings.currentLanguage == 43
				|| AppSettings.currentLanguage == 45) {
			b = true;

		}

		return b;
	}

	/**
	 * The colour strings come from the per-theme arrays and must be accepted by Color.parseColor,
	 * which throws IllegalArgumentException otherwise.
	 */
	private void setKeyboardTextColor(Paint paint) {

		if (AppSettings.defaultTextColors[AppSettings.themeNo]
				.equalsIgnoreCase(AppSettings.textColors[AppSettings.themeNo])) {

			paint.setColor(Color
					.parseColor(AppSettings.defaultTextColors[AppSettings.themeNo]));
		} else {

			paint.setColor(Color
					.parseColor(AppSettings.textColors[AppSettings.themeNo]));

		}

	}

	/**
	 * Shows one character in the shared preview; portrait (orientation 1) adds 30 px to the
	 * height, landscape 45, and both add 15 px to the width.
	 */
	private void showPreviewChar(Keyboard.Key key, char character) {

		AppSettings.previewTextView.setText("" + character);
		if (AppSettings.currentLanguage == 0 || AppSettings.currentLanguage == 1
				|| AppSettings.currentLanguage == 2
				|| AppSettings.currentLanguage == 5
				|| AppSettings.currentLanguage == 6
				|| AppSettings.currentLanguage == 7
				|| AppSettings.currentLanguage == 8
				|| AppSettings.currentLanguage == 9
				|| AppSettings.currentLanguage == 10
				|| AppSettings.currentLanguage == 11
				|| AppSettings.currentLanguage == 12
				|| AppSettings.currentLanguage == 18
				|| AppSettings.currentLanguage == 19
				|| AppSettings.currentLanguage == 20
				|| AppSettings.currentLanguage == 24
				|| AppSettings.currentLanguage == 25
				|| AppSettings.currentLanguage == 26
				|| AppSettings.currentLanguage == 28
				|| AppSettings.currentLanguage == 29
				|| AppSettings.currentLanguage == 30
				|| AppSettings.currentLanguage == 33
				|| AppSettings.currentLanguage == 34
				|| AppSettings.currentLanguage == 35
				|| AppSettings.currentLanguage == 36
				|| AppSettings.currentLanguage == 42) {
			AppSettings.previewTextView.setTypeface(customTypeface);
		} else {
			AppSettings.previewTextView.setTypeface(Typeface.DEFAULT_BOLD);
		}
		if (getResources().getConfiguration().orientation == 1) {
			positionPreview(AppSettings.previewTextView, key, 30, 15);
		} else {
			positionPreview(AppSettings.previewTextView, key, 45, 15);
		}

	}

	/**
	 * Reapplied on every initPreviewPopup call, so the colour follows the current theme even when
	 * the TextView was inflated under an earlier one.
	 */
	private void setPreviewTextColor(TextView textView) {
		if (AppSettings.defaultPreviewColors[AppSettings.themeNo]
				.equalsIgnoreCase(AppSettings.previewTextColors[AppSettings.themeNo])) {

			textView.setTextColor(Color
					.parseColor(AppSettings.defaultPreviewColors[AppSettings.themeNo]));
		} else {

			textView.setTextColor(Color
					.parseColor(AppSettings.previewTextColors[AppSettings.themeNo]));

		}

	}

	/**
	 * Font style 0 uses the default bold face and leaves customTypeface as it was (null if never
	 * set); any other style loads a font file from assets by its index in AppSettings.fontFiles.
	 */
	public void applyKeyStyle() {

		if (AppSettings.currentFontStyle == 0) {
			hintPaint.setTypeface(Typeface.DEFAULT_BOLD);
			labelPaint.setTypeface(Typeface.DEFAULT_BOLD);
		} else {
			customTypeface = Typeface.createFromAsset(getContext().getAssets(),
					AppSettings.fontFiles[AppSettings.currentFontStyle]);
			labelPaint.setTypeface(customTypeface);
			hintPaint.setTypeface(customTypeface);

		}

		hintPaint.setTextAlign(Paint.Align.CENTER);
		hintPaint.setTextSize(getResources().getDimension(
				R.dimen.key_small_text_size));
		if (shouldDrawShadow())
			hintPaint.setShadowLayer(2, 0.0f, 0.0f,
					Color.parseColor(AppSettings.defaultColors[AppSettings.themeNo]));
		hintPaint.setAntiAlias(true);
		setKeyboardTextColor(hintPaint);
		hintPaint.setStrokeWidth(1);
		hintPaint.setStyle(Paint.Style.FILL);

		labelPaint.setTextAlign(Paint.Align.CENTER);
		setKeyboardTextColor(labelPaint);
		labelPaint.setStrokeWidth(1);
		labelPaint.setStyle(Paint.Style.FILL);
		if (shouldDrawShadow())
			labelPaint
					.setShadowLayer(
							2,
							0.0f,
							0.0f,
							Color.parseColor(AppSettings.defaultColors[AppSettings.themeNo]));
		labelPaint.setAntiAlias(true);

		// Only languages 0, 1 and 2 keep swiping, as set by AppSettings.swipeEnabled; all others
		// turn it off here and clear both swipe flags. The invalidate redraws the keys with the
		// new paints.
		if (AppSettings.currentLanguage != 0 && AppSettings.currentLanguage != 1
				&& AppSettings.currentLanguage != 2) {

			AppSettings.swipeDetected = false;

			AppSettings.swipeInProgress = false;

			canGesture = false;
		} else {
			canGesture = AppSettings.swipeEnabled;

		}

		invalidate();

	}

	/**
	 * For codes not in this list, every key in keyList whose primary code matches positions the
	 * same shared popup, so the last match wins. Nothing happens before the first onDraw because
	 * keyList is null then, and any exception, such as a key with no label, is swallowed.
	 */
	public void previewCode(int keyCode) {

		if (keyCode != Keyboard.KEYCODE_SHIFT
				&& keyCode != Keyboard.KEYCODE_DELETE
				&& keyCode != -978903 && keyCode != Keyboard.KEYCODE_DONE
				&& keyCode != 32 && keyCode != -2830
				&& keyCode != -5242 && keyCode != -2831
				&& keyCode != -6002 && keyCode != -6003
				&& keyCode != -1762 && keyCode != -1763
				&& keyCode != -1764 && keyCode != -1765
				&& keyCode != -97890 && keyCode != -9789001
				&& keyCode != -972550 && keyCode != -978901
				&& keyCode != -978902 && keyCode != -9789020
				&& keyCode != -99255 && keyCode != -97255
				&& keyCode != -2250 && keyCode != -2251
				&& keyCode != -2252 && keyCode != -2264
				&& keyCode != -2253 && keyCode != -2254
				&& keyCode != -2255 && keyCode != -2256
				&& keyCode != -2257 && keyCode != -2258
				&& keyCode != -2259 && keyCode != -2260
				&& keyCode != -2261 && keyCode != -2262
				&& keyCode != -2263) {

			if (keyList != null)

				try {

					// get list of all key objects
					Iterator<Keyboard.Key> i = keyList.iterator();
					while (i.hasNext()) {
						Keyboard.Key key = i.next();

						if (key.codes[0] == keyCode) {

							showPreviewForCode(key, keyCode);

						}

					}
				} catch (Exception x) {
				}
		}

	}

	private void showPreviewForCode(Keyboard.Key key, int keyIndex) {

		// Lowercase is used when AppSettings.shifted is off in an uppercase language, matching
		// onDraw, which draws uppercase only when AppSettings.shifted is set.
		if (AppSettings.shifted == false && hasUppercaseLabels()) {
			AppSettings.previewTextView.setText(key.label.toString()
					.toLowerCase());
		} else {
			AppSettings.previewTextView.setText(key.label.toString());
		}
		if (AppSettings.currentLanguage == 0 || AppSettings.currentLanguage == 1
				|| AppSettings.currentLanguage == 2
				|| AppSettings.currentLanguage == 5
				|| AppSettings.currentLanguage == 6
				|| AppSettings.currentLanguage == 7
				|| AppSettings.currentLanguage == 8
				|| AppSettings.currentLanguage == 9
				|| AppSettings.currentLanguage == 10
				|| AppSettings.currentLanguage == 11
				|| AppSettings.currentLanguage == 12
				|| AppSettings.currentLanguage == 18
				|| AppSettings.currentLanguage == 19
				|| AppSettings.currentLanguage == 20
				|| AppSettings.currentLanguage == 24
				|| AppSettings.currentLanguage == 25
				|| AppSettings.currentLanguage == 26
				|| AppSettings.currentLanguage == 28
				|| AppSettings.currentLanguage == 29
				|| AppSettings.currentLanguage == 30
				|| AppSettings.currentLanguage == 33
				|| AppSettings.currentLanguage == 34
				|| AppSettings.currentLanguage == 35
				|| AppSettings.currentLanguage == 36
				|| AppSettings.currentLanguage == 42) {
			AppSettings.previewTextView.setTypeface(customTypeface);
		} else {
			AppSettings.previewTextView.setTypeface(Typeface.DEFAULT_BOLD);
		}


		// Portrait adds 30 px height and 5 px width; landscape adds 45 and 10.
		if (getResources().getConfiguration().orientation == 1) {
			positionPreview(AppSettings.previewTextView, key, 30, 5);
		} else {

			positionPreview(AppSettings.previewTextView, key, 45, 10);
		}

	}

	/**
	 * Languages whose labels are drawn in uppercase while AppSettings.shifted is set.
	 */
	public boolean hasUppercaseLabels() {
		boolean b = false;
		if (AppSettings.currentLanguage == 0 || AppSettings.currentLanguage == 1
				|| AppSettings.currentLanguage == 2
				|| AppSettings.currentLanguage == 4
				|| AppSettings.currentLanguage == 5
				|| AppSettings.currentLanguage == 6
				|| AppSettings.currentLanguage == 7
				|| AppSettings.currentLanguage == 8
				|| AppSettings.currentLanguage == 9
				|| AppSettings.currentLanguage == 10
				|| AppSettings.currentLanguage == 11
				|| AppSettings.currentLanguage == 12
				|| AppSettings.currentLanguage == 14
				|| AppSettings.currentLanguage == 15
				|| AppSettings.currentLanguage == 18
				|| AppSettings.currentLanguage == 19
				|| AppSettings.currentLanguage == 20
				|| AppSettings.currentLanguage == 24
				|| AppSettings.currentLanguage == 25
				|| AppSettings.currentLanguage == 26
				|| AppSettings.currentLanguage == 28
				|| AppSettings.currentLanguage == 29
				|| AppSettings.currentLanguage == 30
				|| AppSettings.currentLanguage == 31
				|| AppSettings.currentLanguage == 32
				|| AppSettings.currentLanguage == 33
				|| AppSettings.currentLanguage == 34
				|| AppSettings.currentLanguage == 35
				|| AppSettings.currentLanguage == 36
				|| AppSettings.currentLanguage == 38
				|| AppSettings.currentLanguage == 39
				|| AppSettings.currentLanguage == 40
				|| AppSettings.currentLanguage == 42) {
			b = true;
		}
		return b;
	}

	/**
	 * The popup and its TextView are created once and kept in AppSettings, so every instance
	 * reuses them and the preview layout is fixed by the theme active at first inflation. Making
	 * the popup not touchable keeps it from taking touches meant for the keys.
	 */
	@SuppressLint("NewApi")
	public void initPreviewPopup() {

		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (AppSettings.popupWindow == null) {
			AppSettings.popupWindow = new PopupWindow(context);
		}
		if (AppSettings.previewTextView == null) {
			AppSettings.previewTextView = (TextView) layoutInflater.inflate(
					previewLayouts[AppSettings.themeNo], null, false);
		}
		setPreviewTextColor(AppSettings.previewTextView);
		AppSettings.popupWindow.setContentView(AppSettings.previewTextView);
		AppSettings.popupWindow.setBackgroundDrawable(null);
		AppSettings.popupWindow.setTouchable(false);
		AppSettings.popupWindow.setOutsideTouchable(true);
		AppSettings.popupWindow.setAnimationStyle(R.style.PreviewPopupAnimation);
		
		
	}

	/**
	 * The catch also covers a null AppSettings.popupWindow; invalidateAllKeys forces a full redraw
	 * so the custom labels are painted again.
	 */
	public void dismissPreview() {

		try {
			if (AppSettings.popupWindow.isShowing())
				AppSettings.popupWindow.dismiss();
		} catch (Exception e) {
		}

		invalidateAllKeys();

	}

	/**
	 * Runs after the base class has drawn the keys: it labels each ordinary key, caches hit-test
	 * positions, then draws the swipe trail on top.
	 */
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		keyList = getKeyboard().getKeys();
		currentKeys = getKeyboard().getKeys();
		// keyIndex picks the symbolLabels entry; cachedKeyIndex is the next free slot in
		// gestureKeyX/gestureKeyY. Keys with a null label are skipped by both.
		int keyIndex = 0, cachedKeyIndex = 0;
		for (Keyboard.Key key : keyList) {
			if (key.label != null) {

				switch (key.codes[0]) {

				case -978903:
					break;
				case Keyboard.KEYCODE_DELETE:
					break;
				case Keyboard.KEYCODE_DONE:
					lastSpaceKeyY = key.y;
					break;
				case Keyboard.KEYCODE_SHIFT:
					break;
				case 32:

					break;
				default:
					lastKeyWidth = key.width;
					lastKeyHeight = key.height;
					// symbol hints on the 33-key grid
					if (keyList.size() == 33 && hasSymbolHints()
							&& keyIndex < symbolLabels.length) {
						// The hint is anchored key_small_text_x in from the key's right edge and
						// key_small_text_y down from its top; the first ordinary key gets "1", the
						// 26th "?", and later keys none.
						canvas.drawText(
								symbolLabels[keyIndex]
								,
								key.x
										+ key.width
										- (int) getResources().getDimension(
												R.dimen.key_small_text_x),
								key.y
										+ (int) getResources().getDimension(
												R.dimen.key_small_text_y),
								hintPaint);
					}
					keyIndex++;

					// Text-input languages keep the typeface set in applyKeyStyle; other languages
					// switch labelPaint to bold further down, and that typeface stays on the paint
					// until applyKeyStyle runs again.
					if (usesCustomTypeface()) {
						if (key.label.toString().equals("?123"))
							labelPaint
									.setTextSize((int) getResources()
											.getDimension(
													R.dimen.key123_text_size));
						else if (key.label.toString().equals("sym"))
							labelPaint
									.setTextSize((int) getResources()
											.getDimension(
													R.dimen.keysym_text_size));
						else
							labelPaint
									.setTextSize((int) getResources()
											.getDimension(R.dimen.key_text_size));

						// Centred by the paint's CENTER alignment, with the baseline at the key's
						// vertical middle plus text_top_margin.
						canvas.drawText(
								AppSettings.shifted
										&& hasUppercaseLabels() ? (key.label
										.toString().toUpperCase()) : (key.label
										.toString().toLowerCase()),
								key.x + key.width / 2,
								key.y
										+ key.height
										/ 2
										+ (int) getResources().getDimension(
												R.dimen.text_top_margin),
								labelPaint);

					} else {
						if (key.label.toString().equals("?123"))
							labelPaint
									.setTextSize((int) getResources()
											.getDimension(
													R.dimen.key123_text_size));
						else if (key.label.toString().equals("sym"))
							labelPaint
									.setTextSize((int) getResources()
											.getDimension(
													R.dimen.keysym_text_size));
						else
							labelPaint
									.setTextSize((int) getResources()
											.getDimension(R.dimen.key_text_size));

						labelPaint.setTypeface(Typeface.DEFAULT_BOLD);

						canvas.drawText(
								AppSettings.shifted
										&& hasUppercaseLabels() ? (key.label
										.toString().toUpperCase()) : (key.label
										.toString().toLowerCase()),
								key.x + key.width / 2,
								key.y
										+ key.height
										/ 2
										+ (int) getResources().getDimension(
												R.dimen.text_top_margin),
								labelPaint);
					}

					// Cached in draw order; more than 126 such keys would overflow the arrays.
					if (isOrdinaryKey(key)) {

						gestureKeyX[cachedKeyIndex] = key.x;
						gestureKeyY[cachedKeyIndex] = key.y;
						gestureKeyHeight = key.height;
						gestureKeyWidth = key.width;
						++cachedKeyIndex;
					}

					break;
				}
			}
		}

		// The trail is drawn only for a single pointer on the 33-key layout with swiping allowed
		// and InputMethodIME.hideGestureTrail false; a multi-touch draw clears
		// AppSettings.swipeDetected instead.
		try {
			if (canGesture && keyList.size() == 33 && !InputMethodIME.hideGestureTrail) {
				if (pointerCount == 1) {
					drawGesture(canvas);
				} else {
					AppSettings.swipeDetected = false;
				}
			}
		} catch (Exception e) {
		}

	}

	/**
	 * Worked example: a 100x120 key, a measured text width of 80, padding 10+10 and adjustment2 15
	 * give a width of max(80, 120) + 15 = 135. With adjustment 30 the height is 150, popupx is
	 * key.x - 17 and popupy is key.y - 150 + previewOffset, before the window offset is added.
	 */
	private void positionPreview(TextView textView, Keyboard.Key key, int adjustment,
			int adjustment2) {

		if (key != null) {

			textView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			int newWidth = Math.max(textView.getMeasuredWidth(), key.width
					+ textView.getPaddingLeft() + textView.getPaddingRight())
					+ adjustment2;
			int newHeight = key.height + adjustment;
			
			ViewGroup.LayoutParams lp = textView.getLayoutParams();
			if (lp != null) {
				lp.width = newWidth;
				lp.height = newHeight;
			}
			int popupx = key.x - (newWidth - key.width) / 2;
			int popupy = key.y - newHeight + previewOffset;

			// Computed once: the view's position in its window plus offsetX/offsetY, and its
			// screen y, which tells whether the popup would go above the screen.
			if (windowLocation == null) {

				windowLocation = new int[2];
				getLocationInWindow(windowLocation);
				windowLocation[0] += offsetX;
				windowLocation[1] += offsetY;

				int[] i = new int[2];
				getLocationOnScreen(i);
				screenY = i[1];

			}

			popupx += windowLocation[0];
			popupy += windowLocation[1];
			// popup would go above the screen: move it beside the key instead
			if (screenY + popupy < 0) {

				// key is on the left half, so shift the popup to the right
				if (key.x + key.width <= getWidth() / 2)
					popupx += (int) (key.width * 2.5);
				else
					// key is on the right half, so shift the popup to the left
					popupx -= (int) (key.width * 2.5);

				// Moves the popup down by its own height, so its top lines up with the key's top.
				// With a 100 px key it also shifts 250 px sideways.
				popupy += newHeight;
			}

			// A popup already showing is updated 5 px left and 20 px up from the computed spot; a
			// fresh show is placed only 18 px up.
			if (AppSettings.popupWindow.isShowing()) {
				AppSettings.popupWindow.update(popupx - 5, popupy - 20, newWidth, newHeight);

			} else {

				AppSettings.popupWindow.setWidth(newWidth);
				AppSettings.popupWindow.setHeight(newHeight);
				AppSettings.popupWindow.showAtLocation(MyKeyboardControlView.this,
						Gravity.NO_GRAVITY, popupx, popupy - 18);
			}
		}

	}

	/**
	 * Tracks swipes alongside normal key handling; every event is still passed to the base class
	 * at the end, so presses and long presses keep working.
	 */
	@Override
	@SuppressLint("NewApi")
	public boolean onTouchEvent(MotionEvent motionEvent) {

		try {
			// The coordinates belong to the pointer at the action index, which for ACTION_MOVE is
			// always 0, the first pointer.
			int action = motionEvent.getActionIndex();

			pointerCount = motionEvent.getPointerCount();
			motionEvent.getPointerId(action);
			final float x = motionEvent.getX(action);
			final float y = motionEvent.getY(action);
			float moveX = motionEvent.getX(action);

			float moveY = motionEvent.getY(action);
			switch (motionEvent.getActionMasked()) {
			case MotionEvent.ACTION_DOWN: {
				// The swipe trail starts at the touch-down point.
				downX = x;
				downY = y;

			}
				break;
			case MotionEvent.ACTION_MOVE: {

				try {

					// Walks the keys in the same order as onDraw and counts only keys that pass
					// isOrdinaryKey, so gestureKeyIndex points at the matching cached corner. This
					// holds only while every such key also has a label, as onDraw requires.
					Iterator<Keyboard.Key> i = keyList.iterator();
					
					int gestureKeyIndex = 0;
					while (i.hasNext()) {
						Keyboard.Key key = i.next();
						switch (key.codes[0]) {
						case -978903:
						case -6003:
						case -6002:
						case -2831:
						case -2830:
						case Keyboard.KEYCODE_DELETE:
						case Keyboard.KEYCODE_DONE:
						case Keyboard.KEYCODE_SHIFT:
						case 32:
							break;
						default:
							try {
								if (isOrdinaryKey(key) && pointerCount == 1) {
									gestureActive = true;
									if (moveX >= gestureKeyX[gestureKeyIndex]
											&& moveX <= gestureKeyX[gestureKeyIndex]
													+ gestureKeyWidth
											&& moveY >= gestureKeyY[gestureKeyIndex]
											&& moveY <= gestureKeyY[gestureKeyIndex]
													+ gestureKeyHeight) {
										// The first key hit starts the word but draws no trail for
										// this event. A key whose label already ends the word adds
										// nothing while the finger stays on it, so a swipe alone
										// never yields the same letter twice in a row.
										if (typedWord == null
												|| typedWord.contains("null")
												|| typedWord.isEmpty()) {
											gestureActive = false;
											AppSettings.swipeDetected = false;
											typedWord = typedWord + key.label;

										} else if (typedWord
												.endsWith(key.label.toString())) {

										} else {
											typedWord = typedWord + key.label;
											dismissPreview();
										}
									}
									gestureKeyIndex++;
								}

							} catch (Exception e) {
							}

							break;
						}
					}

					// A single-finger swipe that is still active adds one trail segment per move
					// event.
					if (pointerCount == 1 && gestureActive) {

						AppSettings.swipeInProgress = true;

						// Keeps at most 26 segments; drawGesture then sees the 7-or-more case and
						// draws growing widths.
						if (gesturePaths.size() > 25)
							gesturePaths.remove(0);

						final float x1 = moveX;
						final float y1 = moveY;

						setDirtyRect(moveX, moveY);

						// Each segment runs from the previous point through every batched
						// historical sample to the newest point, so fast movement is not drawn as
						// one straight line.
						currentPath = new Path();
						currentPath.moveTo(downX, downY);

						int i1 = motionEvent.getHistorySize();
						for (int k = 0; k < i1; k++) {

							float f2 = motionEvent.getHistoricalX(k);
							float f3 = motionEvent.getHistoricalY(k);
							expandDirtyRect(f2, f3);
							currentPath.lineTo(f2, f3);
						}
						// Stored as the start of the next segment.
						downX = x1;
						downY = y1;
						currentPath.lineTo(downX, downY);

						gesturePaths.add(currentPath);

					} else {

						AppSettings.swipeDetected = false;
						AppSettings.swipeInProgress = false;
						gestureActive = false;
					}

				} catch (Exception e) {
				}

				invalidate();

			}
				break;
			case MotionEvent.ACTION_UP:

			{

				try {
					// A word of two or more letters is handed on through AppSettings.swipePath
					// and swipeDetected; the word and trail are then reset whatever their length.
					if (pointerCount == 1 && gestureActive) {
						AppSettings.swipeInProgress = false;
						if (typedWord.length() > 1) {

							AppSettings.swipeDetected = canGesture;
							AppSettings.swipePath = typedWord;

						}

						typedWord = "";
						invalidate();

						try {

							currentPath.reset();
							gesturePaths.clear();

						} catch (Exception e) {
						}

						// Overrides the handoff above when the layout is not the 33-key one or
						// swiping is off.
						if (keyList.size()!=33 || !canGesture) {

							AppSettings.swipeDetected = false;
						}

					} else {
						AppSettings.swipeDetected = false;
						AppSettings.swipeInProgress = false;
						gestureActive = false;
						// A swipe that a second finger interrupted leaves no letters or trail
						// for the next one.
						typedWord = "";
						gesturePaths.clear();

					}

				} catch (Exception e) {
					
					// On any failure the handoff flag is cleared and the trail dropped, so a
					// half-built swipe is not reused.
					AppSettings.swipeDetected = false;
					try {

						currentPath.reset();
						gesturePaths.clear();

					} catch (Exception e1) {
					}

					invalidate();
				}

				// The Handler is tied to the current thread's Looper; the preview is closed and
				// the view redrawn 22 ms after release.
				Handler handler = new Handler();
				handler.postDelayed(() -> {
					dismissPreview();
					invalidate();
				}, 22);

			}

				break;

			}

		} catch (Exception e) {
		}

		// The base class result is always returned, so this view never swallows a touch itself.
		return super.onTouchEvent(motionEvent);

	}

}
