/*
 * Base for directory implementations built from an ICS. Factory.newDir looks up an (ICS)
 * constructor, and this base class has one. The helper resolves a configured property into an
 * IName and caches it in the ICS object store so repeated lookups reuse it.
 */
package com.zalralix.directory.common;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.directory.DirProperties;
import com.zalralix.directory.DirectoryException;
import com.zalralix.directory.IDir;
import com.zalralix.directory.IName;
import com.zalralix.directory.StaticFactory;

//----------------------------------------------------------------------------
//this class serves as a base class for vendor specific Dir imlementaion
//----------------------------------------------------------------------------
public abstract class BaseDir implements IDir {
	
	static final String CLASS_="BaseDir";

	public BaseDir(ICS ics) {}
	
	protected static IName namePropertyValue( ICS ics, String prop ) throws DirectoryException
	{
		String METHOD = "namePropertyValue(ICS,String)";
		// The cache key is the property name plus ":Name", e.g. "peopleparent:Name". It is kept
		// per ICS, so a new ICS builds the name again.
		IName name = (IName)ics.GetObj(prop+":Name");
		if( name == null ) {
		    // Runs only on the first lookup for this ICS; any DirectoryException from reading the
		    // property or building the name propagates, and nothing is cached.
		    name = StaticFactory.newName(ics, DirProperties.getRequiredProperty(ics, prop));
		    DirLogger.logTrace(ics,"created IName for "+prop+"="+name,CLASS_,METHOD);
	        ics.SetObj(prop+":Name",name);
		}
		return name;
	}
}
