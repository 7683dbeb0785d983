/*
 * Routes directory logging through Logging on the "Directory" channel and tags each entry with the
 * caller's class and method names. The throwFatalException pair is the error path used by
 * BaseFactory. It logs a fatal entry with the error code, traces the message, records the code on
 * the ICS and then throws. Callers can therefore treat a call to it as ending their method.
 */
package com.zalralix.directory.common;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.directory.DirectoryException;
import com.zalralix.logging.Logging;

import java.io.PrintWriter;
import java.io.StringWriter;

//----------------------------------------------------------------------------
// Central location for tracing directory calls
//----------------------------------------------------------------------------
public class DirLogger {
	
	static final String CLASS_="DirLogger";

	//----------------------------------------------------------------------------
	// void throwFatalException(ICS ics,int ec,Object[] data,String msg)
	//----------------------------------------------------------------------------
	public static void throwFatalException(ICS ics, int ec,Object[] data,String msg,String classname, String methodname) 
		throws DirectoryException
	{
		// The fatal entry carries only the code and the optional data; the readable message goes
		// to the trace on the next line.
		Logging.fatal("Directory",ics,ec,classname,methodname,data);
		Logging.trace("Directory",ics,"THROW: {" + msg + "}",classname,methodname);	
		// The errno is set before the throw, so the code stays on the ICS even if a caller catches
		// the DirectoryException.
		ics.SetErrno(ec);
		throw new DirectoryException(msg);
	}
	
	//----------------------------------------------------------------------------
	// void throwFatalException(ICS ics, int ec, String msg)
	//----------------------------------------------------------------------------
	public static void throwFatalException(ICS ics, int ec, String msg, String classname, String methodname) 
		throws DirectoryException
	{
		// Passes null data, so the fatal entry has just the code, class and method.
		throwFatalException(ics,ec,null,msg,classname,methodname);
	}
	
	//----------------------------------------------------------------------------
	// logWarning(ICS ics, int ec, String msg)
	//----------------------------------------------------------------------------
	public static void logWarning(ICS ics, int ec, String msg, String classname, String methodname)
	{
		// Like the fatal path, the warning entry records only the code; the text goes to the
		// trace.
		Logging.warning("Directory",ics,ec,classname,methodname);
		Logging.trace("Directory",ics,msg,classname,methodname);	
	}

	//----------------------------------------------------------------------------
	// logDebug(ICS ics, String classname, String methodname)
	//----------------------------------------------------------------------------
	public static void logDebug(ICS ics, String classname, String methodname)
	{
		// Records only the class and method names, with no message text.
		Logging.debug("Directory",ics," CLASSNAME: " + classname + " METHOD: " + methodname);
	}

	public static void logWarning(ICS ics,int ec,String classname,String methodname,Object[] data)
	{
		// Unlike the other overload, this records code and data but writes no trace message.
		Logging.warning("Directory",ics,ec,classname,methodname,data);
	}

	public static void traceEnter(ICS ics, String classname, String methodname)
	{
		Logging.entering("Directory",ics,classname,methodname);
	}

	public static void logTrace(ICS ics, String msg, String classname, String methodname)
	{
		Logging.trace("Directory",ics,msg,classname,methodname);
	}
	
	public static String toString(Exception e)
	{
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		e.printStackTrace(pw);
		// The result is "detail:" followed by e.toString(), e.g. "detail:java.io.IOException:
		// timeout"; stack frames are not part of the returned string.
		return "detail:" + e.toString();
	}
	
}
