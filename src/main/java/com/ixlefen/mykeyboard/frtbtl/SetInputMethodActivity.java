/*
 * Walks the user through making this app's keyboard the system default. A popup layout is faded
 * in, and its button opens the system input-method picker. Each time the window regains focus, for
 * example after the picker closes, a check runs 500 ms later. If the default is now
 * InputMethodIME, the check starts LangSelectionActivity and closes this screen.
 */
package com.ixlefen.mykeyboard.frtbtl;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

public class SetInputMethodActivity extends Activity {

    ImageButton inputMethodButton;

    // Whether this keyboard is currently the default input method
    private boolean isDefaultInputMethod() {
        // The secure setting holds the default IME as a flattened "package/class" string, so it is
        // parsed into a ComponentName and compared as a component rather than as text.
        String defInputMethod = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
        ComponentName cn = ComponentName.unflattenFromString(defInputMethod);
        // ComponentName equality compares both package and class, so the result is true only when
        // the system default is exactly this app's InputMethodIME service.
        ComponentName componentName = new ComponentName(getApplicationContext(), InputMethodIME.class);
        return componentName.equals(cn);
    }

    @Override
    public void onBackPressed() {
        // HomeActivity.currentActivity must already be set, since it is finished together with
        // this activity so that back leaves both screens.
        HomeActivity.currentActivity.finish();
        this.finish();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_input_method);
        Animation fadeAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.buttonanimation);
        LinearLayout viewGrp = (LinearLayout) findViewById(R.id.popuplayout);
        inputMethodButton = (ImageButton) findViewById(R.id.setInputMethodButton);
        // The popup layout, not the button, carries the fade animation loaded from the
        // buttonanimation resource.
        viewGrp.setAnimation(fadeAnimation);
        inputMethodButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the picker dialog is open this window loses focus, and it regains focus
                // when the picker closes; onWindowFocusChanged below reacts to that.
                InputMethodManager input = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (input != null)
                    input.showInputMethodPicker();
                else
                    Toast.makeText(getApplicationContext(), "Error", Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }



    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

        // Once this keyboard has been made the default input method, move on to language selection
        if (hasFocus) {
            // The Handler is created on the main thread, so the Runnable runs there too. If the
            // default is still another keyboard, nothing happens and the next focus gain checks
            // again.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isDefaultInputMethod() == true) {
                        Intent splash = new Intent(getApplicationContext(), LangSelectionActivity.class);
                        startActivity(splash);
                        // Finishing here means back from the language screen does not return to
                        // this prompt.
                        finish();
                    }
                }
            }, 500);
        }
        super.onWindowFocusChanged(hasFocus);
    }

}
