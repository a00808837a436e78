/*
 * Shows a list of word dictionaries and downloads missing ones as text files into the app's
 * dictionaries folder. onCreate first fills the shared dictionaries list with every file already
 * in that folder, marked available. It then starts a DictionaryListLoader, whose callbacks
 * addDictionaries and showNoInternetMessage report the server's list or a lack of connection.
 * Clicking an item that is not yet available runs an AsyncTask that streams the file from the
 * dictionary server behind a modal progress dialog and, on success, marks that item available. The
 * running task is kept in download so that onDestroy can cancel it.
 */
package com.ixlefen.mykeyboard.frtbtl;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.ixlefen.mykeyboard.frtbtl.adapter.DictionaryAdapter;
import com.ixlefen.mykeyboard.frtbtl.adapter.DictionaryItem;
import com.ixlefen.mykeyboard.frtbtl.loader.DictionaryListLoader;
import com.ixlefen.mykeyboard.frtbtl.loader.DictionaryListener;
import com.ixlefen.mykeyboard.frtbtl.progress.DonutProgress;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

public class DictionaryLoadActivity1 extends Activity implements
		AdapterView.OnItemClickListener, DictionaryListener {

	ListView listView;
	DictionaryAdapter adapter;
	/**
	 * The download tasks look items up here by the row position they were given, so row positions
	 * in the list view and indices in this list must match.
	 */
	ArrayList<DictionaryItem> dictionaries = new ArrayList<DictionaryItem>();
	/**
	 * Set in onCreate and cleared in onDestroy only if it still refers to that screen, so a newer
	 * screen's reference survives when an older screen is destroyed.
	 */
	public static DictionaryLoadActivity1 instance;
	/**
	 * Raw names from the dictionaries folder, still ending in ".txt", kept so that addDictionaries
	 * can tell which server entries already exist locally.
	 */
	String[] fileNames;
	// The running download, cancelled when the screen is destroyed.
	AsyncTask<Integer, Integer, Boolean> download;

	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the display on while this screen is shown, including while a download runs.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_load_dictionary);

		
		// The ad request is tagged for child-directed treatment before it is built.
		AdRequest.Builder requestBuilder = new AdRequest.Builder()
				.tagForChildDirectedTreatment(true);
		AdRequest request = requestBuilder.build();

		AdView adView = (AdView) findViewById(R.id.adView);
		adView.loadAd(request);

		findViewById(R.id.button1).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onBackPressed();
					}
				});

		listView = (ListView) findViewById(R.id.listView1);
		File folder = new File(AppSettings.filesDirPath + "/dictionaries");
		fileNames = folder.list();

		instance = this;

		for (String word : fileNames) {
			// replace strips every ".txt" in the name, so "english.txt" becomes "english". That
			// bare name is later turned back into name + ".txt" for both the download URL and the
			// local path.
			word = word.replace(".txt", "");
			dictionaries.add(new DictionaryItem(word, true));
		}

		adapter = new DictionaryAdapter(DictionaryLoadActivity1.this,
				dictionaries);
		listView.setAdapter(adapter);

		// On Honeycomb and later, execute runs tasks one at a time on a shared serial executor;
		// the thread pool lets the list loader run alongside other tasks, such as a download.
		if (AppSettings.isHoneycomb
			)
			new DictionaryListLoader(this, "", "dictionary")
					.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else
			new DictionaryListLoader(this, "", "dictionary").execute();

	}

	/**
	 * Starts the same download as onItemClick, but for an item passed in directly instead of read
	 * from the list. pos must be that item's index in dictionaries, because the finished task
	 * marks dictionaries.get(pos) as available.
	 */
	public void downloadDictionary(final DictionaryItem item, View view, int pos) {
		// A missing dictionary is fetched only when its name resolves to a file inside the
		// dictionaries folder; any other name is ignored without feedback.
		if (!item.available && !isDictionaryPath(item.word))
			return;

		if (!item.available) {

			
			// progressDialog and progressView are created in onPreExecute on the main thread
			// before doInBackground starts, so progress updates and onDownloadFinished can rely on
			// them.
			final AsyncTask<Integer, Integer, Boolean> task = new AsyncTask<Integer, Integer, Boolean>() {
				int position = 0;
				DonutProgress progressView;
				Dialog progressDialog;

				@Override
				protected void onProgressUpdate(Integer... mProgress) {
					updateProgress(mProgress);
				}

				protected void updateProgress(Integer... mProgress) {
					progressView.setProgress(mProgress[0]);
					super.onProgressUpdate(mProgress);
				};

				protected Boolean downloadInBackground(
						Integer... positionNumber) {

					// Remembers the row so that onDownloadFinished, back on the main thread, marks
					// the right item.
					position = positionNumber[0];
					// A download that fails or is cancelled deletes what it wrote, so no partial
					// list is taken for a downloaded dictionary.
					File partFile = new File(AppSettings.filesDirPath
							+ "/dictionaries/" + item.word + ".txt");
					InputStream input = null;
					OutputStream output = null;
					HttpURLConnection connection = null;
					try {
						// The URL is the server base plus the name plus ".txt", which is the same
						// file name written locally.
						URL url = new URL(
								AppSettings.dictionaryServerUrl
										+ item.word + ".txt");
						connection = (HttpURLConnection) url.openConnection();
						// Asking for an unencoded body keeps Content-Length equal to the number of
						// bytes read, which the percentage below divides by.
						connection.setRequestProperty("Accept-Encoding",
								"identity");
						connection.connect();

						// expect HTTP 200 OK
						if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
							// A non-200 reply returns before the local file is opened, so nothing
							// is written.
							return false;

						}

						// this will be useful to display download percentage
						int fileLength = connection.getContentLength();

						// download the file
						input = connection.getInputStream();
						// Passing false opens the file for overwriting, so a file left from an
						// earlier attempt is replaced rather than extended.
						output = new FileOutputStream(partFile, false);

						byte data[] = new byte[4096];
						// total is a long so that total * 100 cannot overflow on large files. For
						// example, 8192 bytes read of 16384 publishes 8192 * 100 / 16384 = 50.
						long total = 0;
						int count;
						// getContentLength returns -1 when the server sends no length; progress is
						// then never published and the ring stays where it started.
						while ((count = input.read(data)) != -1) {
							// Cancellation, as from onDestroy, is checked once per 4096-byte
							// chunk.
							if (isCancelled()) {
								Log.i("DownloadTask", "Cancelled");
								input.close();
								partFile.delete();
								return false;
							}
							total += count;
							// publishing the progress....
							if (fileLength > 0) // only if total length is known
								publishProgress((int) (total * 100 / fileLength));
							output.write(data, 0, count);
						}

					} catch (MalformedURLException e) {
						e.printStackTrace();
						return false;
					} catch (IOException e) {
						e.printStackTrace();
						partFile.delete();
						return false;
					} finally {
						
						try {
							if (output != null)
								output.close();
							if (input != null)
								input.close();
						} catch (IOException ignored) {
							return false;
						}

						if (connection != null)
							connection.disconnect();
					}
					return true;
				}

				// Runs on the main thread after doInBackground. The dialog is dismissed whatever
				// the outcome, but only a successful download marks the item available and tells
				// the adapter to redraw.
				protected void onDownloadFinished(Boolean success) {

					progressDialog.dismiss();

					if (success) {
						dictionaries.get(position).available = true;
						adapter.notifyDataSetChanged();

					}

					super.onPostExecute(success);
				}

				@Override
				protected void onPreExecute() {
					
					progressDialog = new Dialog(
							DictionaryLoadActivity1.this,
							android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
					// The dialog cannot be cancelled, so the user cannot back out of it while the
					// file streams in.
					progressDialog.setCancelable(false);

					View v = getLayoutInflater().inflate(
							R.layout.dict_loading_dialog, null);
					progressView = (DonutProgress) v
							.findViewById(R.id.donut_prog);

					progressDialog.setContentView(v);
					progressDialog.show();

					super.onPreExecute();
				}

				@Override
				protected Boolean doInBackground(Integer... params) {
					return downloadInBackground(params);
				}

				@Override
				protected void onPostExecute(Boolean result) {
					onDownloadFinished(result);
				}

			};

			// download keeps only the latest task, which is the one onDestroy cancels. The row
			// position is passed as the task's single parameter.
			if (AppSettings.isHoneycomb
					)
				download = task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, pos);
			else
				download = task.execute(pos);

		} else {
			showToast(item.word + " Dictionary was already downloaded");
		}

	}

	@SuppressLint("NewApi")
	@Override
	public void onItemClick(AdapterView<?> list, View v, int pos, long id) {

		// Takes the item from the clicked row; the download below matches downloadDictionary,
		// except that its dialog theme is not fullscreen.
		final DictionaryItem item = (DictionaryItem) list
				.getItemAtPosition(pos);

		if (!item.available && !isDictionaryPath(item.word))
			return;

		if (!item.available) {

			
			final AsyncTask<Integer, Integer, Boolean> task = new AsyncTask<Integer, Integer, Boolean>() {
				int position = 0;
				DonutProgress progressView;
				Dialog progressDialog;

				@Override
				protected void onProgressUpdate(Integer... mProgress) {
					updateProgress(mProgress);
					

				}

				protected void updateProgress(Integer... mProgress) {
					progressView.setProgress(mProgress[0]);
					super.onProgressUpdate(mProgress);
				};

				protected Boolean downloadInBackground(
						Integer... positionNumber) {

					// The position received here is the clicked row, passed in by execute below.
					position = positionNumber[0];
					// A download that fails or is cancelled deletes what it wrote, so no partial
					// list is taken for a downloaded dictionary.
					File partFile = new File(AppSettings.filesDirPath
							+ "/dictionaries/" + item.word + ".txt");
					InputStream input = null;
					OutputStream output = null;
					HttpURLConnection connection = null;
					try {
						URL url = new URL(
								AppSettings.dictionaryServerUrl
										+ item.word + ".txt");
						connection = (HttpURLConnection) url.openConnection();
						connection.setRequestProperty("Accept-Encoding",
								"identity");
						connection.connect();

						// expect HTTP 200 OK
						if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
							return false;

						}

						// this will be useful to display download percentage
						int fileLength = connection.getContentLength();

						// download the file
						input = connection.getInputStream();
						output = new FileOutputStream(partFile, false);

						byte data[] = new byte[4096];
						long total = 0;
						int count;
						while ((count = input.read(data)) != -1) {
							if (isCancelled()) {
								Log.i("DownloadTask", "Cancelled");
								input.close();
								partFile.delete();
								return false;
							}
							total += count;
							// publishing the progress....
							if (fileLength > 0) // only if total length is known
								publishProgress((int) (total * 100 / fileLength));
							output.write(data, 0, count);
						}

					} catch (MalformedURLException e) {
						e.printStackTrace();
						return false;
					} catch (IOException e) {
						e.printStackTrace();
						partFile.delete();
						return false;
					} finally {
						
						try {
							if (output != null)
								output.close();
							if (input != null)
								input.close();
						} catch (IOException ignored) {
							return false;
						}

						if (connection != null)
							connection.disconnect();
					}
					return true;
				}

				protected void onDownloadFinished(Boolean success) {

					progressDialog.dismiss();

					if (success) {
						dictionaries.get(position).available = true;
						adapter.notifyDataSetChanged();

					}

					super.onPostExecute(success);
				}

				@Override
				protected void onPreExecute() {
					
					// Translucent, untitled dialog that holds the donut progress ring.
					progressDialog = new Dialog(
							DictionaryLoadActivity1.this,
							android.R.style.Theme_Translucent_NoTitleBar);
					progressDialog.setCancelable(false);

					View v = getLayoutInflater().inflate(
							R.layout.dict_loading_dialog, null);
					progressView = (DonutProgress) v
							.findViewById(R.id.donut_prog);

					progressDialog.setContentView(v);
					progressDialog.show();

					super.onPreExecute();
				}

				@Override
				protected Boolean doInBackground(Integer... params) {
					return downloadInBackground(params);
				}

				@Override
				protected void onPostExecute(Boolean result) {
					onDownloadFinished(result);
				}

			};

			if (AppSettings.isHoneycomb
					)
				download = task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, pos);
			else
				download = task.execute(pos);

		} else {
			showToast(item.word + " Dictionary was already downloaded");
		}

	}

	@Override
	protected void onDestroy() {
		// cancel(true) also interrupts the download thread. Either the loop's isCancelled check or
		// the resulting IOException then removes the partially written file.
		if (download != null)
			download.cancel(true);
		if (instance == this)
			instance = null;
		System.gc();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void addDictionaries(String[] dictionariesList) {
		// Compares against the names read in onCreate. A server entry "english" is skipped when
		// "english.txt" was already on disk; otherwise it is added as not available.
		ArrayList<String> firstDicList = new ArrayList<String>(
				Arrays.asList(fileNames));

		for (String element : dictionariesList) {

			if (!firstDicList.contains(element + ".txt")) {
				dictionaries.add(new DictionaryItem(element, false));
			}
		}
		adapter.notifyDataSetChanged();

	}

	@Override
	public void showNoInternetMessage(boolean show) {

		Toast.makeText(this, "Connect Internet to get more dictionaries Online",
				Toast.LENGTH_LONG).show();

	}

	/**
	 * Resolves both the would-be file and the folder to canonical paths and accepts the name only
	 * if the file lies under the folder. For example, "../x" resolves to filesDirPath/x.txt, which
	 * is outside dictionaries, so the method returns false. An IOException while resolving also
	 * gives false.
	 */
	private static boolean isDictionaryPath(String word) {
		try {
			File folder = new File(AppSettings.filesDirPath + "/dictionaries");
			File target = new File(AppSettings.filesDirPath + "/dictionaries/"
					+ word + ".txt");
			return target.getCanonicalPath().startsWith(
					folder.getCanonicalPath() + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	private void showToast(String message) {
		// "" + message turns a null message into the text "null" instead of throwing.
		Toast.makeText(getApplicationContext(), "" + message, Toast.LENGTH_SHORT)
				.show();
	}

}
