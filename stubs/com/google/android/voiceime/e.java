// Stand-in for the device's voice-input trigger com.google.android.voiceime.e (an obfuscated
// VoiceRecognitionTrigger, not on Maven Central). There is no speech service here, so it answers
// "not installed" and the keyboard keeps its voice button hidden.
package com.google.android.voiceime;

import android.content.Context;
import android.inputmethodservice.InputMethodService;

public class e {

	// Told when voice input becomes available or unavailable
	public interface a_2 {
		void a();
	}

	public e(InputMethodService service) {
	}

	// Registers the listener
	public void a(a_2 listener) {
	}

	// Whether a voice input service is installed
	public boolean a() {
		return false;
	}

	// Whether it can be used now
	public boolean b() {
		return false;
	}

	// Starts recognition in the given language
	public void a(String language) {
	}

	// Unregisters the listener
	public void a(Context context) {
	}

	// Called when the keyboard starts on a field
	public void c() {
	}
}
