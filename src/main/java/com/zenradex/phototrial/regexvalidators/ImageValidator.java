/*
 * Checks image tag text of the form [img id=N width=N align=N /] and cuts a line into pieces,
 * marking as images the pieces that hold id= and digits. Each validate method recompiles its
 * pattern, keeps it and its matcher in fields, and accepts a match anywhere in the input.
 */
package com.zenradex.phototrial.regexvalidators;

import android.util.Log;

import com.zenradex.phototrial.utils.CustomString;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ImageValidator {

	public boolean validateIMG(final String code) {
		patternIMG = Pattern.compile(IMAGE_PATTERN);
		matcherIMG = patternIMG.matcher(code);
		return matcherIMG.find();
	}
	
	public boolean validateID(final String code){
		patternID = Pattern.compile(ID_PATTERN);
		matcherID = patternID.matcher(code);
		return matcherID.find();
	}
	  
	public boolean validateWIDTH(final String code){
		patternWIDTH = Pattern.compile(WIDTH_PATTERN);
		matcherWIDTH = patternWIDTH.matcher(code);
		return matcherWIDTH.find();
	}
	
	public boolean validateALIGN(final String code){
		patternALIGN = Pattern.compile(ALIGN_PATTERN);	
		matcherALIGN = patternALIGN.matcher(code);
		return matcherALIGN.find();
	}
	
	public List<String> getAllMatches() {
		return this.allMatches;
	}
	
	/**
	 * Turns each /] into [img, then splits on [img, so text inside a tag becomes its own piece:
	 * "Look [img id=3 /] here" gives "Look ", " id=3 " and " here", and only the middle one is
	 * marked as an image. Empty pieces, such as one before a leading tag, are dropped.
	 */
	public ArrayList<CustomString> slittingTheLine (String str)
	{
		ArrayList<CustomString> arrayList = new ArrayList<CustomString>();
		StringBuffer strbuff = new StringBuffer();
		List<String > list = new ArrayList<String>();

		String delimiter = "\\[img";
		String delimiter1 = "/]";
		str = str.replaceAll(delimiter1, delimiter);
		String[] temp = str.split(delimiter);

		for(int i = 0; i < temp.length; i++){
			if(temp[i].length() > 0)
				{
				CustomString customString = new CustomString(temp[i]);
				if(this.validateID(temp[i]))
					customString.setIsImage(true);
				arrayList.add(customString);
					Log.i(" ------- "+ customString.getText() ," ");
					Log.i(" ------- "," "+String.valueOf(customString.isImage()));
				}
			
		}
		
		
		

		return arrayList;
	}

	
	protected Matcher matcherIMG;
	protected Matcher matcherID;
	private Matcher matcherWIDTH;
	private Matcher matcherALIGN;

	
	
	private Pattern patternIMG;
	private Pattern patternID;
    private Pattern patternWIDTH;
    private Pattern patternALIGN;
    
    List<String> allMatches = new ArrayList<String>();
	/**
	 * Requires id=; width= and align= are optional but must come in that order, each followed by
	 * digits.
	 */
	private static final String IMAGE_PATTERN = "(\\[(img)\\s*(id=)\\d+\\s*((width=)\\d+)?\\s*((align=)\\d+)?\\s*\\/\\])";
	private static final String ID_PATTERN = "((id=)\\d+\\s*)";
	private static final String WIDTH_PATTERN = "((width=)\\d+\\s*)";
	private static final String ALIGN_PATTERN = "((align=)\\d+\\s*)";
	
	

}
