package com.ixlefen.mykeyboard.frtbtl.loader;

/** Told on the UI thread what DictionaryListLoader found. */
public interface DictionaryListener {

	/** Names of the dictionaries the server offers, without ".txt". */
	void addDictionaries(String[] dictionariesList);

	void showNoInternetMessage(boolean show);
}
