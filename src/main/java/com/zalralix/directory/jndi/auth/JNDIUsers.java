package com.zalralix.directory.jndi.auth;

import COM.FutureTense.Access.ICSUsers;
import COM.FutureTense.Access.IManageUsers;
import COM.FutureTense.Access.ISingleSignOn;
import COM.FutureTense.Access.UserError;
import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.zalralix.directory.Attribute;
import com.zalralix.directory.Attributes;
import com.zalralix.directory.DirProperties;
import com.zalralix.directory.DirectoryException;
import com.zalralix.directory.IDir;
import com.zalralix.directory.IName;
import com.zalralix.directory.IUserDir;
import com.zalralix.directory.StaticFactory;
import com.zalralix.directory.common.ManageUsers;

import java.security.Principal;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.directory.InitialDirContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Content Server user table implemented with a directory server.
 */

public class JNDIUsers implements ICSUsers,ISingleSignOn,IManageUsers
	{
	private static final Log log_auth = LogFactory.getLog("oracle.wcsites.auth");
	// Stores the Discover Login variables
	private static final Map _userNameMap =
		Collections.synchronizedMap(new HashMap());
	
	private static final Map<String, String> cnToNameMap =
		Collections.synchronizedMap(new HashMap<String, String>());

	private static final Object _search = new Object();
	/**
	 * A collaborating delegate class for adding a user and group.
	 */
	private ManageUsers m_ManageUsers;
	
	private final String ANDPEOPLEATTRIBUTES = "andPeopleAttributes";
	/**
	 * Construct the ManageUsers delegate
	 */
	public JNDIUsers()
		{
		m_ManageUsers = new ManageUsers();
		
		}

	/**
	 * Login implemented as a directory server login.  The login and
	 * password args are used to initialize a dir server context.
	 */
	public String Login(
		String username,char[] password,FTValList vIn,FTValList vOut)
		throws UserError
		{
		log_auth.trace("Login method of JNDI Authentication is called for user name = "+ username +".");
		if((username == null) || (username.trim().length() == 0) || (password == null))
			{
			throw JNDIError.LOGIN_FAILED();
			}

		if("DefaultReader".equals(username))
			return "id:DefaultReader";

		// An empty password makes the bind below unauthenticated, which the directory accepts.
		if(password.length == 0)
			throw JNDIError.LOGIN_FAILED();

		String userid = null;

		try
			{
			//
			// get the DN(s) for the user (should only be one)
			//
			ICS ics = getICS(vIn);
			Collection matches = getUserDN(username,ics);

			//
			// if we have a match, validate the password by getting
			// a dir context use the user DN/password.
			//
			Hashtable env = new Hashtable();
			env.putAll(DirProperties.JNDIEnvironment(ics));

			Iterator i = matches.iterator();
			while(i.hasNext())
				{
				String next = (String)(i.next());
				log_auth.debug("User <"+username+"> matches directory services user <"+ next +">.");
				// the search gives names relative to baseDN; the bind needs the full DN
				String baseDN = DirProperties.getRequiredProperty(ics,"baseDN");
				env.put(Context.SECURITY_PRINCIPAL,baseDN.trim().length() == 0 ? next : next+","+baseDN);
				env.put(Context.SECURITY_CREDENTIALS,String.valueOf(password));

				try
					{
					InitialDirContext ctx = new InitialDirContext(env);
					userid = StaticFactory.newName(ics,next).clean(ics);

					ctx.close();
					break;
					}
				catch(NamingException e)
					{
					log_auth.error("Login failed. Exception thrown while getting Dir context for user:"+username,e);
					}
				}
			}
		catch(DirectoryException e)
			{
			log_auth.error("Exception thrown while logging user:"+username,e);
			throw JNDIError.DIRECTORY_EXCEPTION(e);
			}

		if(userid == null)
			{
			throw JNDIError.LOGIN_FAILED();
			}

		log_auth.debug("Login successful for user "+ username +" <"+ userid + ">.");

		return userid;
		}


	/**
	 * Not supported; the ACLs are looked up with the variant taking the param lists.
	 */
	public String GetACLs(String userid) throws UserError
		{
		throw JNDIError.WRONG_METHOD("GetACLs");
		}


	/**
	 * Get user ACLs as a list of acl names separated with commas.
	 * The ACL name of each group is read from the group's "cn" attribute.
	 */
	public String GetACLs(String userid,FTValList vIn,FTValList vOut)
		throws UserError
		{
		log_auth.trace("GetACLs method of JNDI Authentication is called for user id <"+userid+">.");
		if(log_auth.isDebugEnabled()){
			log_auth.debug(" GetACLs for user :"+userid );
		}
		StringBuffer acls = new StringBuffer();

		try
			{
			ICS ics = getICS(vIn);
			IDir dir = new JNDIAuthDir(ics);
			IUserDir userDir = StaticFactory.newUserDir(ics,dir);
			Collection groups = userDir.groupHierarchicalMemberships(
				ics,StaticFactory.newName(ics,userid));
			String[] groupname = new String[] {DirProperties.getRequiredProperty(ics,"cn")};

			boolean bFirst = true;
			Iterator i = groups.iterator();

			while(i.hasNext())
				{
				String cn = (String)(i.next());
				String aclName = null;
				// Check the cache for acl name
				if(null == (aclName = cnToNameMap.get(cn))){
					Attributes atts = dir.getAttrs(ics,StaticFactory.newName(ics,cn),groupname);
					aclName = (String)(atts.get(groupname[0]).get());
					cnToNameMap.put(cn, aclName);
				}
				if(!bFirst)
					{
					acls.append(',');
					}
				else
					{
					bFirst = false;
					}

				acls.append(aclName);
				}
			}
		catch(DirectoryException e)
			{
			log_auth.error("Exception thrown while getting ACLs of <"+ userid +">.",e);
			throw JNDIError.DIRECTORY_EXCEPTION(e);
			}

		log_auth.debug("User <"+userid+"> has <"+acls.toString()+"> ACLs.");
		return acls.toString();
		}


	/**
	 * Called when a user logs out. This version has no action.
	 */
	public void Logout(String username,FTValList vIn,FTValList vOut)
		throws UserError
		{
		}
		
	/**
	 * Flush the cn lookups
	 */
	public void FlushCache()
		throws UserError
		{
		cnToNameMap.clear();
		if(m_ManageUsers != null)
			m_ManageUsers.reset();
		log_auth.info(" Flushing the ldap cn cache");
		return;
		}
		
	/**
	 * Flushes ldap cache
	 *
	 * @param vIn The list of parameters
	 * @param vOut The list of results
	 */
	public void FlushCache(FTValList vIn,FTValList vOut)
		throws UserError
		{
		cnToNameMap.clear();
		if(m_ManageUsers != null)
			m_ManageUsers.reset();
		log_auth.info(" Flushing the ldap cn cache");
		return;
		}

	/**
	 * A utility method to get the ICS from the param list.
	 */
	private ICS getICS(FTValList vIn) throws UserError
		{
		try
			{
			ICS ics = (ICS)(vIn.getVal("_ICS").GetObj());
			if(ics != null)
				{
				return ics;
				}
			}
		catch(ClassCastException e)
			{
			log_auth.error("Exception thrown while getting ICS.",e);
			}

		throw JNDIError.ICS_MISSING();
		}

	/**
	 * Attempts to discover a user's login for single sign on, using the
	 * user principal or the "username" session variable.
	 */
	public User discoverLogin(ICS ics)
		{
		log_auth.trace("discoverLogin method of JNDI Authentication is called.");
		User ssuser = null;

		if(ics != null)
			{
			Principal principal = ics.getUserPrincipal();
			String username= null;
			//
			// get the login name from the user principal, if we have one
			//
			if(null != principal)
				{
				username = principal.getName();
				}
			else
				{
				username = ics.GetSSVar("username");
				}

			log_auth.debug("Current CS User <" + username + ">");

			if(null != username)
				{
				try
					{
					synchronized(_search)
						{
						//
						// Check the local cache first
						//
						if(null == (ssuser = (User)_userNameMap.get(username)))
							{
							//
							// now we have the name, get DNs, there should only
							// be one if the user was found in the directory service.
							//
							Collection matches = getUserDN(username,ics);

							if(null != matches && matches.size() > 0)
								{
								String uidFromServer = (String)(matches.iterator().next());
								ssuser = new User(
									username,StaticFactory.newName(ics,uidFromServer).clean(ics));

								//
								// add object to local cache.
								//
								_userNameMap.put(username,ssuser);
								}
							}
						}
					if(ssuser != null)
						log_auth.debug("Current User Id <"+ ssuser.getID() +">");
					}
				catch(DirectoryException e)
					{
					log_auth.error("Exception thrown while discovering user.",e);
					}
				}
			}


		log_auth.debug("SSO discover: "+((ssuser == null)? "none":ssuser.getID()));
		return ssuser;
		}


	/**
	 * Get the DNs of the directory users matching the login name.
	 */
	private Collection getUserDN(String username,ICS ics)
		throws DirectoryException
		{
		//
		// get the DN(s) for the user
		//
		IDir dir = new JNDIAuthDir(ics);
		IName userbase = StaticFactory.newName(
			ics,DirProperties.getRequiredProperty(ics,"peopleparent"));

		Attributes atts = new Attributes(ics);
		atts.put(new Attribute(ics,
			DirProperties.getRequiredProperty(ics,"objectclass"),
			DirProperties.getRequiredProperty(ics,"objectclassPerson")));

		atts.put(new Attribute(ics,
			DirProperties.getRequiredProperty(ics,"loginattribute"),
			username));
		
		// extra "key:value" pairs separated by ';' are added to the search
		String peopleAttributes = DirProperties.getProperty(ics, ANDPEOPLEATTRIBUTES);
		if (peopleAttributes != null)
		{
			String[] peopleAttributesArray = peopleAttributes.split(";");
			
			if (peopleAttributesArray != null)
			{
				for (String peopleAttribute : peopleAttributesArray)
				{
					String[] peopleAttributeKeyVal = peopleAttribute.split(":");
					atts.put(peopleAttributeKeyVal[0], peopleAttributeKeyVal[1]);
				}
			}
		}

		return dir.andSearch(ics,userbase,atts);
		}

	/**
	 * Compares the user name to the name of the user principal; without a
	 * principal any non-empty user name is accepted. The id is not checked.
	 */
	public boolean verifyLogin(ICS ics,String user,String id)
		{
		log_auth.trace("verifyLogin method of JNDI Authentication is called for user <"+ user  +">.");
		if(ics != null)
			{
			Principal principal = ics.getUserPrincipal();
			if(principal != null)
				{
				log_auth.debug("Current CS User <"+principal.getName()+">.");
				//
				// check whether user names match
				//
				return user.equals(principal.getName());
				}
			else if (null != user && !user.equals(""))
				{
				return true;
				}
			}

		return false;
		}


	///////////////////////////////////////////////////////////////////////////////
	//
	// Implement IManageUsers methods
	//
	///////////////////////////////////////////////////////////////////////////////

	/**
	 * Add a named directory group.
	 */
	public void AddACL(String acl,FTValList vIn,FTValList vOut) throws UserError
		{
			try
				{
				log_auth.trace("AddACL method of JNDI Authentication is called for acl <"+acl+">.");
				m_ManageUsers.addGroup(getICS(vIn),acl);
				}
			catch(DirectoryException e)
				{
				log_auth.error("Exception thrown while adding ACL <"+ acl +">.",e);
				throw JNDIError.DIRECTORY_EXCEPTION(e);
				}
		}


	/**
	 * Method to add a new Directory User, and user with ACL.
	 */
	public void AddUser(String user,FTValList vIn,FTValList vOut) throws UserError
		{
			try{
				 log_auth.trace("AddUser method of JNDI Authentication is called for user <"+user+">."
						+ " with ACL "+vIn.getValString("useracl"));
				m_ManageUsers.addUser(getICS(vIn),user,vIn.getValString("password"),vIn.getValString("useracl"));
			}catch(DirectoryException e){
				log_auth.error("Exception thrown while adding User <"+ user +">.",e);
				throw JNDIError.DIRECTORY_EXCEPTION(e);
			}
		}


	/**
	 * Method to remove an existing Directory User.(Not implemented)
	 */
	public void DeleteUser(String user,FTValList vIn,FTValList vOut) throws UserError
		{
		throw UserError.UNSUPPORTEDACTION("delUser");
		}


	/**
	 * Method to rename username and/or change password(Not Implemented).
	 */
	public void ModifyUser(String user,FTValList vIn,FTValList vOut) throws UserError
		{
		throw UserError.UNSUPPORTEDACTION("modifyUser");
		}
	}
