/*
 * Implements IFactory by delegating each creator to BaseFactory.instantiateImplementation. Each
 * method supplies the property naming the implementation class and the exact constructor signature
 * that class must declare. Every failure reaches callers as a DirectoryException with code -15006.
 */
package com.zalralix.directory.common;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.directory.DirectoryException;
import com.zalralix.directory.IDir;
import com.zalralix.directory.IFactory;
import com.zalralix.directory.IName;
import com.zalralix.directory.IUserDir;

// ----------------------------------------------------------------------------
// Factory for creating Name, Dir, and UserDir objects for interacting with the directory
// ----------------------------------------------------------------------------
public class Factory extends BaseFactory implements IFactory {
	
	static final String CLASS_="Factory";
	public Factory() {}

	//----------------------------------------------------------------------------
	// newName(ICS ics, String dirname)
	// Uses the static method from BaseFactory to create the appropirate class
	//----------------------------------------------------------------------------
	public IName newName(ICS ics,String dirname) 
		throws DirectoryException 
	{
		// The configured IName class must declare a constructor of exactly (ICS, String). The
		// dirname string is passed to it unchanged.
		return (IName) instantiateImplementation(ics,"className.IName", new Class[] { ICS.class,String.class }, new Object[] { ics,dirname });
	}
	
	//----------------------------------------------------------------------------
	// newDir(ICS ics)
	// Uses the static method from BaseFactory to create the appropirate class
	//----------------------------------------------------------------------------
	public IDir newDir(ICS ics) throws DirectoryException 
	{
		String METHOD="newDir(ICS)";
		// The configured IDir class needs a constructor declared as (ICS), matching the one
		// BaseDir declares.
		return (IDir) instantiateImplementation(ics,"className.IDir", new Class[] { ICS.class }, new Object[] { ics });
	}

	//----------------------------------------------------------------------------
	// newUserDir(ICS ics,IDir dir)
	// Uses the static method from BaseFactory to create the appropirate class
	//----------------------------------------------------------------------------
	public IUserDir newUserDir(ICS ics,IDir subject) throws DirectoryException 
	{
		String METHOD="newUserDir(ICS)";
		// The constructor must be declared with IDir itself as the second parameter type. One
		// declared with a concrete directory class would not be found by the exact-match lookup.
		return (IUserDir) instantiateImplementation(ics,"className.IUserDir",  new Class[] { ICS.class, IDir.class} ,  new Object[] { ics,subject });
	}
}
