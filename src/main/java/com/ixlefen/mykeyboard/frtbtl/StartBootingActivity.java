/*
 * Runs once without a layout to set up the app's shared state, then finishes at once. It resets
 * AppSettings flags, saves them, and arms one daily alarm that starts ShowNotification, timed by
 * either the five-minute mode or a fixed time of day. It gathers words from contacts and the user
 * dictionary into AppSettings.dictionaryWords on the main thread. An AsyncTask then appends the
 * lines of assets/wordlist.txt on a background thread. When that task completes, it marks the
 * dictionary as loaded in AppSettings and preferences and removes duplicate words.
 */
package com.ixlefen.mykeyboard.frtbtl;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.UserDictionary;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

public class StartBootingActivity extends Activity {

    SharedPreferences prefs = null;
    SharedPreferences.Editor editor;
    /**
     * Assigned in onCreate, so it refers to the most recently created instance even after that
     * instance has finished.
     */
    public static StartBootingActivity instance;

    private void scheduleNotifications() {

        Log.v("SetAlaram", "Set notification");
        // When notifications are disabled nothing is scheduled, and alarmNeedsReset stays true as
        // set in onCreate.
        if (AppSettings.notificationsEnabled) {
            if (AppSettings.fiveMinMode) {
                AppSettings.alarmNeedsReset = false;
                Log.v("FiveMin", "Set notification");
                Intent intent = new Intent(this.getApplicationContext(), ShowNotification.class);
                // These use the same intent and request code as ShowNotification, so the cancel
                // leaves at most one such alarm in place.
                PendingIntent pintent = PendingIntent.getService(this.getApplicationContext(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
                AlarmManager alarm = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
                alarm.cancel(pintent);
                // The saved first-fire time, then once a day, as ShowNotification scheduled it.
                alarm.setRepeating(AlarmManager.RTC_WAKEUP, AppSettings.nextAlarmTime, AlarmManager.INTERVAL_DAY, pintent);
            } else {
                Log.v("SevenDay", "Set notification");
                AppSettings.alarmNeedsReset = false;

                Intent intentAlarm = new Intent(this.getApplicationContext(), ShowNotification.class);
                PendingIntent pintent = PendingIntent.getService(this.getApplicationContext(), 0, intentAlarm, PendingIntent.FLAG_CANCEL_CURRENT);
                AlarmManager alarmManager = (AlarmManager) this.getSystemService(ALARM_SERVICE);
                alarmManager.cancel(pintent);
                // Daily alarm at the configured time of day, starting after the offset
                Calendar calendar = Calendar.getInstance();
                // Only the date comes from baseTime + reminderDelay. Hour, minute and second are
                // overwritten, and milliseconds are kept from the sum. For example, if the sum
                // falls at 15:40 on some day and hourOfDay is 9, the first alarm is 09:00 that
                // same day, then once a day after that.
                calendar.setTimeInMillis(AppSettings.baseTime + AppSettings.reminderDelay);
                calendar.set(Calendar.HOUR_OF_DAY, AppSettings.hourOfDay);
                calendar.set(Calendar.MINUTE, AppSettings.minuteOfHour);
                calendar.set(Calendar.SECOND, AppSettings.secondOfMinute);
                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pintent);
            }
        }
    }

    public void loadContactsAndUserWords() {
        try {
            // Any exception here, such as missing contacts permission, is swallowed, so the user
            // dictionary below is still read.
            Cursor cursor = this.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
            // Loop for every contact in the phone
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    // get contact names
                    String s = cursor.getString((cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)));
                    // A name like "Ann Lee" is split on spaces into "Ann" and "Lee", and each part
                    // is added only if the list does not already hold it.
                    if (s.contains(" ")) {
                        String[] split = s.split(" ");
                        for (int i = 0; i < split.length; i++) {
                            if (!AppSettings.dictionaryWords.contains(split[i])) {
                                AppSettings.dictionaryWords.add(split[i]);
                            }
                        }
                    } else {
                        if (!AppSettings.dictionaryWords.contains(s)) {
                            AppSettings.dictionaryWords.add(s);
                        }
                    }
                }
            }
            cursor.close();
        } catch (Exception ex) {

        }
        try {
            Uri uri = UserDictionary.Words.CONTENT_URI;
            Cursor cursor = this.getContentResolver().query(uri, null, null, null, null);

            while (cursor.moveToNext()) {
                // User dictionary entries get the same split-and-skip-duplicates treatment as
                // contact names.
                String word = cursor.getString(cursor.getColumnIndex(UserDictionary.Words.WORD));
                if (word.contains(" ")) {
                    String[] splitWord = word.split(" ");
                    for (int i = 0; i < splitWord.length; i++) {
                        if (!AppSettings.dictionaryWords.contains(splitWord[i])) {
                            AppSettings.dictionaryWords.add(splitWord[i]);
                        }
                    }
                } else {
                    if (!AppSettings.dictionaryWords.contains(word)) {
                        AppSettings.dictionaryWords.add(word);
                    }
                }
            }
            cursor.close();
        } catch (Exception exn) {
        }
    }

    /**
     * Runs on the AsyncTask's background thread and appends every line without checking for
     * duplicates; onDictionaryLoaded removes them afterwards.
     */
    public void loadWordList() {
        try {
            String line;
            InputStream is = getAssets().open("wordlist.txt");
            BufferedReader r = new BufferedReader(new InputStreamReader(is));
            while ((line = r.readLine()) != null) {
                AppSettings.dictionaryWords.add(line);
            }
            r.close();
        } catch (IOException e) {

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        editor = prefs.edit();
        // dictionaryLoaded stays false until the task completes. alarmNeedsReset is cleared again
        // by scheduleNotifications only when notifications are enabled.
        AppSettings.dictionaryLoaded = false;
        AppSettings.alarmNeedsReset = true;
        AppSettings.saveSettings(this.getApplicationContext());
        instance = this;
        scheduleNotifications();
        try {
            // These words are added on the main thread before the task starts, so they are already
            // in the list when the wordlist lines are appended.
            loadContactsAndUserWords();
            new DictionaryLoadTask().execute(new String[]{"load"});
        } catch (Exception ex) {

        }
        // The activity finishes straight away, but the task keeps running; its completion step
        // still uses this instance's editor field.
        finish();
    }

    /**
     * This is a raw AsyncTask, so execute takes Object varargs. Because onCreate passes a String[]
     * directly, params is that same String[], and the casts below succeed.
     */
    private class DictionaryLoadTask extends AsyncTask {

        /**
         * The name is returned as the task result and handed to onDictionaryLoaded, which does not
         * read it.
         */
        private String taskName = "load";

        protected String loadWords(String... params) {
            loadWordList();
            return this.taskName;
        }

        protected void onPreExecute() {

        }

        protected void onLoadProgress(String... params) {

        }

        /**
         * Called on the main thread after the background load, once every source has been
         * appended.
         */
        protected void onDictionaryLoaded(String loadedTaskName) {
            AppSettings.dictionaryLoaded = true;
            editor.putBoolean("dictionaryisLoad", true);
            editor.commit();
            // Remove duplicate words
            Set<String> hs = new HashSet<String>();
            hs.addAll(AppSettings.dictionaryWords);
            AppSettings.dictionaryWords.clear();
            AppSettings.dictionaryWords.addAll(hs);
        }

        // Run the loadWords method as the main point of this task.
        @Override
        protected Object doInBackground(Object[] params) {
            return this.loadWords((String[]) params);
        }

        @Override
        protected void onProgressUpdate(Object[] values) {
            this.onLoadProgress((String[]) values);
        }

        @Override
        protected void onPostExecute(Object result) {
            this.onDictionaryLoaded((String) result);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A zero transition means this short-lived, layout-less screen shows no animation when it
        // pauses or resumes.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        overridePendingTransition(0, 0);
    }
}
