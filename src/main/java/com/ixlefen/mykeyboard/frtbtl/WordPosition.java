/*
 * Pairs a candidate prefix with the index of the last letter it used.
 */
package com.ixlefen.mykeyboard.frtbtl;

public class WordPosition {
	public String text;
	public int index;
	public WordPosition(String text, int index)
	{
		this.text=text;
		this.index=index;
	}
}
