/*
 * Wraps a JNDI Attribute so that subclasses can expose it while the underlying JNDI object stays
 * reachable. The wrapped object is either passed in directly or built by reflection through
 * BaseFactory from the class named by the "className.Attribute" property.
 * Converter.toJNDIAttribute unwraps it through toJNDIAttribute.
 */
package com.zalralix.directory.common;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.directory.DirectoryException;

import java.io.Serializable;

import javax.naming.directory.Attribute;

//----------------------------------------------------------------------------
// Base Attribute class extended by each "real" Attribute class
// contains an interface implementaiton by hiding the vendor-specific Interface implementation
//----------------------------------------------------------------------------
public class BaseAttribute implements Serializable{

    //----------------------------------------------------------------------------
    // protected m_impl
    // contains the implementation of the IAttribute class as the one of the PDO 
    // JNDI Attribute class or another vendor
    //----------------------------------------------------------------------------
	protected Attribute m_impl;

	//----------------------------------------------------------------------------
	// constructor
	// must extend Attribute in order to initialize this class with a proper implementation
	//----------------------------------------------------------------------------
	protected  BaseAttribute( Attribute attr ) {
		// The caller's object is stored as is, with no copy or null check, so later changes to it
		// show through this wrapper.
		this.m_impl = attr;
	}
	
	//----------------------------------------------------------------------------
	// protected BaseAttribute( ICS ics, Class[] argTypes, Object[] args)
	// instantiates the implementation class (by invoking the constructor)
	//----------------------------------------------------------------------------
	protected  BaseAttribute(ICS ics, Class[] argTypes, Object[] args) throws DirectoryException
	{
		// argTypes must exactly match a constructor declared by the configured class. The created
		// object must also be an Attribute; otherwise the cast here throws ClassCastException
		// after the factory has returned.
		m_impl = (Attribute) BaseFactory.instantiateImplementation(ics,"className.Attribute", argTypes, args);
	}

	/**
	 * Returns the stored reference itself, so callers act on the same JNDI object the wrapper
	 * holds. It is null if the wrapper was built with null.
	 */
	protected Attribute toJNDIAttribute() {
		return this.m_impl;
	}
	
}
