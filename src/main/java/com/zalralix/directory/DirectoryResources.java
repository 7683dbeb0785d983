/*
 * Holds the directory error codes and the English message text for each one, served through the
 * standard ListResourceBundle lookup. Each code is a negative int counted down from DirErrorBase,
 * and its decimal string is the key of a row in contents__. getContents hands that table to the
 * bundle machinery, which finds a message by the code's string form. Messages carry numbered
 * placeholders such as {0} and {1}, which the caller fills in when it formats the text.
 */
package com.zalralix.directory;

import java.util.ListResourceBundle;

/**
 * Resource bundle used by directory exceptions to construct error messages
 * and such
 * (Nothing fancy here; just standard Java resource bundle machinery)
 */
public class DirectoryResources extends ListResourceBundle {
  /**
   * Subsystem label kept next to the codes. Nothing in this file reads it.
   */
  public static final String SYSTEM_ = "Directory";
  /**
   * All codes are found by subtracting from this base, so they all sit below it and do not overlap
   * for offsets 1 through 101.
   */
  public static final int DirErrorBase = -15001;
  /**
   * DirErrorBase -1 is -15001 minus 1, which is -15002. The bundle key for this code is therefore
   * the string "-15002".
   */
  public static final int eDuplicateDistinguishedName = DirErrorBase -1;
  public static final int eDistinguishedNameNotFound = DirErrorBase -2;
  public static final int eOperationNotSupported = DirErrorBase -3;
  public static final int eNamingException = DirErrorBase -4;
  public static final int eConfigurationError = DirErrorBase -5;
  public static final int eSchemaViolation = DirErrorBase -6;
  public static final int eInvalidName = DirErrorBase -7;
  public static final int eInvalidAttributes = DirErrorBase -8;
  public static final int eInvalidAttributeID = DirErrorBase -9;
  public static final int eInvalidAttributeValue = DirErrorBase -10;
  public static final int ePermissionDenied = DirErrorBase -11;
  public static final int eHasChildren = DirErrorBase -12;
  /**
   * The "w" prefix marks codes whose messages describe partial or ignored outcomes. The "e" codes
   * describe errors. Both kinds share one numbering sequence and one table.
   */
  public static final int wIncompleteResultSet = DirErrorBase -13;
  public static final int wIncompleteAttributeModifications = DirErrorBase -14;
  public static final int wAlreadyAttribute = DirErrorBase -15;
  public static final int wAlreadyMember = DirErrorBase -16;
  public static final int wNotMember = DirErrorBase -17;
  /**
   * -15019. This message has no placeholder, so callers have no argument to supply for it.
   */
  public static final int eEmptyBaseDN = DirErrorBase -18;
  public static final int eBadMemberDN = DirErrorBase -19;
  /**
   * -15021. The message text says that a multi-valued entry is passed on as a java.util.List
   * instead of a String.
   */
  public static final int wMultiJNDIValue = DirErrorBase -20;
  public static final int wMultiSyntaxValue = DirErrorBase -21;
  public static final int eSystemError = DirErrorBase -22;
  public static final int eTagRequiredAttribute = DirErrorBase -23;
  /**
   * -15025. Its message wraps one argument, the text of an unexpected exception.
   */
  public static final int eUnknownError = DirErrorBase -24;
  
  /**
   * The numbering continues at offset 25 (-15026). Every new code needs a unique offset here and a
   * matching row in contents__, or a lookup by its key finds no text.
   */
  public static final int eMissingRequiredCreateAttribute = DirErrorBase -25;
  public static final int eUserCreateFailed = DirErrorBase -26;
  public static final int eUserDeleteFailed = DirErrorBase -27;
  public static final int eAttributeFlushFailed = DirErrorBase -28;
  public static final int eQueryFailed = DirErrorBase -29;
  public static final int eBadQueryResult = DirErrorBase -30;
  public static final int eAttributeAddFailed = DirErrorBase -31;
  public static final int eAttributeReplaceFailed = DirErrorBase -32;
  public static final int eAttributeDeleteFailed = DirErrorBase -33;
  public static final int eAddGroupMemberFailed = DirErrorBase -34;
  /**
   * -15036. Its row in contents__ sits before eUnknownError, out of numeric order. This does no
   * harm, because lookup is by key and not by position.
   */
  public static final int eTagMissingArguments = DirErrorBase -35;
  
  /**
   * Offsets jump to 100 and 101 (-15101 and -15102). No row in contents__ uses these two codes. A
   * message for them has to come from somewhere other than this table.
   */
  public static final int eAMException = DirErrorBase -100;
  public static final int eSSOException = DirErrorBase -101;

  
  
  /**
   * Constructor for a default resource bundle; 
   * initialize the default contents
   */
  public DirectoryResources() {
    // No contents are loaded here. ListResourceBundle calls getContents on its own and builds its
    // key map from the rows it returns.
    super();
  }
  
  
  
  /**
   * Implementation of ListResourceBundle - get the array of
   * id/string pairs by which key-based lookup is conducted
   * @return key/value pairs
   */
  public Object[][] getContents() {
    // Returns the shared static array itself, not a copy. Any caller that edits a row changes the
    // text every later lookup sees, as long as the bundle has not yet cached its map. Each row is
    // {Integer.toString(code), message}, so the key for eHasChildren (-15013) is "-15013".
    return contents__;
  }
  
  
  
  /**
   * Contents of the resource bundle. These are the strings that are used
   * in all exception non-default constructors; they have the form:
   * {errorCodeString, message}.
   */
  static final Object[][] contents__ = {
    
    { Integer.toString(eDuplicateDistinguishedName), 
		  "The computed name is non-unique in the namespace, name={0}" },
    
    { Integer.toString(eDistinguishedNameNotFound), 
		  "The named object does not exist, name={0}" },
    
    { Integer.toString(eOperationNotSupported),
		  "The implementing SPI does not support the specified action, operation={0}." },
    
    { Integer.toString(eNamingException),
		  "General exception.  Does not exclude the possibility of the other error types; the implementing SPI is not providing more specific information." },
    
    { Integer.toString(eConfigurationError),
		  "Configuration error; probably occurred reading property data or acting upon it; may also be an error in the server data, such as an invalid or cyclical link." },
    
    { Integer.toString(eSchemaViolation),
		  "A schema violation has occured.  A method may have attempted to modify attributes of an object that violates the object's schema definition, or perhaps attempted to rename or move an object to a part of the namespace that violates the namespace's schema definition." },
    
    { Integer.toString(eInvalidName),
		  "The name being specified does not conform to the syntax of the naming system, name={0}." },
    
    { Integer.toString(eInvalidAttributes),
		  "An attempt has been made to add or modify an attribute set that has been specified incompletely or incorrectly. This could happen, for example, when attempting to add or modify an entry, or to create a new entry without specifying all the mandatory attributes required for creation of that entry.  Alternatively, check that attributes within the same attribute set are compatible, and that attributes are not in conflict with that specified by the entry's schema.  Attributes={0}" },
    
    { Integer.toString(eInvalidAttributeID),
		  "Cannot create/add/access attribute: invalid identifier or attribute does not exist, id={0}" },
    
    { Integer.toString(eInvalidAttributeValue),
		  "This class is thrown when an attempt is made to add to an attribute a value that conflicts with the attribute's schema definition. This could happen, for example, if attempting to add an attribute with no value when the attribute is required to have at least one value, or if attempting to add more than one value to a single valued-attribute, or if attempting to add a value that conflicts with the syntax of the attribute.  Attribute id={0}, invalid value={1}" },
    
    { Integer.toString(ePermissionDenied),
		  "Client has no permission to execute this operation, or authentication has failed, or authentication mechanism is not supported, client={0}, authentication={1}" },
    
    { Integer.toString(eHasChildren),
		  "Attempting to delete an entry that has children, name={0}" },
    
    { Integer.toString(wIncompleteResultSet),
		  "An error occurred while enumerating on a result set.  All results retrieved prior to the error are returned, but the result set is likely incomplete." },
    
    { Integer.toString(wIncompleteAttributeModifications),
		  "Only a subset of the requested attribute modifications were completed." },
    
    { Integer.toString(wAlreadyAttribute),
		  "Attempted to add an attribute that already exists, id={0}, new values={1}" },
    
    { Integer.toString(wAlreadyMember),
		  "Attempt to add member to group failed, member={0} already a member of group={1}; ignoring." },
    
    { Integer.toString(wNotMember),
		  "Attempt to remove member from group failed, member={0} not a member of group={1}; ignoring." },
    
    { Integer.toString(eEmptyBaseDN),
		  "Operation attempted with empty baseDN value.  Check the property file." },
    
    { Integer.toString(eBadMemberDN),
		  "The distinguished name of the group member is invalid. baseDN={0}, member={1}" },
    
    { Integer.toString(wMultiJNDIValue),
		  "Found a JNDI property specified in jndi.custom that has multiple values, property name={0}, values={1}.  Passing the property into the JNDI SPI as a java.util.List instead of a String." },
    
    { Integer.toString(wMultiSyntaxValue),
		  "Found a naming syntax property specified in syntax.custom that has multiple values, property name={0}, values={1}.  Passing the property into the className.IName constructor as a java.util.List instead of a String." },
    
    { Integer.toString(eSystemError),
		  "System error.  Possibly a communication error between directory services client and server, insufficient resources on client or server, service is unavailable, or something similar." },
    
    { Integer.toString(eTagRequiredAttribute),
		  "Required attribute missing for tag {0}." },
    
    { Integer.toString(eTagMissingArguments),
		  "Missing or invalid child argument tags for tag {0}." },
          
    { Integer.toString(eUnknownError),
      "Unexpected exception:{0}." },
    
		{ Integer.toString(eMissingRequiredCreateAttribute),
			"Missing {0} parameter for user create." },

		{ Integer.toString(eUserCreateFailed),
		  "Failed to create user, errno={0}." },
		  
		{ Integer.toString(eUserDeleteFailed),
			"Failed to delete user, errno={0}." },
		  
		{ Integer.toString(eAttributeFlushFailed),
			  "Failed to flush attributes for user delete, errno={0}." },
			  
		{ Integer.toString(eQueryFailed),
		  "Query SQL failed, errno={0}." },

		{ Integer.toString(eBadQueryResult),
			"Query result unexpected, missing column {0}." },
			
		{ Integer.toString(eAttributeAddFailed),
				  "Add attribute failed, errno={0}." },

		{ Integer.toString(eAttributeReplaceFailed),
				  "Replace attribute failed, errno={0}." },

		{ Integer.toString(eAttributeDeleteFailed),
				  "Delete attribute failed, errno={0}." },

		{ Integer.toString(eAddGroupMemberFailed),
			"Add group member failed, errno={0}." },
			
  };
}
