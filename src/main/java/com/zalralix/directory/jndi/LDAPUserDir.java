/*
 * Provides user and group lookups and group-membership changes on top of an IDir, with entry and
 * attribute names taken from directory properties. The first construction fills the static name
 * fields through initAttributes, and every other method reads them. Users and groups are listed by
 * object class under the configured people or group root. Membership work is forwarded to a
 * MembershipStrategy picked in the constructor: GroupMembership keeps member names on the group
 * entry, while UserMembership keeps group names on a person's own entry and also merges in the
 * group-side values. The hierarchical methods recurse through groupMembers or groupMemberships,
 * using maps both to collect results and to stop cycles.
 */
package com.zalralix.directory.jndi;

import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.Utilities;

import com.zalralix.directory.Attribute;
import com.zalralix.directory.Attributes;
import com.zalralix.directory.DirProperties;
import com.zalralix.directory.DirectoryException;
import com.zalralix.directory.IDir;
import com.zalralix.directory.IName;
import com.zalralix.directory.IUserDir;
import com.zalralix.directory.StaticFactory;
import com.zalralix.directory.common.DirLogger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * @see UserDir
 */
public class LDAPUserDir implements IUserDir
{
	private static final String CLASS_ = "LDAPUserDir";
	/**
	 * Every read, search and write goes through this directory, including those made by the inner
	 * strategy classes. It is set once in the constructor.
	 */
	protected IDir m_iDir;
	/**
	 * These static names are shared by all instances and filled from directory properties on the
	 * first successful initAttributes call; a later constructor with a different ICS does not
	 * reload them.
	 */
	public static String s_strObjectClass;
	public static String s_strObjectClassPerson;
	public static String s_strObjectClassGroup;
	public static String s_strRootPerson;
	public static String s_strRootGroup;
	public static String s_strGroupMember;
	public static String s_strGroupMembership;
	/**
	 * Only the exact text "true", in any letter case, makes hierarchicalMemberships follow groups
	 * of groups. Any other value returns direct memberships only.
	 */
	public static String searchhierarchical;
	/**
	 * Guards the one-time load so that two threads constructing at once do not both read the
	 * properties.
	 */
	private final static Object s_lockAttributes = new Object();

	/* Flag used to initialize above set of attributes */
	private static volatile boolean s_bAttributesLoaded = false;

	/**
	 * Loads the attribute names once per class, using double-checked locking on
	 * s_bAttributesLoaded.
	 */
	private static void initAttributes(ICS ics)
	{
		final String METHOD = "initAttributes(ICS)";

		// The outer check skips the lock once the names are loaded. The inner check stops a thread
		// that waited for the lock from loading them again.
		if (!s_bAttributesLoaded)
		{
			synchronized (s_lockAttributes)
			{
				if (!s_bAttributesLoaded)
				{
					try 
					{
						s_strObjectClass = DirProperties.getRequiredProperty(ics, "objectclass"); //$NON-NLS-1$
						s_strObjectClassPerson = DirProperties.getRequiredProperty(ics, "objectclassPerson");  //$NON-NLS-1$
						s_strObjectClassGroup = DirProperties.getRequiredProperty(ics, "objectclassGroup"); //$NON-NLS-1$
						s_strRootPerson = DirProperties.getRequiredProperty(ics, "peopleparent"); // $NON-NLS-1$
						s_strRootGroup = DirProperties.getRequiredProperty(ics, "groupparent"); //$NON-NLS-1$
						s_strGroupMember = DirProperties.getRequiredProperty(ics, "uniquemember"); //$NON-NLS-1$
						/*
						 * If group membership attribute is blank in properties, take the
						 * GroupMembershipStrategy route
						 */
						s_strGroupMembership = DirProperties.getRequiredProperty(ics, "memberof"); //$NON-NLS-1$												
						// search hierarchical defaults to true
						searchhierarchical = DirProperties.getProperty(ics, "searchhierarchicals");
						// A missing property becomes "true", so nested groups are followed by
						// default.
						searchhierarchical = (null != searchhierarchical ? searchhierarchical : "true");						
						// If any getRequiredProperty above throws, this line is never reached, so
						// the next construction tries the whole load again. Fields assigned before
						// the failure keep their values.
						s_bAttributesLoaded = true;
					}
					catch (Exception e)
					{
						// The failure is only logged, so construction carries on with whatever
						// names were set.
						DirLogger.logWarning(ics, -15006, e.getMessage(), CLASS_, METHOD); //$NON-NLS-1$ //$NON-NLS-2$
					}
				}
			}
		}
	}

	/**
	 * Constructs an <CODE>LDAPUserDir</CODE> with <CODE>IDir</CODE>
	 */
	public LDAPUserDir(ICS ics, IDir idir)
	{
		final String METHOD = "LDAPUserDir(ICS, IDir)";
		m_iDir = idir;
		// This must run before the strategy choice below, because that choice reads
		// s_strGroupMembership.
		initAttributes(ics);
		/* Group Membership */
		if (Utilities.goodString(s_strGroupMembership))
		{
			// With a member-side attribute configured, a person's membership is written on the
			// person's own entry. The group-side attribute is still used for members that are
			// groups.
			m_iMembership = new UserMembership();
		}
		else
		{
			m_iMembership = new GroupMembership();
		}

	}

	/**
	 * Lists all the users in the directory
	 * @param ics the CS context
	 * @return a collection of users
	 * @see UserDir#listUsers(COM.FutureTense.Interfaces.ICS)
	 */
	public Collection listUsers(ICS ics)throws DirectoryException
	{
		final String METHOD = "listUsers(ICS)";
		DirLogger.traceEnter(ics, CLASS_, METHOD);
		// Starts from the configured people root and delegates to the overload that builds the
		// search criteria.
		return listUsers(ics, StaticFactory.newName(ics, s_strRootPerson));
	}

	/**
	 * Lists all the users in a region
	 * @see UserDir#listUsers(COM.FutureTense.Interfaces.ICS, IName)
	 */
	public Collection listUsers(ICS ics, IName commonAncestor)throws DirectoryException
	{
		final String METHOD = "listUsers(ICS,IName)";
		DirLogger.logTrace(ics, "commonAncestor=" + commonAncestor.toString(), CLASS_, METHOD); //$NON-NLS-1$
		// The base criterion matches entries whose object-class attribute holds the person class.
		Attributes attrs = new Attributes(ics, s_strObjectClass, s_strObjectClassPerson);		
		
	    // The optional andPeopleAttributes property adds extra criteria as a semicolon-separated
	    // list of name:value pairs. For example, "dept:sales;l:paris" adds dept=sales and l=paris
	    // to the search.
	    String peopleAttributes = DirProperties.getProperty(ics, "andPeopleAttributes");
	    if (peopleAttributes != null)
	    {
	       String[] peopleAttributesArray = peopleAttributes.split(";");
	       if (peopleAttributesArray != null)
	       {
	          for(String peopleAttribute : peopleAttributesArray)
	          {
	             // Each entry must contain a colon. The value is the text after the first colon
	             // and before any second colon.
	             String[] peopleAttributeKeyVal = peopleAttribute.split(":");
	             attrs.put(peopleAttributeKeyVal[0], peopleAttributeKeyVal[1]);
	          }
	       }
	    }
		
		// All the criteria are passed together to andSearch, scoped under commonAncestor.
		return m_iDir.andSearch(ics, commonAncestor, attrs);
	}

	/**
	 * Lists all the groups in a directory
	 * @see UserDir#listGroups(COM.FutureTense.Interfaces.ICS)
	 */
	public Collection listGroups(ICS ics)throws DirectoryException
	{
		final String METHOD = "listGroups(ICS)";
		DirLogger.traceEnter(ics, CLASS_, METHOD);
		// Starts from the configured group root; only the group object class is used as a
		// criterion.
		return listGroups(ics, StaticFactory.newName(ics, s_strRootGroup));
	}

	/**
	 * Lists all the groups in a region
	 * @see UserDir#listGroups(COM.FutureTense.Interfaces.ICS, IName)
	 */
	public Collection listGroups(ICS ics, IName commonAncestor)throws DirectoryException
	{
		final String METHOD = "listGroups(ICS,IName)";
		DirLogger.logTrace(ics, "commonAncestor=" + commonAncestor.toString(), CLASS_, METHOD); //$NON-NLS-1$
		return m_iDir.andSearch(ics, commonAncestor, new Attributes(ics, s_strObjectClass, s_strObjectClassGroup));
	}

	/**
	 * Lists all the members belonging to a group
	 * @see UserDir#groupMembers(COM.FutureTense.Interfaces.ICS, IName)
	 */
	public Collection groupMembers(ICS ics, IName dn)throws DirectoryException
	{
		// What comes back depends on the strategy: group-side values only, or those plus people
		// who name the group on their own entry.
		return m_iMembership.groupMembers(ics, dn);
	}

	/**
	 * Lists all the user members of a group, following nested groups
	 * @param ics the CS context
	 * @return a collection of user members
	 */
	public Collection groupHierarchicalMembers(ICS ics, IName dn)throws DirectoryException
	{
		final String METHOD = "groupHierarchicalMembers(IName)";
		DirLogger.traceEnter(ics, CLASS_, METHOD);
		 // Fresh maps are used for each call, so nothing is carried over between calls. Only the
		 // member ID strings of entries classed as person are returned.
		 return hierarchicalMembers(ics, dn, new HashMap(), new HashMap()).values();
	}

	/**
	 * Obtains all groups a member belongs to (one level)
	 * @see UserDir#groupMemberships(COM.FutureTense.Interfaces.ICS, IName)
	 */
	public Collection groupMemberships(ICS ics, IName dn)throws DirectoryException
	{
		return m_iMembership.groupMemberships(ics, dn);
	}

	/**
	 * Obtains all groups a member belongs to (could be multilevel)
	 * @param ics the CS context
	 * @return a collection of groups that a member belongs to
	 */
	public Collection groupHierarchicalMemberships(ICS ics, IName dn)throws DirectoryException
	{
		final String METHOD = "groupHierarchicalMemberships(IName)";
		DirLogger.traceEnter(ics, CLASS_, METHOD);
		// The groups map serves as both the result and the visited set.
		return hierarchicalMemberships(ics, new HashMap(), dn).values();
	}

	/**
	 * Adds a member to a group
	 * @see UserDir#addGroupMember(COM.FutureTense.Interfaces.ICS, IName, IName)
	 */
	public void addGroupMember(ICS ics, IName group, IName member)throws DirectoryException
	{
		m_iMembership.addGroupMember(ics, group, member);
	}

	/**
	 * Removes a member from a group
	 * @see UserDir#removeGroupMember(COM.FutureTense.Interfaces.ICS, IName, IName)
	 */
	public void removeGroupMember(ICS ics, IName group, IName member)throws DirectoryException
	{
		m_iMembership.removeGroupMember(ics, group, member);
	}

	/**
	 * Walks a group's members. An entry holding the person class is collected, and one holding
	 * only the group class is expanded. Entries with neither class, or with no object-class
	 * attribute, are dropped. Cycles end because each group ID is expanded at most once from
	 * within the walk. For example, if A contains B and B contains A, A expands B, B expands A
	 * once more, and that second A finds B already looked at and stops.
	 */
	protected HashMap hierarchicalMembers(ICS ics, IName group, HashMap members, HashMap alreadyLooked)throws DirectoryException
	{
		Collection col = groupMembers(ics, group);
		Iterator iterator = col.iterator();
		while (iterator.hasNext())
		{
			String memberID = (String) iterator.next();
			IName member = StaticFactory.newName(ics, memberID);
			boolean bIsGroup = false;
			boolean bIsUser = false;
			Attributes objectclassAttributes = m_iDir.getAttrs(ics, member, new String[]
			{s_strObjectClass });
			if (objectclassAttributes != null)
			{
				Attribute objectclassAttribute = objectclassAttributes.get(s_strObjectClass);
				if (objectclassAttribute != null)
				{
					bIsUser = objectclassAttribute.contains(s_strObjectClassPerson);
					bIsGroup = objectclassAttribute.contains(s_strObjectClassGroup);
				}
			}
			// An entry that holds both classes counts as a user and is not expanded.
			if (bIsUser)
			{
				// Keying by ID means a user reached through several groups appears only once.
				members.put(memberID, memberID);
				continue;
			}
			if (bIsGroup)
			{
				if (!alreadyLooked.containsKey(memberID))
				{
					alreadyLooked.put(memberID, memberID);
					hierarchicalMembers(ics, member, members, alreadyLooked);
				}
			}
		}
		return members;
	}

	/**
	 * A group is recursed into only the first time it is seen, so circular memberships end. The
	 * recursion uses the group's name as the next member.
	 */
	protected HashMap hierarchicalMemberships(ICS ics, HashMap groups, IName member)throws DirectoryException
	{
		Collection members = groupMemberships(ics, member);
		Iterator iterator = members.iterator();
		while (iterator.hasNext())
		{
			String group = (String) iterator.next();
			if (!groups.containsKey(group))
			{
				groups.put(group, group);
				if ("true".equalsIgnoreCase(searchhierarchical)) {
					hierarchicalMemberships(ics, groups, StaticFactory.newName(ics, group));
				}
			}
		}
		return groups;
	}

	/**
	 * Checks the group-side member attribute only. It never looks at a member-side attribute.
	 */
	protected boolean isMember(ICS ics, IName group, IName member)throws DirectoryException
	{
		return getMemberIndex(ics, getAttribute(ics, group, s_strGroupMember), member) != -1;
	}

	/**
	 * Returns the zero-based position of the first value whose cleaned name equals the member's
	 * cleaned name, or -1 when the attribute is null or nothing matches. With values [x, y, z] and
	 * member y, the result is 1.
	 */
	protected int getMemberIndex(ICS ics, Attribute memberAtt, IName member)throws DirectoryException
	{
		int memberIndex = -1;
		if (memberAtt != null)
		{
			String membername = member.clean(ics);
			int position = 0;
			boolean ignoreCase = DirProperties.isIgnoreCaseInLDAP(ics);
			// position is increased after the body runs, so a match records the current position,
			// and the loop condition then stops the walk.
			for (Enumeration values = memberAtt.getAll(); memberIndex == -1 && values.hasMoreElements(); position++)
			{
				String memberCurrent = StaticFactory.newName(ics, (String) values.nextElement()).clean(ics);
				// Case-insensitive matching is used when the directory properties ask for it.
				boolean matched = ignoreCase ? membername.equalsIgnoreCase(memberCurrent) : membername.equals(memberCurrent);
				if (matched)
				{
					memberIndex = position;
				}
			}
		}
		return memberIndex;
	}

	protected Attribute getAttribute(ICS ics, IName dn, String attname)throws DirectoryException
	{
		// Only the named attribute is requested. Callers treat a null result as meaning the entry
		// has no such attribute.
		return m_iDir.getAttrs(ics, dn, new String[] { attname }).get(attname);
	}

	/* Membership strategy */
	private class GroupMembership implements MembershipStrategy
	{
		/**
		 * Keeps membership on the group entry: the group's member attribute lists the member
		 * names.
		 */
		private static final String CLASS_ = "GroupMembership";

		/**
		 * Checks that the member exists, skips duplicates, then writes the updated member
		 * attribute back to the group.
		 */
		public void addGroupMember(ICS ics, IName group, IName member)throws DirectoryException
		{
			final String METHOD = "addGroupMember(IName,IName)";
			DirLogger.traceEnter(ics, CLASS_, METHOD);
			DirLogger.logTrace(ics, "Adding member=" + member + " to group=" + group, CLASS_, METHOD); //$NON-NLS-1$ //$NON-NLS-2$
			/* VALIDATING */
			try
			{
				// An empty attribute list is used only to prove that the member entry can be read.
				// A failure is turned into a fatal exception.
				m_iDir.getAttrs(ics, member, new String[] {});
			}
			catch (Exception e)
			{
				DirLogger.throwFatalException(ics, -15020, member.toString(), CLASS_, METHOD);
			}
			/* Validation of duplicate member */
			if (isMember(ics, group, member))
			{
				DirLogger.logWarning(ics, -15017, CLASS_, METHOD, new Object[]
				{ member.toString(), group.toString() });
				// A duplicate is a warning, not an error, and the group is left unchanged.
				return;
			}
			Attribute attr = getAttribute(ics, group, s_strGroupMember);
			if (attr == null)
			{
				DirLogger.logTrace(ics, "NO uniquemember attribute found on group,creating a new attribute", CLASS_, METHOD); //$NON-NLS-1$
				Attributes attrs = new Attributes(ics, s_strGroupMember, member.toString());
				m_iDir.addAttrs(ics, group, attrs);
			}
			else
			{
				DirLogger.logTrace(ics, "uniquemember attribute found on group=" + attr + ",adding value", CLASS_, METHOD); //$NON-NLS-1$ //$NON-NLS-2$
				// The fetched attribute already holds every current value, so replacing it with
				// this addition keeps the existing members.
				attr.add(member.toString());
				Attributes attrs = new Attributes(ics);
				attrs.put(attr);
				m_iDir.replaceAttrs(ics, group, attrs);
			}
		}

		public void removeGroupMember(ICS ics, IName group, IName member)throws DirectoryException
		{
			final String METHOD = "removeGroupMember(IName,IName)";
			DirLogger.traceEnter(ics, CLASS_, METHOD);
			DirLogger.logTrace(ics, "Removing member=" + member + " from group=" + group, CLASS_, METHOD); //$NON-NLS-1$ //$NON-NLS-2$
			Attribute memberAtt = getAttribute(ics, group, s_strGroupMember);
			int memberIndex = getMemberIndex(ics, memberAtt, member);
			if (memberIndex == -1)
			{
				DirLogger.logWarning(ics,-15018,CLASS_, METHOD,new Object[] { member,group});
				
				return;
			}
			// The index is valid for this attribute because getMemberIndex walked the same
			// attribute's values in the same order.
			memberAtt.remove(memberIndex);
			Attributes attrs = new Attributes(ics);
			attrs.put(memberAtt);
			m_iDir.replaceAttrs(ics, group, attrs);
		}

		public Collection groupMembers(ICS ics, IName dn)throws DirectoryException
		{
			final String METHOD = "groupMembers(IName)";
			DirLogger.traceEnter(ics, CLASS_, METHOD);
			Attribute memberAtt = getAttribute(ics, dn, s_strGroupMember);
			Collection coll = new ArrayList();
			if (memberAtt != null)
			{
				try
				{
					for (Enumeration names = memberAtt.getAll(); names.hasMoreElements();)
					{
						// Values are normalized with clean so that they can be compared with names
						// cleaned elsewhere.
						coll.add(StaticFactory.newName(ics, (String) names.nextElement()).clean(ics));
					}
				}
				catch (Exception e)
				{
					// If one value fails, the names collected so far are still returned after the
					// warning. An absent attribute gives an empty list.
					DirLogger.logWarning(ics, -15014, DirLogger.toString(e), CLASS_, METHOD);
				}
			}
			return coll;
		}

		public Collection groupMemberships(ICS ics, IName dn)throws DirectoryException
		{
			final String METHOD = "groupMemberships(IName)";
			DirLogger.traceEnter(ics, CLASS_, METHOD);
			IName root = StaticFactory.newName(ics, s_strRootGroup);
			// Finds group entries under the group root whose member attribute holds dn.toString(),
			// the uncleaned form of the name.
			Attributes attrs = new Attributes(ics, s_strGroupMember, dn.toString());
			attrs.put(new Attribute(ics, s_strObjectClass, s_strObjectClassGroup));
			
			if(log_generic.isDebugEnabled())
				log_generic.debug("Begin .andSearch() on Dir in groupMemberShips() of LDAPUserDir.");
			
			// The timing is only for the debug log and does not change the result.
			long start = System.currentTimeMillis();
			Collection coll = m_iDir.andSearch(ics, root, attrs);	
			
	      	long end = System.currentTimeMillis();	      	
	      	
	      	if(log_generic.isDebugEnabled())
	      		log_generic.debug("End .andSearch() on Dir in groupMemberShips() of LDAPUserDir completed in :"+(end-start)+" millisec.");
      	
			return coll;
		}
	}

	private class UserMembership implements MembershipStrategy
	{

		/**
		 * Keeps a person's memberships on the person's own entry in s_strGroupMembership. Members
		 * that are groups are handled on the group side.
		 */
		private static final String CLASS_ = "UserMembership";
		/**
		 * This is the delegate for group-type members and for group-side lookups.
		 */
		private GroupMembership m_iGroupMembership;

		private UserMembership()
		{
			m_iGroupMembership = new GroupMembership();
		}

		public void addGroupMember(ICS ics, IName group, IName member)throws DirectoryException
		{
			final String METHOD = "addGroupMember(IName,IName)";
			DirLogger.traceEnter(ics, CLASS_, METHOD);
			// The member's object class decides which side is written. With no object class, the
			// change is skipped with a warning.
			Attribute oclass = getAttribute(ics, member, s_strObjectClass);
			/* If the object class is null carry on */
			if (oclass == null) {
				DirLogger.logWarning(ics, -15020, CLASS_, METHOD, new Object[] {member,group});
				return;
			}
			if (oclass.contains(s_strObjectClassGroup) == true)
			{
				m_iGroupMembership.addGroupMember(ics, group,member );
			}
			else
			{
				DirLogger.logTrace(ics, "Adding member=" + member + " to group=" + group, CLASS_, METHOD); //$NON-NLS-1$ //$NON-NLS-2$
				Attribute memberAtt = getAttribute(ics, member, s_strGroupMembership);
				// Here the member's own attribute is searched for the group's name, the reverse of
				// the group-side check.
				int memberIndex = getMemberIndex(ics, memberAtt, group);
				if (memberIndex != -1)
				{
					DirLogger.logWarning(ics, -15017, CLASS_, METHOD, new Object[]
					{ member, group });
					return;
				}
				if (memberAtt == null)
				{
					DirLogger.logTrace(ics, "NO uniquemember attribute found on group,creating a new attribute", CLASS_, METHOD); //$NON-NLS-1$
					Attributes attrs = new Attributes(ics, s_strGroupMembership, group.toString());
					m_iDir.addAttrs(ics, member, attrs);
				}
				else
				{
					DirLogger.logTrace(ics, "uniquemember attribute found on group=" + memberAtt + ",adding value", CLASS_, METHOD); //$NON-NLS-1$ //$NON-NLS-2$
					// The whole value list is written back with the group appended, so earlier
					// memberships are kept.
					memberAtt.add(group.toString());
					Attributes attrs = new Attributes(ics);
					attrs.put(memberAtt);
					m_iDir.replaceAttrs(ics, member, attrs);
				}
			}
		}

		public void removeGroupMember(ICS ics, IName group, IName member)throws DirectoryException
		{
			final String METHOD = "removeGroupMember(IName,IName)";
			DirLogger.traceEnter(ics, CLASS_, METHOD);
			// This mirrors addGroupMember: a group member is removed from the group side, and any
			// other member loses the value from its own attribute.
			Attribute oclass = getAttribute(ics, member, s_strObjectClass);
			/* If the object class is null carry on */
			if (oclass == null) {
				DirLogger.logWarning(ics, -15020, CLASS_, METHOD, new Object[] {member,group});
				return;
			}
			if (oclass.contains(s_strObjectClassGroup) == true)
			{
				m_iGroupMembership.removeGroupMember(ics, group,member );
			}
			else
			{
				DirLogger.logTrace(ics, "Removing member=" + member + " from group=" + group, CLASS_, METHOD); //$NON-NLS-1$ //$NON-NLS-2$
				Attribute memberAtt = getAttribute(ics, member, s_strGroupMembership);
				int memberIndex = getMemberIndex(ics, memberAtt, group);
				if (memberIndex == -1)
				{
					DirLogger.logWarning(ics,-15018,CLASS_, METHOD,new Object[] { member,group});					
					return;
				}
				memberAtt.remove(memberIndex);
				Attributes attrs = new Attributes(ics);
				attrs.put(memberAtt);
				m_iDir.replaceAttrs(ics, member, attrs);
			}
		}

		public Collection groupMembers(ICS ics, IName group)throws DirectoryException
		{
			IName peopleBase = StaticFactory.newName(ics, s_strRootPerson);
			// The object-class names are read from the properties on each call rather than taken
			// from the static fields.
			String attrObjectclass = DirProperties.getRequiredProperty(ics, "objectclass");
			String objectclassPerson = DirProperties.getRequiredProperty(ics, "objectclassPerson");
			Attributes memberCriteria = new Attributes(ics);

			if ((attrObjectclass != null) && (objectclassPerson != null))
			{
				memberCriteria.put(attrObjectclass, objectclassPerson);
			}
			// The member-side value is compared against the group's cleaned name.
			memberCriteria.put(s_strGroupMembership, group.clean(ics));
			Collection wlsMembers = m_iDir.andSearch(ics, peopleBase, memberCriteria);
			// Adds the group-side member values after the search results. A name recorded in both
			// ways appears twice.
			wlsMembers.addAll(m_iGroupMembership.groupMembers(ics, group));
			return wlsMembers;
		}

		public Collection groupMemberships(ICS ics, IName dn)throws DirectoryException
		{
			List ret = new ArrayList();
			Attribute memberAtt = getAttribute(ics, dn, s_strGroupMembership);
			if (memberAtt != null)
			{
				for (Enumeration values = memberAtt.getAll(); values.hasMoreElements();)
				{
					// The member's own group values are cleaned and listed first, followed by the
					// group-side search results.
					ret.add(StaticFactory.newName(ics, ((String) values.nextElement())).clean(ics));
				}
			}
			ret.addAll(m_iGroupMembership.groupMemberships(ics, dn));
			return ret;
		}
	}

	/**
	 * The four operations both strategies provide. The public membership methods of the outer
	 * class forward to the chosen one.
	 */
	private interface MembershipStrategy
	{
		public void addGroupMember(ICS ics, IName group, IName member)throws DirectoryException;

		public void removeGroupMember(ICS ics, IName group, IName member)throws DirectoryException;

		public Collection groupMembers(ICS ics, IName group)throws DirectoryException;

		public Collection groupMemberships(ICS ics, IName dn)throws DirectoryException;
	}

	/**
	 * Set once in the constructor and never changed afterwards.
	 */
	private MembershipStrategy m_iMembership;
	/**
	 * Used only for the debug timing messages in GroupMembership.groupMemberships.
	 */
	private static final Log log_generic = LogFactory.getLog("oracle.wcsites");
}
