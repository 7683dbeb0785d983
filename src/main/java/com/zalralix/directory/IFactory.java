package com.zalralix.directory;

import COM.FutureTense.Interfaces.ICS;

/**
 * Factory interface for creating objects that represent directory concepts.
 * This interface must be implemented by any driver for a given directory system.
 * <p>
 * The purpose of the methods of this class is to return new instances of the 
 * different objects that represent concepts of the directory eco-system.
 */
public interface IFactory {
	/**
	* Return a new name instance, set to the specified 
	* name.
	* @param ics ics to use (for error messaging, debugging) 
	* @param name name string
	*/
	public IName newName(ICS ics,  String name) 
	throws DirectoryException ;

   
   
	/**
	* Return a new directory instance.
	* @param ics ics to use (for error messaging, debugging) 
	*/
	public IDir newDir(ICS ics) 
	throws DirectoryException;

   
   
	/**
	* Return a new user directory instance to the current search point.
	* @param ics ics to use (for error messaging, debugging) 
	* @param dir directory associated with the new user directory 
	*/
	public IUserDir newUserDir(ICS ics, IDir dir) 
	throws DirectoryException ;

}
