/*
 * Pairs a language with its word entries. The level count is the list's size, and the list is kept
 * and handed out exactly as passed in, with no copy.
 */
package model;

import java.util.List;

/**
 * The words of one language, in level order.
 */
public class WordList {
	private final String language;
	private final List<WordData> words;

	public WordList(String language, List<WordData> words) {
		this.language = language;
		this.words = words;
	}

	public String getLanguage() {
		return language;
	}

	public List<WordData> getWords() {
		return words;
	}

	public int getLevelCount() {
		return words.size();
	}
}
