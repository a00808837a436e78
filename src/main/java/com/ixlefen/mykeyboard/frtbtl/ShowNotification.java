/*
 * A started service that polls every 2 s on a Timer thread until this keyboard is both enabled and
 * the system default. On the first tick where both hold, it posts a notification that opens
 * SplashActivity, vibrates, and re-arms a daily wake-up alarm for this same service. The alarm's
 * first fire time goes into AppSettings.nextAlarmTime and shared preferences. It then stops itself
 * and its timer, so polling resumes only when the alarm starts the service again and onCreate
 * builds a new Timer.
 */
package com.ixlefen.mykeyboard.frtbtl;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ShowNotification extends Service {
    /**
     * Created in onCreate and cancelled in showNotification once the notification has been posted;
     * that cancel is what ends the polling.
     */
    private Timer timer;

    /**
     * Runs on the Timer's own thread rather than the main thread; every run re-checks both
     * keyboard conditions from scratch.
     */
    TimerTask notificationTask = new TimerTask() {
        @Override
        public void run() {
            showNotification();
            Log.e("Log", "Running");
        }
    };

    // Lets us know whether our InputMethod is enabled in the Settings
    private boolean isInputMethodEnabled() {
        InputMethodManager manager = ((InputMethodManager) getSystemService(getApplicationContext().INPUT_METHOD_SERVICE));
        // Only input methods the user has switched on in settings are listed, not every one that
        // is installed.
        List<InputMethodInfo> list = manager.getEnabledInputMethodList();
        String className = getApplicationContext().getPackageName();
        // The whole list is turned into one string and searched for the package name, so a match
        // anywhere in that text counts as enabled.
        String strList = list.toString();
        if (strList.contains(className) == true) {
            return true;
        }
        return false;
    }

    // Whether this keyboard is currently the default input method
    private boolean isDefaultInputMethod() {
        String defInputMethod = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
        ComponentName cn = ComponentName.unflattenFromString(defInputMethod);
        ComponentName componentName = new ComponentName(getApplicationContext(), InputMethodIME.class);
        return componentName.equals(cn);
    }

    public void showNotification() {

        // Being enabled alone is not enough: the notification waits until the user has also made
        // this keyboard the active default.
        if ((isInputMethodEnabled() == true) && (isDefaultInputMethod() == true)) {
            Intent notificationIntent = new Intent(this, SplashActivity.class);
            // SplashActivity forwards this extra to HomeActivity, which is how a launch from the
            // notification can be told apart from a normal start.
            notificationIntent.putExtra("NotificationFlg", true);

            NotificationManager mNotifyMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            Notification notification = new NotificationCompat.Builder(this)
                    .setAutoCancel(true)
                    .setContentIntent(PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT))
                    .setContentTitle(getResources().getString(R.string.app_name))
                    .setContentText(getResources().getString(R.string.photosetNotificationText))
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setTicker(getResources().getString(R.string.app_name))
                    .setWhen(System.currentTimeMillis())
                    .build();

            // A fixed id is used, so a later notification replaces this one instead of adding a
            // second entry.
            mNotifyMgr.notify(AppSettings.notificationId, notification);
            Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            v.vibrate(400);

            Intent intent = new Intent(getApplicationContext(), ShowNotification.class);
            // The intent and request code match those used in StartBootingActivity, so the cancel
            // below clears whichever alarm was set there before the new one is armed.
            PendingIntent pintent = PendingIntent.getService(getApplicationContext(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

            SharedPreferences.Editor ed;
            ed = PreferenceManager.getDefaultSharedPreferences(this).edit();

            // Reschedule the daily alarm, starting after the five-minute delay
            AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            alarm.cancel(pintent);
            // If now is T and fiveMinDelay is D, the alarm first fires at T + D and then every
            // INTERVAL_DAY (24 h) after that. StartBootingActivity re-arms from this stored value.
            AppSettings.nextAlarmTime = System.currentTimeMillis() + AppSettings.fiveMinDelay;
            alarm.setRepeating(AlarmManager.RTC_WAKEUP, AppSettings.nextAlarmTime, AlarmManager.INTERVAL_DAY, pintent);
            // The current time is read again here, so "tomorrowMili" can differ from nextAlarmTime
            // by a few milliseconds.
            ed.putLong("tomorrowMili", System.currentTimeMillis() + AppSettings.fiveMinDelay);
            Log.d("main", "millisecond" + (System.currentTimeMillis() + AppSettings.fiveMinDelay));

            ed.putBoolean("fiveMinNoti", true);
            // commit writes both preference values synchronously before the service stops itself.
            ed.commit();
            AppSettings.saveSettings(getApplicationContext());

            // No more needed now
            stopService(new Intent(getApplicationContext(), ShowNotification.class));
            // Cancelling from inside the running task is allowed: the current run completes and no
            // further runs are scheduled.
            timer.cancel();

            Log.i("ShowNotification", "Notification created");
        }
    }

    @Override
    public IBinder onBind(Intent arg0) {
        // The service is only ever started, never bound, so it offers no binder.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        timer = new Timer();
        // The first check runs after 2000 ms, and then every 2000 ms after that.
        timer.schedule(notificationTask, 2000, 2000);
    }
}
