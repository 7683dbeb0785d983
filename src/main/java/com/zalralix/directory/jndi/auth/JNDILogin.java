/*
 * Fits directory-backed users into the platform's login validation: CreateIUsers supplies a
 * JNDIUsers, and getAnonymousACLs reads the default reader ACLs from the directory properties,
 * falling back to "Browser" when the lookup fails.
 */
package com.zalralix.directory.jndi.auth;

import COM.FutureTense.Access.IUsers;
import COM.FutureTense.Access.UserError;
import COM.FutureTense.Access.ValidateLogin;
import COM.FutureTense.Interfaces.ICS;

import com.zalralix.directory.DirProperties;
import com.zalralix.directory.DirectoryException;

import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Extend ValidateLogin to load our own data services class.
 */

public class JNDILogin extends ValidateLogin
	{
	private static final Log log_auth = LogFactory.getLog("oracle.wcsites.auth");
	
	/**
	 * Return our own IUsers object.
	 */
	protected IUsers CreateIUsers(Properties properties) throws UserError
		{
		// Each call creates a new JNDIUsers, and the properties argument is not used.
		return new JNDIUsers();
		}

	public String getAnonymousACLs(ICS ics)
		{
		String DefaultReaderACLs = "";
		try
			{
			DefaultReaderACLs = DirProperties.getRequiredProperty(ics,
				"defaultReaderACLs");
			}
		catch(DirectoryException e)
			{
			log_auth.error("Unable to retrive DefaultReaderACLs from dir.ini property file."
					+" Assigning Browser ACL to DefaultReader.");
			DefaultReaderACLs = "Browser";
			}
		return DefaultReaderACLs;
		}

	}
