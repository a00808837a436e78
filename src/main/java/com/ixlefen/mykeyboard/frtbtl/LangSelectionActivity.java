/*
 * Shows an animated prompt to choose a keyboard language. The select button opens LanguageActivity
 * and closes this screen, while skip only closes it, and back marks AppSettings.langSelectionDone
 * before finishing.
 */
package com.ixlefen.mykeyboard.frtbtl;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;

public class LangSelectionActivity extends Activity {
    Activity activity;
    ImageButton selectLanguageButton, skipButton;

    @Override
    public void onBackPressed() {
        // Only the back path sets langSelectionDone. Skip and select finish without touching it.
        AppSettings.langSelectionDone = true;
        LangSelectionActivity.this.finish();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lang_selection);

        selectLanguageButton = (ImageButton) findViewById(R.id.SelectLaunButton);
        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.buttonanimation);
        ((LinearLayout) findViewById(R.id.popuplayout)).setAnimation(animation);
        activity = this;
        selectLanguageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), LanguageActivity.class);
                startActivity(intent);
                // Finishing right after starting LanguageActivity keeps this prompt off the back
                // stack.
                LangSelectionActivity.this.finish();
            }
        });
        skipButton = (ImageButton) findViewById(R.id.buttonSkip);
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LangSelectionActivity.this.finish();
            }
        });
    }
}
