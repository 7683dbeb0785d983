/*
 * Declares the keyed property-list contract that every record interface in this package extends,
 * including IUser, IStore, IStatus, ITicket and the query and summary lists. It offers typed
 * setters with matching getters, name enumerations grouped by validation state, and per-key type
 * queries. The STATE_ and TYPE_ codes are the values PropertyDescriptor stores for each field, and
 * PropertyDescriptor's constructor rejects any state outside 0 to 2. Nested lists are read back
 * through getPropertyList.
 */
package com.zalralix.commerceengine;

import java.util.Enumeration;

/**
  <P>Base interface for various Commerce Engine 'classes'.</P>

   <P>A property list maps unique keys to values. Many properties are
   recursive; i.e., their keys' values may themselves be property
   lists. Each property has a type and a state (optional, required
   or info) used for validation.</P>
 */
public interface IPropertyList extends java.lang.Cloneable,
        java.io.Serializable, IEngineConstants {

  /**
   * State codes kept in PropertyDescriptor.state_; PropertyDescriptor's constructor throws for any
   * other value, and its getRequired is true only for STATE_REQUIRED (1).
   */
  public static final int STATE_OPTIONAL = 0;
  public static final int STATE_REQUIRED = 1;
  public static final int STATE_INFO     = 2;

  /**
   * Type codes returned by getType; -1 lies outside the 0 to 5 range used by the concrete storage
   * types. PropertyDescriptor stores a type without checking it against this list.
   */
  public static final int TYPE_UNDEFINED  = -1;
  public static final int TYPE_STRING     = 0;
  public static final int TYPE_INTEGER    = 1;
  public static final int TYPE_LONG       = 2;
  public static final int TYPE_VECTOR     = 3;
  public static final int TYPE_PROPLIST   = 4;
  public static final int TYPE_OBJECT     = 5;
  
 
  /**
    the delimiter for fields you wish to provide unordered access to.
    the use of this const. is not enforced as delimiter-processing 
    takes place based on implementation code.
   */
  public static final char PNAME_DELIM = '.';

  /**
     reserved prefix for merchant-required custom fields
   */
  public static final String CF_REQUIRED_PREFIX = "CF_R"; // + field name
  
  /**
     reserved prefix for merchant-optional custom fields
   */
  public static final String CF_OPTIONAL_PREFIX = "CF__"; // + field name
  
  // cloning-related interface methods

  public abstract Object clone();
  /**
   * Copying in from another list comes in two forms, one taking a merge flag and one without it.
   */
  public abstract void initFromPropertyList(IPropertyList theList, boolean merge);
  public abstract void initFromPropertyList(IPropertyList theList);

  // 'set' methods

  public abstract void delete( String key );
  public abstract void deleteAll();

  /**
   * Java picks among these overloads from the argument's static type at compile time, so a Vector
   * or IPropertyList held in an Object variable goes to set(String, Object), not the typed
   * overload.
   */
  public abstract void set( String key, String val );
  public abstract void set( String key, int val );
  public abstract void set( String key, long val );
  public abstract void set( String key, java.util.Vector val );
  public abstract void set( String key, IPropertyList val );
  public abstract void set( String key, Object val );

  /**
   * Named setters fix the target type by name rather than by overload choice: setLong(k, 5) stores
   * through the long form, while set(k, 5) would bind to set(String, int).
   */
  public abstract void setInt( String key, int val );
  public abstract void setLong( String key, long val );
  public abstract void setVector( String key, java.util.Vector val );
  public abstract void setPropertyList( String key, IPropertyList val );
  public abstract void setObject( String key, Object val );

  // 'get' methods

  public abstract String                 get( String key );
  /**
   * Each typed getter pairs with the setter of the same type; the isString, isInt and similar
   * queries below let a caller check a key's type before choosing which getter to call.
   */
  public abstract int                 getInt( String key );
  public abstract long               getLong( String key );
  public abstract java.util.Vector  getVector( String key );
  public abstract IPropertyList getPropertyList( String key );
  public abstract Object             getObject( String key );

  // 'getAll' methods (Enumeration-returning)

  public abstract Enumeration      names();
  /**
   * Returns a raw Enumeration, so the signature does not fix the element type and callers must
   * cast each element.
   */
  public abstract Enumeration customNames();
  public abstract Enumeration leafNames();
  
  // validation-related methods

  public abstract Enumeration      validNames();
  /**
   * The names are grouped by the three STATE_ codes (required, optional, info), each with a plain
   * form and a leaf form.
   */
  public abstract Enumeration validLeafNames();
  public abstract Enumeration   requiredNames();
  public abstract Enumeration requiredLeafNames();
  public abstract Enumeration   optionalNames();
  public abstract Enumeration optionalLeafNames();
  public abstract Enumeration   infoNames();
  public abstract Enumeration   infoLeafNames();
  
  /**
   * getMissingLeafNames reports its result as a single String, not as an Enumeration like the name
   * methods above.
   */
  public abstract boolean isValid();
  public abstract String  getMissingLeafNames();
  
  // standard query methods

  public abstract boolean isValidProperty( String key );
  public abstract boolean isRequiredProperty( String key );
  public abstract boolean isOptionalProperty( String key );
  public abstract boolean isInfoProperty( String key );
  public abstract boolean isCustomProperty( String key );
  
  public abstract void setAutoDeclare( boolean m );
  public abstract boolean isAutoDeclare();

  /**
   * Returns one of the TYPE_ codes declared above.
   */
  public abstract int getType( String key );

  public abstract boolean isString( String key );
  public abstract boolean isInt( String key );
  public abstract boolean isLong( String key );
  public abstract boolean isVector( String key );
  public abstract boolean isPropList( String key );
  public abstract boolean isObject( String key );
  
  public abstract boolean isSet( String key );

  public abstract int count();
}
