/*
 * Static logger behind DirLogger and the dir tags. Every entry goes to the commons-logging log named
 * by the facility (the directory always passes "Directory"). An entry given an error code carries
 * the code and the message of that code from com.zalralix.directory.DirectoryResources, formatted
 * with the data; a code with no message there is logged with the code and the data alone. Class
 * and method names, when given, are put in front as [class.method].
 */
package com.zalralix.logging;

import COM.FutureTense.Interfaces.ICS;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

//----------------------------------------------------------------------------
// Writes coded and plain log entries for a facility
//----------------------------------------------------------------------------
public class Logging {

	static final String BUNDLE_ = "com.zalralix.directory.DirectoryResources";

	public static void fatal(String sys, ICS ics, int code, String cls, String method, Object[] data)
	{
		LogFactory.getLog(sys).fatal(where(cls,method) + message(code,data));
	}

	public static void error(String sys, ICS ics, int code, Object[] data)
	{
		LogFactory.getLog(sys).error(message(code,data));
	}

	public static void error(String sys, ICS ics, String msg)
	{
		LogFactory.getLog(sys).error(msg);
	}

	public static void warning(String sys, ICS ics, int code, String cls, String method)
	{
		warning(sys,ics,code,cls,method,null);
	}

	public static void warning(String sys, ICS ics, int code, String cls, String method, Object[] data)
	{
		LogFactory.getLog(sys).warn(where(cls,method) + message(code,data));
	}

	public static void trace(String sys, ICS ics, String msg, String cls, String method)
	{
		Log log = LogFactory.getLog(sys);
		if (log.isTraceEnabled())
			log.trace(where(cls,method) + msg);
	}

	public static void debug(String sys, ICS ics, String msg)
	{
		LogFactory.getLog(sys).debug(msg);
	}

	public static void entering(String sys, ICS ics, String cls, String method)
	{
		Log log = LogFactory.getLog(sys);
		if (log.isTraceEnabled())
			log.trace(where(cls,method) + "ENTER");
	}

	//----------------------------------------------------------------------------
	// message(int code, Object[] data): "code: text" or "code data" without a text
	//----------------------------------------------------------------------------
	static String message(int code, Object[] data)
	{
		String key = Integer.toString(code);
		try {
			String text = ResourceBundle.getBundle(BUNDLE_).getString(key);
			// an apostrophe in the text is plain text, not MessageFormat quoting
			return key + ": " + (data == null ? text : MessageFormat.format(text.replace("'", "''"), data));
		} catch (MissingResourceException e) {
			return data == null ? key : key + " " + Arrays.asList(data);
		}
	}

	static String where(String cls, String method)
	{
		return (cls == null || cls.length() == 0) ? "" : "[" + cls + "." + method + "] ";
	}
}
