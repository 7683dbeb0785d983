/*
 * Login-module error type that reuses the UserError constructors and adds two factories for
 * wrapping directory and single sign-on failures.
 */
package com.zalralix.directory.amserver;

import COM.FutureTense.Access.UserError;

import com.iplanet.sso.SSOException;
import com.zalralix.directory.DirectoryException;

public class AMError extends UserError
{
	/**
	 * Both factories use code 1 with the caught exception's message as the only parameter, so the
	 * two kinds differ only in their text.
	 */
	public static final AMError DIRECTORY_EXCEPTION(DirectoryException a_e) { return new AMError(1, a_e.getMessage()); }
	public static final AMError SSO_EXCEPTION(SSOException a_SSOException) { return new AMError(1, a_SSOException.getMessage()); }

	/**
	 * Constructor
	 * 
	 * @param a_strMessage
	 */
	protected AMError(String a_strMessage)
	{
		super(a_strMessage);
	}

	/**
	 * Constructor
	 */
	protected AMError(int a_code)
	{
		super(a_code);
	}

	/**
	 * Constructor
	 */
	protected AMError(int a_code, String a_param)
	{
		super(a_code, a_param);
	}

	/**
	 * Constructor
	 */
	protected AMError(int a_code, String[] a_params)
	{
		super(a_code, a_params);
	}
}
