/*
 * Returns the first match of a regular expression in a string, or "" if there is none.
 */
package com.syridor.tools;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Regex {
	/*
	 *  返回第一个匹配的子串，没有匹配时返回空串
	 */
	public static String find(String str, String patten){
		String res = "";
		// Null or empty input returns "" before the pattern is compiled; the pattern is compiled
		// on every call.
		if(str==null||str.equals("")) return res;
		 Pattern p;  
		 Matcher m;  
		 p = Pattern.compile(patten);  
		 m = p.matcher(str);  
		 
	         if(m.find()){  
	          res = m.group(0);  
	         }  
	      
	        return res;
	}
}
