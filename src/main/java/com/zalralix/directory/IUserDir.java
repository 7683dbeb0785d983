package com.zalralix.directory;

import COM.FutureTense.Interfaces.ICS;

import java.util.Collection;

/**
 * Specific directory operations that can be supported by any
 * underlying directory system that has users and groups support.  User groups
 * are named entries that are groups of users only.  Groups are hierarchical,
 * that one group can contain another group or users.  Note that group 
 * hierarchies are not required to have any iron-clad structure; like
 * all other directory operations, specifying a group does not imply
 * that the group members are children or descendents of that group in
 * a namespace hierarchy; also, specifying a user implies neither ancestors
 * nor descendents of the user.  Groups might also be unstructured, that is,
 * they may not have the hierarchy characteristic.
 *
 */
public interface IUserDir {
   /**
    * List users at all levels subordinate to the baseName.
    * @param ics ics to use in this operation
	* @param baseName to list all members subordinate to; null
	* baseName indicates lists all or top-level members.
	* @return collection of user names. Users might
	* not all be of a particular type if the underlying directory
	* does not segregate them.
    */
    public Collection listUsers(ICS ics, IName baseName)
    throws DirectoryException;

   
 
    /**
     * List users at top level in the tree
     * of this object's search context.
     */
    public Collection listUsers(ICS ics) 
	throws DirectoryException;



    /**
     * List groups at all levels subordinate to the specified baseName.
     * Depending upon the underlying directory, user groups may be a 
     * particular type of object or may all be different types of objects.
     * @param ics ics to use in this operation (for debugging, messaging)
     * @param baseName name to list all group entries subordinate to;
     * if null, assume all groups list all entries in this context.
     * @return collection of groups names (Strings)
     */
    public Collection listGroups(ICS ics, IName baseName)
	throws DirectoryException;

   
 
    /**
     * List groups at top level in the tree
     * of this object's search context.
     * @param ics ics to use in this operation
     * @return collection of group names
     */
    public Collection listGroups(ICS ics ) 
	throws DirectoryException;



    /**
     * List all members of a group. Note that when dealing the group
     * possibly being in a hierarchy of groups, that group might
     * itself consist of other groups. Hence in this case
     * <code>groupMembers</code> returns only the members
     * of the group - users, groups, or other object types
     * that are enumerated at that level in the group.
     * Use {@link #groupHierarchicalMembers groupHierarchicalMembers}
     * to get all members, from this group and all subgroups.
     * @param ics ics to use in this operation.
     * @return collection of names, not sorted.
     */
    public Collection groupMembers(ICS ics, IName groupName)
	throws DirectoryException;



    /**
     * List all members of a group. Note that when dealing the group
     * possibly being in a hierarchy of groups, that group might
     * itself consist of other groups. Hence this method traverses
     * any contained nested groups, getting all of their member entries
     * as well. In principle, this method should return the same
     * entries as the {@link #groupMembers groupMembers} method
     * for a non-hierarchical or leaf-level group.
     * @param ics ics to use in this operation.
     * @return collection of names, not sorted.
     */
    public Collection groupHierarchicalMembers(ICS ics, IName groupName)
	throws DirectoryException;

   
 
    /**
     * List all memberships of a user; the user may belong to more
     * than one group.  Note that when dealing the group possibly being 
     * in a hierarchy of groups, that group might itself consist of other 
     * groups. That information should be discoverable by using 
     * {@link #groupMemberships groupMemberships} on the group.
     * Use {@link #groupHierarchicalMemberships
     * groupHierarchicalMemberships} to get all memberships,
     * including parents of this group and all subgroups.
     * @param ics ics to use in this operation.
     * @return collection of names, unsorted.
     */
    public Collection groupMemberships(ICS ics, IName memberName)
	throws DirectoryException;



    /**
     * List all memberships of a group; the user may belong to more
     * than one group.  Note that when dealing the group possibly being in 
     * a hierarchy of groups, each group might itself consist of other 
     * groups. Hence this method enumerates all groups that are above
     * this member, walking the tree to the root. In principle, this
     * method should return the same
     * group entries as the {@link #groupMemberships groupMemberships}
     * method for a non-hierarchical or leaf-level group.
     * @param ics ics to use in this operation.
     * @return collection of names, unsorted.
     */
    public Collection groupHierarchicalMemberships(ICS ics, IName memberName)
	throws DirectoryException;



    /**
     * Add a member to a group.
     * @param ics ics to use in this operation.
     */
    public void addGroupMember(ICS ics, IName groupName, IName memberName)
	throws DirectoryException;



    /**
     * Remove a member from a group.
     * @param ics ics to use in this operation.
     */
    public void removeGroupMember(ICS ics, IName groupName, IName memberName)
	throws DirectoryException;

}
