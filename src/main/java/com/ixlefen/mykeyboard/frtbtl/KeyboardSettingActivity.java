/*
 * Settings screen for the keyboard. It reads current values from static fields of AppSettings to
 * set up check boxes, seek bars and colour swatches, and it writes each change both to the default
 * SharedPreferences and back into AppSettings. onCreate has to run its steps in order: it takes
 * the screen metrics, opens prefs and the shared editor, and calls initViews and setupSettings,
 * and only then attaches listeners to the views those methods looked up. A text or preview colour
 * goes from its button through openColorPicker and the ColorPicker callback into saveColor, while
 * the swipe colour goes through showSwipeColorDialog. Every save commits or applies according to
 * AppSettings.applyImmediately.
 */
package com.ixlefen.mykeyboard.frtbtl;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.Toast;

import com.ixlefen.mykeyboard.frtbtl.adapter.ColorAdapter;
import com.ixlefen.mykeyboard.frtbtl.colorPicker.ColorPicker;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class KeyboardSettingActivity extends Activity {
    ImageButton keyboardSettingButton; 
    /**
     * Each check box mirrors one boolean flag in AppSettings and one boolean key in preferences.
     */
    CheckBox soundCheckBox, previewCheckBox, vibrationCheckBox, suggestionCheckBox, capsCheckBox;
    SeekBar soundLevelSeekBar;
    /**
     * One editor, created in onCreate, is shared by every listener and by saveColor. Each caller
     * puts its values and then commits or applies them straight away.
     */
    SharedPreferences.Editor editor;
    SharedPreferences prefs;
    ImageButton backButton;
    private InterstitialAd interstitial;
    /**
     * Taken from the "backflg" intent extra in onCreate. When true, onBackPressed also starts
     * HomeActivity as a new task.
     */
    boolean fromKeyboard = false;
    SeekBar heightSeekBar, landHeightSeekBar, textSizeSeekBar;
    /**
     * Filled from the display metrics in onCreate before setupSettings reads them. defaultHeight
     * is a third of the screen height and defaultLandHeight is half its width, so 1080 by 1920 px
     * gives 640 and 540.
     */
    int screenHeight = 0, defaultHeight = 0, defaultLandHeight = 0;
    int screenWidth = 0;
    View textColorView, previewColorView, swipeColorView;
    /**
     * Start colour handed to ColorPicker. It is overwritten with the picked colour just before
     * saveColor reads it.
     */
    int selectedColor = Color.YELLOW;

    /**
     * initialize views
     */
    private void initViews() {
        // Every lookup goes through findViewById, so this must run after setContentView has
        // inflated the layout.
        backButton = (ImageButton) findViewById(R.id.BackButton);
        keyboardSettingButton = (ImageButton) findViewById(R.id.btnkeyboardSetting);
        
        capsCheckBox = (CheckBox) findViewById(R.id.checkBox1);
        previewCheckBox = (CheckBox) findViewById(R.id.checkBox2);
        vibrationCheckBox = (CheckBox) findViewById(R.id.checkBox3);
        soundCheckBox = (CheckBox) findViewById(R.id.checkBox4);
        suggestionCheckBox = (CheckBox) findViewById(R.id.checkBox5);
        soundLevelSeekBar = (SeekBar) findViewById(R.id.seekBar1);
        
        // The boxes are set here, before onCreate attaches their listeners, so restoring their
        // state does not write anything back to preferences.
        if (AppSettings.suggestionEnabled)
            suggestionCheckBox.setChecked(true);
        else
            suggestionCheckBox.setChecked(false);
        
        if (AppSettings.soundEnabled)
            soundCheckBox.setChecked(true);
        else
            soundCheckBox.setChecked(false);
        
        if (AppSettings.vibrationEnabled)
            vibrationCheckBox.setChecked(true);
        else
            vibrationCheckBox.setChecked(false);
        
        if (AppSettings.previewEnabled)
            previewCheckBox.setChecked(true);
        else
            previewCheckBox.setChecked(false);
        
        if (AppSettings.capsEnabled)
            capsCheckBox.setChecked(true);
        else
            capsCheckBox.setChecked(false);
        
        // The 0 to 100 range matches the division by 100 in the sound-level listener, which gives
        // a volume from 0.0 to 1.0.
        soundLevelSeekBar.setMax(100);
        soundLevelSeekBar.setProgress(AppSettings.soundLevelProgress);
    }

    /**
     * setup keyboard height, text size and color settings
     */
    @SuppressLint("NewApi")
	private void setupSettings() {
        heightSeekBar = (SeekBar) findViewById(R.id.seekBarHeight);
        // There are five steps, 0 to 4, and each one matches a case in the height listener in
        // onCreate.
        heightSeekBar.setMax(4);
        int sum = AppSettings.dpToPx(getApplicationContext(), 20) * 1;
        // A value of -1 means no height has been chosen yet. The portrait height falls back to
        // defaultHeight and the bar shows step 1, which the listener maps to that same value.
        if (AppSettings.keyboardHeight == -1) {
            AppSettings.keyboardHeight = defaultHeight;
            heightSeekBar.setProgress(1);
        } else {
            heightSeekBar.setProgress(AppSettings.heightProgress);
        }

        landHeightSeekBar = (SeekBar) findViewById(R.id.seekBarLandHeight);
        landHeightSeekBar.setMax(4);
        int sum1 = AppSettings.dpToPx(getApplicationContext(), 20) * 1;
        // Landscape falls back to step 2, the case that maps to defaultLandHeight.
        if (AppSettings.keyboardHeightLand == -1) {
            int sum2 = AppSettings.dpToPx(getApplicationContext(), 20) * 1;
            AppSettings.keyboardHeightLand = defaultLandHeight;
            landHeightSeekBar.setProgress(2);
        } else {
            landHeightSeekBar.setProgress(AppSettings.landHeightProgress);
        }

        textSizeSeekBar = (SeekBar) findViewById(R.id.seekBarTextSize);
        textSizeSeekBar.setMax(9);
        // The text size is stored as 10 plus the progress, so the bar shows its last digit: a size
        // of 14 gives progress 4. Only sizes 10 to 19 map back to the same position.
        textSizeSeekBar.setProgress(AppSettings.textSize % 10);

        textColorView = findViewById(R.id.textColorview);
        previewColorView = findViewById(R.id.previewColorview);
        swipeColorView = findViewById(R.id.swipeColorview);

        // Each swatch mutates its drawable first, as drawables of one resource share their colour.
        GradientDrawable gd = (GradientDrawable) getResources().getDrawable(R.drawable.circular_shape).mutate();
        gd.setColor(AppSettings.swipeColor);
        // setBackground exists only from API 16, so older releases use the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= 16) {
            swipeColorView.setBackground(gd);
        } else {
            swipeColorView.setBackgroundDrawable(gd);
        }

        // The roundrect resource is set first so that getBackground returns a GradientDrawable
        // that can be mutated and recoloured for this swatch alone.
        textColorView.setBackgroundResource(R.drawable.roundrect);
        GradientDrawable textDrawable = (GradientDrawable) textColorView.getBackground().mutate();
        // themeNo picks the entry for the current theme. It must be a valid index into
        // textColors, previewTextColors and their default arrays.
        textDrawable.setColor(Color.parseColor(AppSettings.textColors[AppSettings.themeNo]));

        previewColorView.setBackgroundResource(R.drawable.roundrect);
        GradientDrawable preDrawable = (GradientDrawable) previewColorView.getBackground().mutate();
        preDrawable.setColor(Color.parseColor(AppSettings.previewTextColors[AppSettings.themeNo]));

        ImageButton textColor = (ImageButton) findViewById(R.id.textColorBtn);
        textColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on the theme's default text colour, not on the colour currently
                // saved for that theme.
                selectedColor = Color.parseColor(AppSettings.defaultTextColors[AppSettings.themeNo]);
                // Alpha is hidden. The true flag sends the result to the text-colour branch of
                // saveColor.
                openColorPicker(false, true);
            }
        });

        ImageButton prevColor = (ImageButton) findViewById(R.id.ChngePreviewColorBtn);
        prevColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedColor = Color.parseColor(AppSettings.defaultPreviewColors[AppSettings.themeNo]);
                // The false flag sends the picked colour to the preview branch of saveColor.
                openColorPicker(false, false);
            }
        });

        ImageButton swipeColor = (ImageButton) findViewById(R.id.swipeColorBtn);
        swipeColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSwipeColorDialog();
            }
        });

        CheckBox swipCheck = (CheckBox) findViewById(R.id.chkSwipe);
        // Unlike the other boxes, this one reads "swipeEnable" straight from prefs, defaulting to
        // true. Its listener then writes both the preference and AppSettings.swipeEnabled.
        swipCheck.setChecked(prefs.getBoolean("swipeEnable", true));
        swipCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                editor.putBoolean("swipeEnable", isChecked);
                if (AppSettings.applyImmediately)
                    editor.apply();
                else
                    editor.commit();
                AppSettings.swipeEnabled = isChecked;
            }
        });
    }

    /**
     * swipe color selection dialog
     */
    private void showSwipeColorDialog() {
        // A fixed palette of ARGB ints, one swatch each. The clicked grid position indexes
        // straight into this array.
        final int[] colors = new int[]{
            -14521120, -1092784, -1294214, -5552196, -12627531, -14575885, -10011977, -14273992, -8825528,
            -16611119, -16742021, -16757440, -13154481, -10453621, -16728876, -12434878, -10354454, -11922292,
            -6381922, -8825528, -2937041, -12756226, -12232092, -14983648, -37120, -10011977, -8708190, -16725933,
            -16540699, -720809, -769226, -16742021, -2818048, -16752540, -14606047, -16728155
        };
        GridView gridview = new GridView(getApplicationContext());
        // Padding and spacing are only set from API 20 (KITKAT_WATCH) up. Below that the grid
        // keeps its default spacing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            gridview.setPadding(20, 20, 20, 20);
            gridview.setVerticalSpacing(20);
            gridview.setHorizontalSpacing(20);
        }
        // The dialog is created before the item listener so that the listener can capture it and
        // close it after a pick.
        final Dialog d = new Dialog(this);
        // With four columns, the 36 colours fill nine rows.
        gridview.setNumColumns(4);
        gridview.setGravity(Gravity.CENTER);
        gridview.setColumnWidth(2);
        gridview.setAdapter(new ColorAdapter(getApplicationContext(), colors));

        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @SuppressLint("NewApi")
			@Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The listener updates AppSettings, saves the colour under "swipeColorCode", and
                // then rebuilds the swatch from a freshly mutated drawable, as setupSettings does.
                AppSettings.swipeColor = colors[position];
                editor.putInt("swipeColorCode", AppSettings.swipeColor);
                if (AppSettings.applyImmediately) {
                    editor.apply();
                } else {
                    editor.commit();
                }
                GradientDrawable gd = (GradientDrawable) getResources().getDrawable(R.drawable.circular_shape).mutate();
                gd.setColor(AppSettings.swipeColor);
                if (Build.VERSION.SDK_INT >= 16) {
                    swipeColorView.setBackground(gd);
                } else {
                    swipeColorView.setBackgroundDrawable(gd);
                }
                d.dismiss();
            }
        });
        d.setTitle("Choose swipe color");
        d.setContentView(gridview);
        d.show();
    }

    /**
     * popup menulists
     */
    String[] menuItems = { "Tell Your Friend", "Rate Us" };

    /**
     * Shows menuItems in a focusable drop-down below btnPopUp, offset by the popup_x and popup_y
     * dimensions. The context parameter only supplies the package name for the store links.
     */
    @SuppressLint("NewApi")
	public void showPopupMenu(final Context context, final ImageButton btnPopUp) {
        LayoutInflater layoutInflater = (LayoutInflater) getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.popup_item_view, null);
        ListView lv = (ListView) popupView.findViewById(R.id.listView1);
        // The item order here sets the positions handled in the switch below: 0 shares, 1 rates.
        ArrayAdapter adapter = new ArrayAdapter(getApplicationContext(), R.layout.menu_list_item_view, R.id.textdata, menuItems);
        lv.setAdapter(adapter);
        final PopupWindow popupWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        // PopupWindow needs a background drawable to be dismissed by an outside touch on older
        // platforms, and an empty BitmapDrawable supplies one.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setAnimationStyle(R.style.PauseDialogAnimation);
        popupWindow.showAsDropDown(btnPopUp, ((int) getResources().getDimension(R.dimen.popup_x)), ((int) getResources().getDimension(R.dimen.popup_y)));
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                switch (position) {
                    case 0:
                        // If starting the share chooser fails, the exception is swallowed, and the
                        // popup is closed either way.
                        try {
                            Intent shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
                            String shareMessage = "\nLet me recommend you this application\n\n";
                            shareMessage = shareMessage + "https://play.google.com/store/apps/details?id=" + context.getPackageName() + " \n\n";
                            shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
                            startActivity(Intent.createChooser(shareIntent, "Choose one"));
                        } catch (Exception e) {
                        }
                        popupWindow.dismiss();
                        break;
                    case 1:
                        // The market: scheme is tried first. If no app handles it, the
                        // ActivityNotFoundException path opens the Play Store web page for the
                        // same package.
                        Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
                        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                        try {
                            startActivity(goToMarket);
                        } catch (ActivityNotFoundException e) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName())));
                        }
                        popupWindow.dismiss();
                        break;
                }
            }
        });
    }

    /**
     * save selected color
     *
     * @param isTextColor
     */
    void saveColor(boolean isTextColor) {
        int argb = 0;
        if (isTextColor) {
            argb = selectedColor;
            // %08x always gives eight hex digits, and the last six are kept, which drops the alpha
            // byte: 0xFF123456 becomes "#123456".
            String s = String.format("Current color: %08x", argb);
            AppSettings.textColors[AppSettings.themeNo] = "#" + s.substring(s.length() - 6, s.length());
            StringBuilder sb = new StringBuilder();
            // The whole array is saved as one comma-joined string with a trailing comma, so two
            // themes give "#123456,#ffffff,".
            for (int index = 0; index < AppSettings.textColors.length; index++) {
                sb.append(AppSettings.textColors[index] + ",");
            }
            // Only the text branch sets the isTextColorSet flag. The preview branch saves its list
            // on its own.
            editor.putBoolean("isTextColorSet", true);
            AppSettings.textColorSet = true;
            editor.putString("textcolor", sb.toString());
            if (AppSettings.applyImmediately) {
                editor.apply();
            } else {
                editor.commit();
            }
            // This reuses the background drawable that setupSettings already mutated and recolours
            // it in place.
            GradientDrawable textDrawable = (GradientDrawable) textColorView.getBackground();
            textDrawable.setColor(Color.parseColor(AppSettings.textColors[AppSettings.themeNo]));
        } else {
            argb = selectedColor;
            String s = String.format("Current color: %08x", argb);
            AppSettings.previewTextColors[AppSettings.themeNo] = "#" + s.substring(s.length() - 6, s.length());
            StringBuilder sb = new StringBuilder();
            for (int index = 0; index < AppSettings.previewTextColors.length; index++) {
                sb.append(AppSettings.previewTextColors[index] + ",");
            }
            editor.putString("previewtextcolor", sb.toString());
            if (AppSettings.applyImmediately) {
                editor.apply();
            } else {
                editor.commit();
            }
            GradientDrawable preDrawable = (GradientDrawable) previewColorView.getBackground();
            preDrawable.setColor(Color.parseColor(AppSettings.previewTextColors[AppSettings.themeNo]));
        }
    }

    /**
     * open the color picker
     *
     * @param showAlpha
     * @param isTextColor
     */
    void openColorPicker(boolean showAlpha, boolean isTextColor) {
        // isTextColor is captured by the anonymous listener and passed to saveColor once a colour
        // is chosen. Cancelling leaves both the settings and selectedColor unchanged.
        ColorPicker picker = new ColorPicker(KeyboardSettingActivity.this, selectedColor, showAlpha,
                new ColorPicker.OnColorSelectedListener() {
                    @Override
                    public void onColorSelected(ColorPicker picker, int color) {
                        Toast.makeText(getApplicationContext(),
                                "Color Successfully Set",
                                Toast.LENGTH_SHORT)
                                .show();
                        // The field is updated before saveColor because saveColor reads
                        // selectedColor and not a parameter.
                        selectedColor = color;
                        saveColor(isTextColor);
                    }

                    @Override
                    public void onCancel(ColorPicker picker) {
                    }
                });
        picker.show();
    }

    @Override
    public void onBackPressed() {
        // The interstitial is shown only if its load has finished. Otherwise back goes ahead
        // without an ad.
        if (interstitial.isLoaded()) {
            interstitial.show();
        }
        super.onBackPressed();
        // When opened from the keyboard, going back starts HomeActivity again as a new task.
        if (fromKeyboard) {
            Intent in = new Intent(getApplicationContext(), HomeActivity.class);
            in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(in);
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.keypad_setting_activity);

        // The same request, tagged for child-directed treatment, loads both this interstitial and
        // the banner below.
        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId(getString(R.string.full));

        AdRequest.Builder builder = new AdRequest.Builder();
        builder.tagForChildDirectedTreatment(true);
        AdRequest adRequest = builder.build();

        interstitial.loadAd(adRequest);
        ((AdView) findViewById(R.id.adView)).loadAd(adRequest);
        Display display = ((WindowManager) getApplicationContext().getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        // These must be set before setupSettings, which uses defaultHeight and defaultLandHeight
        // as fallbacks.
        defaultHeight = metrics.heightPixels / 3;
        defaultLandHeight = metrics.widthPixels / 2;
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        prefs = PreferenceManager.getDefaultSharedPreferences(KeyboardSettingActivity.this);
        editor = prefs.edit();
        // The launching intent has to carry extras, because getExtras() is dereferenced directly.
        // A missing "backflg" key reads as false.
        fromKeyboard = getIntent().getExtras().getBoolean("backflg");
        // Both calls assign the view fields that the listeners below attach to, so they have to
        // come first.
        initViews();
        setupSettings();
        // Each check-box listener saves its own key, commits or applies it, and then copies the
        // value into AppSettings so that the keyboard sees it without reloading preferences.
        suggestionCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                editor.putBoolean("suggestionEnable", isChecked);
                if (AppSettings.applyImmediately) {
                    editor.apply();
                } else {
                    editor.commit();
                }
                AppSettings.suggestionEnabled = isChecked;
            }
        });

        soundCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                editor.putBoolean("soundEnable", isChecked);
                if (AppSettings.applyImmediately) {
                    editor.apply();
                } else {
                    editor.commit();
                }
                AppSettings.soundEnabled = isChecked;
            }
        });

        vibrationCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                editor.putBoolean("vibEnable", isChecked);
                if (AppSettings.applyImmediately) {
                    editor.apply();
                } else {
                    editor.commit();
                }
                AppSettings.vibrationEnabled = isChecked;
            }
        });

        previewCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                editor.putBoolean("prevEnable", isChecked);
                if (AppSettings.applyImmediately) {
                    editor.apply();
                } else {
                    editor.commit();
                }
                AppSettings.previewEnabled = isChecked;
            }
        });

        capsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                editor.putBoolean("capsEnable", isChecked);
                if (AppSettings.applyImmediately) {
                    editor.apply();
                } else {
                    editor.commit();
                }
                AppSettings.capsEnabled = isChecked;
            }
        });

        soundLevelSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The value is saved only when the finger lifts. Progress 75 gives a sound level
                // of 0.75, stored under "progress" and "soundLevel".
                AppSettings.soundLevelProgress = soundLevelSeekBar.getProgress();
                float sound = (float) AppSettings.soundLevelProgress / 100;
                AppSettings.soundLevel = sound;
                editor.putInt("progress", AppSettings.soundLevelProgress);
                editor.putFloat("soundLevel", sound);
                if (AppSettings.applyImmediately) {
                    editor.apply();
                } else {
                    editor.commit();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardSettingActivity.this.onBackPressed();
            }
        });

        keyboardSettingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupMenu(getApplicationContext(), keyboardSettingButton);
            }
        });

        heightSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Taller steps subtract less from the screen height. With a 1920 px screen and
                // dpToPx giving 3 px per dp, steps 0 to 4 give 600, 640, 870, 1080 and 1200 px.
                int value = heightSeekBar.getProgress();
                switch (value) {
                    case 0:
                        AppSettings.keyboardHeight = (int) ((screenHeight - AppSettings.dpToPx(getApplicationContext(), 140)) / 2.5);
                        break;

                    case 1:
                        AppSettings.keyboardHeight = defaultHeight;
                        break;

                    case 2:
                        AppSettings.keyboardHeight = screenHeight - AppSettings.dpToPx(getApplicationContext(), 350);
                        break;

                    case 3:
                        AppSettings.keyboardHeight = screenHeight - AppSettings.dpToPx(getApplicationContext(), 280);
                        break;

                    case 4:
                        AppSettings.keyboardHeight = screenHeight - AppSettings.dpToPx(getApplicationContext(), 240);
                        break;
                    default:
                        AppSettings.keyboardHeight = defaultHeight;
                        break;
                }
                // The pixel height and the step are both saved. setupSettings restores the bar
                // from the step.
                AppSettings.heightProgress = value;
                editor.putInt("keyboardHeight", AppSettings.keyboardHeight);
                editor.putInt("progressDefault", value);
                if (AppSettings.applyImmediately) {
                    editor.apply();
                } else {
                    editor.commit();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
            }
        });

        landHeightSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // With a 1080 px wide screen (defaultLandHeight 540) and 3 px per dp, steps 0 to 4
                // give 480, 495, 540, 675 and 735 px. Step 1 subtracts 15 dp because value is 1.
                int value = landHeightSeekBar.getProgress();
                switch (value) {
                    case 0:
                        int sum = AppSettings.dpToPx(getApplicationContext(), 20) * 1;
                        AppSettings.keyboardHeightLand = defaultLandHeight - sum;
                        break;

                    case 1:
                        sum = value * AppSettings.dpToPx(getApplicationContext(), 15);
                        AppSettings.keyboardHeightLand = defaultLandHeight - sum;
                        break;

                    case 2:
                        AppSettings.keyboardHeightLand = defaultLandHeight;
                        break;

                    case 3:
                        AppSettings.keyboardHeightLand = screenWidth - AppSettings.dpToPx(getApplicationContext(), 135);
                        break;

                    case 4:
                        AppSettings.keyboardHeightLand = screenWidth - AppSettings.dpToPx(getApplicationContext(), 115);
                        break;
                    default:
                        AppSettings.keyboardHeightLand = defaultLandHeight;
                        break;
                }
                AppSettings.landHeightProgress = value;
                editor.putInt("keyboardHeightLand", AppSettings.keyboardHeightLand);
                editor.putInt("progressDefaultLand", value);
                if (AppSettings.applyImmediately) {
                    editor.apply();
                } else {
                    editor.commit();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
            }
        });

        textSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Progress 0 to 9 maps to sizes 10 to 19, the reverse of the % 10 used in
                // setupSettings.
                AppSettings.textSize = 10 + (textSizeSeekBar.getProgress());
                editor.putInt("suggetiontextsize", AppSettings.textSize);
                if (AppSettings.applyImmediately) {
                    editor.apply();
                } else {
                    editor.commit();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clears the ad listener when the screen leaves the foreground. The null check covers a
        // pause before the ad was created.
        if (interstitial != null) {
            interstitial.setAdListener(null);
        }
    }
}
