// Stand-in for the voice-input trigger com.google.android.voiceime.VoiceRecognitionTrigger (not on
// Maven Central). There is no speech service here, so it answers "not installed" and the keyboard
// keeps its voice button hidden.
package com.google.android.voiceime;

import android.content.Context;
import android.inputmethodservice.InputMethodService;

public class VoiceRecognitionTrigger {

	// Told when voice input becomes available or unavailable
	public interface Listener {
		void onVoiceImeEnabledStatusChange();
	}

	public VoiceRecognitionTrigger(InputMethodService service) {
	}

	public void register(Listener listener) {
	}

	public boolean isInstalled() {
		return false;
	}

	public boolean isEnabled() {
		return false;
	}

	public void startVoiceRecognition(String language) {
	}

	public void unregister(Context context) {
	}

	// Called when the keyboard starts on a field
	public void onStartInputView() {
	}
}
