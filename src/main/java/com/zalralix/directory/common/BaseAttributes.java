/*
 * Wraps a JNDI Attributes set in the same way BaseAttribute wraps a single Attribute. The
 * implementation is either passed in or created by reflection from the class named by the
 * "className.Attributes" property. Converter reads the stored object and can also replace it
 * directly, which works because Converter shares this package.
 */
package com.zalralix.directory.common;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.directory.DirectoryException;

import java.io.Serializable;

import javax.naming.directory.Attributes;

//----------------------------------------------------------------------------
// Acts as a base class for Attributes class
// contains an interface implementation by hiding the vendor-specific Interface implementation
//----------------------------------------------------------------------------
public class BaseAttributes implements Serializable{

    //----------------------------------------------------------------------------
    // protected m_impl
    // contains the implementation of the IAttributes class as the one of the PDO 
    // JNDI Attributes class or another vendor
    //----------------------------------------------------------------------------
	protected Attributes m_impl;

	//----------------------------------------------------------------------------
	// constructor
	// must extend Attributes in order to initialize this class with a proper implementation
	//----------------------------------------------------------------------------
	protected  BaseAttributes( Attributes attrs ) {
		// Stores the caller's Attributes without copying, so this wrapper and the caller share one
		// mutable set.
		this.m_impl = attrs;
	}
	
	//----------------------------------------------------------------------------
	// protected BaseAttributes( ICS ics, Class[] argTypes, Object[] args)
	// instantiates the implementation class (by invoking the constructor)
	//----------------------------------------------------------------------------
	protected  BaseAttributes(ICS ics, Class[] argTypes, Object[] args) throws DirectoryException
	{
		// The configured class must declare a constructor whose parameter types equal argTypes
		// exactly. A created object that is not an Attributes fails the cast here, outside the
		// factory's error handling.
		m_impl = (Attributes) BaseFactory.instantiateImplementation(ics,"className.Attributes", argTypes, args);
	}

	/**
	 * Hands back the shared implementation, not a copy, so changes through the JNDI API are
	 * visible through this wrapper.
	 */
	protected Attributes toJNDIAttributes() {
		return this.m_impl;
	}
}
