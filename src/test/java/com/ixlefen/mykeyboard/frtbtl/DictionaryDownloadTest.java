/*
 * Tests the Dictionaries screen against a DictionaryServer that serves files from
 * stubs/dictionaries. A finished download is stored byte for byte and gives suggestions once its
 * language is chosen. A server that is down leaves nothing usable, and a cut-off or abandoned
 * download leaves no file. setUp runs AsyncTasks inline, starts the server and resets the static
 * AppSettings the tests share; tearDown stops the server. The static helpers (server start,
 * screen, download, language choice, boot) are reused by AppStart.
 */
package com.ixlefen.mykeyboard.frtbtl;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.ixlefen.dictionaryserver.DictionaryServer;
import com.ixlefen.mykeyboard.frtbtl.adapter.DictionaryItem;
import com.ixlefen.mykeyboard.frtbtl.progress.DonutProgress;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DictionaryDownloadTest {

	static final File SERVED = new File("stubs/dictionaries");
	DictionaryServer server;
	Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		// AsyncTasks run on the calling thread, so a download ends before the call that started it
		// returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		server = startServer();
		// AppSettings is static and outlives each test, so the words and languages are reset here.
		AppSettings.dictionaryWords.clear();
		AppSettings.suggestionEnabled = true;
		AppSettings.selectedLanguages.clear();
		AppSettings.selectedLanguages.add("English.0");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void downloadedDictionarySuggestsAfterSwitchingToItsLanguage() throws Exception {
		// An existing English.txt, even an empty one, makes English show as available.
		new File(AppSettings.filesDirPath, "dictionaries/English.txt").createNewFile();
		DictionaryLoadActivity1 screen = openDictionaries();
		assertEquals(4, screen.dictionaries.size());
		assertTrue(screen.dictionaries.get(row(screen, "English")).available);
		assertFalse(screen.dictionaries.get(row(screen, "French")).available);
		download(screen, "French");
		Dialog progress = ShadowDialog.getLatestDialog();
		assertEquals(100, ((DonutProgress) progress.findViewById(R.id.donut_prog)).getProgress());
		// When the download is done, the progress ring sits at 100 and its dialog is closed.
		assertFalse(progress.isShowing());
		assertTrue(screen.dictionaries.get(row(screen, "French")).available);
		assertArrayEquals(Files.readAllBytes(new File(SERVED, "French.txt").toPath()),
				Files.readAllBytes(new File(app.getFilesDir(), "dictionaries/French.txt").toPath()));

		chooseLanguage("French");
		EditText et = Host.messageField();
		InputMethodIME ime = Host.startKeyboard(et);
		Host.typeAsUser(ime, "bonj");
		// The strip holds exactly one suggestion, bonjour, taken from the French words.
		assertEquals("[bonjour]", SuggestionsTest.strip(ime).toString());
	}

	@Test
	public void serverDownLeavesTheDictionaryUnavailable() throws Exception {
		DictionaryLoadActivity1 screen = openDictionaries();
		// Stopped after the screen has its list, so only the download fails.
		server.stop();
		download(screen, "German");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(screen.dictionaries.get(row(screen, "German")).available);
		assertFalse(new File(app.getFilesDir(), "dictionaries/German.txt").exists());

		screen = openDictionaries();
		// With the server down, the list fetch fails, so DictionaryListLoader reports no internet;
		// that shows this toast and leaves no rows.
		assertEquals("Connect Internet to get more dictionaries Online", ShadowToast.getTextOfLatestToast());
		assertEquals(0, screen.dictionaries.size());
	}

	@Test
	public void aDownloadCutOffOrLeftByClosingTheScreenLeavesNoPartOfTheFile() throws Exception {
		CountDownLatch rest = new CountDownLatch(1);
		// Port 0 takes a free loopback port; the thread below serves two connections, one for each
		// download.
		ServerSocket cut = new ServerSocket(0, 2, InetAddress.getLoopbackAddress());
		new Thread(() -> {
			for (int i = 0; i < 2; i++)
				try (Socket s = cut.accept()) {
					BufferedReader request = new BufferedReader(new InputStreamReader(s.getInputStream()));
					while (!request.readLine().isEmpty())
						;
					OutputStream out = s.getOutputStream();
					// A chunked reply whose first chunk is the five bytes "halt\n", with no
					// closing zero-size chunk yet, so the body is unfinished.
					out.write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n5\r\nhalt\n\r\n".getBytes());
					out.flush();
					if (i == 1) { // the second download gets the rest after a wait, the first none
						rest.await();
						// Sends the second chunk and the zero-size chunk that ends the body.
						out.write("5\r\nhand\n\r\n0\r\n\r\n".getBytes());
					}
				} catch (Exception e) {
				}
		}).start();
		ActivityController<DictionaryLoadActivity1> controller = Robolectric.buildActivity(DictionaryLoadActivity1.class).setup();
		ShadowLooper.idleMainLooper();
		DictionaryLoadActivity1 screen = controller.get();
		// Set after the screen has loaded its list from DictionaryServer, so only downloads go to
		// this socket.
		AppSettings.dictionaryServerUrl = "http://127.0.0.1:" + cut.getLocalPort() + "/";
		File german = new File(app.getFilesDir(), "dictionaries/German.txt");
		download(screen, "German");
		// The first connection closes after one chunk, and the partial file must be gone.
		assertFalse(german.exists());
		assertFalse(screen.dictionaries.get(row(screen, "German")).available);

		// Downloads now run on their own thread, so the screen can be destroyed while one is in
		// progress.
		ShadowPausedAsyncTask.overrideExecutor(task -> new Thread(task).start());
		download(screen, "German");
		// Waits, for up to about 5 seconds, until the first chunk has reached the file.
		for (int i = 0; i < 100 && german.length() == 0; i++)
			Thread.sleep(50);
		controller.pause().stop().destroy();
		rest.countDown();
		// Keeps idling the main looper while waiting, so any work the ended download posts to the
		// main thread can run.
		for (int i = 0; i < 100 && german.exists(); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		assertFalse(german.exists());
		cut.close();
	}

	@Test
	public void namesLoadedAtBootAreSuggested() throws Exception {
		boot();
		assertTrue(AppSettings.dictionaryLoaded);
		assertTrue(AppSettings.dictionaryWords.contains("hello"));
		// Equal sizes mean the boot left no duplicate words.
		assertEquals(new HashSet<>(AppSettings.dictionaryWords).size(), AppSettings.dictionaryWords.size());
		InputMethodIME ime = Host.startKeyboard(Host.messageField());
		Host.showWindow(ime);
		Host.typeAsUser(ime, "quo");
		// The contact's first name appears as a suggestion of its own.
		assertTrue(SuggestionsTest.strip(ime).contains("Quokka"));
	}

	/** The phone restarts with a contact named Quokka Smith; the boot broadcast reaches the app. */
	static void boot() {
		// Registers Contacts under the system contacts authority, so the app's contact queries
		// reach it.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		Application app = RuntimeEnvironment.getApplication();
		new BootingReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		Intent started = shadowOf(app).getNextStartedActivity();
		// The receiver must start StartBootingActivity, which is then run with the main looper
		// idled.
		assertEquals(StartBootingActivity.class.getName(), started.getComponent().getClassName());
		Robolectric.buildActivity(StartBootingActivity.class, started).setup();
		ShadowLooper.idleMainLooper();
	}

	/** The phone's contacts provider, holding one contact. */
	public static class Contacts extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { ContactsContract.Contacts.DISPLAY_NAME });
			cursor.addRow(new Object[] { "Quokka Smith" });
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** The stand-in server on a free loopback port, with the app's setting pointed at it. */
	static DictionaryServer startServer() throws Exception {
		// Port 0 lets the server pick a free port, which port() reports.
		DictionaryServer server = new DictionaryServer(0, SERVED);
		server.start();
		Application app = RuntimeEnvironment.getApplication();
		// commit() writes at once, and loadPreferences then reloads AppSettings from the
		// preferences.
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString("dictionaryServerUrl", "http://127.0.0.1:" + server.port() + "/").commit();
		AppSettings.loadPreferences(app);
		return server;
	}

	static DictionaryLoadActivity1 openDictionaries() {
		DictionaryLoadActivity1 screen = Robolectric.buildActivity(DictionaryLoadActivity1.class).setup().get();
		ShadowLooper.idleMainLooper();
		return screen;
	}

	/** Taps the dictionary's row on the Dictionaries screen. */
	static void download(DictionaryLoadActivity1 screen, String name) {
		// Builds the row's view and clicks its R.id.llm child, then idles the main looper so
		// posted work runs.
		screen.adapter.getView(row(screen, name), null, screen.listView).findViewById(R.id.llm).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Ticks the language on the Languages screen, which makes it the keyboard's language. */
	static void chooseLanguage(String name) {
		ListView list = Robolectric.buildActivity(LanguageActivity.class).setup().get().findViewById(R.id.languagelist);
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++)
			if (adapter.getItem(i).equals(name))
				adapter.getView(i, null, list).performClick();
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Returns the index of the first item whose word equals the name; if none does, an
	 * AssertionError fails the test.
	 */
	private static int row(DictionaryLoadActivity1 screen, String name) {
		for (DictionaryItem item : screen.dictionaries)
			if (item.word.equals(name))
				return screen.dictionaries.indexOf(item);
		throw new AssertionError(name + " not listed");
	}
}
