package com.ixlefen.mykeyboard.frtbtl.loader;

import android.os.AsyncTask;

import com.ixlefen.mykeyboard.frtbtl.AppSettings;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Fetches the names of the dictionaries the server offers: the plain-text file list.txt under
 * AppSettings.dictionaryServerUrl + path, one name (without ".txt") per line.
 */
public class DictionaryListLoader extends AsyncTask<Void, Void, String[]> {

	DictionaryListener listener;
	String listUrl;

	/** kind names what is listed ("dictionary"); the server has only the one list. */
	public DictionaryListLoader(DictionaryListener listener, String path, String kind) {
		this.listener = listener;
		listUrl = AppSettings.dictionaryServerUrl + path + "list.txt";
	}

	@Override
	protected String[] doInBackground(Void... params) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(listUrl).openConnection();
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;
			ArrayList<String> names = new ArrayList<String>();
			BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.trim().length() > 0)
					names.add(line.trim());
			}
			reader.close();
			connection.disconnect();
			return names.toArray(new String[names.size()]);
		} catch (IOException e) {
			return null;
		}
	}

	@Override
	protected void onPostExecute(String[] names) {
		if (names == null)
			listener.showNoInternetMessage(true);
		else
			listener.addDictionaries(names);
	}
}
