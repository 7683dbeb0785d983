package com.zalralix.directory.jndi.auth;

import COM.FutureTense.Access.UserError;

import com.zalralix.directory.DirectoryException;

/**
 * Convert dir error codes into error codes that the CS user access
 * tags maybe able to process.
 */

public class JNDIError extends UserError
	{
	public static final JNDIError DIRECTORY_EXCEPTION(DirectoryException e)
    	{
	    return new JNDIError(1, e.getMessage());
    	}


	protected JNDIError(String s)
    	{
		super(s);
    	}


	protected JNDIError(int nResultCode)
    	{
		super(nResultCode);
    	}


	protected JNDIError(int nResultCode, String param)
    	{
		super(nResultCode, param);
    	}


	protected JNDIError(int nResultCode, String[] aParams)
    	{
		super(nResultCode, aParams);
    	}
	}
