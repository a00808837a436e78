/*
 * Guesses a word from a sequence of typed letters by building dictionary prefixes that start with
 * the first letter and take later letters in order. suggest seeds two-letter candidates,
 * extendCandidates grows them recursively and fills suggestions, and getSuggestions returns that
 * list without repeats. The letters, dictionary and last letter live in fields set by suggest, so
 * suggest must run before either helper is used.
 */
package com.ixlefen.mykeyboard.frtbtl;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class WordPredictor {
	public String suggestion = "";

	/**
	 * Cleared by each suggest call, filled by extendCandidates and deduplicated in place by
	 * getSuggestions.
	 */
	ArrayList<String> suggestions = new ArrayList();
	private ArrayList<String> dictionary;
	public String[] words;
	
	public WordPredictor(String[] words) {
		this.words = words;
		// words must hold at least one entry; its first entry is what suggest returns until some
		// call finds a candidate.
		this.suggestion = words[0];
	}

	
	/**
	 * Grows each candidate by the same or a later letter while some dictionary word starts with it,
	 * recursing until none grow. A candidate that already used the last letter becomes a
	 * suggestion.
	 */
	private void extendCandidates(ArrayList<WordPosition> currentCandidates) {

		ArrayList<WordPosition> nextCandidates = new ArrayList<WordPosition>();		
		for (WordPosition currentText:currentCandidates) {

			//if there are no character in between the begining
			//and the last character that is to match
			if(currentText.index +1== this.letters.length)
			{					
				suggestions.add(currentText.text);
				continue;
			}

			// Starting at the candidate's own index lets a letter repeat. With letters h,e,l,o and
			// the dictionary word hello, the seed he grows to hel, then hell using l again, then
			// hello; its index 3 is the last, so it becomes the suggestion.
			for (int i = currentText.index; i < this.letters.length; i++) {
				char[] chars = (currentText.text + this.letters[i]).toCharArray();
				if (hasWordWithPrefix(chars, false)) {
					nextCandidates.add(new WordPosition(currentText.text + this.letters[i],i));
				}
			}
		}		
		if (nextCandidates.size() >= 1) {
			this.extendCandidates(nextCandidates);
		} 
		else if(suggestions.size() > 0)
		{
			//take last suggestion
			this.suggestion = suggestions.get(suggestions.size() - 1);
		}
		else {
			// When nothing grows and nothing reached the last letter, the first of the current
			// candidates becomes the suggestion and all of them are offered.
			this.suggestion = currentCandidates.get(0).text;
			for (WordPosition currentText:currentCandidates) {
				suggestions.add(currentText.text);
			}
		}
	}

	String firstLetter;
	String lastLetter;
	char[] letters;
	
	private boolean matchesPrefixAndSuffix(char[] l) {

		String prefixString = "";

		for (char c : l) {
			prefixString += c;
		}

		boolean found = false;
		for (String currentWord : this.dictionary) {
			// Only the two-letter seeds are checked against the last letter; later growth checks
			// prefixes alone.
			if (currentWord.startsWith(prefixString) && currentWord.endsWith(lastLetter)) {
				found = true;
			} else {
				found = false;
			}
			if (found) {
				break;
			}
		}

		return found;
	}

	private boolean hasWordWithPrefix(char[] l, boolean isString) {
		boolean found = false;

		String prefixString = "";

		for (char c : l) {
			prefixString += c;
		}

		for (String currentWord : this.dictionary) {
			found = currentWord.startsWith(prefixString);
			if (found) {
				break;
			}
		}
		return found;
	}
	int position;
	
	public String suggest(ArrayList<String> dictionary, int wordLength, char[] characters) {
		this.letters = characters;
		this.dictionary = dictionary;
		
		// characters must be non-empty, since its first and last entries are read here.
		firstLetter = "" + this.letters[0];
		lastLetter = "" + this.letters[this.letters.length - 1];
		
		ArrayList<WordPosition> firstCandidates = new ArrayList<WordPosition>();
		// The two-letter starts already taken, so a repeated letter adds no second candidate.
		Set<String> firstTexts = new HashSet<String>();
		for (position=1; position<this.letters.length;position++) {
			char[] chars = (firstLetter + this.letters[position]).toCharArray();
			if (this.matchesPrefixAndSuffix(chars) && firstTexts.add(firstLetter + this.letters[position])) {
				firstCandidates.add(new WordPosition(firstLetter + this.letters[position], position));
			}
		}		
		suggestions.clear();
		if (firstCandidates.size() > 0) {
			this.extendCandidates(firstCandidates);
		}	
		
		// If no seed was found, this keeps the value from the previous call, or words[0] on the
		// first call.
		return this.suggestion;
	}

	public ArrayList<String> getSuggestions() {
		if(suggestions!=null)
		{
			// Passing through a HashSet removes repeats but leaves the list in the set's iteration
			// order rather than the order found.
			Set<String> newSet = new HashSet<String>();  
			newSet.addAll(suggestions); 
			suggestions.clear();
			suggestions.addAll(newSet);
			return suggestions;
		}
		else
		{
			return suggestions;
		}	
	}
}
