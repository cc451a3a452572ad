/*
 * Detects the literal marker [!raw!] in text and returns the text before the first [! of any kind,
 * with newlines removed; if no [! occurs, the whole text comes back without newlines.
 */
package com.zenradex.phototrial.regexvalidators;

import android.util.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RawValidator {

	public boolean validate(final String code) {
		pattern = Pattern.compile(RAW_PATTERN);
		matcher = pattern.matcher(code);
			return matcher.find();
	}
	
	public String giveQuestion(String str) {
		String q = str.split("\\[!")[0];
		if (q.contains("\n")) {
			q = q.replace("\n", "");
		}
			
		 Log.i("split(\"\\[!raw\")[0]", q);
		return q ;
	}
	 
	private Pattern pattern;
	private Matcher matcher;

	private static final String RAW_PATTERN = "(\\[\\!(raw)\\!\\])";
	
}
