/*
 * Wraps a JNDI attribute set held in m_impl and converts between it and the Attribute wrapper.
 * Lookups, removals and enumerations wrap each JNDI attribute they get back, while put(Attribute)
 * turns a wrapper into JNDI form through Converter before storing it. The public constructors pass
 * the ICS handle and a parallel type and argument array to the base class. The protected
 * constructor adopts an existing JNDI set, which is what clone relies on. Counts, ids, hash codes
 * and strings come straight from the wrapped set.
 */
package com.zalralix.directory;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.directory.common.BaseAttributes;
import com.zalralix.directory.common.Converter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;

/**
 * Class <code>Attributes</code> provides access to an AttributeSet
 */
public class Attributes extends BaseAttributes implements Cloneable, Serializable {

    /**
     * Protected constructor wrapping a JNDI attribute set
     */
    protected Attributes(javax.naming.directory.Attributes JNDIattrs) {
        // Adopts an existing JNDI set, letting clone build a copy without an ICS handle.
        super(JNDIattrs);
    }
    
    /**
     * Creates an empty set of attributes
     * @param csObj Object providing low-level access to the CS
     */ 
    public Attributes(ICS csObj) throws DirectoryException {
        // Both arrays are null, so no parameter types or arguments are handed to the base class.
        super(csObj, null, null);
    }

    /**
     * Creates a set of case-sensitive attributes with a single attribute
     * @param csObj Object providing low-level access to the CS
     * @param attrID the id of the attribute to be put
     * @param val the object for the attribute to be put; may be null
     */
    public Attributes(ICS csObj, String attrID, Object val)
            throws DirectoryException {
        // The third entry is fixed to false, so this form always builds a case-sensitive set; the
        // four-argument form lets the caller choose.
        super(csObj,
                new Class[] {String.class, Object.class, boolean.class}, 
                new Object[] {attrID, val, new Boolean(false)}
             );
    }
    
    /**
     * Creates an empty set of attributes
     * @param csObj Object providing low-level access to the CS
     * @param ignoreCase if true, case in attribute id is ignored
     */
    public Attributes(ICS csObj, boolean ignoreCase) throws DirectoryException {
        super(csObj,
                new Class[] {boolean.class}, 
                new Object[] {new Boolean(ignoreCase)}
             );
    }
    
    /**
     * Creates a set of attributes with a single attribute
     * @param csObj Object providing low-level access to the CS
     * @param attrID the id of the attribute to be put
     * @param val the object for the attribute to be put; may be null
     * @param ignoreCase if true, case in attribute id is ignored
     */
    public Attributes(ICS csObj, String attrID, Object val, boolean ignoreCase)
            throws DirectoryException {
        super(csObj,
                new Class[] {String.class, Object.class, boolean.class}, 
                new Object[] {attrID, val, new Boolean(ignoreCase)}
             );
    }

    /**
     * Create a copy of this attribute set
     *
     * @return A copy of this object
     */
    @Override
    public Object clone() {
        // The cloned JNDI set is wrapped through the protected constructor, so the copy is built
        // without an ICS handle.
        return new Attributes((javax.naming.directory.Attributes)m_impl.clone());
    }
    
    /**
     * Compares an Object for equality with this set of attributes
     *
     * @return boolean True - equivalent, False - not equivalent
     */
    @Override
    public boolean equals(Object obj) {
        // Compares against the wrapped set, unwrapping the argument first when it is a wrapper.
        if (obj instanceof Attributes) {
            return m_impl.equals(((Attributes)obj).m_impl);
        }
        return m_impl.equals(obj);
    }
    
    /**
     * Searches for the specified attribute.
     * @param attrID the id of the attribute to get
     * @return the attribute; null if the attribute was not found
     */
    public Attribute get(String attrID) {
        // Stays null when the id is absent, so callers get null instead of a wrapper.
        Attribute att = null;
        javax.naming.directory.Attribute realAtt = m_impl.get(attrID);
        if (realAtt != null) {
            att = new Attribute(realAtt);
        }
        return att;
    }

    
    /**
     * Gets an enumeration of the attributes in the attribute set
     */
    public Enumeration getAll() {
        ArrayList attrs = new ArrayList();
        try {
            // get the NamingEnumeration but wrap the JNDI attributes
            NamingEnumeration enoom = m_impl.getAll();
            // Drains the enumeration into a list first, so the returned Enumeration holds wrappers
            // and never raises NamingException to the caller.
            while (enoom.hasMore()) {
                javax.naming.directory.Attribute JNDIattr =
                    (javax.naming.directory.Attribute)enoom.next();
                attrs.add(new Attribute(JNDIattr));
            }
        }
        catch (NamingException e) {
            // return the attributes collected so far
        }
        // If enumeration fails partway, for example after two of five attributes, the result holds
        // those two wrappers; a failure on the first step gives an empty enumeration.
        return Collections.enumeration(attrs);
    }

    
    /**
     * Gets the IDs of the attributes in the attributes set.
     * @return the attributes IDs
     */
    public Enumeration getIDs() {
        // Returned unwrapped: the elements are the id strings of the JNDI set.
        return m_impl.getIDs();
    }

    
    /**
     * Computes the hash code of the attribute set
     * @return an int representing the hash code value
     */
    @Override
    public int hashCode() {
        return m_impl.hashCode();
    }
    
    /**
     * Reports on whether the case of the attribute ID is ignored
     * @return boolean True - case of ID is ignored, False - case of ID is not ignored
     */
    public boolean isCaseIgnored() {
        return m_impl.isCaseIgnored();
    }

    /**
     * Puts a value into the attributes set
     *
     * @param newAtt the attribute to put into this attribute set
     *
     * @return Attribute wrapping the attribute being replaced
     */
    public Attribute put(Attribute newAtt) { 
        // The argument is converted to a JNDI attribute by Converter before storing, and the
        // previous attribute the set returns is wrapped, or null is passed on when there was none.
        javax.naming.directory.Attribute oldAtt = m_impl.put(Converter.toJNDIAttribute(newAtt));
        return (oldAtt == null) ? null : new Attribute(oldAtt);
    }

    /**
     * Puts a value into the attributes set
     *
     * @param attrID the id of the attribute to put
     * @param val the object for the attribute to be put; may be null
     *
     * @return Attribute wrapping the attribute being replaced
     */
    public Attribute put(String attrID, Object val) {
        // The wrapped set builds the attribute from id and value and replaces any existing one
        // with that id; its return value is wrapped, or null is passed on when there was none.
        javax.naming.directory.Attribute oldAtt = m_impl.put(attrID, val);
        return (oldAtt == null) ? null : new Attribute(oldAtt);
    }

    
    /**
     * Removes the attribute identified with the specified ID.
     * @param attrID the id of the attribute to remove
     * @return the removed attribute; null if the attribute was not found
     */
    public Attribute remove(String attrID) {
        Attribute result = null;
        // A missing id gives null from the wrapped set, which is passed on as null rather than
        // wrapped.
        javax.naming.directory.Attribute realAtt = m_impl.remove(attrID);
        if (realAtt != null) {
            result = new Attribute(realAtt);
        }
        return result;
    }

    
    /**
     * Retrieves the number of attributes in this attribute set
     * @return number of attributes in this attribute set
     */
    public int size() { 
        return m_impl.size();
    }
    
    /**
     * Representation of a set of attributes as a string
     *
     * @return String Formatted representation of this set of attributes
     */
    @Override
    public String toString() { 
        return m_impl.toString(); 
    }
}
