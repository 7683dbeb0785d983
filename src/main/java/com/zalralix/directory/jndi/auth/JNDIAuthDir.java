package com.zalralix.directory.jndi.auth;

import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.Utilities;

import com.zalralix.apps.properties.dir;
import com.zalralix.directory.DirProperties;
import com.zalralix.directory.DirectoryException;
import com.zalralix.directory.jndi.JNDIDir;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;

/**
 * Authenticated JNDI directory server.
 * This sends the configured login and credentials to the server.
 *  <p>
 *  The environment defines the JNDI environment and may define params for the
 *  login and password.
 */

public class JNDIAuthDir extends JNDIDir
	{
	public JNDIAuthDir(ICS ics) throws DirectoryException
		{
		super(ics);
		}


	/**
	 * Authenticate to the server.
	 */
	protected DirContext getInitialContext(ICS ics)
		throws NamingException, DirectoryException
		{
		Hashtable env = new Hashtable(DirProperties.JNDIEnvironment(ics));
		String login = DirProperties.getProperty(ics,"jndi.login");
		String password = DirProperties.getProperty(ics,"jndi.password");
		if(password == null)
			password = DirProperties.getDefaultValue("jndi.password");

		if(Utilities.goodString(password))
			{
			dir decryptor = new dir();
			password = decryptor.decrypt(password);
			}

		if(Utilities.goodString(login))
			{
			env.put(Context.SECURITY_PRINCIPAL,login);
			env.put(Context.SECURITY_CREDENTIALS,password);
			}

		return new InitialDirContext(env);
		}
	}
