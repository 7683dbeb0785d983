/*
 * Escapes markup-sensitive text. cleanString decides from the URL-decoded form whether a value
 * needs escaping, and EncodeString rewrites the original value's risky characters as numeric
 * character references.
 */
package com.zalralix.Batch;

import java.net.URLDecoder;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Util {
	private static final Log log = LogFactory.getLog("oracle.wcsites");
	private static final String AMPPOUND = "&#";
	private static final String SEMI = ";";
	
	public static String cleanString(String value){
		if (null == value){
			return value;
		}
		// The check runs on the decoded copy, but the original text is what gets encoded. A
		// malformed escape makes decode throw; the exception is logged and the original value is
		// encoded.
		try{
			if (StringUtils.containsAny(URLDecoder.decode(value, "utf-8"),"<>:;%?'\"&")){
				return EncodeString(value);
			}
		}catch(Exception ex){
			log.error(ex);
			return EncodeString(value);
		}
		return value;
	}

	/*
	 * encodes critical characters and control characters as numeric
	 * character references
	 */
	public static String EncodeString(String input)
	{
		char x = 0;
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < input.length(); i++) {
			x = input.charAt(i);
			// For example, "a<b" becomes "a&#60;b" and a tab becomes "&#9;". Other characters,
			// including those in the trigger set such as ':', are copied as is.
			if ((x == '<') || (x == '>') || (x == '&') || (x == '\"')
					|| (x == '\'') || ((int) x < 32)) {
				sb.append(AMPPOUND);
				sb.append(Integer.toString((int) x));
				sb.append(SEMI);
			} else {
				sb.append(x);
			}
		}
		return sb.toString();
	}

}
