/*
 * Holds one word with its picture name and builds the letter sets used to answer it.
 * getAnswerLetters splits the word into single characters. getLetterChoices takes those letters
 * without spaces, lowercases them, and adds shuffled letters from the language's alphabet that are
 * not already in the word.
 */
package model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * One word of the list and the name of its picture.
 */
public class WordData {
	/**
	 * Words of 16 letters or more get no extra letters.
	 */
	private static final int MAX_CHOICES = 16;
	private final String word;
	private final String imageName;

	public WordData(String word, String imageName) {
		this.word = word;
		this.imageName = imageName;
	}

	public String getWord() {
		return word;
	}

	public String getImageName() {
		return imageName;
	}

	/**
	 * One entry per character of the word; a space is " ".
	 */
	public String[] getAnswerLetters() {
		String[] letters = new String[word.length()];
		for (int i = 0; i < word.length(); i++)
			letters[i] = String.valueOf(word.charAt(i));
		return letters;
	}

	/**
	 * The word's letters (no spaces) plus other letters of the language up to MAX_CHOICES,
	 * shuffled. Every call gives the same number of letters for one word.
	 */
	public String[] getLetterChoices(String language) {
		Locale locale = new Locale(language);
		List<String> choices = new ArrayList<String>();
		for (String letter : getAnswerLetters()) {
			// Repeated letters stay: "apple" adds two 'p' entries.
			if (!letter.equals(" "))
				choices.add(letter.toLowerCase(locale));
		}
		List<String> others = new ArrayList<String>();
		for (char c : alphabet(language).toCharArray()) {
			String letter = String.valueOf(c);
			// Compares against the lowercased answer letters, so a capital in the word does not
			// pull in a duplicate.
			if (!choices.contains(letter))
				others.add(letter);
		}
		Collections.shuffle(others);
		// Example: "cat" keeps 3 letters and adds 13 others, giving 16 in total.
		for (int i = 0; i < others.size() && choices.size() < MAX_CHOICES; i++)
			choices.add(others.get(i));
		Collections.shuffle(choices);
		return choices.toArray(new String[0]);
	}

	private static String alphabet(String language) {
		if (language.equals("en"))
			return "abcdefghijklmnopqrstuvwxyz";
		// Any language other than "en" gets no extra letters, so only the word's own letters are
		// offered.
		return "";
	}
}
