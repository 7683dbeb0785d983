/*
 * Wraps a directory attribute held in m_impl and exposes its value-list operations, with each
 * method delegating straight to that wrapped object. The public constructors pass an ICS handle
 * plus a parallel parameter-type array and argument array to the base class. The protected
 * constructor instead adopts an existing JNDI attribute, which is how Attributes and clone produce
 * wrappers without an ICS handle. Reads that can raise NamingException rethrow it as
 * DirectoryException, so callers deal with one checked exception type.
 */
package com.zalralix.directory;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.directory.common.BaseAttribute;

import java.io.Serializable;
import java.util.Enumeration;

import javax.naming.NamingException;

/**
 * Class <code>Attribute</code> represents an attribute in AttributeSet
 */
public class Attribute extends BaseAttribute implements Cloneable, Serializable {

    /**
     * Protected constructor used by the class <code>Attributes</code>
     */
    protected Attribute(javax.naming.directory.Attribute JNDIAttr) {
        // Adopts the given JNDI attribute as the wrapped object with no ICS handle; Attributes
        // uses this form to wrap attributes returned by its JNDI set.
        super(JNDIAttr);
    }

    /**
     * Constructs a new attribute with the specified id.
     * @param csObj Object providing low-level access to the CS
     * @param id id for the attribute
     * @param ordered flag determining whether the attribute is ordered or not
     */
    public Attribute(ICS csObj, String id, boolean ordered)
            throws DirectoryException {
        // The Class array and the Object array line up position by position; the flag is boxed
        // because an Object array cannot hold a primitive, while boolean.class still records the
        // primitive parameter type.
        super(csObj,
                new Class[] {String.class, boolean.class}, 
                new Object[] {id, new Boolean(ordered)}
             );
    }
    
    /**
     * Constructs an unordered attribute with the specified id.
     * @param csObj Object providing low-level access to the CS
     * @param id id for the attribute
     */
    public Attribute(ICS csObj, String id) throws DirectoryException {
        // Same pairing with a single String entry, so no ordering flag reaches the base class from
        // this form.
        super(csObj,
                new Class[] {String.class}, 
                new Object[] {id}
             );
    }

    /**
     * Constructs a single-valued, unordered attribute with the specified id and value
     * @param csObj Object providing low-level access to the CS
     * @param id id for the attribute
     * @param value attribute value
     */
    public Attribute(ICS csObj, String id, Object value) throws DirectoryException {
        super(csObj,
                new Class[] {String.class, Object.class},
                new Object[] {id, value}
             );
    }

    /**
     * Constructs a new attribute with the specified id and initial value.
     * @param csObj Object providing low-level access to the CS
     * @param id id for the attribute
     * @param ordered flag determining whether the attribute is ordered or not
     * @param value initial object (attribute value) set to the attribute
     */
    public Attribute(ICS csObj, String id, Object value, boolean ordered )
            throws DirectoryException {
        super(csObj,
                new Class[] {String.class, Object.class, boolean.class},
                new Object[] {id, value, new Boolean(ordered)}
             );
    }

    /**
     * Adds a value at the specified index of this attribute
     *
     * @param ix Index at which to add newValue
     * @param newValue Value to add to this attribute
     */
    public void add(int ix, Object newValue) { 
        // No checked exception is converted here; index errors from the wrapped attribute pass
        // through to the caller unchanged.
        m_impl.add(ix, newValue);
    }

    /**
     * Adds a value to the end of this attribute
     *
     * @param newValue Value to add to this attribute
     */
    public boolean add(Object newValue) { 
        return m_impl.add(newValue);
    }

    /**
     * Delete all of this attribute's values.
     */
    public void clear() { 
        m_impl.clear();
    }

    /**
     * Create a copy of this attribute
     *
     * @return A copy of this object
     */
    @Override
    public Object clone() { 
        // Clones the wrapped attribute and hands the result to the protected constructor, so the
        // copy is built without an ICS handle and without the base-class ICS constructor.
        return new Attribute((javax.naming.directory.Attribute)m_impl.clone());
    }

    /**
     * Checks for presence of a specified attribute values
     *
     * @return boolean True - value is present, False - value is not present
     */
    public boolean contains(Object attrVal) { 
        return m_impl.contains(attrVal);
    }

    /**
     * Compares an Object for equality with this attribute
     *
     * @return boolean True - equivalent, False - not equivalent
     */
    @Override
    public boolean equals(Object obj) { 
        // A raw JNDI attribute is compared directly against the wrapped one, and a wrapper is
        // unwrapped first; any other object falls back to the base-class equality.
        if (obj instanceof Attribute) {
            return m_impl.equals(((Attribute)obj).m_impl);
        } else if (obj instanceof javax.naming.directory.Attribute) {
            return m_impl.equals(obj);
        } else {
            return super.equals(obj);
        }
    }

    /**
     * Get the first value of this attribute
     *
     * @return Object First value of the attribute
     */
    public Object get() throws DirectoryException {
        try {
            // Returns the first value of the wrapped attribute; a NamingException is rethrown as
            // DirectoryException carrying only its message text.
            return m_impl.get();
        } catch (NamingException e) {
            throw new DirectoryException(e.getMessage());
        }
    }

    /**
     * Get the value of this attribute with the specified index
     *
     * @param ix Index of the value to return
     *
     * @return Object Value at the specified index
     */
    public Object get(int ix) throws DirectoryException {
        try {
            // Same conversion as get(): a NamingException from the indexed lookup becomes a
            // DirectoryException with the same message.
            return m_impl.get(ix);
        } catch (NamingException e) {
            throw new DirectoryException(e.getMessage());
        }
    }

    /**
     * Gets an enumeration containing this attribute's values
     *
     * @return Returns an enumeration of the values for this attribute
     */
    public Enumeration getAll() throws DirectoryException {
        try {
            // The enumeration is returned exactly as the wrapped attribute produced it; its
            // elements are the raw values.
            return m_impl.getAll();
        } catch (NamingException e) {
            throw new DirectoryException(e.getMessage());
        }
    }

    /**
     * Get the identifier of this attribute
     *
     * @return String Attribute ID
     */
    public String getID() { 
        return m_impl.getID();
    }

    /**
     * Compute the hash code of this attribute
     *
     * @return int Hash code of this object
     */
    @Override
    public int hashCode() { 
        // Delegates to the wrapped attribute, so the hash follows the same object that equality
        // against a raw JNDI attribute uses.
        return m_impl.hashCode();
    }

    /**
     * Indicator whether the attribute's value is ordered
     *
     * @return boolean True - attribute's value is ordered, False - attribute value is not ordered
     */
    public boolean isOrdered() { 
        return m_impl.isOrdered();
    }

    /**
     * Remove the value of this attribute with the specified index
     *
     * @param ix Index of the value to remove
     *
     * @return Object The removed value
     */
    public Object remove(int ix) {
        // Unlike get(int), no checked exception is involved; a runtime index error from the
        // wrapped attribute reaches the caller as it is.
        return m_impl.remove(ix); 
    }

    /**
     * Remove a value from this attribute matching an attribute value
     *
     * @param attrval Attribute value to match against
     *
     * @return boolean True - this attribute was modified, False - this attribute was not modified
     */
    public boolean remove(Object attrval) {
        return m_impl.remove(attrval);
    }

    /**
     * Change the value of this attribute specified by the index
     *
     * @param ix Index of the value to change
     * @param attrVal New value
     *
     * @return Object Previous value at the specified index
     */
    public Object set(int ix, Object attrVal) {
        // Replaces the value in place and returns the old one, so set(0, v) on a one-value
        // attribute leaves size() at 1.
        return m_impl.set(ix, attrVal);
    }

    /**
     * Get the number of values of this attribute
     *
     * @return int Number of values
     */
    public int size() { 
        return m_impl.size();
    }

    /**
     * Representation of this attribute as a string
     *
     * @return String Formatted representation of this attribute
     */
    @Override
    public String toString() { 
        return m_impl.toString(); 
    }    
}
