/*
 * Obtains single sign-on tokens in three ways: from the current request, as the administrator, or
 * from a given user DN and password. Every path ends with validateToken, so a returned token has
 * passed validation and a failing one surfaces as SSOException. A private Principal class carries
 * the DN used to create the credential-based tokens.
 */
package com.zalralix.directory.amserver;

import COM.FutureTense.Interfaces.ICS;

import com.iplanet.am.util.AdminUtils;
import com.iplanet.sso.SSOException;
import com.iplanet.sso.SSOToken;
import com.iplanet.sso.SSOTokenManager;

import java.security.Principal;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AMToken
{
	private static final String PORTLET_SSOTOKEN_ATTRIBUTE = "javax.portlet.portletc.ssotoken";
	private static final Log log_auth = LogFactory.getLog("oracle.wcsites.auth");

	/**
	 * Get Single Sign On Token from Current request.
	 * It will try to create valid SSOToken if none already exists.
	 * 
	 * @param a_ICS - Current Content Server Environment
	 * @return - Current User SSO Token if valid.
	 * @throws SSOException - Not Valid SSOToken - No Such User (Invalid) - Timed Out.
	 */
	public static SSOToken getSSOToken(ICS a_ICS) throws SSOException
	{
		SSOTokenManager tokenManager = SSOTokenManager.getInstance();
		// A token already stored on the request under the portlet attribute is reused before one
		// is created from the servlet request.
		SSOToken tokenSSO = (SSOToken) a_ICS.getAttribute( PORTLET_SSOTOKEN_ATTRIBUTE );
		
		if (tokenSSO == null)
		{
			try {
				tokenSSO = tokenManager.createSSOToken( a_ICS.getIServlet().getServletRequest() );
			}  catch (Exception ex) {
				// Any creation failure, checked or not, is logged at debug level and rethrown as
				// an SSOException carrying only the message, so callers handle a single exception
				// type.
				log_auth.debug("Exception occured while creating token",ex);
				throw new SSOException(ex.getMessage());
			}
		}
		
		tokenManager.validateToken(tokenSSO);

		return tokenSSO;
	}

	public static SSOToken getAdminToken(ICS a_ICS) throws SSOException
	{
		SSOTokenManager tokenManager = SSOTokenManager.getInstance();

		SSOToken tokenSSO = tokenManager.createSSOToken(new AMPrincipal(), new String(AdminUtils.getAdminPassword()));
		tokenManager.validateToken(tokenSSO);
		return tokenSSO;
	}

	public static SSOToken getToken(ICS a_ICS, String strUserDN, String strUserPassword) throws SSOException
	{
		SSOTokenManager tokenManager = SSOTokenManager.getInstance();

		SSOToken tokenSSO = tokenManager.createSSOToken(new AMPrincipal(strUserDN), strUserPassword);
		tokenManager.validateToken(tokenSSO);
		return tokenSSO;
	}

	private static final class AMPrincipal implements Principal
	{
		private AMPrincipal()
		{
			// The no-argument form names the administrator DN, which pairs with the admin password
			// in getAdminToken.
			this(AdminUtils.getAdminDN());
		}
		
		private AMPrincipal(String a_strPrincipalName)
		{
			m_strName = a_strPrincipalName;
		}

		public String getName()
		{
			return m_strName;
		}
		
		private String m_strName;
	}
}
