/*
 * Keeps named properties in a Hashtable and uses a declaration table to check each value's type
 * when it is stored or read. A name with a '.' is split at its first dot: the head names a nested
 * list in this list and the tail is passed on to that list, so deeper paths resolve one level per
 * call. The setters and typed getters send a plain name through typeCheck and then to the
 * Hashtable. They send a dotted name through the composite helpers, which reach the nested list's
 * setObject or getObject. The enumeration methods walk names or descriptor states and recurse into
 * nested lists to build dotted leaf paths. Copying, cloning and initialising all go through one
 * copy routine that duplicates lists, vectors and cloneable values.
 */
package com.zalralix.commerceengine;

import com.zalralix.enginetests.PropertyListTest;

import java.lang.reflect.Method;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.ResourceBundle;
import java.util.Vector;

/** Implements a list of named properties. Each named property may have any of the
  * following types: <code>Integer</code>, <code>Long</code>, <code>String</code>,
  * <code>IPropertyList</code>, <code>Vector</code>, or any other object. A
  * property with a name containing the separator character '.' (such as "A.B")
  * refers to a property within a nested property list: the part before the first
  * separator names the nested property list and the rest names the property in it.
  *
  * <p>Custom properties are named with a prefix of "CF_R" or "CF__".</p>
  *
  * <p>The PropertyList object has the ability to <b>automatically declare</b> the
  * property type when <code>set</code>/<code>setInt</code>/<code>setLong</code>/etc.
  * is called for a property that is not yet declared in the property table.
  * This ability is turned on by default in the <code>PropertyList()</code> constructor,
  * but is optional for <code>PropertyList(boolean)</code>.</p>
  *
  * @see IPropertyList
  */


public class PropertyList extends Hashtable implements IPropertyList
{
    /**
     * Maps each declared property name to its PropertyDescriptor, which holds a state (0 optional,
     * 1 required, 2 information) and a type code (0 to 5). When this is null, typeCheck does
     * nothing, auto-declare never records anything, and the state queries return their defaults
     * without throwing.
     */
    protected Hashtable propTable_;
    /**
     * Decides whether typeCheck adds a descriptor for an undeclared name during a set. It also
     * decides whether the state queries accept an undeclared custom name rather than throwing.
     */
    private boolean autoDeclare_;

    /**
     * Joins a nested list's name to its leaf names when the enumeration methods build dotted paths
     * such as "A.B".
     */
    static private final String PNAME_SEP = String.valueOf('.');
    /**
     * Gives the message texts, under keys PL1 to PL5, that are put into each
     * CommerceRuntimeException thrown here. The bundle is loaded once, when the class is
     * initialised.
     */
    static private ResourceBundle res__ =  ResourceBundle.getBundle(
                                          "com.zalralix.commerceengine.EngineResources");
    
    /** Defines a property for a property list.
      *
      * @param table A table in which to define the property.
      * @param name The property name.
      * @param required true = required; false = optional.
      */
    protected static void defineProperty(Hashtable table, String name, boolean required)
    {
        // Passes type 0, so a property defined through this overload is declared as a String.
        defineProperty(table, name, required, 0);
    }


    /** Defines a property for a property list.
      *
      * @param table Table in which to define the property.
      * @param name The property name.
      * @param required true = required; false = optional.
      * @param type The property type. 0 = string; 1 = int;
      *        2 = long; 3 = vector; 4 = nested property; 5 = object.
      */
    protected static void defineProperty(Hashtable table, String name, boolean required, int type)
    {
        // Maps the flag onto the state codes, so true gives state 1 (required) and false gives
        // state 0 (optional). This overload can never produce state 2 (information).
        defineProperty(table, name, required ? 1 : 0, type);
    }


    /** Defines a property for a property list.
      *
      * @param table Table in which to define the property.
      * @param name The property name.
      * @param state State of the property. 0 = optional; 1 = required; 2 = information.
      * @param type The property type. 0 = string; 1 = int;
      *        2 = long; 3 = vector; 4 = nested property; 5 = object.
      */
    protected static void  defineProperty(Hashtable table, String name, int state, int type)
    {
        // A dotted name could never be found in the table, because every lookup splits at the dot
        // first and hands the tail to the nested list. Such names are therefore rejected with
        // error code 11.
        if (isCompositePropertyName(name))
        {
            throw new CommerceRuntimeException(11,
                res__.getString("PL1") + name);
            
        }
        // Putting a name that is already in the table replaces its old descriptor, so defining a
        // name again changes its state and type instead of adding a second entry.
        table.put(name, new PropertyDescriptor(name, state, type));
    }



    /** Constructs a property list with the auto-declare option on.
      */
    public PropertyList()
    {
        // The no-argument form always turns auto-declare on.
        this(true);
    }


    /** Constructs a property list.
      *
      * @param autoDeclare Initial setting of the auto-declare option.
      */
    public PropertyList(boolean autoDeclare)
    {
        // This constructor leaves propTable_ null. Until a table is assigned elsewhere, no
        // property is type-checked or auto-declared.
        autoDeclare_ = autoDeclare;
    }


    /** Constructs a property list.
      *
      * @param p The initial contents of the property list.
      */
    public PropertyList(IPropertyList p)
    {
        // The copy runs before the source's option is applied, so autoDeclare_ still has its
        // default of false during the copy. Every entry is written through this list's own
        // setters.
        initFromPropertyList(p, true);
        // Only the option setting is taken from the source. Its declaration table is not copied
        // here.
        setAutoDeclare(p.isAutoDeclare());
    }


    /** Clones this property list.
      */
    public Object clone()
    {
        // Assigned below. If cloning or copying throws, the exception reaches the caller instead
        // of a null result.
        Object o = null;

        try
        {
            // The Hashtable clone is shallow. The copy shares its values and the propTable_
            // reference with this list, and it gets the same autoDeclare_ value.
            o = super.clone();
            // Overwrites each shared entry in the copy with a fresh copy made through the copy's
            // own setters. Nested lists and vectors therefore stop being shared, although the
            // declaration table is still shared.
            copyCloneableFields(this, (IPropertyList)o);
        }
        catch(Exception ex)
        {   
            // Only unchecked exceptions can arise here, so the failure is passed on to the caller.
            throw (RuntimeException)ex;
        }
        return o;
    }


    /** Overrides <code>Object.hashCode()</code> to return the case-sensitive
      * hashcode of this property list.
      *
      * @returns Case-sensitive hashcode of this property list.
      */
    public int hashCode()
    {
        // Hashes the entries, as Hashtable does, so two lists with the same entries give the same
        // hash whatever order they print in.
        return super.hashCode();
    }


    /** Overrides <code>Object.equals()</code> to return values depending
      * on the contents of this property list: <code>true</code> if the
      * property list's contents match; <code>false</code> if the contents
      * do not match.
      *
      * @param obj Object to compare.
      */
    public boolean equals(Object obj)
    {
        // Equality is decided by the entries, as Hashtable decides it, so it agrees with hashCode.
        return super.equals(obj);
    }


    /** Initializes this property list from the contents of another property list.
      * The contents of the initializing property list become the contents of
      * this property list. The existing contents are thrown away. Either property
      * list can be an empty list before or after the initialization operation.
      *
      * @param p Initializing list.
      */
    public void initFromPropertyList(IPropertyList p)
    {
        initFromPropertyList(p, true);
    }


    /** Initializes this property list from the contents of another property list.
      * If the second argument is <code>true</code>, this method discards the exiting
      * contents of this property list. Otherwise. it takes the union of property list
      * contents, overwriting existing entries with the contents of the initializing
      * property list in cases of duplicate keys. Either property list can be an empty
      * list before or after the initialization operation.
      *
      * @param p Initializing list.
      * @param reset If <code>true</code> discards existing contents. If <code>false</code>
      * union with existing contents.
      */
    public void initFromPropertyList(IPropertyList p, boolean reset)
    {
        if (reset)
        {
            // clear removes only the stored values. Declarations in propTable_ and the
            // auto-declare option stay as they are.
            clear();
        }
        // When reset is false, each source entry overwrites the entry with the same top-level
        // name. A nested list is replaced by a clone of the source's list rather than merged with
        // the existing one.
        copyCloneableFields(p, this);
    }


    /** Deletes a property or the tree node referenced by a composite path.
      * If a single property name is used, <code>delete(propertyName)</code> is
      * identical to calling <code>propertyList.remove("propertyName")</code>.
      * Deleting does nothing if the property is not found; with a composite path,
      * a <code>CommerceRuntimeException</code> is thrown if a node in the path does not exist.
      * For <code>remove()</code>, see <code>Hashtable</code>.
      *
      * @param propertyName Property name or composite path.
      */
    public void delete(String propertyName)
    {
        // A dotted name is handed to the nested list named by its head, which deletes the tail, so
        // "A.B" removes B from list A.
        if (isCompositePropertyName(propertyName))
        {
            deleteCompositeProperty(propertyName);
        }
        else
        {
            // A plain name that is not set is ignored. Its declaration, if any, stays in
            // propTable_.
            if (containsKey(propertyName))
            {
                remove(propertyName);
            }
        }
    }


    /** Deletes all of the properties in this property list.
      * For <code>clear()</code>, see <code>Hashtable</code>.
      */
    public void deleteAll()
    {
        clear();
    }


    /** Checks whether a property name contains separators to define
      * a composite path.
      *
      * @param propertyName Property name or composite path.
      * @return true = Property name contains separators to define a
      * composite path. false = Property name does not contain
      * separators to define a composite path.
      */
    public static boolean isCompositePropertyName(String propertyName)
    {
        // Any dot counts, wherever it is. A name such as "A." is treated as a path whose tail is
        // the empty string.
        return (propertyName.indexOf('.') != -1);
    }


    /** Sets a string property. If the property name is composite and a node
      * in the path does not exist, a <code>CommerceRuntimeException</code> is thrown.
      * If a property with the name already exists, the existing value is replaced.
      *
      * @param propertyName Property name or composite path.
      * @param value Property value.
      */
    public void set(String propertyName, String value)
    {
        // For a path, the value goes to the nested list's setObject. There the name is checked and
        // auto-declared as type 5, not as a String.
        if (isCompositePropertyName(propertyName))
        {
            setCompositeProperty(propertyName, value);
        }
        else
        {
            // If the name is declared with another type this throws before anything is stored. If
            // it is undeclared and auto-declare is on, it is declared as an optional String first.
            typeCheck(propertyName, 0, true); // May auto-declare
            // Hashtable refuses null keys and values, so a null value fails here with a
            // NullPointerException.
            put(propertyName, value);
        }
    }


    /** Sets an integer property. If the property name is composite and a node
      * in the path does not exist, a <code>CommerceRuntimeException</code> is thrown.
      * If a property with the name already exists, the existing value is replaced.
      *
      * @param propertyName Property name or composite path.
      * @param value Property value.
      */
    public void set(String propertyName, int value)
    {
        // Delegates to setInt so that both entry points share one path.
        setInt(propertyName, value);
    }


    /** Sets an integer property. If the property name is composite and a node
      * in the path does not exist, a <code>CommerceRuntimeException</code> is thrown.
      * If a property with the name already exists, the existing value is replaced.
      *
      * @param propertyName Property name or composite path.
      * @param value Property value.
      */
    public void setInt(String propertyName, int value)
    {
        // The primitive is boxed first because both branches store an Integer.
        Integer valObj = new Integer(value);
        if (isCompositePropertyName(propertyName))
        {
            setCompositeProperty(propertyName, valObj);
        }
        else
        {
            // Type code 1: succeeds only if the name is declared as int, or is undeclared. An
            // undeclared name is auto-declared as int when the option is on.
            typeCheck(propertyName, 1, true); // May auto-declare
            put(propertyName, valObj);
        }
    }


    /** Sets a long property. If the property name is composite and a node
      * in the path does not exist, a <code>CommerceRuntimeException</code> is thrown.
      * If a property with the name already exists, the existing value is replaced.
      *
      * @param propertyName Property name or composite path.
      * @param value Property value.
      */
    public void set(String propertyName, long value)
    {
        // Delegates to setLong so that both entry points share one path.
        setLong(propertyName, value);
    }


    /** Sets a long property. If the property name is composite and a node
      * in the path does not exist, a <code>CommerceRuntimeException</code> is thrown.
      * If a property with the name already exists, the existing value is replaced.
      *
      * @param propertyName Property name or composite path.
      * @param value Property value.
      */
    public void setLong(String propertyName, long value)
    {
        // The primitive is boxed first because both branches store a Long.
        Long valObj = new Long(value);
        if (isCompositePropertyName(propertyName))
        {
            setCompositeProperty(propertyName, valObj);
        }
        else
        {
            // Type code 2: a name declared with type 1 is refused here even though the value would
            // fit, because the type codes must match exactly.
            typeCheck(propertyName, 2, true); // May auto-declare
            put(propertyName, valObj);
        }
    }


    /** Sets a <code>Vector</code> property. If the property name is composite and a node
      * in the path does not exist, a <code>CommerceRuntimeException</code> is thrown.
      * If a property with the name already exists, the existing value is replaced.
      *
      * @param propertyName Property name or composite path.
      * @param value Property value.
      */
    public void set(String propertyName, Vector value)
    {
        // Delegates to setVector so that both entry points share one path.
        setVector(propertyName, value);
    }


    /** Sets a <code>Vector</code> property. If the property name is composite and a node
      * in the path does not exist, a <code>CommerceRuntimeException</code> is thrown.
      * If a property with the name already exists, the existing value is replaced.
      *
      * @param propertyName Property name or composite path.
      * @param value Property value.
      */
    public void setVector(String propertyName, Vector value)
    {
        if (isCompositePropertyName(propertyName))
        {
            setCompositeProperty(propertyName, value);
        }
        else
        {
            // Type code 3. The Vector itself is stored, so later changes the caller makes to it
            // show through this list.
            typeCheck(propertyName, 3, true); // May auto-declare
            put(propertyName, value);
        }
    }


    /** Sets a nested property. If the property name is composite and a node
      * in the path does not exist, a <code>CommerceRuntimeException</code> is thrown.
      * If a property with the name already exists, the existing value is replaced.
      *
      * @param propertyName Property name or composite path.
      * @param value Property value.
      */
    public void set(String propertyName, IPropertyList value)
    {
        // Delegates to setPropertyList so that both entry points share one path.
        setPropertyList(propertyName, value);
    }


    /** Sets a nested property. If the property name is composite and a node
      * in the path does not exist, a <code>CommerceRuntimeException</code> is thrown.
      * If a property with the name already exists, the existing value is replaced.
      *
      * @param propertyName Property name or composite path.
      * @param value Property value.
      */
    public void setPropertyList(String propertyName, IPropertyList value)
    {
        if (isCompositePropertyName(propertyName))
        {
            setCompositeProperty(propertyName, value);
        }
        else
        {
            // Type code 4. The nested list is stored by reference, so later dotted-path sets and
            // gets through this list act on the caller's object.
            typeCheck(propertyName, 4, true); // May auto-declare
            put(propertyName, value);
        }
    }


    /** Sets an object property. If the property name is composite and a node
      * in the path does not exist, a <code>CommerceRuntimeException</code> is thrown.
      * If a property with the name already exists, the existing value is replaced.
      *
      * @param propertyName Property name or composite path.
      * @param value Property value.
      */
    public void set(String propertyName, Object value)
    {
        // Delegates to setObject. Java picks this overload only when the argument's static type
        // matches none of the more specific ones.
        setObject(propertyName, value);
    }



    /** Sets an object property. If the property name is composite and a node
      * in the path does not exist, a <code>CommerceRuntimeException</code> is thrown.
      * If a property with the name already exists, the existing value is replaced.
      *
      * @param propertyName Property name or composite path.
      * @param value Property value.
      */
    public void setObject(String propertyName, Object value)
    {
        if (isCompositePropertyName(propertyName))
        {
            setCompositeProperty(propertyName, value);
        }
        else
        {
            // Expected type 5 passes for any declared type, so a name declared as int can hold any
            // object through this path. An undeclared name is auto-declared as type 5, after which
            // setInt on it is refused because 5 differs from 1.
            typeCheck(propertyName, 5, true); // May auto-declare
            put(propertyName, value);
        }
    }


    /** Gets the value of a string property. If the property name is a composite
      * path, a `CommerceRuntimeException` is thrown if any nodes in the path do not exist.
      *
      * @param propertyName Property name or composite path.
      * @return Property value or `null`. If a property is declared with a different type,
      * a `CommerceRuntimeException` is thrown.
      */
    public String get(String propertyName)
    {
        String value;
        if (isCompositePropertyName(propertyName))
        {
            // For a path, the nested getObject does no type check. The stored value's real class
            // is tested only by this cast, which throws ClassCastException if it is not a String.
            value = (String)getCompositeProperty(propertyName);
        }
        else
        {
            // Reading never auto-declares. An undeclared name passes the check, and the result is
            // null if the name is not set.
            typeCheck(propertyName, 0, false); // No auto-declare
            // super.get is used because this class's get(String) would call itself.
            value = (String)super.get(propertyName);
        }
        return value;
    }

    /** Gets the value of an integer property. If the property name is a composite
      * path, a <code>CommerceRuntimeException</code> is thrown if any nodes in the path
      * do not exist.
      *
      * @param propertyName Property name or composite path.
      * @return Property value or <code>Integer.MIN_VALUE</code> if it is not set. If a
      * property is declared with a different type, a <code>CommerceRuntimeException</code>
      * is thrown.
      */
    public int getInt(String propertyName)
    {
        Integer valObj;
        if (isCompositePropertyName(propertyName))
        {
            // A path resolves to whatever the nested list holds, so a stored Long, for example,
            // fails this cast.
            valObj = (Integer)getCompositeProperty(propertyName);
        }
        else
        {
            // Fails with code 14 if the name is declared with any type other than 1, even when
            // nothing is stored under it.
            typeCheck(propertyName, 1, false); // No auto-declare
            valObj = (Integer)super.get(propertyName);
        }
        int value;
        if (valObj != null)
        {
            value = valObj.intValue();
        }
        else
        {
            // Integer.MIN_VALUE marks an unset property. A stored value equal to it reads the same
            // way, so use isSet to tell the two apart.
            value = Integer.MIN_VALUE;
        }
        return value;
    }


    /** Gets the value of a long property. If the property name is a composite
      * path, a <code>CommerceRuntimeException</code> is thrown if any nodes in the path
      * do not exist.
      *
      * @param propertyName Property name or composite path.
      * @return Property value or <code>Long.MIN_VALUE</code> if it is not set. If a
      * property is declared with a different type, a <code>CommerceRuntimeException</code>
      * is thrown.
      */
    public long getLong(String propertyName)
    {
        Long valObj;
        if (isCompositePropertyName(propertyName))
        {
            // Same path rule as getInt: only the cast checks the type of a nested value.
            valObj = (Long)getCompositeProperty(propertyName);
        }
        else
        {
            typeCheck(propertyName, 2, false); // No auto-declare
            valObj = (Long)super.get(propertyName);
        }
        long value;
        if (valObj != null)
        {
            value = valObj.longValue();
        }
        else
        {
            // Long.MIN_VALUE marks an unset property, in the same way as the int getter.
            value = Long.MIN_VALUE;
        }
        return value;
    }


    /** Gets the value of a <code>Vector</code> property. If the property name is a composite
      * path, a `CommerceRuntimeException` is thrown if any nodes in the path do not exist.
      *
      * @param propertyName Property name or composite path.
      * @return Property value or `null`. If a property is declared with a different type,
      * a `CommerceRuntimeException` is thrown.
      */
    public Vector getVector(String propertyName)
    {
        Vector value;
        if (isCompositePropertyName(propertyName))
        {
            // The returned Vector is the stored object, not a copy.
            value = (Vector)getCompositeProperty(propertyName);
        }
        else
        {
            // The check fails with code 14 when the declared type is not 3.
            typeCheck(propertyName, 3, false); // No auto-declare
            value = (Vector)super.get(propertyName);
        }
        return value;
    }


    /** Gets the value of a nested property. If the property name is a composite
      * path, a `CommerceRuntimeException` is thrown if any nodes in the path do not exist.
      *
      * @param propertyName Property name or composite path.
      * @return Property value or `null`. If a property is declared with a different type,
      * a `CommerceRuntimeException` is thrown.
      */
    public IPropertyList getPropertyList(String propertyName)
    {
        IPropertyList value;
        if (isCompositePropertyName(propertyName))
        {
            // The nested value must implement IPropertyList, or the cast throws.
            value = (IPropertyList)getCompositeProperty(propertyName);
        }
        else
        {
            // The check fails with code 14 when the declared type is not 4. A null result means no
            // nested list is stored under the name.
            typeCheck(propertyName, 4, false); // No auto-declare
            value = (IPropertyList)super.get(propertyName);
        }
        return value;
    }


    /** Gets the value of a property of any type, without a type check.
      * If the property name is a composite path, a `CommerceRuntimeException` is thrown
      * if any nodes in the path do not exist.
      *
      * @param propertyName Property name or composite path.
      * @return Property value or `null`.
      */
    public Object getObject(String propertyName)
    {
        Object value;
        if (isCompositePropertyName(propertyName))
        {
            // Even through a path, no declared type is consulted. This is the same lookup the
            // typed getters use for their own paths.
            value = getCompositeProperty(propertyName);
        }
        else
        {
            // No type check is made, so this reads a value whatever its declared type, and returns
            // null for a name that is unset or undeclared.
            value = super.get(propertyName);
        }
        return value;
    }


    /** Returns an enumeration of the names in the property list. Each name in this
      * enumeration may return a nested property list.
      *
      * @return Enumerator of the names in the property list.
      */
    public Enumeration names()
    {
        // Only top-level keys are returned. Names inside nested lists are not listed.
        return keys();
    }


    /** Returns an enumeration of the names of all custom properties in the property list.
      *
      * @return Enumerator of all custom property names.
      */
    public Enumeration customNames()
    {
        Vector lNames = new Vector();
        // Scans only the top-level names, so custom properties inside nested lists are not
        // reported.
        Enumeration en = names();

        while (en.hasMoreElements())
        {
            String propertyName = (String)en.nextElement();
            // The test is a prefix test on the name alone. It does not look at the value or the
            // declaration.
            if (isCustomProperty(propertyName))
            {
                lNames.addElement(propertyName);
            }
        }
        // The result is built in a Vector first, so the returned enumeration no longer follows the
        // Hashtable as it changes.
        return lNames.elements();
    }


    /** Returns an enumeration of the names of all leaf properties in the property list. Some of
      * these property names are returned as composite paths.
      *
      * @return Enumerator of all names of all leaf properties.
      */
    public Enumeration leafNames()
    {
        Vector lNames = new Vector();
        Enumeration en = names();
        while (en.hasMoreElements())
        {
            String propertyName = (String)en.nextElement();
            // A top-level name has no dot, so this is a plain lookup.
            Object value = getObject(propertyName);
            // Any value that is not a property list, including a Vector, counts as a leaf.
            if (!(value instanceof IPropertyList))
            {
                lNames.addElement(propertyName);
            }
            else
            {
                // For example, if "A" holds a list whose leaves are "B" and "C.D", this adds "A.B"
                // and "A.C.D".
                String prefix = propertyName + PNAME_SEP;
                IPropertyList p = (IPropertyList)value;
                // Recursion goes through the nested object's own leafNames, so each level builds
                // its own part of the path.
                Enumeration leaf = p.leafNames();
                while (leaf.hasMoreElements())
                {
                    propertyName = prefix + (String)leaf.nextElement();
                    lNames.addElement(propertyName);
                }
            }
        }
        return lNames.elements();
    }


    /** Returns an enumeration of valid names in the property list: the names that are set
      * followed by the names declared in the property table. Each name in this
      * enumeration may return a nested property list.
      *
      * @return Enumerator of the names in the property list.
      */
    public Enumeration validNames()
    {
        Vector v = new Vector();
        Enumeration e1 = names();
        Enumeration e2;
        // With no declaration table, only the names that are set are valid.
        if (propTable_ != null)
        {
            e2 = propTable_.keys();
        }
        else
        {
            e2 = (new Vector()).elements();
        }
        // Set names come first and declared names after them. A name that is both set and declared
        // is passed to addToVector in both calls.
        Util.addToVector(e1, v);
        Util.addToVector(e2, v);
        return v.elements();
    }


    /** Returns an enumeration of valid names of leaf properties in the property list. Some of
      * these property names are returned as composite paths.
      *
      * @return Enumerator of valid names of leaf properties.
      */
    public Enumeration validLeafNames()
    {
        Vector lNames = new Vector();
        Enumeration en = validNames();
        while (en.hasMoreElements())
        {
            String propertyName = (String)en.nextElement();
            // A declared name that is not set gives null here, so it is treated as a leaf.
            Object value = getObject(propertyName);
            if (!(value instanceof IPropertyList))
            {
                // Each leaf is confirmed against this list's own rule: set, custom, or declared.
                if (isValidProperty(propertyName))
                {
                    lNames.addElement(propertyName);
                }
            }
            else
            {
                String prefix = propertyName + PNAME_SEP;
                IPropertyList p = (IPropertyList)value;
                // Nested names are taken from the nested list's own valid leaves and then prefixed
                // with this level's name.
                Enumeration leaf = p.validLeafNames();
                while (leaf.hasMoreElements())
                {
                    propertyName = prefix + (String)leaf.nextElement();
                    lNames.addElement(propertyName);
                }
            }
        }
        return lNames.elements();
    }


    /** Returns an enumeration of the names of all required properties in the
      * property list.
      *
      * @return Enumerator of all names of all required properties.
      */
    public Enumeration requiredNames()
    {
        Vector vNames = new Vector();
        if (propTable_ != null)
        {
            // Reads the descriptors rather than the values, so required names are reported whether
            // or not they are set.
            Enumeration en = propTable_.elements();
            while (en.hasMoreElements())
            {
                PropertyDescriptor d = (PropertyDescriptor)en.nextElement();
                // State 1 marks a required property. States 0 and 2 are skipped.
                if (d.state_ == 1)
                {
                    vNames.addElement(d.name_);
                }
            }
        }
        return vNames.elements();
    }


    /** Returns an enumeration of required names of leaf properties in the property list. Some of
      * these property names are returned as composite paths.
      *
      * @return Enumerator of required names of leaf properties.
      */
    public Enumeration requiredLeafNames()
    {
        Vector lNames = new Vector();
        Enumeration en = requiredNames();
        while (en.hasMoreElements())
        {
            String propertyName = (String)en.nextElement();
            // A required name whose value is a nested list is replaced by that list's own required
            // leaves. A required name that is not set stays a single leaf.
            Object value = getObject(propertyName);
            if (!(value instanceof IPropertyList))
            {
                // For a top-level name, this reads the same descriptor again, so it agrees with
                // requiredNames unless propTable_ changes between the two calls.
                if (isRequiredProperty(propertyName))
                {
                    lNames.addElement(propertyName);
                }
            }
            else
            {
                String prefix = propertyName + PNAME_SEP;
                IPropertyList p = (IPropertyList)value;
                // The prefix is added to each nested required leaf, giving paths such as
                // "Address.Zip".
                Enumeration leaf = p.requiredLeafNames();
                while (leaf.hasMoreElements())
                {
                    propertyName = prefix + (String)leaf.nextElement();
                    lNames.addElement(propertyName);
                }
            }
        }
        return lNames.elements();
    }


    /** Returns an enumeration of the names of all optional properties in the
      * property list.
      *
      * @return Enumerator of all names of all optional properties.
      */
    public Enumeration optionalNames()
    {
        Vector vNames = new Vector();
        if (propTable_ != null)
        {
            Enumeration en = propTable_.elements();
            while (en.hasMoreElements())
            {
                PropertyDescriptor d = (PropertyDescriptor)en.nextElement();
                // State 0 marks an optional property.
                if (d.state_ == 0)
                {
                    vNames.addElement(d.name_);
                }
            }
        }
        return vNames.elements();
    }


    /** Returns an enumeration of optional names of leaf properties in the property list. Some of
      * these property names are returned as composite paths.
      *
      * @return Enumerator of optional names of leaf properties.
      */
    public Enumeration optionalLeafNames()
    {
        Vector lNames = new Vector();
        // Starts from every valid name, not just optionalNames. Set but undeclared names therefore
        // reach isOptionalProperty, which throws code 13 for them unless they are custom and
        // auto-declare is on.
        Enumeration en = validNames();
        while (en.hasMoreElements())
        {
            String propertyName = (String)en.nextElement();
            Object value = getObject(propertyName);
            if (!(value instanceof IPropertyList))
            {
                // Keeps only the leaves whose descriptor state is 0. When there is no declaration
                // table, every leaf counts as optional.
                if (isOptionalProperty(propertyName))
                {
                    lNames.addElement(propertyName);
                }
            }
            else
            {
                String prefix = propertyName + PNAME_SEP;
                IPropertyList p = (IPropertyList)value;
                // A nested list adds its own optional leaves, prefixed with this level's name.
                Enumeration leaf = p.optionalLeafNames();
                while (leaf.hasMoreElements())
                {
                    propertyName = prefix + (String)leaf.nextElement();
                    lNames.addElement(propertyName);
                }
            }
        }
        return lNames.elements();
    }


    /** Returns an enumeration of the names of all information properties in the
      * property list.
      *
      * @return Enumerator of all names of all information properties.
      */
    public Enumeration infoNames()
    {
        Vector vNames = new Vector();
        if (propTable_ != null)
        {
            Enumeration en = propTable_.elements();
            while (en.hasMoreElements())
            {
                PropertyDescriptor d = (PropertyDescriptor)en.nextElement();
                // State 2 marks an information property, which only this family of queries
                // reports.
                if (d.state_ == 2)
                {
                    vNames.addElement(d.name_);
                }
            }
        }
        return vNames.elements();
    }


    /** Returns an enumeration of information names of leaf properties in the property list. Some of
      * these property names are returned as composite paths.
      *
      * @return Enumerator of information names of leaf properties.
      */
    public Enumeration infoLeafNames()
    {
        Vector lNames = new Vector();
        // Starts from every valid name, so the same code 13 rule as in optionalLeafNames applies
        // to names that are set but not declared.
        Enumeration en = validNames();
        while (en.hasMoreElements())
        {
            String propertyName = (String)en.nextElement();
            Object value = getObject(propertyName);
            if (!(value instanceof IPropertyList))
            {
                // Keeps only the leaves whose descriptor state is 2. With no declaration table,
                // none are kept.
                if (isInfoProperty(propertyName))
                {
                    lNames.addElement(propertyName);
                }
            }
            else
            {
                String prefix = propertyName + PNAME_SEP;
                IPropertyList p = (IPropertyList)value;
                Enumeration leaf = p.infoLeafNames();
                while (leaf.hasMoreElements())
                {
                    propertyName = prefix + (String)leaf.nextElement();
                    lNames.addElement(propertyName);
                }
            }
        }
        return lNames.elements();
    }


    /** Checks whether all required properties are set.
      *
      * @return true = All required properties are set in this property list. false = One or more
      * required properties are missing in this property list.
      */
    public boolean isValid()
    {
        String pName;
        boolean ans = true;
        // The required leaves are already expanded into dotted paths, so isSet below checks nested
        // lists as well.
        Enumeration en = requiredLeafNames();

        // Stops at the first required leaf that is not set. With no required names the result
        // stays true.
        while (en != null && en.hasMoreElements() && ans)
        {
            pName = (String)en.nextElement();
            // A path whose nested list is missing makes isSet throw code 12, so this check can
            // throw instead of returning false.
            ans = isSet(pName);
        }
        return ans;
    }


    /** Gets a list of missing, required properties in this property list.
      * If all required properties are set, the list returned is empty.
      *
      * @return List of missing, required properties as a string.
      */
    public String getMissingLeafNames()
    {
        String pName;
        String list = new String();
        Enumeration en = requiredLeafNames();

        while (en != null && en.hasMoreElements())
        {
            pName = (String)en.nextElement();
            // Unlike isValid, every required leaf is checked, so all the missing names are
            // collected.
            if (! isSet(pName))
            {
                // Each name is followed by a space. For example, missing "A" and "B.C" gives "A
                // B.C ", and an empty string means nothing is missing.
                list = list + pName + " ";
            }
        }
        return list;
    }


    /** Checks whether a property name is valid. A valid property is one that is set,
      * declared in the property table, or a custom property. For a composite path, the
      * check is made in the nested property list; a `CommerceRuntimeException` is thrown
      * if a node in the path does not exist.
      *
      * @param propertyName Property name or composite path.
      * @return true = Valid. false = Invalid.
      */
    public boolean isValidProperty(String propertyName)
    {
        // returns true if the property is valid in this property table
        boolean ok;
        // Only the first dot splits the name. For "A.B.C", list A is asked about "B.C", and it
        // splits again.
        int end = propertyName.indexOf('.');

        if (end != -1)
        {
            String listName = propertyName.substring(0, end);
            String pName = propertyName.substring(end + 1);
            // This lookup is type-checked against declared type 4, so a head declared with another
            // type throws code 14 before the null test.
            IPropertyList list = getPropertyList(listName);
            if (list == null)
            {
                // A head with no nested list stored under it throws code 12. It is never reported
                // as simply invalid.
                throw new CommerceRuntimeException(12,
                    res__.getString("PL2") + listName);
            }
            ok = list.isValidProperty(pName);
        }
        else
        {
            // Valid means stored here, named with a custom prefix, or declared. Being declared is
            // enough even when no value is set.
            ok = (containsKey(propertyName) || isCustomProperty(propertyName) ||
                     (propTable_ != null && propTable_.containsKey(propertyName)));
        }
        return ok;
    }


    /** Checks whether a property is required. A required property is one declared as
      * required in the property table. For a composite path, the check is made in the
      * nested property list. If the property is neither declared nor an auto-declared
      * custom property, a `CommerceRuntimeException` is thrown.
      *
      * @param propertyName Property name or composite path.
      * @return true = Required. false = Not required.
      */
    public boolean isRequiredProperty(String propertyName)
    {
        // is propertyName required in this property table?
        boolean required = false;
        int end = propertyName.indexOf('.');

        if (end != -1)
        {
            String listName = propertyName.substring(0, end);
            String pName = propertyName.substring(end + 1);
            // The head is resolved in the same way as in isValidProperty, including the type check
            // on the head.
            IPropertyList list = getPropertyList(listName);
            if (list == null)
            {
                throw new CommerceRuntimeException(12,
                    res__.getString("PL2") + listName);
            }
            // The tail is judged entirely by the nested list's own declarations and option.
            required = list.isRequiredProperty(pName);
        }
        else
        {
            // Without a declaration table, nothing is required and no name is rejected, so the
            // result stays false.
            if (propTable_ != null)
            {
                PropertyDescriptor d = (PropertyDescriptor)propTable_.get(propertyName);
                if (d != null)
                {
                    // Only a declared state of 1 is required. Optional and information
                    // declarations both give false.
                    required = (d.state_ == 1);
                }
                else if (autoDeclare_ && isCustomProperty(propertyName))
                {
                    // An undeclared custom name is accepted only while auto-declare is on, and is
                    // treated as optional.
                    required = false;
                }
                else
                {
                    // Any other undeclared name throws code 13. This includes a name that is set,
                    // because being stored does not declare it.
                    throw new CommerceRuntimeException(13,
                        res__.getString("PL3") + propertyName);
                }
            }
        }
        return required;
    }


    /** Checks whether a property is optional. An optional property is one declared as
      * optional in the property table. For a composite path, the check is made in the
      * nested property list. If the property is neither declared nor an auto-declared
      * custom property, a `CommerceRuntimeException` is thrown.
      *
      * @param propertyName Property name or composite path.
      * @return true = Optional. false = Not optional.
      */
    public boolean isOptionalProperty(String propertyName)
    {
        // is propertyName optional in this property table?
        boolean optional = true;
        int end = propertyName.indexOf('.');

        if (end != -1)
        {
            String listName = propertyName.substring(0, end);
            String pName = propertyName.substring(end + 1);
            // The head is resolved in the same way as in isValidProperty, and a missing nested
            // list throws code 12.
            IPropertyList list = getPropertyList(listName);
            if (list == null)
            {
                throw new CommerceRuntimeException(12,
                    res__.getString("PL2") + listName);
            }
            optional = list.isOptionalProperty(pName);
        }
        else
        {
            // Without a declaration table, every name counts as optional, the opposite default
            // from isRequiredProperty.
            if (propTable_ != null)
            {
                PropertyDescriptor d = (PropertyDescriptor)propTable_.get(propertyName);
                if (d != null)
                {
                    // Only state 0 is optional. An information property (state 2) is neither
                    // optional nor required.
                    optional = (d.state_ == 0);
                }
                else if (autoDeclare_ && isCustomProperty(propertyName))
                {
                    // An undeclared custom name counts as optional, which matches the state that
                    // auto-declare gives it on set.
                    optional = true;
                }
                else
                {
                    // An undeclared non-custom name throws code 13, as in isRequiredProperty.
                    throw new CommerceRuntimeException(13,
                        res__.getString("PL3") + propertyName);
                }
            }
        }
        return optional;
    }


    /** Checks whether a property is an information property. An information property is
      * one declared as information in the property table. For a composite path, the check
      * is made in the nested property list. If the property is neither declared nor an
      * auto-declared custom property, a `CommerceRuntimeException` is thrown.
      *
      * @param propertyName Property name or composite path.
      * @return true = Information. false = Not information.
      */
    public boolean isInfoProperty(String propertyName)
    {
        // is propertyName information in this property table?
        boolean info = false;
        int end = propertyName.indexOf('.');

        if (end != -1)
        {
            String listName = propertyName.substring(0, end);
            String pName = propertyName.substring(end + 1);
            IPropertyList list = getPropertyList(listName);
            if (list == null)
            {
                throw new CommerceRuntimeException(12,
                    res__.getString("PL2") + listName);
            }
            // Information state is looked up in the nested list that owns the tail.
            info = list.isInfoProperty(pName);
        }
        else
        {
            // Without a declaration table, no name counts as information, so the result stays
            // false.
            if (propTable_ != null)
            {
                PropertyDescriptor d = (PropertyDescriptor)propTable_.get(propertyName);
                if (d != null)
                {
                    // State 2 means information only. The other states give false.
                    info = (d.state_ == 2);
                }
                else if (autoDeclare_ && isCustomProperty(propertyName))
                {
                    info = false; // since not specified auto-declare as not information
                }
                else
                {
                    throw new CommerceRuntimeException(13,
                        res__.getString("PL3") + propertyName);
                }
            }
        }
        return info;
    }


    /** Checks whether a property is a custom property, that is, whether its name
      * begins with "CF_R" or "CF__".
      *
      * @return true = Custom property. false = Not a custom property.
      */
    public boolean isCustomProperty(String propertyName)
    {
        // The test is case-sensitive. For example, "CF__Gift" and "CF_RNote" match, while
        // "CF_Note" and "cf__Gift" do not.
        return (propertyName.startsWith("CF_R") || propertyName.startsWith("CF__"));
    }


    /** Sets the auto-declare option. If this option is <code>true</code>,
      * then setting a property fills the property table with type definitions for undeclared
      * properties. If set to <code>false</code>, undeclared properties are not declared
      * when set.
      *
      * @param autoDeclare true = Sets the auto-declare option to true. false = Sets the
      * auto-declare option to false.
      */
    public void setAutoDeclare(boolean autoDeclare)
    {
        // This changes only future sets and state queries. Descriptors already auto-declared stay
        // in the table.
        autoDeclare_ = autoDeclare;
    }


    /** Returns the current setting for the auto-declare option.
      * @return true = Auto-declare option is on. false = Auto-declare option is off.
      */
    public boolean isAutoDeclare()
    {
        return autoDeclare_;
    }


    /** Returns the property type for the indicated property. If the property value is
      * <code>null</code>, the type declared in the property table is returned, or -1 if
      * the property is not declared. If the property is composite and any nodes in
      * the path do not exist, a <code>CommerceRuntimeException</code> is thrown.
      *
      * @param propertyName Property name or composite path.
      * @return Property type: 0=String, 1=Integer, 2=Long, 3=Vector, 4=nested property list,
      * 5=Object.
      */
    public int getType(String propertyName)
    {
        int pType;
        int end = propertyName.indexOf('.');

        if (end != -1)
        {
            String listName = propertyName.substring(0, end);
            String pName = propertyName.substring(end + 1);
            // The head must hold a nested list, or code 12 is thrown. The tail's type is then
            // reported by that list.
            IPropertyList list = getPropertyList(listName);
            if (list == null)
            {
                throw new CommerceRuntimeException(12,
                    res__.getString("PL2") + listName);
            }
            pType = list.getType(pName);
        }
        else
        {
            // A stored value takes priority. Its run-time class decides the code, even when the
            // declaration says otherwise.
            Object value = getObject(propertyName);
            if (value == null)
            {
                // If the property has no value in this property
                // list, then get its type from the declared one
                pType = getDeclaredType(propertyName);
            }
            else
            {
                // The tests run from specific to general, and anything unmatched falls to 5. A
                // Hashtable that is not an IPropertyList therefore reports 5.
                if (value instanceof String)
                {
                    pType = 0;
                }
                else if (value instanceof Integer)
                {
                    pType = 1;
                }
                else if (value instanceof Long)
                {
                    pType = 2;
                }
                else if (value instanceof Vector)
                {
                    pType = 3;
                }
                else if (value instanceof IPropertyList)
                {
                    pType = 4;
                }
                else
                {
                    pType = 5;
                }
            }
        }
        return pType;
    }


    /** Checks whether a property is a <code>String</code> type. If the property is composite, the
      * last property name in the path identifies the property within its node. If the property
      * value is `null`, the declared type is used. If any nodes in a composite property path do
      * not exist, a `CommerceRuntimeException` is thrown.
      *
      * @param propertyName Property name or composite path.
      * @return true = Property is a String type. false = Property is not a String type.
      */
    public boolean isString(String propertyName)
    {
        // An unset and undeclared name gives -1, so this and the sibling checks all return false
        // for it.
        int pType = getType(propertyName);

        return pType == 0;
    }


    /** Checks whether a property is an integer type. If the property is composite, the
      * last property name in the path identifies the property within its node. If the property
      * value is `null`, the declared type is used. If any nodes in a composite property path do
      * not exist, a `CommerceRuntimeException` is thrown.
      *
      * @param propertyName Property name or composite path.
      * @return true = Property is an integer type. false = Property is not an integer type.
      */
    public boolean isInt(String propertyName)
    {
        int pType = getType(propertyName);

        return pType == 1;
    }


    /** Checks whether a property is a long type. If the property is composite, the
      * last property name in the path identifies the property within its node. If the property
      * value is `null`, the declared type is used. If any nodes in a composite property path do
      * not exist, a `CommerceRuntimeException` is thrown.
      *
      * @param propertyName Property name or composite path.
      * @return true = Property is a long type. false = Property is not a long type.
      */
    public boolean isLong(String propertyName)
    {
        int pType = getType(propertyName);

        return pType == 2;
    }


    /** Checks whether a property is a <code>Vector</code> type. If the property is composite, the
      * last property name in the path identifies the property within its node. If the property
      * value is `null`, the declared type is used. If any nodes in a composite property path do
      * not exist, a `CommerceRuntimeException` is thrown.
      *
      * @param propertyName Property name or composite path.
      * @return true = Property is a Vector type. false = Property is not a Vector type.
      */
    public boolean isVector(String propertyName)
    {
        int pType = getType(propertyName);

        return pType == 3;
    }


    /** Checks whether a property is a nested property type. If the property is composite, the
      * last property name in the path identifies the property within its node. If the property
      * value is `null`, the declared type is used. If any nodes in a composite property path do
      * not exist, a `CommerceRuntimeException` is thrown.
      *
      * @param propertyName Property name or composite path.
      * @return true = Property is a nested property type. false = Property is not a nested property type.
      */
    public boolean isPropList(String propertyName)
    {
        int pType = getType(propertyName);

        return pType == 4;
    }


    /** Checks whether a property is an object type. If the property is composite, the
      * last property name in the path identifies the property within its node. If the property
      * value is `null`, the declared type is used. If any nodes in a composite property path do
      * not exist, a `CommerceRuntimeException` is thrown.
      *
      * @param propertyName Property name or composite path.
      * @return true = Property is an object type. false = Property is not an object type.
      */
    public boolean isObject(String propertyName)
    {
        int pType = getType(propertyName);

        return pType == 5;
    }


    /** Checks whether a property is set.
      *
      * @param propertyName Property name or composite path.
      * @return true = Property exists in this property list. false = Property not found in this property list.
      */
    public boolean isSet(String propertyName)
    {
        boolean exists;
        // Only the first dot splits the name, and the tail is passed on to the nested list.
        int end = propertyName.indexOf('.');

        if (end != -1)
        {
            String listName = propertyName.substring(0, end);
            String pName = propertyName.substring(end + 1);
            // The nested list must exist. A missing head throws code 12 rather than returning
            // false.
            IPropertyList list = getPropertyList(listName);
            if (list == null)
            {
                throw new CommerceRuntimeException(12,
                    res__.getString("PL2") + listName);
            }
            exists = list.isSet(pName);
        }
        else
        {
            // Being declared does not count. Only a value actually stored under the name does.
            exists = containsKey(propertyName);
        }
        return exists;
    }


    /** Returns the number of top-level properties in this property list
      * (the nesting hierarchy is not iterated).
      *
      * @return Number of top-level properties in this property list.
      */
    public int count()
    {
        // Entries inside nested lists are not counted, so a list holding one nested list of five
        // values reports 1.
        return size();
    }


    // should not be used externally (helper method)
    private void copyCloneableFields(IPropertyList src, IPropertyList dst)
    {
        // Iterates only src's top-level names. Nested content is copied by cloning each nested
        // list as a whole.
        Enumeration e = src.names();
        while (e.hasMoreElements())
        {
            String name = (String)e.nextElement();
            Object object = src.getObject(name);
            // Property lists are tested before Cloneable because they are themselves Hashtables
            // and therefore Cloneable. Their own clone is used so that they are copied deeply.
            if (object instanceof IPropertyList)
            {
                IPropertyList pl = (IPropertyList)object;
                // Goes through dst's setter, so dst's type check applies. The copy throws code 14
                // if dst declares this name with another type, and may auto-declare the name in
                // dst.
                dst.setPropertyList(name, (IPropertyList)pl.clone());
            }
            else if (object instanceof Vector)
            {
                // The Vector clone is shallow, so the two lists have separate vectors that share
                // the same elements.
                Vector v = (Vector)object;
                dst.setVector(name, (Vector)v.clone());
            }
            else if (object instanceof String)
            {
                // Strings, Integers and Longs cannot be changed, so storing the same value gives
                // an independent copy.
                dst.set(name, (String)object);
            }
            else if (object instanceof Integer)
            {
                dst.setInt(name, ((Integer)object).intValue());
            }
            else if (object instanceof Long)
            {
                dst.setLong(name, ((Long)object).longValue());
            }
            else if (object instanceof Cloneable)
            {
                // Any other Cloneable value is copied through its public clone method, found by
                // reflection.
                try
                {
                    Class instanceClass = object.getClass();
                    // Object.clone is protected, so getMethod finds clone only when the value's
                    // class declares a public one. Otherwise the lookup fails and the catch below
                    // turns the failure into code 10.
                    Method instanceMethod = instanceClass.getMethod("clone", null);
                    dst.setObject(name, instanceMethod.invoke(object, null));
                }
                catch (Exception e1)
                {
                    // Any failure to look up or invoke clone becomes code 10. The message includes
                    // the text form of the value.
                    throw new CommerceRuntimeException(10,
                         res__.getString("PL4") + object);
                }
            }
            else
            {
                // A value that is not Cloneable is stored by reference, so src and dst share it.
                dst.setObject(name, object);
            }
        }
    }


    /**
     * Stores a value at a dotted path by passing the tail to the nested list's setObject. That
     * list applies its own type check and auto-declare rules, and splits the tail again if it
     * still holds a dot.
     */
    private void setCompositeProperty(String propertyName, Object value)
    {
        int end = propertyName.indexOf('.');

        if (end != -1)
        {
            String listName = propertyName.substring(0, end);
            String pName = propertyName.substring(end + 1);
            // The head goes through the typed getter, so it must be declared (if at all) as type 4
            // and must already hold a list. Paths are never created on demand.
            IPropertyList list = getPropertyList(listName);
            if (list == null)
            {
                throw new CommerceRuntimeException(12,
                    res__.getString("PL2") + listName);
            }
            // setObject is used whatever the caller's setter was. A nested auto-declared name
            // therefore becomes type 5 even when it was set through setInt.
            list.setObject(pName, value);
        }
    }


    /**
     * Reads a dotted path by passing the tail to the nested list's getObject, which does no type
     * check at that level.
     */
    private Object getCompositeProperty(String propertyName)
    {
        Object value = null;
        // Callers pass only dotted names. For a plain name this returns null without a lookup.
        int end = propertyName.indexOf('.');

        if (end != -1)
        {
            String listName = propertyName.substring(0, end);
            String pName = propertyName.substring(end + 1);
            IPropertyList list = getPropertyList(listName);
            if (list == null)
            {
                throw new CommerceRuntimeException(12,
                    res__.getString("PL2") + listName);
            }
            // The value comes back unchecked. The typed getters that call this rely on their
            // casts.
            value = list.getObject(pName);
        }
        return value;
    }


    /**
     * Removes the leaf named by a dotted path from the nested list that holds it.
     */
    private void deleteCompositeProperty(String propertyName)
    {
        Object value = null;
        int end = propertyName.indexOf('.');

        if (end != -1)
        {
            String listName = propertyName.substring(0, end);
            String pName = propertyName.substring(end + 1);
            // A missing nested list throws code 12, so deleting through a missing node fails
            // instead of doing nothing.
            IPropertyList list = getPropertyList(listName);
            if (list == null)
            {
                throw new CommerceRuntimeException(12,
                    res__.getString("PL2") + listName);
            }
            // The nested delete handles deeper paths and ignores a leaf that is not set.
            list.delete(pName);
        }
    }


    /**
     * Returns the declared type code, or -1 when there is no table or the name is not declared in
     * it.
     */
    private int getDeclaredType(String propertyName)
    {
        int pType = -1;

        if (propTable_ != null)
        {
            PropertyDescriptor d = (PropertyDescriptor)propTable_.get(propertyName);
            if (d != null)
            {
                pType = d.type_;
            }
        }
        return pType;
    }


    /**
     * Compares the type a caller expects with the declared type. When set is true and auto-declare
     * is on, an undeclared name is declared first. It returns quietly when the types agree or
     * there is nothing to compare.
     */
    private void typeCheck(String propertyName, int expectedType, boolean set)
    {
        // With no declaration table, every name passes unchecked and nothing is auto-declared.
        if (propTable_ != null)
        {
            int actualType = getDeclaredType(propertyName);
            // Only setters auto-declare. A getter on an undeclared name leaves actualType at -1
            // and passes.
            if (actualType == -1 && set && autoDeclare_)
            {
                actualType = expectedType;
                // The new descriptor is always optional (state 0) and takes the type of the setter
                // that caused it. For example, setLong("CF__Qty", 5) declares CF__Qty as type 2.
                defineProperty(propTable_, propertyName, false, actualType);
            }

            // Reached with -1 only for an undeclared name that was not auto-declared, and such a
            // name is accepted without a check.
            if (actualType != -1)
            {
                // an expected object type accepts any declared type
                if (expectedType == 5 ||
                                                     actualType == expectedType)
                {
                    return;
                }
                // For example, reading getInt("Name") where Name is declared as type 0 gives the
                // arguments ("Name", 0, 1) for the message.
                Object[] args = {
                  propertyName,
                  new Integer(actualType),
                  new Integer(expectedType)
                };
                // The PL5 pattern is filled with the name, the declared code and the expected
                // code. It is then thrown as error code 14.
                MessageFormat mf = new MessageFormat(res__.getString("PL5"));
                throw new CommerceRuntimeException(14,
                    mf.format(args));
            }
        }
    }



    /** Runs the property list tests.
      */
    public static void main(String[] args)
    {
        // Hands any command-line arguments straight to PropertyListTest.main. Running this class
        // therefore runs that test program.
        PropertyListTest.main(args);
    }
}
