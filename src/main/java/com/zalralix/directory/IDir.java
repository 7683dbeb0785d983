package com.zalralix.directory;

import COM.FutureTense.Interfaces.ICS;

import java.util.Collection;

/**
 * General directory operations that can be supported by any
 * underlying directory system.
 *
 */
public interface IDir {
	/**
	* Create a new directory entry.
	* The name specified does not include the name of the application server
	* itself. For example, with JNDI: if the application server in question is
	* "ou=servers,o=acme" and the name to create is intended to be
	* "cn=newuser,ou=people,o=acme", then <code>name</code> should be
	* specified as "newuser,ou=people".
	* @param ics ics to use in this operation (for debugging, messaging)
	* @param name name to create
	* @param attrs attributes of object to create; can be null
	*/
	public void create(ICS ics,  IName name,  Attributes attrs) 
	throws DirectoryException ;



	/**
	* Delete a directory entry.
	* The factory is always positioned at the directory server instance.
	* The name specified does not include the name of the application server
	* itself. For example, with JNDI: if the application server in question is
	* "ou=servers,o=acme" and the name to remove is intended to be
	* "cn=newuser,ou=people,o=acme", then <code>name</code> should be
	* specified as "newuser,ou=people".
	* @param ics ics to use in this operation (for debugging, messaging)
	* @param name name to remove
	*/
	public void delete(ICS ics,  IName name) 
	throws DirectoryException ;



	/**
	* List entries that match specified attributes, as a conjunction of
	* boolean expressions.
	* The factory is always positioned at the top for this search.
	* @param ics ics to use in this operation (for debugging, messaging)
	* @param attrs attributes to match, null/empty attrs to match everything 
	*/
	public Collection andSearch(ICS ics, Attributes attrs) 
	throws DirectoryException ;



	/**
	* List entries that match specified attributes, as a conjunction of
	* boolean expressions. The starting context of the search is specified
	* by <code>startname</code>.
	* @param ics ics to use in this operation (for debugging, messaging)
	* @param startname starting name to search at; can be broken
	* if the current instance does not exist in the directory
	* @param attrs attributes to match, null/empty attrs to match everything 
	*/
	public Collection andSearch(ICS ics, IName startname, Attributes attrs) 
	throws DirectoryException ;



	/**
	* List entries that match specified attributes, as a disjunction of 
	* boolean expressions.
	* The factory is always positioned at the top for this search.
	* @param ics ics to use in this operation (for debugging, messaging)
	* @param attrs attributes to match, null/empty attrs to match everything 
	*/
	public Collection orSearch(ICS ics, Attributes attrs) 
	throws DirectoryException ;
   
   
   
	/**
	* List entries that match specified attributes, as a disjunction of 
	* boolean expressions. The starting context of the search is specified
	* by <code>startname</code>.
	* @param ics ics to use in this operation (for debugging, messaging)
	* @param startname starting name to search at; can be broken
	* if the current instance does not exist in the directory
	* @param attrs attributes to match, null/empty attrs to match everything
	*/
	public Collection orSearch(ICS ics, IName startname, Attributes attrs) 
	throws DirectoryException ;



	/**
	* List next-level children of a named object.
	* The factory is always positioned at the server instance for this
	* list operation.
	* @param ics ics to use in this operation (for debugging, messaging)
	* @param name name to list the children of; can be broken if no such name
	* @return collection of children names (Strings), sorted
	*/
	public Collection children(ICS ics, IName name) 
	throws DirectoryException;



	/**
	* Add attributes to an existing name.
	* The factory is always positioned at the directory instance for
	* this operation.
	* @param ics ics to use in this operation (for debugging, messaging)
	* @param name name to add
	* @param attrs attributes to add to name
	*/
	public void addAttrs(ICS ics,  IName name,  Attributes attrs) 
	throws DirectoryException;



	/**
	* Replace attributes of an existing name.
	* The factory is always positioned at the directory instance for
	* this operation.
	* @param ics ics to use in this operation (for debugging, messaging)
	* @param name name whose attributes are replaced
	* @param attrs replacement attributes
	*/
	public void replaceAttrs(ICS ics,  IName name,  Attributes attrs) 
	throws DirectoryException ;



	/**
	* Delete attributes from an existing name.
	* The factory is always positioned at the directory instance for
	* this operation.
	* @param ics ics to use in this operation (for debugging, messaging)
	* @param name name whose attributes are deleted
	* @param attrs attributes to delete; only the attribute name is important
	*/
	public void deleteAttrs(ICS ics,  IName name,  Attributes attrs) 
	throws DirectoryException ;



	/**
	* get attributes from an existing name.
	* The factory is always positioned at the directory instance for
	* this operation.
	* @param ics ics to use in this operation (for debugging, messaging)
	* @param name the name
	* @param attIDs list of attribute names to get; if null, all attributes
	* are returned
	* @return attrs the attributes (read-only); null if the named object
	* has no attributes
	*/
	public Attributes getAttrs(ICS ics,  IName name,  String[] attIDs) 
	throws DirectoryException ;



}
