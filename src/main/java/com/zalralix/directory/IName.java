package com.zalralix.directory;

import COM.FutureTense.Interfaces.ICS;

import java.util.Enumeration;

/**
 * Package interface for all names in the underlying directory system.
 * Names do not have to be absolute names; they can be relative or hierarchical
 * names.
 *
 * Names are collections of string elements; an array of elements, 
 * one element for each level in a hierarchical context.
 * <p>
 * Instances are created through {@link IFactory#newName}.
 */
public interface IName {
	/**
	* Calls the <code>toString()</code> method of the underlying provider
	* name instance.
	*/
	public String toString();



	/**
	* make a copy of the name instance - copy the actual name only
	* @return the cloned name
	*/
	public Object clone();



	/**
	* Compares this name to another name.
	*
	* @param ics ics to use (for messaging, debugging)
	* @param anObj another object
	* @return -1, 0, or 1 as this name is <, =, or > than the specified object
	*/
	public int compareTo(ICS ics, Object anObj)
	throws DirectoryException;



	/**
	* Determine if this name ends with a given suffix.
	* @param suffix the sub-name to test
	* @return true if this name is ends with the specified sub-name	
	*/
	public boolean endsWith(ICS ics,  IName suffix) 
	throws DirectoryException;



	/**
	* Get the specified component of this name.
	* @param i The 0-based index of the component to get
	* @return the specified component of this name
	*/
	public String get(ICS ics,  int i) 
	throws DirectoryException;



	/**
	* Enumerate the sub-components of this name.
	* @return an enumeration of Strings
	*/
	public Enumeration getAll(ICS ics) 
	throws DirectoryException;



	/**
	* Get the prefix of this name.
	* @param posn The 0-based index of the sub-component to stop
	* @return an IName composed of the prefix up to, but not including,
	* posn, of this name; if posn >= names in this name, the full name
	* of this instance is returned
	*/
	public IName getPrefix(ICS ics, int posn) 
	throws DirectoryException;



	/**
	* Get the suffix of this name.
	* @param posn The 0-based index of the first sub-component to include
	* @return the full name of this container if posn > the names
	* in this nams; an empty name if posn = names length, and
	* a name containing all sub-components in this name from posn to the end
	* if posn < names length.
	*/
	public IName getSuffix(ICS ics, int posn) 
	throws DirectoryException;



	/**
	* Determine if this name is empty.
	* @return true if this name is empty; false otherwise
	*/
	public boolean isEmpty(ICS ics) 
	throws DirectoryException;



	/**
	* Remove sub-component at specified position.
	* @param posn Index of component to delete
	* @return value of component deleted
	*/
	public Object remove(ICS ics, int posn) 
	throws DirectoryException;



	/**
	* Determine the number of components in this name.
	* @return the number of components in this name.
	*/
	public int size(ICS ics) 
	throws DirectoryException;



	/**
	* Determine if this name starts with a given prefix.
	* @param pfx The sub-name (prefix) to test
	* @return true if this name is starts with the specified sub-name	
	*/
	public boolean startsWith(ICS ics,  IName pfx) 
	throws DirectoryException;



	/**
	* Add a sub-component to this name at the specified position.
	*/
	public IName add(ICS ics, int posn, String sub) 
	throws DirectoryException ;



	/**
	* Append a sub-component to this name.
	*/
	public IName add(ICS ics, String sub) 
	throws DirectoryException ;



	/**
	* Add all subcomponents of specified name to this name at the
	* specified position.
	* The underlying components are copied into this name, so
	* modifying the underlying names does not affect this name.
	*/
	public IName addAll(ICS ics, int posn, IName name) 
	throws DirectoryException;



	/**
	* Append all subcomponents of specified name to this name.
	* The underlying components are copied into this name, so
	* modifying the underlying names does not affect this name.
	*/
	public IName addAll(ICS ics,  IName name) 
	throws DirectoryException ;
	
	
	/**
	 * Provider-specific method to clean a name string
	 * @param ics ics to use (for messaging, debugging)
	 * @return cleaned name, perhaps just a copy of the specified name
	 * @throws DirectoryException
	 */
	public String clean(ICS ics)
	throws DirectoryException;

}
