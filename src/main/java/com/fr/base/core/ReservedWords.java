package com.fr.base.core;

/**
 * The reserved words of the formula language (variables the engine sets itself).
 */
public class ReservedWords {

	private static final ReservedWords[] WORDS = new ReservedWords[]{
			new ReservedWords("$$$", "The current value of the cell being calculated"),
			new ReservedWords("$$page_number", "The number of the current page"),
			new ReservedWords("$$totalPage_number", "The total number of pages"),
			new ReservedWords("$$fr_totalRowCount", "The total number of rows of the data"),
			new ReservedWords("$date", "The date a scheduled report runs for")
	};

	private String keyWords;
	private String description;

	private ReservedWords(String keyWords, String description) {
		this.keyWords = keyWords;
		this.description = description;
	}

	public static int getReservedWordsCount() {
		return WORDS.length;
	}

	public static ReservedWords getReservedWords(int index) {
		return WORDS[index];
	}

	public String getKeyWords() {
		return keyWords;
	}

	public String getDescription() {
		return description;
	}
}
