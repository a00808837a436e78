package com.ixlefen.mykeyboard.frtbtl.task;

import android.content.Context;
import android.os.AsyncTask;

import com.ixlefen.mykeyboard.frtbtl.AppSettings;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Reads a dictionary file (one word per line) off the UI thread; the words then replace
 * AppSettings.dictionaryWords on the UI thread.
 */
public class DictionaryLoadTask extends AsyncTask<File, Void, ArrayList<String>> {

	public DictionaryLoadTask(Context context) {
	}

	@Override
	protected ArrayList<String> doInBackground(File... files) {
		ArrayList<String> words = new ArrayList<String>();
		try {
			BufferedReader reader = new BufferedReader(new FileReader(files[0]));
			String line;
			while ((line = reader.readLine()) != null)
				words.add(line);
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return words;
	}

	@Override
	protected void onPostExecute(ArrayList<String> words) {
		AppSettings.dictionaryWords.clear();
		AppSettings.dictionaryWords.addAll(words);
		AppSettings.dictionaryLoaded = true;
	}
}
