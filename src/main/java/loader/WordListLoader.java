/*
 * Reads the word game's list from a raw resource in one pass and returns the language and the
 * words together in a WordList.
 */
package loader;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import bradezo.car.pack.R;

import model.WordData;
import model.WordList;

/**
 * Reads res/raw/word_list.txt: the language code on the first line, then one "word;picture name"
 * per line. Empty lines are skipped.
 */
public class WordListLoader {

	public static WordList load(Context context) {
		String language = null;
		List<WordData> words = new ArrayList<WordData>();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					context.getResources().openRawResource(R.raw.word_list), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.trim().length() == 0)
					continue;
				// The first non-empty line is taken as the language; every later line is a word.
				if (language == null) {
					language = line.trim();
					continue;
				}
				// A line without ';' makes fields[1] throw; any fields after the second are
				// ignored.
				String[] fields = line.split(";");
				words.add(new WordData(fields[0].trim(), fields[1].trim()));
			}
			reader.close();
		} catch (IOException e) {
			// The IOException is wrapped in an unchecked exception, so callers need no catch. If
			// the file is empty, the language stays null.
			throw new RuntimeException(e);
		}
		return new WordList(language, words);
	}
}
