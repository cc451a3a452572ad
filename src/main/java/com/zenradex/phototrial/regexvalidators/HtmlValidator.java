/*
 * Detects the literal marker [!html!] in text and returns the part of the text before [!html with
 * every newline removed.
 */
package com.zenradex.phototrial.regexvalidators;

import android.util.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HtmlValidator {

	private Pattern pattern;
	/**
	 * Recompiles the pattern on each call; find matches the marker anywhere in the string.
	 */
	public boolean validate(final String code) {
		pattern = Pattern.compile(HTML_PATTERN);
		matcher = pattern.matcher(code);
				
		if(matcher.find()){			
		return true;
		}
	
		else return false;
	}
	
	public String giveQuestion(String str) {
		String q = str.split("\\[!html")[0];
		if (q.contains("\n")) {
			q = q.replace("\n", "");
		}
			
		 Log.i("split(\"\\[!html\")[0]", q);
		return q ;
	}
	 
	private Matcher matcher;

	private static final String HTML_PATTERN = "(\\[\\!(html)\\!\\])";
	
	
}
