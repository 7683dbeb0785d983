/*
 * Supplies directory configuration values: each name is read from the KeyValueStore provider and,
 * when it is absent there, from a fixed default map filled in the static block. On top of these
 * lookups it builds two composite sets, the naming syntax and the JNDI connection environment,
 * through propertySet, which merges stored values, defaults and a parsed custom list. Each
 * composite set is built on the first call and kept in a static field, so later calls return the
 * same object whatever later happens in the store. getRequiredProperty raises a fatal error when
 * neither the store nor the defaults hold a value, and isIgnoreCaseInLDAP combines two such
 * required lookups.
 */
package com.zalralix.directory;

import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.Utilities;
import COM.FutureTense.Properties.KeyValueStore;
import COM.FutureTense.Properties.KeyValueStoreProvider;

import com.zalralix.apps.properties.dir;
import com.zalralix.directory.common.DirLogger;
import com.zalralix.directory.common.WebMap;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.directory.SearchControls;

public class DirProperties {

    /**
     * Class name passed to every DirLogger call, together with a per-method METHOD string.
     */
    final static String CLASS_ = "DirProperties";

    /**
     * *********************************************************************
     * Static properties loaded from property file.
     */
    public final static String peopleParent = "peopleparent";
    public final static String groupParent = "groupparent";
    public final static String baseDN = "baseDN";
    public final static String defaultPeopleAttrs = "defaultPeopleAttrs";
    public final static String defaultGroupAttrs = "defaultGroupAttrs";
    public final static String requiredPeopleAttrs = "requiredPeopleAttrs";
    public final static String requiredGroupAttrs = "requiredGroupAttrs";

    public final static String objectclassGroup = "objectclassGroup";
    public final static String objectclassPerson = "objectclassPerson";
    public final static String attrCn = "cn";
    public final static String attrUsername = "username";
    public final static String attrPassword = "password";
    public final static String attrUniquemember = "uniquemember";
    public final static String attrMemberof = "memberof";
    public final static String attrObjectclass = "objectclass";
    public final static String attrLogin = "loginattribute";

    // syntax properties
    public final static String synDirection = "syntax.direction";
    public final static String synSeparator = "syntax.separator";
    public final static String synIgnorecase = "syntax.ignorecase";
    public final static String synEscape = "syntax.escape";
    public final static String synBeginquote = "syntax.beginquote";
    public final static String synEndquote = "syntax.endquote";
    public final static String synBeginquote2 = "syntax.beginquote2";
    public final static String synEndquote2 = "syntax.endquote2";
    public final static String synTrimblanks = "syntax.trimblanks";
    public final static String synSeparatorava = "syntax.separatorava";
    public final static String synSeparatortypeval = "syntax.separatortypeval";
    public final static String synCustomVariables = "syntax.custom";

    // syntax properties (array)
    private final static String[] synPropertyNames = {synDirection, synSeparator, synIgnorecase, synEscape,
            synBeginquote, synEndquote, synBeginquote2, synEndquote2, synTrimblanks, synSeparatorava,
            synSeparatortypeval};

    // jndi properties
    public final static String classIFactory = "className.IFactory";
    public final static String classIName = "className.IName";
    public final static String classAttributes = "className.Attributes";
    public final static String classAttribute = "className.Attribute";
    public final static String classIDir = "className.IDir";
    public final static String classIUserDir = "className.IUserDir";
    public final static String userDirectory = "className.UserDirectory";
    public final static String classJNDIName = "className.JNDIName";

    // jndi directory operation properties
    public final static String searchScope = "search.scope";
    public final static String searchLimit = "search.returnLimit";
    public final static String searchTimeout = "search.timeoutVal";

    public final static String jndiConnectAsUser = "jndi.connectAsUser";
    public final static String jndiLogin = "jndi.login";
    public final static String jndiPassword = "jndi.password";

    // jndi properties (defaults apply)
    public final static String jndiBaseURL = "jndi.baseURL";
    public final static String jndiCustomVariables = "jndi.custom";
    public final static String jndipoolConnections = "jndi.poolConnections";
    public final static String jndipoolSize = "jndi.poolsize";

    // jndi properties (array)
    private final static String[] jndiPropertyNames = {Context.INITIAL_CONTEXT_FACTORY,
            jndiBaseURL,
            Context.SECURITY_AUTHENTICATION};

    // misc properties
    public final static String cleanDNs = "cleandns";
    public final static String aclPrefix = "acl.prefix";

    // use by CS dir
    public final static String defaultReaderACLs = "defaultReaderACLs";

    ///////////////////////////////////////////////////////////////////////////
    // Map for property defaults:
    private final static Map defaultValues = new HashMap();

    // set up default values
    static {
        // generic ldap property defaults
        defaultValues.put(peopleParent, "ou=People");
        // Every value stored here is a String, because getDefaultValue, getRequiredProperty and
        // propertySet cast entries to String; a value of another type would throw
        // ClassCastException there.
        defaultValues.put(groupParent, "ou=Groups");
        defaultValues.put(baseDN, "o=ContentServer");

        defaultValues.put(defaultPeopleAttrs, "");
        defaultValues.put(defaultGroupAttrs, "");
        defaultValues.put(requiredPeopleAttrs, "");
        defaultValues.put(requiredGroupAttrs, "");

        defaultValues.put(objectclassPerson, "person");
        defaultValues.put(objectclassGroup, "groupofuniquenames");

        // these attribute names should be all lowercase
        defaultValues.put(attrObjectclass, "objectclass");
        defaultValues.put(attrCn, "cn");
        defaultValues.put(attrUsername, "username");
        defaultValues.put(attrPassword, "password");
        defaultValues.put(attrUniquemember, "uniquemember");
        defaultValues.put(attrMemberof, "");
        defaultValues.put(attrLogin, "uid");

        // syntax property defaults
        defaultValues.put(synDirection, "right_to_left");
        defaultValues.put(synSeparator, ",");
        defaultValues.put(synIgnorecase, "true");
        defaultValues.put(synEscape, "\\");
        defaultValues.put(synBeginquote, "'");
        defaultValues.put(synEndquote, "'");
        defaultValues.put(synBeginquote2, "'");
        defaultValues.put(synEndquote2, "'");
        defaultValues.put(synTrimblanks, "false");
        defaultValues.put(synSeparatorava, ",");
        defaultValues.put(synSeparatortypeval, "=");
        // Listed for completeness, but propertySet reads the custom key with getProperty alone, so
        // this default is never used for it.
        defaultValues.put(synCustomVariables, "");

        // jndi property defaults
        defaultValues.put(classIFactory, "com.zalralix.directory.common.Factory");
        defaultValues.put(classIName, "com.zalralix.directory.cs.CSName");
        defaultValues.put(classAttributes, "javax.naming.directory.BasicAttributes");
        defaultValues.put(classAttribute, "javax.naming.directory.BasicAttribute");
        defaultValues.put(classIDir, "com.zalralix.directory.cs.CSDir");
        defaultValues.put(classIUserDir, "com.zalralix.directory.cs.CSDir");
        defaultValues.put(classJNDIName, "javax.naming.CompoundName");

        // The int scope constant is concatenated into a String so it follows the String-only rule
        // of this map.
        defaultValues.put(searchScope, "" + SearchControls.SUBTREE_SCOPE);
        defaultValues.put(searchLimit, "0");
        defaultValues.put(searchTimeout, "0");

        // Keyed by the standard JNDI context names rather than local constants, so JNDIEnvironment
        // copies them into the environment under the names an InitialContext reads.
        defaultValues.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
        defaultValues.put(Context.SECURITY_AUTHENTICATION, "simple");
        defaultValues.put(jndiBaseURL, "ldap://localhost:389");
        // JNDIDir and AMServerDir read jndi.connectAsUser with getRequiredProperty, which applies
        // this default.
        defaultValues.put(jndiConnectAsUser, "true");
        defaultValues.put(jndiLogin, "");
        defaultValues.put(jndiPassword, "");
        defaultValues.put(jndiCustomVariables, "");

        // misc property defaults
        defaultValues.put(cleanDNs, "false");
        defaultValues.put(aclPrefix, "");

        defaultValues.put(jndipoolConnections, "false");
        defaultValues.put(jndipoolSize, "20");

        // used by CS dir
        defaultValues.put(defaultReaderACLs, "Browser");
    }

    /**
     * Map of loaded syntax properties
     */
    private static Properties s_namingSyntax = null;

    /**
     * Loaded JNDI environment
     */
    private static Hashtable s_JNDIEnvironment = null;

    // ///////////////////////////////////////////////////////////////
    // Methods:

    //
    // Build naming syntax property set
    // -----------------------------------------------
    /**
     * Extract properties from the property store.
     * <p>
     * If a property is not found the internal defaults are used.
     * <p>
     * If after all of that there is no value, the property is not included.
     * <p>
     * Custom properties are parsed from the value of <code>customPropName</code>;
     * multi-valued custom properties are logged as a warning and stored as a list.
     *
     * @param cs Object providing low-level access to the CS
     * @param objName Called by name
     * @param names Array of property names
     * @param multiWarnCode Multi-value warning code
     * @param namePrefix Will be prepended to all property names extracted
     * @param customPropName Name of the custom property, if any
     *
     * @return a property list of all found values
     */
    private static Properties propertySet(ICS cs, String objName, String[] names, int multiWarnCode,
            String namePrefix, String customPropName) {
        final String METHOD = "propertySet(ICS,String,String[],int,String,String)";
        // A Properties table is used because it is also a Hashtable, which lets JNDIEnvironment
        // take the result directly as its environment.
        Properties props = new Properties();
        // pull in the regular properties...
        for (int i = 0; i < names.length; i++) {
            String property = names[i];
            // The store value comes first, then the default map; a property with neither is left
            // out of the result entirely.
            String value = getProperty(property);
            if (value == null) {
                value = (String) defaultValues.get(property);
                if (value != null) {
                    DirLogger.logTrace(
                            cs,
                            "property=" + property + " not found, using default=" + value,
                            CLASS_, METHOD);
                }
            }

            // This check must come before put, because Properties, being a Hashtable, throws
            // NullPointerException on a null value.
            if (value != null) {
                // Example: namingSyntax passes the prefix "jndi.", so syntax.separator with its
                // default "," is stored under jndi.syntax.separator.
                props.put(namePrefix + property, value);
            }
        } // for

        // pull in the custom properties
        String customPropVal = getProperty(customPropName);
        // Custom entries come from one stored value parsed by WebMap; each entry maps a name to a
        // List of values, and those names are stored without namePrefix.
        if ((customPropVal != null) && !customPropVal.equals("")) {
            Map customPropMap = new WebMap(customPropVal);
            Iterator iter = customPropMap.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                String property = (String) entry.getKey();
                List lCustomVal = (List) entry.getValue();
                // A one-element list is flattened to its String. An empty or longer list is logged
                // with multiWarnCode and stored as the List itself, so readers of the result may
                // find a non-String value under a custom key.
                if (lCustomVal.size() == 1) {
                    String value = (String) lCustomVal.get(0);
                    DirLogger.logTrace(
                            cs,
                            "Setting:custom property=" + property + "value=" + value,
                            CLASS_, METHOD);
                    props.put(property, value);
                } else {
                    DirLogger.logWarning(cs, multiWarnCode, CLASS_, METHOD, new Object[]{property,
                            lCustomVal});
                    props.put(property, lCustomVal);
                }
            }
            // Both branches return the same props; the only difference is the trace message logged
            // when no custom value is present.
            return props;
        } else {
            DirLogger.logTrace(cs, "No custom properties found", CLASS_, METHOD);
            return props;
        }
    }

    /**
     * Naming syntax
     * <p>
     * Built from the <code>syntax.*</code> properties, each stored with the prefix
     * <code>jndi.</code>, plus any custom properties given in <code>syntax.custom</code>.
     * The result is cached.
     *
     * @param cs Object providing low-level access to the CS
     *
     */
    // -----------------------------------------------
    public static Properties namingSyntax(ICS cs) {
        // Once built, the cached set is returned as is, so store changes made after the first call
        // are not seen by later calls.
        if (s_namingSyntax != null) {
            return s_namingSyntax;
        }

        final String METHOD = "namingSyntax(ICS)";

        // Build syntax set
        Properties syntax = propertySet(cs, "com.zalralix.directory.DirProperties.namingSyntax",
                synPropertyNames, -15022, "jndi.", // prepend jndi
                synCustomVariables);

        // Log
        DirLogger.logTrace(cs, "syntax=" + syntax, CLASS_, METHOD);

        // The shared Properties object itself is cached and returned, so a change any caller makes
        // to it is visible to every later caller.
        s_namingSyntax = syntax;
        return s_namingSyntax;
    }

    //
    // JNDI Environment
    // -------------------------------------------------------
    /**
     * Tests whether a string is null or contains only whitespace
     *
     * @param x Input string to be tested to be null or empty
     */
    private static final boolean emptyString(String x) {
        // If null, then it's empty
        if (x == null) {
            return true;
        }

        // Check all characters... if any are not whitespace, return false
        int len = x.length();
        for (int i = 0; i < len; ++i) {
            if (!Character.isWhitespace(x.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Default settings for JNDI required property set environment
     * <p>
     * The provider URL is built from <code>jndi.baseURL</code> and the base DN. Unless
     * <code>jndi.connectAsUser</code> is <code>true</code>, the principal and the decrypted
     * credentials are taken from <code>jndi.login</code> and <code>jndi.password</code>.
     * The result is cached.
     *
     * @param cs Object providing low-level access to the CS
     *
     * @return Hashtable Environment that was loaded
     */
    // -------------------------------------------------------
    public static Hashtable JNDIEnvironment(ICS cs) throws DirectoryException {
        // Same caching as namingSyntax: a built environment is returned unchanged on every later
        // call.
        if (s_JNDIEnvironment != null) {
            return s_JNDIEnvironment;
        }

        final String METHOD = "JNDIEnvironment(ICS)";

        // Build environment set
        Hashtable env = propertySet(cs, "com.zalralix.directory.DirProperties.JNDIEnvironment",
                jndiPropertyNames, -15021, "", // no prefix
                jndiCustomVariables);

        // set the baseUrl
        String url = (String) env.get(jndiBaseURL);
        // The base DN must resolve, from the store or the defaults; otherwise getRequiredProperty
        // raises a fatal error before anything is cached.
        String baseDNStr = getRequiredProperty(cs, baseDN);
        DirLogger.logTrace(cs, jndiBaseURL + "=" + url + "/" + baseDNStr, CLASS_, METHOD);
        env.put(Context.PROVIDER_URL, url + "/" + baseDNStr);

        // Try to fill in the username and password if enabled
        if (!"true".equals(getRequiredProperty(cs, jndiConnectAsUser))) {

            // Reached whenever jndi.connectAsUser (default "true") is anything other than exactly
            // "true".
            String principal = getProperty(jndiLogin);
            String credentials = getProperty(jndiPassword);
            if (credentials == null) {
                credentials = getDefaultValue(jndiPassword);
            }
            if (Utilities.goodString(credentials)) {
            	// Account passwords are encrypted in the property file
            	dir dir = new dir();
            	// The stored password is decrypted with the dir helper only when goodString
            	// accepts it; otherwise the raw value is kept.
            	credentials = dir.decrypt(credentials);
            }
            // Only the principal goes into the trace message, never the credentials.
            DirLogger.logTrace(
                    cs,
                    "Found credentials in the property file;principal=" + principal,
                    CLASS_, METHOD);

            if (Utilities.goodString(principal)) {
                // Principal and credentials are added together, and only when the principal passes
                // goodString; otherwise the environment carries no login.
                env.put(Context.SECURITY_PRINCIPAL, principal);
                env.put(Context.SECURITY_CREDENTIALS, credentials);
            }
        }

        // Cached whether or not a login was added, so setting jndi.login after the first call has
        // no effect on later calls.
        s_JNDIEnvironment = env;
        return s_JNDIEnvironment;
    }

    //
    // Helper methods
    // ----------------------------------------------------------
    /**
     * Returns the default value for a property
     *
     * @param property Name of property
     *
     * @return String Default value
     */
    // ----------------------------------------------------------
    public static String getDefaultValue(String property) {
        // Null when the name has no default; the store is not consulted.
        return (String) defaultValues.get(property);
    }

    /**
     * Returns a property.
     *
     * @param cs Object providing low-level access to the CS
     * @param property Name of property
     *
     * @return String Property value or null if not found
     */
    public static String getProperty(ICS cs, String property) {
        // Gives the same result as getProperty(String): the store value, with no default applied.
        return getProperty(property);
    }

    /**
     * Returns a property.
     *
     * @param property Name of property
     *
     * @return String Property value or null if not found
     */
    public static String getProperty(String property) {
        // The provider is asked for the store on every call; this class keeps no reference to it.
        KeyValueStore kvStore = KeyValueStoreProvider.getStore();
        Object value = kvStore.getValue(property);
        // A stored object is converted with toString; an absent key gives null, which callers use
        // to fall back to the defaults.
        return (value == null) ? null : value.toString();
    }

    /**
     * <p>Returns the current value of the requested property by first looking through the
     * property store and then through the default map.</p>
     * <p>If there is no current or default value, a fatal exception is thrown.</p>
     *
     * @param cs Object providing low-level access to the CS
     * @param property Name of property
     *
     * @return String Property value or default value
     *
     * @throws DirectoryException Missing required property
     */
    public static String getRequiredProperty(ICS cs, String property) throws DirectoryException {
        final String METHOD = "getRequiredProperty(ICS,String)";
        String value = getProperty(property);
        if (value == null) {
            // Example: baseDN absent from the store gives the default "o=ContentServer"; a name
            // with no default leaves value null and is reported as fatal below.
            value = (String) defaultValues.get(property);
            DirLogger.logTrace(
                    cs,
                    "property=" + property + " not found, using default=" + value,
                    CLASS_, METHOD);
        }
        if (value == null) {
            // Reported through DirLogger with code -15006 and the property name in the message.
            DirLogger.throwFatalException(cs, -15006,
                    "Missing required property: " + property, CLASS_, METHOD);
        }
        return value;
    }
    
    /**
     * 
     * @return true if LDAP syntax.ignorecase is true AND CSDir is not used.
     */
    public static boolean isIgnoreCaseInLDAP(ICS cs) {
    	// Both flags start true, so if either required lookup throws, the method returns false; a
    	// failure on the second lookup, for example, leaves isCS true.
    	boolean ignoreCase = true;
    	boolean isCS = true;
        try {
			// parseBoolean accepts "true" in any letter case and treats every other string as
			// false; the literal keys match synIgnorecase and classIUserDir.
			ignoreCase = Boolean.parseBoolean(getRequiredProperty(cs, "syntax.ignorecase"));
			// With both defaults in effect, ignore-case is true and the user directory class is
			// the CS one, so the method returns false.
			isCS  = "com.zalralix.directory.cs.CSDir".equalsIgnoreCase(getRequiredProperty(cs, "className.IUserDir"));
		} catch (DirectoryException e) {
			e.printStackTrace();
		}
        return ignoreCase && !isCS;
    }
}
