/*
 * Adds and removes users and groups in the directory. Attribute names and parent entries are read
 * from directory properties into static fields. Every public operation calls init first; init
 * loads the properties once, shared by all instances, until reset clears the flag. Users and
 * groups are found by searching below their parent for a matching naming attribute and taking the
 * first hit. New entries are named by adding "attribute, separator, value" under that parent.
 * addUser also adds the user to each named group.
 */
package com.zalralix.directory.common;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.directory.Attributes;
import com.zalralix.directory.DirProperties;
import com.zalralix.directory.DirectoryException;
import com.zalralix.directory.IDir;
import com.zalralix.directory.IName;
import com.zalralix.directory.IUserDir;
import com.zalralix.directory.StaticFactory;

import java.util.Collection;
import java.util.StringTokenizer;

public class ManageUsers {
		
	/**
	 * Static, so the loaded state is shared by every instance, and reset on any instance forces
	 * all of them to reload.
	 */
	private static boolean s_bInited = false;
	private static String PASSWORD_ATT = null;
	/**
	 * One-element arrays holding the configured attribute name; only element 0 is ever read.
	 */
	private static String[] UID_ATT = null;
	/**
	 * Attribute name followed by the configured separator. For example, "uid" and "=" give "uid=",
	 * so user "bob" is created as "uid=bob" under PEOPLE_PARENT.
	 */
	private static String UID_PREFIX = null;
	private static String PEOPLE_PARENT = null;
	private static String[] CN_ATT = null;
	private static String CN_PREFIX = null;
	private static String GROUP_PARENT = null;

	public ManageUsers() {
	}

	// ===================================================================
	// Public Methods
	// ===================================================================

	// ===================================================================
	// public void reset()
	// sets the init flag to false.  This causes the class to reget the required
	// properties.
	// ===================================================================
	public void reset() {
		// Writes the static field through the instance, so the flag is cleared for every instance.
		this.s_bInited = false;
	}
	
	// ===================================================================
	// public void init(ICS ics)
	// reads the directory properties once
	// ===================================================================
	public void init(ICS ics) throws DirectoryException {
		if (!this.s_bInited) {
			
			// need to do validation here for all these properties
			PASSWORD_ATT = DirProperties.getRequiredProperty(ics, "password");
			UID_ATT = new String[] { DirProperties.getRequiredProperty(ics, "username")};
			UID_PREFIX = UID_ATT[0] + DirProperties.getRequiredProperty(ics,"syntax.separatortypeval");
			PEOPLE_PARENT = DirProperties.getRequiredProperty(ics, "peopleparent");
			CN_ATT = new String[] {DirProperties.getRequiredProperty(ics, "cn")};
			CN_PREFIX = CN_ATT[0] + DirProperties.getRequiredProperty(ics,"syntax.separatortypeval");
			GROUP_PARENT = DirProperties.getRequiredProperty(ics, "groupparent");

			// The flag is set only after every read succeeds. If a property read throws, it stays
			// false and the next call tries again.
			s_bInited = true;
		}
	}

	// ===================================================================
	// public void addUser (ICS ics, String name, String password, String acls)
	// allows the user to be added to the directory.  Optionally allow a list
	// of acls to be added to the user.  acls should be a comma delimited
	// string of acls
	// ===================================================================
	public void addUser (ICS ics, String name, String password, String acls)
	throws DirectoryException {

		init( ics );

		// create the dirs for adding objects
		IDir dir = StaticFactory.newDir(ics);
		IUserDir userdir = StaticFactory.newUserDir(ics);

		// create the name parents
		IName userParent = StaticFactory.newName(ics, PEOPLE_PARENT);

		// check to see if the user exists or not. create it if necessary
		IName newName = getUserName(ics, name);
		// The password is set only when the entry is created. An existing user keeps their
		// password but still goes through the group loop below.
		if (newName == null) {
			// create the new name and user
			newName = userParent.add(ics, UID_PREFIX + name);
			Attributes atts = new Attributes(ics);
			atts.put(PASSWORD_ATT, password);
			dir.create(ics, newName, atts);
		}

		// check the acls and add the user to them if necessary
		if (acls == null)
			return;
		StringTokenizer commas = new StringTokenizer(acls, ",");
		while (commas.hasMoreTokens()) {
			IName group = getGroupName(ics, commas.nextToken());
			// A group name that is not found is skipped without error.
			if (group != null)
				userdir.addGroupMember(ics, group, newName);
		}
	}

	// ===================================================================
	// public void deleteUser (ICS ics, String name)
	// deletes the specified user
	// ===================================================================
	public void deleteUser (ICS ics, String name)
	throws DirectoryException
	{
		init( ics );

		IDir dir = StaticFactory.newDir(ics);
		StaticFactory.newName(ics, PEOPLE_PARENT);
		IName userName = getUserName( ics, name );
		if( userName != null )
			dir.delete( ics, userName );
	}

	// ===================================================================
	// public void addGroup (ICS ics, String name)
	// allows the group to be added to the directory.
	// ===================================================================
	public void addGroup (ICS ics, String name)
	throws DirectoryException
	{
		init( ics );

		IDir dir = StaticFactory.newDir(ics);
		StaticFactory.newUserDir(ics);
		IName groupParent = StaticFactory.newName(ics, GROUP_PARENT);
	
		// Adding a group that already exists does nothing; a new group starts with an empty
		// attribute set.
		if( getGroupName( ics, name ) == null ) {
			IName next = groupParent.add(ics, CN_PREFIX + name );
			dir.create(ics, next, new Attributes(ics));
		}
	}

	// ===================================================================
	// public void deleteGroup (ICS ics, String name)
	// deletes the specified group
	// ===================================================================
	public void deleteGroup (ICS ics, String name)
	throws DirectoryException
	{
		init( ics );

		IDir dir = StaticFactory.newDir(ics);
		StaticFactory.newName(ics, GROUP_PARENT);
		IName groupName = getGroupName( ics, name );
		// Deleting a group that does not exist does nothing.
		if( groupName != null )
			dir.delete( ics, groupName );
	}

	// ===================================================================
	// Protected methods
	// ===================================================================

	// ===================================================================
	// protected IName getUserName(ICS ics, String username) 
	// returns the full DN of the user or null if not found
	// ===================================================================
	protected IName getUserName (ICS ics,String username) throws DirectoryException {
		IName usernameName = null;
		IDir dir = StaticFactory.newDir(ics);
		// Searches below PEOPLE_PARENT for entries whose user-id attribute equals username. If
		// several match, only the first one the collection's iterator returns is used. Results are
		// treated as name strings.
		Collection c = dir.andSearch(ics, 
 						StaticFactory.newName(ics, PEOPLE_PARENT), new Attributes(ics, UID_ATT[0], username));
	    if( !c.isEmpty() ) {
			usernameName = StaticFactory.newName( ics, (String) c.iterator().next() );
		}
		return usernameName;
	}

	// ===================================================================
	// protected IName getGroupName(ICS ics, String groupname) 
	// returns the full DN of the group or null if not found
	// ===================================================================
	protected IName getGroupName (ICS ics,String groupname) throws DirectoryException {
		IName aclName = null;
		IDir dir = StaticFactory.newDir(ics);
		// Same lookup as getUserName, but it matches the cn attribute below GROUP_PARENT.
		Collection c = dir.andSearch(ics,StaticFactory.newName(ics, GROUP_PARENT),new Attributes(ics, CN_ATT[0], groupname));
	    if( !c.isEmpty() ) {
			aclName = StaticFactory.newName( ics, (String) c.iterator().next() );
		}
		return aclName;
	}
}
