/*
 * Pairs a dictionary's display word with the flag that chooses its available or download icon.
 */
package com.ixlefen.mykeyboard.frtbtl.adapter;

public class DictionaryItem 
{
	public boolean available;
	public String word;
	
	public DictionaryItem(String word,boolean available) 
	{
		this.word=word;
		this.available=available;
	}
}
