/*
 * Describes each Directory Properties key for display and editing. The protected initTheVector
 * method registers every key through the inherited addit method with four arguments: the key, a
 * help text, a default value, and a group label taken from the constants below. Each default comes
 * from DirProperties.getDefaultValue and is also written into the help text, so the help always
 * shows the current default. passwords marks which of the registered keys holds a secret.
 */
package com.zalralix.apps.properties;

import COM.FutureTense.Apps.Properties.Descriptions;

import com.zalralix.directory.DirProperties;

/**
 * Class dir provides the rules for displaying and editing the
 * Directory Properties file.
 * <p>
 *
 *   peopleparent
 *   groupparent
 *
 *   cn
 *   username
 *   password
 *   uniquemember
 *   memberof
 *   loginattribute
 *
 *   defaultPeopleAttrs
 *   defaultGroupAttrs
 *
 *   syntax.direction
 *   syntax.separator
 *   syntax.ignorecase
 *   syntax.escape
 *   syntax.beginquote
 *   syntax.endquote
 *   syntax.beginquote2
 *   syntax.endquote2
 *   syntax.trimblanks
 *
 *   className.IFactory
 *   className.IName
 *   className.Attributes
 *   className.Attribute
 *   className.IDir
 *   className.IUserDir
 *   className.JNDIName
 *
 *
 *   search.scope
 *   search.timeoutVal
 *   search.returnLimit
 *
 *
 *   jndi.connectAsUser
 *   jndi.login
 *   jndi.password
 *   java.naming.security.authentication
 *   jndi.custom
 *
 * </p>
 */
public class dir extends Descriptions
{
  /**
   * The class's simple name as a string, matching the class declaration. Keep them in step if the
   * class is renamed.
   */
  final static String CLASS_ = "dir";
  /**
   * Group label passed as the fourth argument to addit for peopleparent, groupparent and baseDN.
   */
  private static final String GD            = "*global data*";
  /**
   * Group label for the keys that name directory attributes, from cn through loginattribute.
   */
  private static final String ATTR          = "Attribute Names";
  /**
   * Group label for the people and group default and required attribute sets, the objectclass keys
   * and defaultReaderACLs.
   */
  private static final String SCHEMA        = "Schema Defaults";
  /**
   * Group label for the syntax.* naming keys, except syntax.custom, which is registered under
   * JNDI.
   */
  private static final String SYNTAX        = "Naming Syntax";
  /**
   * Group label for the className.* keys, each naming a class to instantiate.
   */
  private static final String CLASSES       = "Interface Implementations";
  /**
   * Group label for the search.* keys.
   */
  private static final String SEARCHCONS    = "Search Controls";
  /**
   * Group label for the JNDI environment and pooling keys, and also for syntax.custom.
   */
  private static final String JNDI          = "JNDI SPI Env.";
  /**
   * Group label used by one key only, cleandns.
   */
  private static final String COMPATIBILITY = "Compatibility";

  /**
   * Returns the keys of the properties that hold passwords.
   */
  public String[] passwords()
  {
    // Lists only jndi.password, which initTheVector also registers under the JNDI group. Each call
    // builds a new array, so a caller that changes the array does not affect later calls.
    return new String[] { "jndi.password" };
  }

  /**
   * Makes one addit call per key. Each call runs DirProperties.getDefaultValue twice with the same
   * key: once inside the help text after "Default is: " and once as the default argument. If the
   * lookup returns "x", the text ends "Default is: x" and the default is "x". If it returns null,
   * Java string concatenation writes "null" into the text, while the default argument stays null.
   * Each key string appears three times in its call, and all three must match when a key is
   * renamed.
   */
  protected void initTheVector()
  {
	  /*
	   *
	   * Global
	   *
	   */
	  addit("peopleparent",
	          "The entry to use as the parent of all ContentServer entries of typeUser" +
	          ".\n\nDefault is: " + DirProperties.getDefaultValue("peopleparent") + "\n",
	          DirProperties.getDefaultValue("peopleparent"),GD);

	  // Same pattern as peopleparent, but for the parent entry of group entries, which the
	  // objectclassGroup and requiredGroupAttrs texts also refer to.
	  addit("groupparent",
	          "The entry to use as the parent of all typeGroup entries.\n\nDefault is: " + DirProperties.getDefaultValue("groupparent") + "\n",
	          DirProperties.getDefaultValue("groupparent"),GD);

	  // Registered under the global group with peopleparent and groupparent. Its text also serves
	  // as the baseDN in the jndi.baseURL formula further down.
	  addit("baseDN",
	          "Distinguished name for root to use by default for searching and for prepending to names for attribute values that require a DN type." +
	          "\n\nDefault is: " + DirProperties.getDefaultValue("baseDN") + "\n",
	          DirProperties.getDefaultValue("baseDN"),GD);

	  /*
	   *
	   * Attributes
	   *
	   */
	  addit("cn",
	        "The name of the 'commonname' attribute.\n\nDefault is: " + DirProperties.getDefaultValue("cn") + "\n",
	        DirProperties.getDefaultValue("cn"), ATTR);

	  // The attribute-name keys from here to loginattribute all build their text as a sentence,
	  // then "Default is: " and the default, then a newline.
	  addit("username",
	        "The name of the 'username' attribute.\n\nDefault is: " + DirProperties.getDefaultValue("username") + "\n",
	        DirProperties.getDefaultValue("username"), ATTR);

	  // Holds the name of the password attribute, not a password, so passwords() does not list it.
	  addit("password",
	        "The name of the 'password' attribute.\n\nDefault is: " + DirProperties.getDefaultValue("password") + "\n",
	        DirProperties.getDefaultValue("password"), ATTR);

	  // Names the group-side membership attribute. memberof, the next key, covers the case where
	  // membership is stored on the user instead.
	  addit("uniquemember",
	        "The name of the 'uniquemember' attribute of a typeGroup used to specify members in a group.\n\nDefault is: " + DirProperties.getDefaultValue("uniquemember") + "\n",
	        DirProperties.getDefaultValue("uniquemember"), ATTR);

	  // Unlike the other attribute keys, the help text continues after the default with two
	  // server-specific example values. Here a blank value is a meaningful setting: it means
	  // membership is read from uniquemember.
	  addit("memberof",
	        "If a user's membership in a group is specified by the \"uniquemember\" attribute on the group, leave this property blank.\n" +
	        "If the group membership of a user is specified by an attribute of the user, specify the name of that attribute here." +
	        "\n\nDefault is: " + DirProperties.getDefaultValue("memberof")+"\n\n"+
	        "For Weblogic's embedded LDAP, \"wlsMemberOf\"\n"+
	        "For SunOne Identity Server, \"memberOf\"",
	        DirProperties.getDefaultValue("memberof"), ATTR);

	  // Last key of the attribute group. The three blank lines and the section comment below start
	  // the schema keys.
	  addit("loginattribute",
	        "The name of the attribute a user logs in with.\n\nDefault is: " + DirProperties.getDefaultValue("loginattribute") + "\n",
	        DirProperties.getDefaultValue("loginattribute"), ATTR);



	  /*
	   *
	   * Schemas
	   *
	   */
	  addit("defaultPeopleAttrs",
	        "Set of attribute name/value pairs to be set on every descendant of peopleParent by default.  Syntax follows x-www-form-urlencoded format." +
	        "\n\nDefault is: "+ DirProperties.getDefaultValue("defaultPeopleAttrs") + "\n",
	        DirProperties.getDefaultValue("defaultPeopleAttrs"), SCHEMA);

	  // Group counterpart of defaultPeopleAttrs. Both values are name/value pairs in
	  // form-urlencoded format, as the help text states.
	  addit("defaultGroupAttrs",
	        "Set of attribute name/value pairs to be set on every descendant of groupParent by default.  Syntax follows x-www-form-urlencoded format." +
	        "\n\nDefault is: "+ DirProperties.getDefaultValue("defaultGroupAttrs") + "\n",
	        DirProperties.getDefaultValue("defaultGroupAttrs"), SCHEMA);

	  // Uses the same form-urlencoded format, but the value part of each pair is a description of
	  // the attribute, not a value to set.
	  addit("requiredPeopleAttrs",
	        "Set of attributes required by default by every descendant of peopleParent.  Syntax follows x-www-form-urlencoded format, " +
	        "where the name is the required attribute's id and the value is" +
	        "a description of the attribute. " +
	        "\n\nDefault is: "+ DirProperties.getDefaultValue("requiredPeopleAttrs") + "\n",
	        DirProperties.getDefaultValue("requiredPeopleAttrs"), SCHEMA);

	  // Group counterpart of requiredPeopleAttrs, with the same name/description pair format.
	  addit("requiredGroupAttrs",
	        "Set of attributes required by default by every descendant of groupParent.  Syntax follows x-www-form-urlencoded format, " +
	        "where the name is the required attribute's id and the value is " +
	        "a description of the attribute. " +
	        "\n\nDefault is: "+ DirProperties.getDefaultValue("requiredGroupAttrs") + "\n",
	        DirProperties.getDefaultValue("requiredGroupAttrs"), SCHEMA);

	  // The help text names the groupMemberships command as one reader of this object class.
	  // Changing the value affects how that command tells group entries apart from other entries.
	  addit("objectclassGroup",
	        "The name of some base object class common to all ContentServer"
	        + " groups - e.g., this is used by the 'groupMemberships' command to discern group-class entries "
	        + "from other object classes. " +
	        "\n\nDefault is: "+ DirProperties.getDefaultValue("objectclassGroup") + "\n",
	        DirProperties.getDefaultValue("objectclassGroup"), SCHEMA);

	  // Person counterpart of objectclassGroup. Its help text names listUsers as the command that
	  // reads it.
	  addit("objectclassPerson",
	        "The name of some base object class common to all ContentServer"
	        + " users - e.g., this is used by the 'listUsers' command to discern user-class entries "
	        + "from other object classes. " +
	        "\n\nDefault is: "+ DirProperties.getDefaultValue("objectclassPerson") + "\n",
	        DirProperties.getDefaultValue("objectclassPerson"), SCHEMA);

	  /*
	   *
	   * Naming Syntax
	   *
	   */
	  addit("syntax.direction",
	        "Direction for parsing ('right_to_left', 'left_to_right', 'flat')." +
	        " If unspecified, defaults to 'flat', which means the namespace is flat with no hierarchical structure." +
	        "\n\nDefault is: "+ DirProperties.getDefaultValue("syntax.direction") + "\n",
	        DirProperties.getDefaultValue("syntax.direction"), SYNTAX);

	  // Per the help text, this key may be left empty only when syntax.direction is 'flat'.
	  addit("syntax.separator",
	        "Separator between atomic name components. Required unless direction is 'flat'." +
	        "\n\nDefault is: "+ DirProperties.getDefaultValue("syntax.separator") + "\n",
	        DirProperties.getDefaultValue("syntax.separator"), SYNTAX);

	  // Only the exact value 'true' enables case-insensitive comparison. Any other value, or none,
	  // keeps comparison case-sensitive.
	  addit("syntax.ignorecase",
	        "If present, 'true' means ignore the case when comparing name components. If its value is not 'true', " +
	        "or if the property is not present, case is considered when comparing name components." +
	        "\n\nDefault is: "+ DirProperties.getDefaultValue("syntax.ignorecase") + "\n",
	        DirProperties.getDefaultValue("syntax.ignorecase"), SYNTAX);

	  // The escape string applies to separators, to other escapes and to both quote pairs defined
	  // below.
	  addit("syntax.escape",
	        "If present, specifies the escape string for overriding separator, escapes and quotes." +
	        "\n\nDefault is: "+ DirProperties.getDefaultValue("syntax.escape") + "\n",
	        DirProperties.getDefaultValue("syntax.escape"), SYNTAX);

	  // First of two quote pairs. The matching end quote falls back to this value when
	  // syntax.endquote is absent.
	  addit("syntax.beginquote",
	        "If present, specifies the string delimiting start of a quoted string." +
	        "\n\nDefault is: "+ DirProperties.getDefaultValue("syntax.beginquote") + "\n",
	        DirProperties.getDefaultValue("syntax.beginquote"), SYNTAX);

	  // Second half of the first quote pair. When absent, syntax.beginquote is used as the end
	  // quote.
	  addit("syntax.endquote",
	        "String delimiting end of quoted string. If present, specifies the string delimiting the end of a quoted string. " +
	        "If not present, use syntax.beginquote as end quote." +
	        "\n\nDefault is: "+ DirProperties.getDefaultValue("syntax.endquote") + "\n",
	        DirProperties.getDefaultValue("syntax.endquote"), SYNTAX);

	  // Alternative begin quote, paired with syntax.endquote2. The two texts share the same
	  // wording.
	  addit("syntax.beginquote2",
	        "Alternative set of begin/end quotes. " +
	        "\n\nDefault is: "+ DirProperties.getDefaultValue("syntax.beginquote2") + "\n",
	        DirProperties.getDefaultValue("syntax.beginquote2"), SYNTAX);

	  // Closes the alternative quote pair opened by syntax.beginquote2.
	  addit("syntax.endquote2",
	        "Alternative set of begin/end quotes." +
	        "\n\nDefault is: "+ DirProperties.getDefaultValue("syntax.endquote2") + "\n",
	        DirProperties.getDefaultValue("syntax.endquote2"), SYNTAX);

	  // Follows the same 'true'-only rule as syntax.ignorecase. With any other value, leading and
	  // trailing blanks count in comparisons.
	  addit("syntax.trimblanks",
	        "If present, 'true' means trim any leading and trailing whitespaces in a name component for comparison purposes. " +
	        "If its value is not 'true', or if the property is not present, blanks are significant." +
	        "\n\nDefault is: "+ DirProperties.getDefaultValue("syntax.trimblanks") + "\n",
	        DirProperties.getDefaultValue("syntax.trimblanks"), SYNTAX);

	  // Worked example from the text: in age=65,gender=male this separator is ',' and
	  // syntax.separatortypeval is '='.
	  addit("syntax.separatorava",
	        "If present, specifies the string that separates attribute-value-assertions when specifying multiple attribute/value pairs." +
	        " (e.g. ',' in age=65,gender=male)." +
	        "\n\nDefault is: "+ DirProperties.getDefaultValue("syntax.separatorava") + "\n",
	        DirProperties.getDefaultValue("syntax.separatorava"), SYNTAX);

	  // Splits each assertion found by syntax.separatorava into its attribute and its value.
	  addit("syntax.separatortypeval",
	        "If present, specifies the string that separators attribute from value (e.g. '=' in 'age=65')" +
	        "\n\nDefault is: "+ DirProperties.getDefaultValue("syntax.separatortypeval") + "\n",
	        DirProperties.getDefaultValue("syntax.separatortypeval"), SYNTAX);

	  // Although coded among the syntax keys, it is passed the JNDI label, so its entry is grouped
	  // with the JNDI keys. Its value uses the form-urlencoded pair format.
	  addit("syntax.custom",
	        "Other, classJNDIName-specific variables to pass into the  classIName constructor.  Syntax follows x-www-form-urlencoded format." +
	        "\n\nDefault is: "+ DirProperties.getDefaultValue("syntax.custom") + "\n",
	        DirProperties.getDefaultValue("syntax.custom"), JNDI);

	  /*
	   *
	   * Interface Implementations
	   *
	   */
	  addit("className.IFactory",
	        "Name of concrete class to implement interface IFactory" +
	        "\n\nDefault is: "+ DirProperties.getDefaultValue("className.IFactory") + "\n",
	        DirProperties.getDefaultValue("className.IFactory"), CLASSES);

	  // Each className.* key gets the same text pattern: the interface or type name, then the
	  // default class name.
	  addit("className.IName",
	        "Name of concrete class to implement interface IName" +
	        "\n\nDefault is: "+ DirProperties.getDefaultValue("className.IName") + "\n",
	        DirProperties.getDefaultValue("className.IName"), CLASSES);

	  // The same pattern as the other className.* keys, applied here to Attributes.
	  addit("className.Attributes",
	        "Name of concrete class to implement Attributes" +
	        "\n\nDefault is: "+ DirProperties.getDefaultValue("className.Attributes") + "\n",
	        DirProperties.getDefaultValue("className.Attributes"), CLASSES);

	  // Singular counterpart of className.Attributes.
	  addit("className.Attribute",
	        "Name of concrete class to implement interface Attribute" +
	        "\n\nDefault is: "+ DirProperties.getDefaultValue("className.Attribute") + "\n",
	        DirProperties.getDefaultValue("className.Attribute"), CLASSES);

	  // Its value decides whether className.JNDIName has any effect, as the JNDIName text states.
	  addit("className.IDir",
	        "Name of concrete class to implement interface IDir" +
	        "\n\nDefault is: "+ DirProperties.getDefaultValue("className.IDir") + "\n",
	        DirProperties.getDefaultValue("className.IDir"), CLASSES);

	  // The user-directory counterpart of className.IDir.
	  addit("className.IUserDir",
	        "Name of concrete class to implement interface IUserDir" +
	        "\n\nDefault is: "+ DirProperties.getDefaultValue("className.IUserDir") + "\n",
	        DirProperties.getDefaultValue("className.IUserDir"), CLASSES);

	  // The text adds a condition: this class matters only when className.IDir selects the JNDI
	  // directory implementation named there.
	  addit("className.JNDIName",
	        "Name of concrete class to implement com.zalralix.directory.jndi.NameWrapper.  " +
	        "Only meaningful if IDir is implemented by com.zalralix.directory.jndi.JNDIDir" +
	        "\n\nDefault is: "+ DirProperties.getDefaultValue("className.JNDIName") + "\n",
	        DirProperties.getDefaultValue("className.JNDIName"), CLASSES);

	  /*
	   *
	   * Search Controls
	   *
	   */
	  addit("search.scope",
	        "The search scope. One of: 1=ONELEVEL, 2=SUBTREE." +
	        "\n\nDefault is: "+ DirProperties.getDefaultValue("search.scope") + "\n",
	        DirProperties.getDefaultValue("search.scope"), SEARCHCONS);

	  // Zero is a special value meaning no limit on the number of returned entries. search.scope,
	  // coded above, takes 1 for one level or 2 for the whole subtree.
	  addit("search.returnLimit",
	        "The maximum number of entries to return. If 0, return all entries that satisfy the search criteria." +
	        "\n\nDefault is: "+ DirProperties.getDefaultValue("search.returnLimit") + "\n",
	        DirProperties.getDefaultValue("search.returnLimit"), SEARCHCONS);

	  // Zero here means waiting with no time limit, not an immediate return.
	  addit("search.timeoutVal",
	        "The number of seconds to wait before returning. If 0, wait indefinitely." +
	        "\n\nDefault is: "+ DirProperties.getDefaultValue("search.timeoutVal") + "\n",
	        DirProperties.getDefaultValue("search.timeoutVal"), SEARCHCONS);

	  /*
	   *
	   * JNDI SPI Env
	   *
	   */
	  addit("java.naming.factory.initial",
	        "The initial context factory to use.  The value of the property should be " +
	        "the fully qualified class name of the factory class that will create an initial context.  " +
	        "If not specified, NoInitialContextException is thrown when an initial context is " +
	        "required to complete an operation. " +
	        "\n\nDefault is: "+ DirProperties.getDefaultValue("java.naming.factory.initial") + "\n",
	        DirProperties.getDefaultValue("java.naming.factory.initial"), JNDI);

	  // The help text is a formula, not prose: this value, then "/", then baseDN, forms the JNDI
	  // provider URL.
	  addit("jndi.baseURL",
	        "DirProperties.jndiBaseURL+\"/\"+baseDN=javax.naming.Context.PROVIDER_URL." +
	        "\n\nDefault is: "+ DirProperties.getDefaultValue("jndi.baseURL") + "\n",
	        DirProperties.getDefaultValue("jndi.baseURL"), JNDI);

	  // This text and the next two end right after the default value with no trailing newline,
	  // unlike most other entries.
	  addit("jndi.connectAsUser",
	        "true to connect to JNDI as the currently logged in user, false to connect with jndi.login " +
	        "as the principal and jndi.password as the credentials." +
	        "\n\nDefault is: "+ DirProperties.getDefaultValue("jndi.connectAsUser") ,
	        DirProperties.getDefaultValue("jndi.connectAsUser"), JNDI);

	  // Applies only when jndi.connectAsUser is false. A blank value means an anonymous
	  // connection.
	  addit("jndi.login",
	        "If jndi.ConnectAsUser is set to \"false\", this is the principal to connect as (leave blank to connect anonymously)." +
	        "\n\nDefault is: "+ DirProperties.getDefaultValue("jndi.login") ,
	        DirProperties.getDefaultValue("jndi.login"), JNDI);

	  // The key that passwords() reports as secret. It pairs with jndi.login when
	  // jndi.connectAsUser is false.
	  addit("jndi.password",
	        "If jndi.ConnectAsUser is set to \"false\", this is the credentials for the jndi.login to connect as." +
	        "\n\nDefault is: "+ DirProperties.getDefaultValue("jndi.password"),
	        DirProperties.getDefaultValue("jndi.password"), JNDI);

	  // The key is the standard JNDI environment property for the security level. Its value is
	  // passed under that name rather than under a jndi.* key.
	  addit("java.naming.security.authentication",
	        "The security level to use.  " +
	        "Its value is one of the following strings: " +
	        "\"none\", \"simple\", \"strong\". If this property is unspecified (e.g., it is missing from the " +
	        "property file), the behaviour is determined by the service provider." +
	        "\n\nDefault is: "+ DirProperties.getDefaultValue("java.naming.security.authentication") + "\n",
	        DirProperties.getDefaultValue("java.naming.security.authentication"), JNDI);

	  // Form-urlencoded pairs added to the JNDI context environment. A key that repeats yields a
	  // java.util.List of its values rather than a single value.
	  addit("jndi.custom",
	        "Other, SPI-specific variables to pass into the javax.naming.Context environment.  " +
	        "Syntax follows x-www-form-urlencoded format.  If more than one value is specified for the same key, " +
	        "the values will be passed into the SPI environment in a java.util.List." +
	        "\n\nDefault is: "+ DirProperties.getDefaultValue("jndi.custom") + "\n",
	        DirProperties.getDefaultValue("jndi.custom"), JNDI);

	  // The text is built by joining literal pieces around the key names. Per the text, pooling is
	  // turned off when jndi.connectAsUser is "true".
	  addit("jndi.poolConnections",
	        "If " + "jndi.poolConnections" +  " is set to " + "\"true\"" + ", " +
	        "the system will create a pool of DirContext connections." +
			" This property is ignored if " + "jndi.connectAsUser" + "=\"true\"" +
	        "Default is "+ DirProperties.getDefaultValue("jndi.poolConnections") + "\n",
	        DirProperties.getDefaultValue("jndi.poolConnections"), JNDI);

	   // Here the default appears in the middle of the text, before the note that the size is
	   // ignored when jndi.poolConnections is "false".
	   addit("jndi.poolsize",
	         "This property indicates the size of the pool. " +
	         "It defauls to " + DirProperties.getDefaultValue("jndi.poolsize") + "\n" +
	         "This property is ignored if " + "jndi.poolConnections" + " is set to \"false\"",
	         DirProperties.getDefaultValue("jndi.poolsize"), JNDI);

	  /*
	   *
	   * COMPATIBILITY
	   *
	   */
	  addit("cleandns",
	        "true to automatically clean JNDI distinguished names for database storage." +
	        "\n\nDefault is: "+ DirProperties.getDefaultValue("cleandns") + "\n",
	        DirProperties.getDefaultValue("cleandns"),COMPATIBILITY);

     // Although coded after cleandns, it is passed the schema label, so it is grouped with the
     // schema defaults. Its text joins fixed literals around the default value.
     addit("defaultReaderACLs",
      "The ACL list to be assigned to " + "DefaultReader" +
      " by " + "Login Module" +
      "." +"\n\nDefault is: " + DirProperties.getDefaultValue("defaultReaderACLs") + "\n",
      DirProperties.getDefaultValue("defaultReaderACLs"),SCHEMA);

  }
}
