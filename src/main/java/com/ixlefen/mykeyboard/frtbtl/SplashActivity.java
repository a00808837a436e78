/*
 * Shows the splash layout, then a background thread waits 10 s and, unless back was pressed,
 * replaces this screen with HomeActivity, passing on the NotificationFlg extra (false when it is
 * absent). Back ends the whole process.
 */
package com.ixlefen.mykeyboard.frtbtl;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class SplashActivity extends Activity {

    Thread splashThread;
    /**
     * Set on the main thread by onBackPressed and read by the splash thread once its sleep ends;
     * it is the only thing that stops HomeActivity from being launched.
     */
    boolean backPressed = false;

    @Override
    public void onBackPressed() {
        SplashActivity.this.backPressed = true;
        super.onBackPressed();
        finish();
        // Exiting the process also ends the sleeping splash thread.
        System.exit(0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // Waiting thread
        splashThread = new Thread() {
            @Override
            public void run() {
                try {
                    // sleep the thread for 10 seconds
                    sleep(10000);
                    // The flag is checked only after the full 10 s wait, so a back press at any
                    // point during the wait cancels the launch.
                    if (!backPressed) {
                        SplashActivity.this.finish();
                        Intent intent = new Intent(SplashActivity.this.getBaseContext(), HomeActivity.class);
                        // Passes on whether this launch came from the notification.
                        intent.putExtra("NotificationFlg", getIntent().getBooleanExtra("NotificationFlg", false));
                        SplashActivity.this.startActivity(intent);
                    }
                } catch (Exception e) {
                    // An interrupted sleep ends up here too, and in that case HomeActivity is not
                    // started.
                    e.printStackTrace();
                }
            }
        };
        splashThread.start();
    }
}
