/*
 * Implements the login, access list, single sign-on and user management hooks on top of the AM
 * directory. Login and discoverLogin both locate people with getUserDN and turn a directory DN
 * into its cleaned ID form, which verifyLogin later compares against. Each FTValList-based call
 * first pulls the ICS object out of the list with getICS. Resolved single sign-on users are kept
 * in a static map shared by all instances.
 */
package com.zalralix.directory.amserver;

import COM.FutureTense.Access.ICSUsers;
import COM.FutureTense.Access.IManageUsers;
import COM.FutureTense.Access.ISingleSignOn;
import COM.FutureTense.Access.UserError;
import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.iplanet.am.sdk.AMStoreConnection;
import com.iplanet.sso.SSOException;
import com.iplanet.sso.SSOToken;
import com.zalralix.directory.Attribute;
import com.zalralix.directory.Attributes;
import com.zalralix.directory.DirProperties;
import com.zalralix.directory.DirectoryException;
import com.zalralix.directory.IDir;
import com.zalralix.directory.IName;
import com.zalralix.directory.StaticFactory;
import com.zalralix.directory.common.ManageUsers;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AMUsers implements ICSUsers, ISingleSignOn, IManageUsers
{

	private static final Log log_auth = LogFactory.getLog("oracle.wcsites.auth");
	private ManageUsers m_ManageUsers = new ManageUsers();

	// Simple hashmap, synchronized.
	private static final Map _useIdMap = Collections.synchronizedMap( new HashMap() );

	/**
	 * Returns the cleaned directory name of the first matching entry whose DN and password yield a
	 * valid token; the results list is never written.
	 */
	public String Login(String a_strUsername, char[] a_strPassword, FTValList a_ICS_Locals, FTValList a_ICS_Results) throws UserError
	{
		log_auth.trace( "Login method of AMServer Authentication is called for user name = "+ a_strUsername + "." );
		// A blank or whitespace-only username, or a null password, fails before any directory
		// access; an empty password array still reaches the directory.
		if (a_strUsername == null || a_strUsername.trim().length() == 0 || a_strPassword == null)
		{
			throw AMError.LOGIN_FAILED();
		}
		else if ("DefaultReader".equals(a_strUsername))
		{
			// The DefaultReader account skips the directory and the password check and always gets
			// this fixed ID.
			return "id:DefaultReader";
		}

		String strUserID = null;

		try
		{
			ICS curr = getICS(a_ICS_Locals);
			// Several entries may share the login value; each is tried in search order, and an
			// empty result leaves strUserID null so the login fails below.
			Collection colMatches = getUserDN(a_strUsername, curr);
			
			for (Iterator i = colMatches.iterator(); i.hasNext();)
			{
				String userDN = (String) i.next();
				log_auth.debug("User <" + a_strUsername + "> matches directory services user < " + userDN + " >." );

				try
				{
					// The token only serves as a password check and is discarded; a wrong password
					// throws SSOException, which is logged and moves on to the next candidate.
					AMToken.getToken(curr, userDN, String.valueOf(a_strPassword));
					strUserID = StaticFactory.newName(curr, userDN).clean(curr);
					break;
				}
				catch (SSOException ex)
				{
				    log_auth.error( "Login failed. Exception thrown while getting SSOToken for user:" + a_strUsername, ex);
					// User failed credentials
					// Or user is not in system (should not happen)
				}
			}
		}
		catch (DirectoryException ex)
		{
			// A directory failure aborts the whole login instead of trying the remaining matches.
			log_auth.error( "Exception thrown while logging user:" + a_strUsername, ex);
			throw AMError.DIRECTORY_EXCEPTION(ex);
		}

		if (strUserID == null)
		{
			throw UserError.LOGIN_FAILED();
		}
		else
		{	
			log_auth.debug("Login successful for user " + a_strUsername + " <" + strUserID + " >.");
			return strUserID;
		}
	}

	public String GetACLs(String userid) throws UserError
	{
		throw UserError.WRONG_METHOD("GetACLs");
	}

	/**
	 * Builds a comma-separated list of the common names of every group the user belongs to,
	 * directly or through nested groups; groups with cn Admin and Editor give Admin,Editor, and no
	 * groups give an empty string.
	 */
	public String GetACLs(String userid, FTValList vIn, FTValList vOut) throws UserError
	{
		log_auth.trace( "GetACLs method of AMServer Authentication is called for user id <"+ userid+">.");

		StringBuffer buffACLs = new StringBuffer();

		try
		{
			ICS c = getICS(vIn);
			AMServerDir dir = new AMServerDir(c, false);

			Collection membership = dir.groupHierarchicalMemberships(c, StaticFactory.newName(c, userid));

			// Only need the group NAME, which is stored in the CN attribute
			String[] strGroup = {DirProperties.getRequiredProperty(c, "cn")};
			boolean bFirst = true;
			for (Iterator i = membership.iterator(); i.hasNext();)
			{
				String strGroupDN = (String) i.next();
				Attributes atts = dir.getAttrs(c, StaticFactory.newName(c, strGroupDN), strGroup);
				// The group's DN is replaced by the value of its cn attribute, so names, not DNs,
				// reach the result.
				strGroupDN = (String) atts.get(strGroup[0]).get();
				if (!bFirst)
				{
					buffACLs.append(',');
				}
				else
				{
					bFirst = false;
				}
				buffACLs.append(strGroupDN);
			}

		}
		catch (DirectoryException ex)
		{
			log_auth.error( "Exception thrown while getting ACLs of <" + userid + ">.", ex);
			throw AMError.DIRECTORY_EXCEPTION(ex);
		}

		log_auth.debug("User <" + userid + "> has <" + buffACLs.toString() + "> ACLs.");
		return buffACLs.toString();
	}

	public void Logout(String username, FTValList vIn, FTValList vOut) throws UserError
	{

	}

	public void FlushCache() throws UserError 
	{

	}

	public void FlushCache(FTValList vIn, FTValList vOut) throws UserError
	{

	}

	/**
	 * Reads the ICS object stored under _ICS in the value list; a null object or one of another
	 * type both end in the ICS_MISSING error.
	 */
	private ICS getICS(FTValList a_ICS_FTVL) throws UserError
	{
		try
		{
			ICS c = (ICS) a_ICS_FTVL.getVal("_ICS").GetObj();

			if (c != null) { return c; }
		}
		catch (ClassCastException e)
		{
		    log_auth.error( "Exception thrown while getting ICS.", e);
			// pass through
		}

		throw UserError.ICS_MISSING();
	}

	/**
	 * Searches under the people container for person entries whose login attribute equals the
	 * username and returns their DNs; every attribute name and value used comes from required
	 * directory properties.
	 */
	private Collection getUserDN(String a_strUsername, ICS a_ICS) throws DirectoryException
	{
		IDir d = new AMServerDir(a_ICS, false);
		IName n = StaticFactory.newName(a_ICS, DirProperties.getRequiredProperty(a_ICS, "peopleparent"));
		Attributes atts = new Attributes(a_ICS);
		atts.put(new Attribute(a_ICS, DirProperties.getRequiredProperty(a_ICS, "objectclass"), DirProperties.getRequiredProperty(a_ICS, "objectclassPerson")));
		atts.put(new Attribute(a_ICS, DirProperties.getRequiredProperty(a_ICS, "loginattribute"), a_strUsername));
		return d.andSearch(a_ICS, n, atts);
	}

	/**
	 * Identifies the user behind the request's single sign-on token, returning null when there is
	 * no valid token, no directory match, or any other failure.
	 */
	public User discoverLogin(ICS a_cs) 
	{
		log_auth.trace( "discoverLogin method of AMServer Authentication is called." );
		
		User user = null;
		try
		{
			// Obtain single sign-on token - none throws an exception
			SSOToken tokenSSO = AMToken.getSSOToken(a_cs);
			AMStoreConnection connection = new AMStoreConnection(tokenSSO);

			// Using the token's principal, locate the user.
			String userDN = tokenSSO.getPrincipal().getName();
			// The cache is keyed by the token principal's DN, so later requests from the same user
			// skip both the store lookup and the directory search.
			if (null == (user = (User)_useIdMap.get(userDN))) {
				// The user's naming attribute value in the store becomes the login name to search
				// for, the same way Login finds people.
				String username = connection.getUser(userDN).getStringAttribute(AMStoreConnection.getUserNamingAttribute());
				
				Collection colMatches = getUserDN(username, a_cs);
				if (null != colMatches && colMatches.size() > 0) {
					// Only the first match is used; when there is none, nothing is cached and null
					// is returned.
					String sDN = (String)colMatches.iterator().next();
					user = new ISingleSignOn.User(username, StaticFactory.newName(a_cs,sDN).clean(a_cs));
					_useIdMap.put(userDN,user);
				}
			}	
		}
		catch (SSOException sso)
		{
			log_auth.debug("No user found in discoverLogin.", sso);
			
		}
		catch (Exception ex) 
		{
			log_auth.error( "Exception thrown while discovering user.", ex);
			
		}

		log_auth.debug("SSO discover: " + ( user == null ? "none" : user.getID() ));
		return user;
	}

	/**
	 * Confirms that a_strID is the cleaned form of the current token's principal; a_strUsername is
	 * only logged.
	 */
	public boolean verifyLogin(ICS a_cs, String a_strUsername, String a_strID ) 
	{
	    log_auth.trace( "verifyLogin method of AMServer Authentication is called for user <"+ a_strUsername+"> and id <"+a_strID+">.");
	    
		boolean bVerified = false;
		try
		{
			// A null or empty ID fails at once without reading the token.
			if (null != a_strID && !a_strID.equals(""))
			{
				SSOToken tokenSSO = AMToken.getSSOToken( a_cs );
				bVerified = a_strID.equals( StaticFactory.newName(a_cs, tokenSSO.getPrincipal().getName()).clean(a_cs) );
			}
		}
		catch (SSOException sso)
		{
			// No user found in system
			log_auth.debug("No user found in verifyLogin.", sso);
		}
		catch (Exception ex) 
		{
		    log_auth.error( "Exception thrown while verifying user Login.", ex);
		}

		log_auth.debug("SSO verify: " + bVerified );
		return bVerified;
	}

    public void AddACL(String acl, FTValList vIn, FTValList vOut)throws UserError
    {
    	try
    	{
			log_auth.trace( "AddACL method of AMServer Authentication is called for acl "+ acl +"." );
	        m_ManageUsers.addGroup(getICS(vIn), acl);
	        return;
    	}
    	catch (DirectoryException e)
    	{
		    log_auth.error( "Exception thrown while adding ACL:" + acl, e);
		    throw AMError.DIRECTORY_EXCEPTION( e );
    	}
    }

    public void AddUser(String user, FTValList vIn, FTValList vOut)throws UserError
    {
    	try
    	{
			log_auth.trace( "AddUser method of AMServer Authentication is called for user "+ user +"." );
	        // The password and the new user's access list are read from the input list under
	        // password and useracl.
	        m_ManageUsers.addUser(getICS(vIn), user, vIn.getValString("password"), vIn.getValString("useracl"));
	        return;
    	}
    	catch (DirectoryException e)
    	{
		    log_auth.error( "Exception thrown while adding User:" + user, e);
		    throw AMError.DIRECTORY_EXCEPTION( e );
    	}
    }

    public void DeleteUser(String user, FTValList vIn, FTValList vOut)throws UserError
    {
    	// Deleting and modifying users are not supported and always throw.
    	throw UserError.UNSUPPORTEDACTION("delUser");
    }

    public void ModifyUser(String user, FTValList vIn, FTValList vOut)throws UserError
    {
    	throw UserError.UNSUPPORTEDACTION("modifyUser");
    }
}
