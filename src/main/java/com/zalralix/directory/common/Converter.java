/*
 * Converts between the package's Attribute/Attributes wrappers and the JNDI objects they hold.
 * Unwrapping casts to BaseAttribute or BaseAttributes, so every wrapper passed in must extend
 * those classes. Wrapping builds a new Attributes and replaces its implementation with the given
 * JNDI set.
 */
package com.zalralix.directory.common;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.directory.DirectoryException;

import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;

public class Converter {
	
	//----------------------------------------------------------------------------
	// toJNDIAttributes(Attributes attrs)
	//----------------------------------------------------------------------------
	public static Attributes toJNDIAttributes (com.zalralix.directory.Attributes attrs) {
		// A null input maps to null. A non-null wrapper that does not extend BaseAttributes fails
		// the cast with ClassCastException.
		if (attrs != null)
			return ((BaseAttributes) attrs).toJNDIAttributes();
		else
			return (Attributes) null;
	}
	
	//----------------------------------------------------------------------------
	// toJNDIAttribute(Attribute attr)
	//----------------------------------------------------------------------------	
	public static Attribute toJNDIAttribute (com.zalralix.directory.Attribute attr) {
		if (attr != null)
			return ((BaseAttribute) attr).toJNDIAttribute();
		else
			return (Attribute) null;
	}
	
	//----------------------------------------------------------------------------
	// toAttributes(ICS ics, javax.naming.directory.Attributes attrs)
	//----------------------------------------------------------------------------
	public static com.zalralix.directory.Attributes toAttributes (ICS ics, Attributes JNDIattrs) throws DirectoryException {
		if (JNDIattrs != null) {
			// Whatever the ICS constructor stores in m_impl is overwritten on the next line. The
			// returned wrapper therefore shares the caller's JNDI set rather than copying it.
			BaseAttributes attrs = new com.zalralix.directory.Attributes(ics);
			// This direct write to the protected field is allowed because Converter is in the same
			// package as BaseAttributes.
			attrs.m_impl = JNDIattrs;
			return (com.zalralix.directory.Attributes) attrs;
		}
		else
			return (com.zalralix.directory.Attributes) null;
	}
}
