/*
 * Carries out directory operations (create, delete, AND/OR search, child listing, and attribute
 * add, replace, remove and read) against a JNDI directory context. Each operation gets a
 * JNDIInterface from getJNDIInterface, which is pooled or live and may be signed in as the session
 * user. It converts the IName with SpecialCharacterHandler.toJNDIName, calls the interface, and
 * releases it in a finally block. NamingExceptions are turned into coded DirectoryExceptions or
 * warnings by handleNamingException. Search, child-list and attribute-read results are cached in a
 * map stored in the HTTP session. create, delete and attrsOp clear that whole map after they succeed.
 */
package com.zalralix.directory.jndi;

import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IServlet;
import COM.FutureTense.Interfaces.Utilities;

import com.zalralix.directory.Attribute;
import com.zalralix.directory.Attributes;
import com.zalralix.directory.DirProperties;
import com.zalralix.directory.DirectoryException;
import com.zalralix.directory.IDir;
import com.zalralix.directory.IName;
import com.zalralix.directory.StaticFactory;
import com.zalralix.directory.common.BaseFactory;
import com.zalralix.directory.common.Converter;
import com.zalralix.directory.common.DirLogger;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;

import javax.naming.CannotProceedException;
import javax.naming.CommunicationException;
import javax.naming.ConfigurationException;
import javax.naming.ContextNotEmptyException;
import javax.naming.InsufficientResourcesException;
import javax.naming.InterruptedNamingException;
import javax.naming.InvalidNameException;
import javax.naming.LimitExceededException;
import javax.naming.LinkException;
import javax.naming.Name;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NameClassPair;
import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.NamingSecurityException;
import javax.naming.NoInitialContextException;
import javax.naming.NotContextException;
import javax.naming.OperationNotSupportedException;
import javax.naming.PartialResultException;
import javax.naming.ReferralException;
import javax.naming.ServiceUnavailableException;
import javax.naming.directory.AttributeInUseException;
import javax.naming.directory.AttributeModificationException;
import javax.naming.directory.DirContext;
import javax.naming.directory.InvalidAttributeIdentifierException;
import javax.naming.directory.InvalidAttributeValueException;
import javax.naming.directory.InvalidAttributesException;
import javax.naming.directory.InvalidSearchControlsException;
import javax.naming.directory.InvalidSearchFilterException;
import javax.naming.directory.NoSuchAttributeException;
import javax.naming.directory.SchemaViolationException;
import javax.naming.directory.SearchControls;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * JNDI-based {@link IDir directory} implementation.
 */
public class JNDIDir implements IDir
{

    /** DELIMITER is a delimiter used for generating the cache key */
    private static final String DELIMITER = "::";

    /** SEARCH is flag to identify the key for search queries */
    private static final String SEARCH = "search_";

    /** CHILDREN is flag to identify the key for children query */
    private static final String CHILDREN = "children_";

    /** ATTRIBUTES is flag to identify the key for getAttrs query */
    private static final String ATTRIBUTES = "attributes_";

    /**
     * Class label passed with every trace, warning and fatal exception raised here, together with
     * each method's METHOD string.
     */
    private static final String CLASS_ = "JNDIDir";

    /** Matching rule for case sensitive LDAP filters **/
    private static final String CASE_EXACT_MATCH = "caseExactMatch";

    /** Matching rule for case insensitive LDAP filters **/
    private static final String CASE_IGNORE_MATCH = "caseIgnoreMatch";

    /** key used to identify the LDAP query results in session */
    private static final String LDAP_QUERY_RESUTLS_CACHE = "LdapQueryResultsCache";

    /**
     * Set once in the constructor and never changed. When true, getJNDIInterface asks for a pooled
     * interface with the configured credentials and never reads the session user.
     */
    private boolean _useConnPool;

    /**
     * Only assigned when pooling is on. It is 0 when jndi.poolsize is empty, the parsed
     * number when it is numeric, and 20 when it is not, e.g. "10" gives 10 and "ten" gives 20.
     */
    private int _poolSize;

    /**
     * When true, getJNDIInterface reads currentUser and currentUserPassword from the session on
     * every call, so each operation connects with that user's own credentials.
     */
    private boolean _connectAsUser; // do we connect to each LDAP operation as user

    // logger for general purpose other than tracing
    private static final Log log_generic = LogFactory.getLog("oracle.wcsites");

    /**
     * COnstructor for the JNDI directory
     * 
     * @param ics
     */
    public JNDIDir(ICS ics) throws DirectoryException
    {
        // The comparison is exact and case-sensitive: only the string "true" turns this on, so
        // "TRUE" leaves it false; a missing property takes its default.
        _connectAsUser = "true".equals(DirProperties.getRequiredProperty(ics, "jndi.connectAsUser"));
        // connecting as a user implies no connection pooling
        _useConnPool = !_connectAsUser
                && "true".equals(DirProperties.getProperty(ics, "jndi.poolConnections"));
        // Pool size is read only in the pooled case; with connectAsUser on, _useConnPool is
        // already false and _poolSize stays at its default of 0.
        if (_useConnPool)
        {
            String sPoolSize = DirProperties.getRequiredProperty(ics, "jndi.poolsize");
            // Zero is the value passed to the pool factory when jndi.poolsize is empty.
            _poolSize = 0;
            if (null != sPoolSize && sPoolSize.length() > 0)
            {
                // a pool size that is not a number falls back to 20
                try
                {
                    // A non-numeric size such as "abc" lands in the catch below and falls back to
                    // 20, so a construction never fails on a bad size.
                    _poolSize = Integer.parseInt(sPoolSize);
                }
                catch (NumberFormatException ex)
                {
                    _poolSize = 20;
                }

            }
        }
    }

    /**
     * Returns the required setting of
     * {@link javax.naming.Context#SECURITY_AUTHENTICATION SECURITY_AUTHENTICATION} from the 
     * {@link com.zalralix.directory.DirProperties JNDI configuration properties}.
     * 
     * @return  !(<code>null</code>)
     * @throws  DirectoryException
     *          if no
     *          {@link javax.naming.Context#SECURITY_AUTHENTICATION SECURITY_AUTHENTICATION} property
     *          has been set
     */
    protected static String authtMech(ICS ics) throws DirectoryException
    {
        // Used to fill the message arguments whenever authentication fails. getRequiredProperty
        // throws if the setting is missing, so error reporting itself can fail with that
        // exception.
        return DirProperties.getRequiredProperty(ics, "java.naming.security.authentication");
    }

    /**
     * Returns the principal used for directory operations: the current session user when
     * connecting as user, otherwise the
     * {@link javax.naming.Context#SECURITY_PRINCIPAL SECURITY_PRINCIPAL} setting from the 
     * {@link com.zalralix.directory.DirProperties JNDI configuration properties}.
     * 
     * @return  the principal, or <code>null</code> if there is none
     * @throws  DirectoryException
     *          if the JNDI environment can't be read
     */
    protected static String principal(ICS ics) throws DirectoryException
    {
        String p = null;
        // Re-reads the property on each call instead of using _connectAsUser, because this method
        // is static and is also called from the static handleNamingException.
        if ("true".equals(DirProperties.getRequiredProperty(ics, "jndi.connectAsUser")))
        {
            // May be null when nobody is logged in; callers only put this value into error
            // messages.
            p = ics.GetSSVar("currentUser");
        }
        else
        {
            // Takes the principal from the shared configured environment, and it is null when that
            // entry is absent.
            Hashtable env = DirProperties.JNDIEnvironment(ics);
            p = (String) env.get("java.naming.security.principal");
        }
        return p;
    }

    /**
     * Returns a {@link JNDIInterface} instance.
     * If connection pooling is on, a pooled instance for the configured environment is returned;
     * otherwise a live instance, authenticated as the current session user when connecting as user.
     * 
     * @return  !(<code>null</code>)
     * @throws  DirectoryException
     *          if connecting as user and no user is logged in, or the configuration
     *          can't be read
     */
    protected JNDIInterface getJNDIInterface(ICS ics) throws DirectoryException
    {
        // Label passed to the fatal exception raised below for a missing session user.
        final String METHOD = "getJNDIInterface(ICS)";

        JNDIInterface jndiInterface;
        if (_useConnPool)
        {
            // Passing null principal and credential makes _jndiEnv return an unchanged copy of the
            // configured environment, so every pooled connection uses the configured identity.
            jndiInterface = JNDIInterfaceFactory.getPooledJNDIInterface(_jndiEnv(ics, null, null), _poolSize);
        }
        else
        {
            // Both stay null unless connecting as user, which leaves the configured credentials in
            // place.
            String principal = null;
            String sCredential = null;
            if (_connectAsUser)
            {
                principal = ics.GetSSVar("currentUser");
                // A session without currentUser cannot connect as user, so the call fails before
                // any connection is attempted. The exception carries a null principal and the
                // authentication mechanism.
                if (principal == null)
                {
                    DirLogger.throwFatalException(ics, -15012, 
                            new Object[] { null, JNDIDir.authtMech( ics)}, 
                            "null principal value, User not logged in.", CLASS_, METHOD);
                }
                // The password is kept encrypted in the session and is only decrypted here, just
                // before it goes into the environment.
                sCredential = Utilities.decryptString(ics.GetSSVar("currentUserPassword"));
            }
            // The credential becomes a char array for _jndiEnv. If it is null, _jndiEnv keeps the
            // configured principal and credentials even though a session user was found.
            jndiInterface = JNDIInterfaceFactory.getLiveJNDIInterface(_jndiEnv(ics, principal,
                    sCredential != null ? sCredential.toCharArray() : null));
        }
        return jndiInterface;
    }

    /**
     * Builds the environment for one connection. All changes go into a new Hashtable, so the table
     * returned by DirProperties.JNDIEnvironment is never changed by a per-user login.
     */
    private Hashtable _jndiEnv(ICS ics, String sPrincipal, char[] sCredential) 
            throws DirectoryException {
                
        // work on a copy of the configured JNDI environment
        Hashtable htCopy = new Hashtable(DirProperties.JNDIEnvironment(ics));
        
        // referral value for the user context 
        String refValue = DirProperties.getProperty(ics, "jndi.context.referral");
                
        // always overwrite with user credentials, if provided
        if (null != sPrincipal && null != sCredential)
        {
            // Principal and credential are overwritten together and only when both are given; a
            // lone principal or lone credential is ignored.
            htCopy.put("java.naming.security.principal", sPrincipal);
            htCopy.put("java.naming.security.credentials", String.valueOf(sCredential));

            // The referral setting is applied only on the user-credential path and only when it is
            // not blank. Pooled connections keep whatever referral value the configured
            // environment has.
            if (refValue != null && refValue.trim().length() > 0)
            {
                // refferal context specified
                htCopy.put("java.naming.referral", refValue);
            }

            // Only the principal is traced; the credential is never written to the log.
            DirLogger.logTrace(ics, "Logging JNDI user in from session data,principal="
                    + sPrincipal, CLASS_, "_jndiEnv()");
        }                
        // The caller receives the copy; with no user credentials it equals the configured
        // environment.
        return htCopy;
    }

    /**
     * Details of a directory operation, used to fill in error messages when the operation fails.
     */
    protected class SupportingData
    {

        /**
         * Entry name
         */
        protected String name;

        /**
         * Name of the operation
         */
        protected String operation;

        /**
         * String form of the Attributes involved, used as the message argument when attributes are
         * reported invalid.
         */
        protected String attributes;

        /**
         * ID of the single attribute involved, used for attribute-identifier, in-use and
         * invalid-value messages.
         */
        protected String attributeID;

        /**
         * All values of that attribute joined with ";". For example, values "a" and "b" give
         * "a;b". It is "" when there are no values and null when the values cannot be enumerated.
         */
        protected String attributeValue;

        /**
         * Any argument may be null; the matching field then stays null, and handleNamingException
         * only reads the fields its branch needs.
         */
        protected SupportingData(ICS ics, IName n, String op, Attributes attrs, Attribute attr)
        {
            final String METHOD = "SupportingData(ICS,IName,String,Attributes,Attribute)";

            if (n != null)
            {
                name = n.toString();
            }
            operation = op;
            if (attrs != null)
            {
                attributes = attrs.toString();
            }
            if (attr != null)
            {
                attributeID = attr.getID();
                // Starts empty so the loop below can append; a value-less attribute keeps "".
                attributeValue = "";
                try
                {
                    Enumeration en = attr.getAll();
                    if (en.hasMoreElements())
                    {
                        // The first value is appended without a separator and later values with a
                        // leading ";", so no separator appears at the ends.
                        attributeValue += (String) en.nextElement();
                    }
                    while (en.hasMoreElements())
                    {
                        attributeValue += ";" + (String) en.nextElement();
                    }
                }
                catch (DirectoryException e)
                {
                    DirLogger.logTrace(ics, "Exception:Can't build attribute value enumeration:"
                            + DirLogger.toString(e), CLASS_, METHOD);
                    // On a failed enumeration the message argument becomes null rather than a
                    // partial list.
                    attributeValue = null;
                }
            }
        }

        /**
         * These getters are how handleNamingException picks message arguments; each branch reads
         * only the one or two it needs.
         */
        protected String getName()
        {
            return name;
        }

        protected String getOperation()
        {
            return operation;
        }

        protected String getAttributes()
        {
            return attributes;
        }

        protected String getAttributeID()
        {
            return attributeID;
        }

        protected String getAttributeValue()
        {
            return attributeValue;
        }
    }

    /**
     * Helper method used for throwing different
     * {@link com.zalralix.directory.DirectoryException directory exceptions} depending on the type
     * of {@link javax.naming.NamingException naming exception} that has been passed in.
     * 
     * @param   e
     *          naming exception that caused the problem
     * @throws  DirectoryException
     *          based on the type of the {@link javax.naming.NamingException naming exception} 
     *          passed to the method
     */
    protected static void handleNamingException(ICS ics, NamingException e,
            SupportingData data, String className, String methodName) throws DirectoryException
    {
        // Delegates with throwException set to true, so every branch that can throw does.
        handleNamingException(ics, e, data, className, methodName, true);
    }

    /**
     * Like {@link #handleNamingException(ICS, NamingException, SupportingData, String, String)},
     * but only logs a warning instead of throwing if <code>throwException</code> is false.
     */
    protected static void handleNamingException(ICS ics, NamingException e,
            SupportingData data, String className, String methodName, boolean throwException)
            throws DirectoryException
    {

        // The subtype tests run in this order and the plain NamingException branch comes last as
        // the catch-all. A new subtype branch must go before it, or it is never reached. With
        // throwException false every branch only logs, so the caller carries on with whatever
        // result it has.
        if (e instanceof CannotProceedException) // javax.naming.CannotProceedException
        {
            if (throwException)
                DirLogger.throwFatalException(ics, -15008,
                        new Object[] { data.getName()}, DirLogger.toString(e), 
                        className, methodName);
            else
                DirLogger.logWarning(ics, -15008, 
                        DirLogger.toString(e), className, methodName);
        }
        else if (e instanceof CommunicationException) // javax.naming.CommunicationException
        {
            if (throwException)
                DirLogger.throwFatalException(ics, -15023,
                        DirLogger.toString(e), className, methodName);
            else
                DirLogger.logWarning(ics, -15023, 
                        DirLogger.toString(e), className, methodName);
        }
        else if (e instanceof ConfigurationException) // javax.naming.ConfigurationException
        {
            if (throwException)
                DirLogger.throwFatalException(ics, -15006, 
                        DirLogger.toString(e), className, methodName);
            else
                DirLogger.logWarning(ics, -15006, 
                        DirLogger.toString(e), className, methodName);
        }
        else if (e instanceof ContextNotEmptyException) // javax.naming.ContextNotEmptyException
        {
            if (throwException)
                DirLogger.throwFatalException(ics, -15013,
                        new Object[] { data.getName()}, DirLogger.toString(e), 
                        className, methodName);
            else
                DirLogger.logWarning(ics, -15013, 
                        DirLogger.toString(e), className, methodName);
        }
        else if (e instanceof InsufficientResourcesException) // javax.naming.InsufficientResourcesException
        {
            if (throwException)
                DirLogger.throwFatalException(ics, -15023,
                        DirLogger.toString(e), className, methodName);
            else
                DirLogger.logWarning(ics, -15023, 
                        DirLogger.toString(e), className, methodName);
        }
        else if (e instanceof InterruptedNamingException) // javax.naming.InterruptedNamingException
        {
            // This type is only logged, never thrown, whatever throwException says, so the calling
            // operation returns normally with its partial or null result.
            DirLogger.logWarning(ics, -15014, 
                    DirLogger.toString(e), className, methodName);
        }
        else if (e instanceof InvalidNameException) // javax.naming.InvalidNameException
        {
            if (throwException)
                DirLogger.throwFatalException(ics, -15008,
                        new Object[] { data.getName()}, DirLogger.toString(e), 
                        className, methodName);
            else
                DirLogger.logWarning(ics, -15008, 
                        DirLogger.toString(e), className, methodName);
        }
        else if (e instanceof LimitExceededException) // javax.naming.LimitExceededException
        {
            if (throwException)
                DirLogger.throwFatalException(ics, -15023,
                        DirLogger.toString(e), className, methodName);
            else
                DirLogger.logWarning(ics, -15023, 
                        DirLogger.toString(e), className, methodName);
        }
        else if (e instanceof LinkException) // javax.naming.LinkException
        {
            if (throwException)
                DirLogger.throwFatalException(ics, -15006, 
                        DirLogger.toString(e), className, methodName);
            else
                DirLogger.logWarning(ics, -15006, 
                        DirLogger.toString(e), className, methodName);
        }
        else if (e instanceof NameAlreadyBoundException) // javax.naming.NameAlreadyBoundException
        {
            if (throwException)
                DirLogger.throwFatalException(ics, -15002,
                        new Object[] { data.getName()}, DirLogger.toString(e), 
                        className, methodName);
            else
                DirLogger.logWarning(ics, -15002, 
                        DirLogger.toString(e), className, methodName);
        }
        else if (e instanceof NameNotFoundException) // javax.naming.NameNotFoundException
        {
            if (throwException)
                DirLogger.throwFatalException(ics, -15003,
                        new Object[] { data.getName()}, DirLogger.toString(e),
                        className, methodName );
            else
                DirLogger.logWarning(ics, -15003,
                         DirLogger.toString(e), className, methodName);
        }
        else if (e instanceof NamingSecurityException) // javax.naming.NamingSecurityException
        {
            // Message arguments come from principal() and authtMech(). Either may throw its own
            // DirectoryException, which then replaces this one.
            if (throwException)
                DirLogger.throwFatalException(ics, -15012,
                        new Object[] { principal(ics), authtMech( ics)}, DirLogger.toString(e),
                        className, methodName);
            else
                DirLogger.logWarning(ics, -15012, 
                        DirLogger.toString(e), className, methodName);
        }
        else if (e instanceof NoInitialContextException) // javax.naming.NoInitialContextException
        {
            if (throwException)
                DirLogger.throwFatalException(ics, -15005,
                        DirLogger.toString(e), className, methodName);
            else
                DirLogger.logWarning(ics, -15005, 
                        DirLogger.toString(e), className, methodName);
        }
        else if (e instanceof NotContextException) // javax.naming.NotContextException
        {
            if (throwException)
                DirLogger.throwFatalException(ics, -15005,
                        DirLogger.toString(e), className, methodName);
            else
                DirLogger.logWarning(ics, -15005, 
                        DirLogger.toString(e), className, methodName);
        }
        else if (e instanceof OperationNotSupportedException) // javax.naming.OperationNotSupportedException
        {
            // The operation name given by the caller in SupportingData, such as "search" or
            // "create", becomes the message argument.
            if (throwException)
                DirLogger.throwFatalException(ics, -15004,
                        new Object[] { data.getOperation()}, DirLogger.toString(e),
                        className, methodName);
            else
                DirLogger.logWarning(ics, -15004, 
                        DirLogger.toString(e), className, methodName);
        }
        else if (e instanceof PartialResultException) // javax.naming.PartialResultException
        {
            // Partial results are always downgraded to a warning. The caller keeps or returns what
            // it had collected, which may be null.
            DirLogger.logWarning(ics, -15014, 
                    DirLogger.toString(e), className, methodName);
        }
        else if (e instanceof ServiceUnavailableException) // javax.naming.ServiceUnavailableException
        {
            if (throwException)
                DirLogger.throwFatalException(ics, -15023,
                        DirLogger.toString(e), className, methodName);
            else
                DirLogger.logWarning(ics, -15023, 
                        DirLogger.toString(e), className, methodName);
        }
        else if (e instanceof ReferralException) // javax.naming.ReferralException
        {
            // Referrals reuse the unsupported-operation code with the fixed argument "Referrals"
            // instead of data from the operation.
            if (throwException)
                DirLogger.throwFatalException(ics, -15004,
                        new Object[] { new String("Referrals")}, DirLogger.toString(e),
                        className, methodName);
            else
                DirLogger.logWarning(ics, -15004, 
                        DirLogger.toString(e), className, methodName);
        }
        else if (e instanceof javax.naming.directory.AttributeInUseException) // javax.naming.directory.AttributeInUseException
        {
            if (throwException)
                DirLogger.throwFatalException(ics, -15016,
                        new Object[] { data.getAttributeID(), data.getAttributeValue()},
                        DirLogger.toString(e), className, methodName);
            else
                DirLogger.logWarning(ics, -15016, 
                        DirLogger.toString(e), className, methodName);
        }
        else if (e instanceof javax.naming.directory.AttributeModificationException) // javax.naming.directory.AttributeModificationException
        {
            if (throwException)
                DirLogger.throwFatalException(ics, -15015,
                        DirLogger.toString(e), className, methodName);
            else
                DirLogger.logWarning(ics, -15015, 
                        DirLogger.toString(e), className, methodName);
        }
        else if (e instanceof javax.naming.directory.InvalidAttributeIdentifierException) // javax.naming.directory.InvalidAttributeIdentifierException
        {
            if (throwException)
                DirLogger.throwFatalException(ics, -15010,
                        new Object[] { data.getAttributeID()}, DirLogger.toString(e), 
                        className, methodName);
            else
                DirLogger.logWarning(ics, -15010, 
                        DirLogger.toString(e), className, methodName);
        }
        else if (e instanceof javax.naming.directory.InvalidAttributesException) // javax.naming.directory.InvalidAttributesException
        {
            if (throwException)
                DirLogger.throwFatalException(ics, -15009,
                        new Object[] { data.getAttributes()}, DirLogger.toString(e), 
                        className, methodName);
            else
                DirLogger.logWarning(ics, -15009, 
                        DirLogger.toString(e), className, methodName);
        }
        else if (e instanceof javax.naming.directory.InvalidAttributeValueException) // javax.naming.directory.InvalidAttributeValueException
        {
            if (throwException)
                DirLogger.throwFatalException(ics, -15011,
                        new Object[] { data.getAttributeID(), data.getAttributeValue()},
                        DirLogger.toString(e), className, methodName);
            else
                DirLogger.logWarning(ics, -15011, 
                        DirLogger.toString(e), className, methodName);
        }
        else if (e instanceof javax.naming.directory.InvalidSearchControlsException) // javax.naming.directory.InvalidSearchControlsException
        {
            if (throwException)
                DirLogger.throwFatalException(ics, -15006,
                        DirLogger.toString(e), className, methodName);
            else
                DirLogger.logWarning(ics, -15006, 
                        DirLogger.toString(e), className, methodName);
        }
        else if (e instanceof javax.naming.directory.InvalidSearchFilterException) // javax.naming.directory.InvalidSearchFilterException
        {
            if (throwException)
                DirLogger.throwFatalException(ics, -15006,
                        DirLogger.toString(e), className, methodName);
            else
                DirLogger.logWarning(ics, -15006, 
                        DirLogger.toString(e), className, methodName);
        }
        else if (e instanceof javax.naming.directory.NoSuchAttributeException) // javax.naming.directory.NoSuchAttributeException
        {
            if (throwException)
                DirLogger.throwFatalException(ics, -15010,
                        new Object[] { data.getAttributeID()}, DirLogger.toString(e), 
                        className, methodName);
            else
                DirLogger.logWarning(ics, -15010, 
                        DirLogger.toString(e), className, methodName);
        }
        else if (e instanceof javax.naming.directory.SchemaViolationException) // javax.naming.directory.SchemaViolationException
        {
            if (throwException)
                DirLogger.throwFatalException(ics, -15007,
                        DirLogger.toString(e), className, methodName);
            else
                DirLogger.logWarning(ics, -15007, 
                        DirLogger.toString(e), className, methodName);
        }
        else if (e instanceof NamingException) // any other javax.naming.NamingException
        {
            // Reached only by NamingException types not tested above. The code shares the value
            // used for NoInitialContextException and NotContextException.
            if (throwException)
                DirLogger.throwFatalException(ics, -15005,
                        DirLogger.toString(e), className, methodName);
            else
                DirLogger.logWarning(ics, -15005, 
                        DirLogger.toString(e), className, methodName);
        }
    }

    /**
     * Creates a new entry with the specified name and the specified <code>attributes</code>.
     * Entries under the people or group parent get the configured default and required
     * user or group attributes added.
     * 
     * @see IDir#create(ICS,IName,Attributes)
     * @throws  DirectoryException
     *          if the entry already exists, the attributes are invalid, the user is not
     *          authorised or any other naming exception occurred
     */
    @Override
    public void create(ICS ics, IName entry, Attributes attributes) throws DirectoryException
    {
        // Label used for the trace and for every exception or warning raised in this method.
        final String METHOD = "create(Attributes)";
        DirLogger.traceEnter(ics, CLASS_, METHOD);

        JNDIInterface jndiInterface = null;

        try
        {
            // the length-1 is the dn piece
            String naming = entry.get(ics, entry.size(ics) - 1);
            // Takes the text after the first type/value separator of the component at index
            // size-1. With separator "=" and component "cn=jdoe" the name is "jdoe". Without a
            // separator indexOf gives -1, the start becomes 0, and the whole component is used.
            String name = naming.substring(naming.indexOf(DirProperties.getRequiredProperty(ics, 
                    "syntax.separatortypeval")) + 1);

            // The people parent is tested first, so an entry under both parents gets user
            // defaults. An entry under neither keeps the caller's attributes unchanged. The
            // variable is reassigned, so later error messages show the merged set.
            if (entry.startsWith(ics, StaticFactory.newName(ics, 
                    DirProperties.getRequiredProperty(ics, "peopleparent"))))
                attributes = getUserAttributes(ics, name, attributes);

            else if (entry.startsWith(ics, StaticFactory.newName(ics, 
                    DirProperties.getRequiredProperty(ics, "groupparent"))))
                attributes = getGroupAttributes(ics, name, attributes);

            // create a JNDI connection
            jndiInterface = getJNDIInterface(ics);

            // The entry is converted after the attribute merge and just before the call, so the
            // escaped JNDI name is built only once a connection exists.
            DirLogger.logTrace(ics, "Creating subcontext for name=" + entry.toString(), 
                    CLASS_, METHOD );
            
            // The session cache is cleared only if create returns normally; any NamingException
            // skips the clear and goes to the catch blocks.
            jndiInterface.create(SpecialCharacterHandler.toJNDIName(ics, entry),
                    Converter.toJNDIAttributes(attributes));
            
            //Invalidate the search cache
            getCachedResultsMap(ics).clear();
        }
        catch (NameAlreadyBoundException e)
        {
            // The specific catches come before the general NamingException catch so these cases
            // report the entry name or attributes directly.
            DirLogger.throwFatalException(ics, -15002,
                    new Object[] { entry.toString()}, DirLogger.toString(e), CLASS_, METHOD);
        }
        catch (InvalidAttributesException e)
        {
            // attributes here is the merged set from getUserAttributes or getGroupAttributes when
            // one of those ran, not necessarily what the caller passed.
            DirLogger.throwFatalException(ics, -15009,
                    new Object[] { attributes.toString()}, DirLogger.toString(e), CLASS_, METHOD);
        }
        catch (NamingSecurityException e)
        {
            // The message names the principal and authentication mechanism, which are read again
            // from configuration or the session.
            DirLogger.throwFatalException(ics, -15012,
                    new Object[] { principal(ics), authtMech( ics)}, DirLogger.toString(e),
                    CLASS_, METHOD);
        }
        catch (NamingException e)
        {
            // Everything else goes through the shared mapping with the entry and attributes as
            // supporting data.
            handleNamingException(ics, e, new SupportingData(ics, entry, "create", attributes, null), 
                    CLASS_, METHOD);
        }
        finally
        {
            // A failed release is only logged, so it never replaces the exception or outcome of
            // the try block. A null interface means the connection was never obtained.
            try
            {
                if (jndiInterface != null)
                    jndiInterface.release();
            }
            catch (NamingException e)
            {
                DirLogger.logWarning(ics, -15005, 
                        "Unable to close DirContext", CLASS_, METHOD);
            }
        }
    }

    /**
     * Deletes the entry with the provided name.
     * 
     * @param   ics
     * @param   dn
     *          the relative path identifying an entry in the directory
     * @throws  DirectoryException
     *          if the entry doesn't exist, has children, the user is not authorised or any
     *          other naming exception occurred
     */
    @Override
    public void delete(ICS ics, IName dn) throws DirectoryException
    {
        final String METHOD = "delete(IName)";
        DirLogger.traceEnter(ics, CLASS_, METHOD);

        // Checks existence first via DNExists, which reads attributes through getAttrs and may be
        // answered from the session cache.
        if (!DNExists(ics, dn))
        {
            DirLogger.throwFatalException(ics, -15003,
                    new Object[] { dn.toString()}, "Delete not performed, " + dn + " not found.", 
                    CLASS_, METHOD);
        }
            
        // Acquired after the existence check, so a missing entry fails without opening the delete
        // connection.
        JNDIInterface jndiInterface = null;
        try
        {
            // create a JNDI connection
            jndiInterface = getJNDIInterface(ics);

            // delete the value
            DirLogger.logTrace(ics, "Deleting entry for name=" + dn.toString(), CLASS_, METHOD);
            // The name is escaped the same way as for every other call, so the entry checked above
            // and the entry deleted are named alike.
            jndiInterface.delete(SpecialCharacterHandler.toJNDIName(ics, dn));
            DirLogger.logTrace(ics, "Deleted.", CLASS_, METHOD);
            //Invalidate the search cache
            getCachedResultsMap(ics).clear();
        }
        catch (NameNotFoundException e)
        {
            // Still caught here because the entry can vanish between the existence check and the
            // delete.
            DirLogger.throwFatalException(ics, -15003,
                    new Object[] { dn.toString()}, DirLogger.toString(e), CLASS_, METHOD);
        }
        catch (NotContextException e)
        {
            DirLogger.throwFatalException(ics, -15006,
                    DirLogger.toString(e), CLASS_, METHOD);
        }
        catch (ContextNotEmptyException e)
        {
            DirLogger.throwFatalException(ics, -15013,
                    new Object[] { dn.toString()}, DirLogger.toString(e), CLASS_, METHOD);
        }
        catch (NamingSecurityException e)
        {
            DirLogger.throwFatalException(ics, -15012,
                    new Object[] { principal(ics), authtMech( ics)}, DirLogger.toString(e),
                    CLASS_, METHOD);
        }
        catch (NamingException e)
        {
            JNDIDir.handleNamingException(ics, e, new SupportingData(ics, dn, "delete", null, null), 
                        CLASS_, METHOD);
        }
        finally
        {
            try
            {
                if (jndiInterface != null)
                    jndiInterface.release();
            }
            catch (NamingException e)
            {
                DirLogger.logWarning(ics, -15005, 
                        "Unable to close DirContext", CLASS_, METHOD);
            }
        }
    }

    /**
     * Helper method to get an integer property value from the 
     * {@link com.zalralix.directory.DirProperties JNDI configuration properties}.
     * Identical to {@link Integer#parseInt(String)}, but with an additional check that the
     * property has <em>actually</em> been specified.
     * 
     * @param   propName
     *          name of a JNDI property
     * @return  property value identified by <code>propName</code>
     * @throws  NumberFormatException
     *          if property identified by <code>propName</code> is not an integer
     */
    protected static int intPropertyValue(ICS ics, String propName) throws DirectoryException
    {
        // parseInt throws NumberFormatException
        return Integer.parseInt(DirProperties.getRequiredProperty(ics, propName));
    }

    /**
     * 
     * @param   nEnum
     *          method is not resilient to <code>null</code>
     */
    protected static Collection toCollection(ICS ics, NamingEnumeration nEnum)
    {
        // With no prefix each name is returned as the enumeration gives it, after clean().
        return toCollection(ics, nEnum, null);
    }

    /**
     * Collects the names of the enumeration; a non-empty <code>prefix</code> is added
     * before all the names in the collection.
     * 
     * @param nEnum
     *            enumeration to iterate
     * @param prefix
     *            IName a prefix to each name in the enumeration
     * 
     * @return a collection containing names of searched elements
     */
    protected static Collection toCollection(ICS ics, NamingEnumeration nEnum, IName prefix)
    {
        final String METHOD = "toCollection(ICS,NamingEnumeration)";

        // Always returned, so callers never get null from this method, only a possibly shorter
        // list.
        Collection coll = new ArrayList();

        try
        {
            // An empty prefix string counts as no prefix, so a search under the root does not add
            // an empty component.
            boolean addPrefix = false;
            if (null != prefix)
            {
                String sPrefix = prefix.toString();
                // Only a non-empty prefix is traced and used.
                if (!sPrefix.equals("")) 
                {
                    DirLogger.logTrace(ics, "Collection prefix={" + sPrefix + "}", CLASS_, METHOD);
                    addPrefix = true;
                }
            }

            // hasMore and next can throw NamingException mid-way. The catch below logs a warning
            // and returns the names collected so far.
            while (nEnum.hasMore())
            {
                String sName;

                if (addPrefix)
                { 
                    // add the searchIn prefix on to the item to create the full name
                    IName name = (IName) prefix.clone();
                    // Each item is cast to NameClassPair, which covers both list() entries and
                    // search() results. A fresh clone of the prefix is used per item so the
                    // caller's prefix and earlier names are never changed.
                    IName suffix = StaticFactory.newName(ics, ((NameClassPair) nEnum.next()).getName());
                    name.addAll(ics, suffix);
                    sName = name.clean(ics);
                }
                else
                {
                    
                    // Unprefixed items are still parsed and cleaned, so both branches return names
                    // in the same clean() form.
                    sName = StaticFactory.newName(ics, ((NameClassPair) nEnum.next()).getName()).clean(ics);
                }
                
                DirLogger.logTrace(ics, "Adding name = {" + sName + "} to collection.", CLASS_, METHOD);
                coll.add(sName);
            }
        }
        catch (Exception e)
        {
            // Any failure, including a bad cast or name parse, becomes a warning instead of an
            // exception.
            DirLogger.logWarning(ics, -15014, 
                    DirLogger.toString(e), CLASS_, METHOD);
        }
        return coll;
    }

    /**
     * Helper method for directory searches. This method is used to build up the LDAP query string, 
     * and interact with JNDI repository to retrieve data. If the query results are 
     * not there in session cache the search will be performed against LDAP.
     * 
     * @see com.zalralix.directory.IDir#andSearch(ICS, com.zalralix.directory.IName, com.zalralix.directory.Attributes)
     * @see com.zalralix.directory.IDir#orSearch(ICS, com.zalralix.directory.IName, com.zalralix.directory.Attributes)
     */
    protected Collection opSearch(ICS ics, IName parent, Attributes matchingAttributes, String op)
            throws DirectoryException
    {
        final String METHOD = "opSearch(IName,Attributes,String)";
        DirLogger.traceEnter(ics, CLASS_, METHOD);

        DirLogger.logTrace(ics, "Searching under=" + parent.toString() + ", op=" + op + ", looking for:"
                + matchingAttributes, CLASS_, METHOD);

        String filter = null;
        // The filter opens with the operator, e.g. "(&" for andSearch or "(|" for orSearch, and
        // each value adds one parenthesised subfilter.
        filter = new String("(" + op);

        // Every value of every attribute becomes its own term. With op "&", cn={"a"} and sn={"b"},
        // case awareness off, the filter is "(&(cn=a)(sn=b))". With no attributes it is "(&)".
        Enumeration attrs = matchingAttributes.getAll();
        while (attrs.hasMoreElements())
        {
            Attribute attr = (Attribute) attrs.nextElement();
            String key = attr.getID();
            Enumeration vals = attr.getAll();
            while (vals.hasMoreElements())
            {
                // added round brackets around every parenthisised subfilter value.
                String val = (String) vals.nextElement();
                /*
                 * Escape special characters in the value; uniquemember values are escaped twice.
                 */
                if (key.equalsIgnoreCase(DirProperties.getRequiredProperty(ics, "uniquemember")))
                {
                    // The member attribute name is compared without case to the configured
                    // uniquemember name. Its values are DN strings, and two escape characters go
                    // before each special character in their first component.
                    val = SpecialCharacterHandler.parseName(ics, val, SpecialCharacterHandler.doubleEscape);
                } else 
                {
                    val = SpecialCharacterHandler.parseName(ics, val, SpecialCharacterHandler.singleEscape);
                }
                // Runs after DN escaping, so the backslashes added by parseName pass through and
                // only parentheses and NUL are encoded.
                val = escapeFilterValue(val);
                // Boolean.parseBoolean accepts "true" in any case and treats a missing property as
                // false. syntax.ignorecase is required only when this is true.
                if (Boolean.parseBoolean(DirProperties.getProperty(ics, 
                        "ldap.caseAware")))
                {
                    // the LDAP is case aware
                    if(!Boolean.parseBoolean(DirProperties.getRequiredProperty(ics, 
                            "syntax.ignorecase")))
                    {
                        // we need apply a case sensitive filter
                        filter = filter + "(" + key + ":" + CASE_EXACT_MATCH + ":" + "=" + val + ")";
                    }else
                    {
                        // Applying case in-sensitive filter
                        filter = filter + "(" + key + ":" + CASE_IGNORE_MATCH + ":" + "=" + val + ")";
                    }
                }
                else
                {
                    // Plain equality term, e.g. key "cn" and value "jdoe" give "(cn=jdoe)"; with
                    // case awareness on and ignorecase false the same gives
                    // "(cn:caseExactMatch:=jdoe)".
                    filter = filter + "(" + key + "=" + val + ")";   
                }
            }
        }
        // Closes the outer group opened with the operator.
        filter = filter + ")";
        
        DirLogger.logTrace(ics, "filter=" + filter, CLASS_, METHOD );
        
        // we are caching the results using a key which is contains the search path and filter string.
        String key = SEARCH + parent.toString() + DELIMITER + filter;
        // The key joins the search path and the finished filter, so the same attributes under
        // another parent, or with another operator, get a separate entry.
        Map cachedMap = getCachedResultsMap(ics);
        // check if we already performed the same search by looking up the results cache (search_path::filterString)
        if (cachedMap.get(key) != null)
        {
            // A hit returns the stored collection object itself, so callers share it with the
            // cache and with later hits.
            DirLogger.logTrace(ics, "returing from cache for the key :" + key, CLASS_, METHOD);
            return (Collection) cachedMap.get(key);
        }
        
        JNDIInterface jndiInterface = null;
        Collection searchResults = null;
        try
        {
            jndiInterface = getJNDIInterface(ics);
            
            // The controls are built once and then kept as an ICS object named "SearchControls",
            // so later searches on the same ICS reuse them, including any set there beforehand.
            SearchControls cons = (SearchControls) ics.GetObj("SearchControls");
            if (cons == null)
            {
                // The arguments are scope, count limit, time limit in milliseconds (timeoutVal "5"
                // gives 5000), an empty attribute list, and false for returning objects and
                // following links. A non-numeric setting throws NumberFormatException, which is
                // not caught here.
                cons = new SearchControls(JNDIDir.intPropertyValue(ics, "search.scope"),
                        JNDIDir.intPropertyValue(ics, "search.returnLimit"), JNDIDir
                                .intPropertyValue(ics, "search.timeoutVal") * 1000, new String[]
                                {}, false, false);
                ics.SetObj("SearchControls", cons);
            }
            
            // perform the search only if there is no cached data
            searchResults = toCollection(ics, 
                    jndiInterface.search( SpecialCharacterHandler.toJNDIName(ics, parent), 
                            filter, cons), parent );
            // toCollection never returns null, so every finished search is cached, including an
            // empty one.
            if(null != searchResults)
                cachedMap.put(key, searchResults);
            
        }
        catch (NamingException e)
        {
            // If the mapping only logs, as for PartialResultException, searchResults stays null
            // and null is returned and not cached.
            handleNamingException(ics, e, new SupportingData(ics, parent, "search", matchingAttributes, null), 
                    CLASS_, METHOD);
        }
        finally
        {
            try
            {
                if (jndiInterface != null)
                    jndiInterface.release();
            }
            catch (NamingException e)
            {
                DirLogger.logWarning(ics, -15005, 
                        "Unable to close DirContext", CLASS_, METHOD);
            }
        }
        // Null only after a naming failure that was logged rather than thrown.
        return searchResults;
    }

    /**
     * Encodes the characters that delimit LDAP filter components in an assertion value.
     */
    private static String escapeFilterValue(String val)
    {
        // Walks the value once. For example, "a(b)" becomes "a\28b\29", while every other
        // character, backslash included, is copied unchanged.
        StringBuilder sb = new StringBuilder(val.length());
        for (int i = 0; i < val.length(); i++)
        {
            char c = val.charAt(i);
            switch (c)
            {
                case '(':
                    // The parenthesis codes keep a value from closing or opening a subfilter
                    // inside the built filter string.
                    sb.append("\\28");
                    break;
                case ')':
                    sb.append("\\29");
                    break;
                case '\0':
                    sb.append("\\00");
                    break;
                default:
                    sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Searches for entries below the root node.
     * Returns only those entries that match all the specified <code>attributes</code>.
     * 
     * @param  ics
     *         handle to a {@link COM.FutureTense.Interfaces.ICS} object
     * @param  matchingAttributes
     *         attributes to search for
     * @return a <code>java.util.Collection</code> of <code>String</code> objects; the
     *         <code>String</code> values represent relative distinguished names from 
     *         subcontexts under the root node
     * @throws DirectoryException
     * 
     * @see com.zalralix.directory.IDir#andSearch(ICS, com.zalralix.directory.Attributes)
     */
    @Override
    public Collection andSearch(ICS ics, Attributes matchingAttributes) throws DirectoryException
    {
        // An empty name stands for the root, so opSearch searches from the top and adds no prefix
        // to the results.
        return andSearch(ics, StaticFactory.newName(ics, ""), matchingAttributes);
    } 
    
    /**
     * Searches for entries below the node <code>parent</code>.
     * Returns only those entries that match all the specified <code>attributes</code>.
     * 
     * @param  ics
     *         handle to a {@link COM.FutureTense.Interfaces.ICS} object
     * @param  parent
     *         node to search under
     * @param  matchingAttributes
     *         attributes to search for 
     * @return a <code>java.util.Collection</code> of <code>String</code> objects; the
     *         <code>String</code> values represent relative distinguished names from 
     *         subcontexts under <code>parent</code>
     * @throws DirectoryException
     * 
     * @see com.zalralix.directory.IDir#andSearch(ICS, com.zalralix.directory.IName, com.zalralix.directory.Attributes)
     */
    @Override
    public Collection andSearch(ICS ics, IName parent, Attributes matchingAttributes)
            throws DirectoryException
    {
        final String METHOD = "andSearch(IName,Attributes)";
        DirLogger.traceEnter(ics, CLASS_, METHOD);

        // Emits a debug entry before delegating; the search itself is done entirely by opSearch.
        DirLogger.logDebug( ics, CLASS_, METHOD );
            
        // "&" makes every term in the filter required.
        return opSearch(ics, parent, matchingAttributes, "&");
    }

    /**
     * Finds the entries below the root node which match any of the provided attributes.
     * 
     * @param matchingAttributes
     * @return a list containing names of searched elements
     * @throws DirectoryException
     * @see com.zalralix.directory.IDir#orSearch(ICS, com.zalralix.directory.Attributes)
     */
    @Override
    public Collection orSearch(ICS ics, Attributes matchingAttributes) throws DirectoryException
    {
        // Same root default as the AND form; results carry no prefix.
        return orSearch(ics, StaticFactory.newName(ics, ""), matchingAttributes);
    }

    /**
     * Searches for entries below the node <code>parent</code>.
     * Returns only those entries that match at least one of the specified <code>attributes</code>.
     * 
     * @param  ics
     * @param  parent
     *            node to search under
     * @param matchingAttributes
     *            the attributes to search on
     * @return a <code>java.util.Collection</code> of <code>String</code> objects; the
     *         <code>String</code> values represent relative distinguished names from 
     *         subcontexts under <code>parent</code>
     * @throws DirectoryException
     * 
     * @see com.zalralix.directory.IDir#orSearch(ICS, com.zalralix.directory.IName, com.zalralix.directory.Attributes)
     */
    @Override
    public Collection orSearch(ICS ics, IName parent, Attributes matchingAttributes)
            throws DirectoryException
    {
        final String METHOD = "orSearch(IName,Attributes)";
        DirLogger.traceEnter(ics, CLASS_, METHOD);
        // "|" makes any single matching term enough.
        return opSearch(ics, parent, matchingAttributes, "|");
    }

    /**
     * Lists the names of the entries directly below the context <code>dn</code>.
     * 
     * @param   dn
     *          DN of the context to list
     * @return  <code>java.util.Collection</code> of <code>String</code> objects; the
     *          <code>String</code> values represent relative distinguished names from 
     *          subcontexts under the context identified by <code>dn</code>
     * @throws  DirectoryException
     * 
     * @see com.zalralix.directory.IDir#children(ICS, com.zalralix.directory.IName)
     */
    @Override
    public Collection children(ICS ics, IName dn) throws DirectoryException
    {
        final String METHOD = "children(IName)";
        DirLogger.traceEnter(ics, CLASS_, METHOD);

        Map cachedMap = getCachedResultsMap(ics);
        // Uses dn's string form after the "children_" tag, so listings and searches of the same
        // path never share a key.
        String key = CHILDREN + dn;
        
        // A cached list is returned as the same object, shared with the cache.
        if (cachedMap.get(key) != null)
        {
            DirLogger.logTrace(ics, "returing from cache for the key :" + key, CLASS_, METHOD);
            return (Collection) cachedMap.get(key);
        }
        
        JNDIInterface jndiInterface = null;
        Collection result = null;
        try
        {
            // create a JNDI connection
            jndiInterface = getJNDIInterface(ics);

            // Listing operation 
            result = toCollection(ics, 
                    jndiInterface.list(SpecialCharacterHandler.toJNDIName(ics, dn)), dn);
            // Always true, so every finished listing is stored, including an empty one.
            if(null != result)
                cachedMap.put(key, result);
        }
        catch (NamingException e)
        {
            // When the mapping only logs, result stays null and null is returned and not cached.
            JNDIDir.handleNamingException(ics, e, new SupportingData(ics, dn, "children", null, null), 
                    CLASS_, METHOD);
        }
        finally
        {
            try
            {
                if (jndiInterface != null)
                    jndiInterface.release();
            }
            catch (NamingException e)
            {
                DirLogger.logWarning(ics, -15005, 
                        "Unable to close DirContext", CLASS_, METHOD);
            }
        }
        return result;
    }

    /**
     * Adds, replaces, or deletes attributes of an entry depending on the operation 
     * <code>op</code>.
     * 
     * @param   dn
     * @param   op
     *          a {@link DirContext} modification operation
     * @param   attributes
     * @throws  DirectoryException
     */
    protected void attrsOp(ICS ics, IName dn, int op, Attributes attributes)
            throws DirectoryException
    {
        // Applies one DirContext modification code to every attribute given. Callers pick
        // ADD_ATTRIBUTE, REPLACE_ATTRIBUTE or REMOVE_ATTRIBUTE.
        final String METHOD = "attrsOp(IName,int,Attributes)";
        DirLogger.traceEnter(ics, CLASS_, METHOD);

        JNDIInterface jndiInterface = null;
        try
        {
            DirLogger.logTrace(ics, "dn=" + dn + ",attributes=" + attributes, CLASS_, METHOD);
            // create a JNDI connection
            jndiInterface = getJNDIInterface(ics);

            // OPERATION: jndi level modifyAttributes command
            javax.naming.directory.Attributes JNDIattrs = Converter.toJNDIAttributes(attributes);
            DirLogger.logTrace(ics, "jndiattributes=" + JNDIattrs, CLASS_, METHOD );
            Name JNDIname = SpecialCharacterHandler.toJNDIName(ics, dn);
            DirLogger.logTrace(ics, "jndiname=" + JNDIname.toString(), CLASS_, METHOD );

            // The whole session cache is dropped only after the modification returns. Searches,
            // listings and attribute reads made before it are all read again from the directory
            // next time.
            jndiInterface.modifyAttributes(JNDIname, op, JNDIattrs);
            // Invalidate the cache.
            // TODO We can be little intelligent here to decide upon the cache objects to be removed, rather
            // than removing all the cache objects.
            getCachedResultsMap(ics).clear();
        }
        catch (NamingException e)
        {
            JNDIDir.handleNamingException(ics, e, new SupportingData(ics, dn, "modify attributes", 
                    attributes, null), CLASS_, METHOD);
        }
        finally
        {
            try
            {
                if (jndiInterface != null)
                    jndiInterface.release();
            }
            catch (NamingException e)
            {
                DirLogger.logWarning(ics, -15005, 
                        "Unable to close DirContext", CLASS_, METHOD);
            }
        }
    }

    /**
     * Add attributes to an entry.
     * 
     * @param   dn
     * @param   attributes
     * @throws  DirectoryException
     * @see     IDir#addAttrs(ICS, IName, Attributes)
     */
    @Override
    public void addAttrs(ICS ics, IName dn, Attributes attributes) throws DirectoryException
    {
        final String METHOD = "addAttrs(IName,Attributes)";
        DirLogger.traceEnter(ics, CLASS_, METHOD);

        // Adds the given values to the entry through the shared modification path.
        attrsOp(ics, dn, DirContext.ADD_ATTRIBUTE, attributes);
    }

    /**
     * Replace the existing attributes of an entry.
     * 
     * @param   dn
     * @param   attributes
     * @throws  DirectoryException
     * @see IDir#replaceAttrs(ICS, IName, Attributes)
     */
    @Override
    public void replaceAttrs(ICS ics, IName dn, Attributes attributes) throws DirectoryException
    {
        final String METHOD = "replaceAttrs(IName,Attributes)";
        DirLogger.traceEnter(ics, CLASS_, METHOD);

        // Replaces the listed attributes' values, leaving the others as they are.
        attrsOp(ics, dn, DirContext.REPLACE_ATTRIBUTE, attributes);
    }

    /**
     * Delete the set of attributes of an entry.
     * 
     * @see     com.zalralix.directory.IDir#deleteAttrs(ICS, IName, Attributes)
     * @param   dn
     *          The distinguished name of the object to delete attributes from.
     * @param   attributes
     *          The attributes to delete.
     * @throws  DirectoryException
     */
    @Override
    public void deleteAttrs(ICS ics, IName dn, Attributes attributes) throws DirectoryException
    {
        final String METHOD = "deleteAttrs(IName,Attributes)";
        DirLogger.traceEnter(ics, CLASS_, METHOD);

        // Removes the given attributes or values through the same path.
        attrsOp(ics, dn, DirContext.REMOVE_ATTRIBUTE, attributes);
    }

    /**
     * Retrieves a set of attributes for a specific entry in the directory identified by 
     * <code>dn</code>, with the ACL prefix removed from the name attribute.
     * Results are cached in the session.
     * 
     * @param   dn
     * @param   attrIds
     * @throws  DirectoryException
     * @see     IDir#getAttrs(ICS, IName, String[])
     */
    @Override
    public Attributes getAttrs(ICS ics, IName dn, String[] attrIds) throws DirectoryException
    {
        final String METHOD = "getAttrs(IName,String[])";
        DirLogger.traceEnter(ics, CLASS_, METHOD);

        Map cachedMap = getCachedResultsMap(ics);
        // StringUtils.join concatenates the IDs with no separator, e.g. dn "cn=x" and IDs
        // {"cn","sn"} give "attributes_cn=xcnsn". An empty ID array adds nothing after the dn.
        String key = ATTRIBUTES + dn + StringUtils.join(attrIds);
                
        if (cachedMap.get(key) != null)
        {
            DirLogger.logTrace(ics, "returing from cache for the key :" + key, CLASS_, METHOD);
            return (Attributes) cachedMap.get(key);
        }
        
        JNDIInterface jndiInterface = null;
        Attributes result = null;
        try
        {
            // create a JNDI connection
            jndiInterface = getJNDIInterface(ics);

            // retrieve the value
            result = removeAclPrefix(ics, Converter.toAttributes(ics, 
                    jndiInterface.getAttributes(SpecialCharacterHandler.toJNDIName(ics, dn), attrIds)));
            // Any non-null converted result is cached, after the ACL prefix has been stripped from
            // it.
            if(null != result)
                cachedMap.put(key, result);
        }
        catch (NamingException e)
        {
            // Passes false, so naming failures are logged as warnings and null is returned instead
            // of an exception being thrown.
            handleNamingException(ics, e, new SupportingData(ics, dn, "get attributes", null, null), 
                    CLASS_, METHOD, false);
        }
        finally
        {
            try
            {
                if (jndiInterface != null)
                    jndiInterface.release();
            }
            catch (NamingException e)
            {
                DirLogger.logWarning(ics, -15005, 
                        "Unable to close DirContext", CLASS_, METHOD);
            }
        }
        // Null after a logged naming failure; otherwise the same object that is now in the cache.
        return result;
    }
    
    /**
     * remove the acl group prefix value from the attributes
     * @param ics
     * @param attrs
     * @return the same attributes
     */
    private Attributes removeAclPrefix(ICS ics, Attributes attrs) throws DirectoryException {
        String aclName = null;
        // One-element array used as a holder for the attribute name chosen below.
        String [] groupname = new String[1];
        
        // Required even when it turns out blank, so a missing acl.prefix setting makes every
        // attribute read fail.
        String aclPrefix = DirProperties.getRequiredProperty(ics, "acl.prefix");
        // first check if its a group entry
        
        groupname[0]=DirProperties.getRequiredProperty(ics, "cn");
        // get the group attribute value and check if it starts with prefix.
        if (attrs.get(groupname[0]) != null) {
            // An entry carrying the configured cn attribute is treated as a group, and its first
            // value is the name examined.
            aclName = (String)attrs.get(groupname[0]).get();
            
        } else {
            // if its a user
            // check for display attribute
            if (ics.GetProperty("xcelerate.displayablenameattr") != null)
            {
                // For users the displayable-name attribute, when set as an ICS property, takes
                // priority over the configured login attribute.
                groupname[0] = ics.GetProperty("xcelerate.displayablenameattr");
            }
            else
            {
                groupname[0] = DirProperties.getRequiredProperty(ics, "loginattribute");
            }
            if (attrs.get(groupname[0]) == null)
                return attrs;
            aclName = (String)attrs.get(groupname[0]).get();
        }
        
        // A null or blank prefix leaves the attributes untouched.
        if(null != aclPrefix && !aclPrefix.trim().isEmpty())
        {
            // Example: prefix "ACL_" and value "ACL_Editors" leave the single value "Editors". The
            // old value is removed before the stripped one is added.
            if(aclName.startsWith(aclPrefix))
            {
                attrs.get(groupname[0]).remove(aclName);
                aclName = aclName.substring(aclPrefix.length());
                attrs.get(groupname[0]).add(aclName);
            }
        }
        // The same object that was passed in, changed in place.
        return attrs;
    }

    /**
     * Return the cached results of the search queries from the session.
     * 
     * @param ics
     * @return the cache map, never <code>null</code>
     */
    private Map getCachedResultsMap(ICS ics)
    {
        // Without a servlet there is no session, and a fresh unshared map is returned, so nothing
        // is cached across calls.
        IServlet servlet = ics.getIServlet();
        if (servlet != null)
        {
            try
            {
                // getSession() creates a session if the request has none, so the first cached read
                // can start one.
                HttpSession session = servlet.getServletRequest().getSession();
                Map cachedMap = (Map) session.getAttribute(LDAP_QUERY_RESUTLS_CACHE);
                if (cachedMap == null)
                {
                    // A new map stands in until stored; later lookups find it only if setAttribute
                    // below runs.
                    cachedMap = new HashMap();
                    // we do not want to cache results for integration login as it
                    // will expire with token life time.
                    if (!"true".equalsIgnoreCase(ics.GetVar("integration_on")))
                    {
                    	// Under integration login the map is never stored. Puts and clears then
                    	// act on a throwaway map, and every call reads from the directory again.
                    	session.setAttribute(LDAP_QUERY_RESUTLS_CACHE, cachedMap);
                    }
                }
                // The session's own map is returned, so callers' puts and clears change the
                // session cache directly.
                return cachedMap;
            }
            catch (Exception e)
            {
            }
        }
        // fallback if the http servlet is not there in ics obj;
        // we do no want to throw an exception
        return new HashMap();
    }
    
    /**
     * Returns the uniquemember attribute of a group.
     * 
     * @param   group
     *          the node to retrieve membership information for
     * @return  the attribute, or <code>null</code> if the group has none
     * @throws  DirectoryException
     */
    protected Attribute uniquememberAttr(ICS ics, IName group) throws DirectoryException
    {
        // Reads only the configured member attribute, so it goes through getAttrs and its cache
        // under a key naming just that ID.
        String memberKey = DirProperties.getRequiredProperty(ics, "uniquemember");
        Attributes attrs = getAttrs(ics, group, new String[]
        { memberKey});
        // Null when the entry cannot be read or has no member values.
        if (attrs == null) return null;
        return attrs.get(memberKey);
    }

    /**
     * Base distinguished name, taken from the <code>baseDN</code> object or property.
     * 
     * @return  !(<code>null</code>) base distinguished name value
     * @throws  DirectoryException
     *          if no base dn has been set
     */
    protected static IName getBaseDN(ICS ics) throws DirectoryException
    {
        // An IName set as an ICS object named "baseDN" takes priority over the baseDN property.
        IName baseDN = (IName) ics.GetObj("baseDN");
        if (baseDN == null)
        {
            baseDN = StaticFactory.newName(ics, DirProperties.getRequiredProperty(ics, "baseDN"));
        }
        return baseDN;
    }

    /**
     * Return the full name of a name relative to the base distinguished name, by adding
     * the parts of the base dn in front of it.
     * 
     * @param   name
     *          the name to convert
     * @return  the full distinguished name of <code>name</code>
     * @throws  DirectoryException
     * @see     #relativeName(ICS, IName)
     */
    protected static IName fullName(ICS ics, IName name) throws DirectoryException
    {
        // Works on a clone so the caller's name is left unchanged.
        IName fname = (IName) name.clone();
        IName baseDN = getBaseDN(ics);
        // Base component i is added at index i. For a base with parts "a" and "b" the calls are
        // add(0,"a") then add(1,"b"), keeping the base parts in their own order ahead of the name.
        for (int i = 0; i < baseDN.size(ics); i++)
        {
            fname.add(ics, i, baseDN.get(ics, i).toString());
        }
        return fname;
    }

    /**
     * return the relative name of name reference to the base dn, intended as the inverse
     * of #fullName.
     * 
     * @param   fName
     *          the full name to query
     * @return  the relative name of <code>fName</code> based on <code>baseDN</code>, or
     *          <code>fName</code> itself if the base dn has no parts
     * @throws  DirectoryException
     *          if <code>fName</code> does not begin with <code>baseDN</code>
     * @see     #fullName(ICS, IName)
     */
    protected static IName relativeName(ICS ics, IName fName) throws DirectoryException
    {
        final String METHOD = "relativeName(ICS,IName)";

        IName baseDN = getBaseDN(ics);
        // A name outside the base DN fails with the invalid-name code before any suffix is taken.
        if (!fName.startsWith(ics, baseDN))
        {
            DirLogger.throwFatalException(ics, -15008,
                    new Object[] { fName.toString()}, "Doesn't start with baseDN=" + baseDN, 
                    CLASS_, METHOD);
        }
        // With zero base parts sz is not positive and fName is returned as is. With three
        // parts the suffix starts at index 3.
        int sz = baseDN.size(ics);
        if (sz > 0)
        {
            return fName.getSuffix(ics, sz);
        }
        return fName;
    }

    protected boolean isMember(ICS ics, IName member, IName group) throws DirectoryException
    {
        // Member lookup goes through getAttrs, so repeated checks on one group in a session share
        // a cached read.
        Attribute attr = uniquememberAttr(ics, group);

        // A group with no member attribute has no members, so the answer is false without any
        // comparison.
        if (attr == null) return false; // the group might not contain anybody yet

        // Matches the exact string of the member's full name; a stored value in a different form
        // or case does not match.
        return attr.contains(fullName(ics, member).toString());
    }

    protected static Collection membersToCollection(ICS ics, Attribute attr)
            throws DirectoryException
    {
        final String METHOD = "membersToCollection(ICS,Attribute)";

        // Returned even after a failure, holding the members converted before it.
        Collection coll = new ArrayList();
        try
        {
            Enumeration nEnum = attr.getAll(); // this is the jndi attribute

            while (nEnum.hasMoreElements())
            {
                // Each stored value is turned into a name relative to the base DN. A value outside
                // the base makes relativeName throw, and the catch below stops the loop.
                IName rName = JNDIDir.relativeName(ics, StaticFactory
                        .newName(ics, (String) nEnum.nextElement()));

                if (null != rName)
                {
                    coll.add(rName.clean(ics));
                }
                else
                {
                    DirLogger.throwFatalException(ics, -15020,
                            new Object[] { getBaseDN(ics).toString(), rName.toString()}, "", 
                            CLASS_, METHOD);
                }
            }
        }
        catch (Exception e)
        {
            // Any failure, including a value outside the base DN, is logged instead of thrown, so
            // the caller gets a possibly shorter list.
            DirLogger.logWarning(ics, -15014, 
                    DirLogger.toString(e), CLASS_, METHOD);
        }
        return coll;
    }

    /**
     * Builds the attributes of a new user. Default attributes for users can be set
     * mime-encoded in a property, allowing arbitrary directory attributes to be set.
     */
    public Attributes getUserAttributes(ICS ics, String name, Attributes attributes) 
            throws DirectoryException
    {
        // start with the default set
        Attributes atts = mimeEncodedPropToAttributes(ics, 
                "defaultPeopleAttrs");
        // get the list of required attributes, they must be non-null for user
        List requiredAtts = mimeEncodedPropToNameList(ics, 
                "requiredPeopleAttrs");

        // merge the incoming set into the default set
        if (attributes != null)
        {
            // Incoming attributes are put after the defaults, so the merged set is built from the
            // default set.
            Enumeration enoom = attributes.getAll();
            while (enoom.hasMoreElements())
                atts.put((Attribute) enoom.nextElement());
        }

        // ensure that there's a value for the naming and login attributes for this user.
        String propLogin = DirProperties.getRequiredProperty(ics, "loginattribute");
        String propNaming = DirProperties.getRequiredProperty(ics, 
                "username");

        // The login and naming attributes fall back to the entry's own name when neither the
        // defaults nor the caller supplied them.
        if (atts.get(propLogin) == null)
            atts.put(propLogin, name); // set attribute for jndi login name
        if (atts.get(propNaming) == null)
            atts.put(propNaming, name); // set attribute for naming property

        // look for null required attributes above defaults
        for (Iterator i = requiredAtts.iterator(); i.hasNext();)
        {
            // A missing required attribute gets the entry name if its ID is sn, givenName or cn,
            // and "default" otherwise. With requiredPeopleAttrs "sn=x&mail=y" and neither
            // supplied, sn becomes the name and mail becomes "default".
            String next = (String) i.next();
            // null needs explicit handling
            if (atts.get(next) == null)
                atts.put(next, ATTS_DEFAULT_USERNAME.contains(next) ? name : ATTS_DEFAULT);
        }

        return atts;
    }

    /**
     * Placeholder value stored in required attributes nobody supplied.
     */
    private static final String ATTS_DEFAULT = "default";

    /**
     * Literal attribute IDs compared against the required names; they are not read from
     * configuration.
     */
    private static final Set ATTS_DEFAULT_USERNAME = new HashSet();
    static
    {
        ATTS_DEFAULT_USERNAME.add("sn");
        ATTS_DEFAULT_USERNAME.add("givenName");
        ATTS_DEFAULT_USERNAME.add("cn");
    }

    public Attributes getGroupAttributes(ICS ics, String groupname, Attributes attributes) 
            throws DirectoryException
    {
        // start with the default set
        Attributes atts = mimeEncodedPropToAttributes(ics, "defaultGroupAttrs");
        // get list of required attributes, none may be null
        List requiredAtts = mimeEncodedPropToNameList(ics, 
                "requiredGroupAttrs");

        // merge the incoming set into the default set
        if (attributes != null)
        {
            Enumeration enoom = attributes.getAll();
            while (enoom.hasMoreElements())
                atts.put((Attribute) enoom.nextElement());
        }

        String propCn = DirProperties.getRequiredProperty(ics, 
                "cn");
        // The group's name fills the configured cn attribute only when the defaults and the caller
        // left it unset.
        if (atts.get(propCn) == null) atts.put(propCn, groupname);

        // look for null required attributes above defaults
        for (Iterator i = requiredAtts.iterator(); i.hasNext();)
        {
            // Every missing required group attribute gets "default"; unlike users, none get the
            // group name.
            String next = (String) i.next();
            // null needs explicit handling
            if (atts.get(next) == null)
                atts.put(next, ATTS_DEFAULT);
        }

        return atts;
    }

    /**
     * if defaults are specified, like this:
     * 
     * defaultPeopleAttrs=aaa=b&amp;ccc=d&amp;aaa=e
     * 
     * then the attribute aaa gets "b" and "e" added as values;
     * names and values are URL-decoded.
     */
    protected Attributes mimeEncodedPropToAttributes(ICS ics, String propname)
            throws DirectoryException
    {
        // Empty when the property is missing, so the merge starts from the caller's attributes
        // alone.
        Attributes atts = new Attributes(ics);
        String prop = DirProperties.getProperty(ics, propname);

        if (prop != null)
        {
            // Each "&"-separated token is one name=value pair; empty tokens are skipped by
            // StringTokenizer.
            StringTokenizer amps = new StringTokenizer(prop, "&");
            while (amps.hasMoreTokens())
            {
                // is of type name=value
                String next = amps.nextToken();
                String name = null, value = null;
                try
                {
                    // A token without "=" makes substring(0, -1) throw, and the empty catch drops
                    // just that token.
                    int i = next.indexOf('=');
                    // Only the text before the first "=" is the name, and the rest is the value,
                    // so "a=b=c" gives name "a" and value "b=c".
                    name = URLDecoder.decode(next.substring(0, i));
                    value = URLDecoder.decode(next.substring(i + 1));

                    Attribute att = atts.get(name);
                    // The attribute is created on first sight and reused, so repeated names
                    // collect several values, e.g. "aaa=b&aaa=e" gives aaa with "b" and "e".
                    if (att == null) atts.put(att = new Attribute(ics, name));
                    att.add(value);
                }
                catch (Exception e)
                {}
            }
        }
        return atts;
    }

    /**
     * returns a list of names represented in this config property.
     */
    protected List mimeEncodedPropToNameList(ICS ics, String propname)
    {
        // Takes only the decoded names and ignores the values, so "aaa=b&aaa=c" gives ["aaa",
        // "aaa"]; an absent property gives an empty list.
        List names = new ArrayList();
        String prop = DirProperties.getProperty(ics, propname);

        if (prop != null)
        {
            StringTokenizer amps = new StringTokenizer(prop, "&");
            while (amps.hasMoreTokens())
            {
                // is of type name=value
                String next = amps.nextToken();
                try
                {
                    // A token with no "=" throws inside substring and is skipped by the empty
                    // catch.
                    names.add(URLDecoder.decode(next.substring(0, next.indexOf('='))));
                }
                catch (Exception e)
                {}
            }
        }
        return names;
    }
    
    /**
     * Escapes DN special characters for JNDI names and search values. parseName finds the value
     * part of the first component, and _parse adds the escapes, counting any already in front of a
     * character.
     */
    private final static class SpecialCharacterHandler
    {
        /**
         * Separators are read from configuration on first use through whichever ICS calls first,
         * then kept for all later calls.
         */
        private static String separatorValue = null;
        private static String separatorTypeVal = null;

        /**
         * Backslash is both the escape added and one of the special characters, which is why
         * _parse looks ahead and behind for it.
         */
        private static char escapeChar = '\\';

        /**
         * The nine characters that trigger escaping; "=" is not among them, so separators between
         * type and value stay as they are.
         */
        private final static List  specialChars = Arrays.asList( new Object[] {
                new Character( '<'), new Character( '>'), new Character( ','),
                new Character( '/'), new Character( '\\'), new Character( '"'),
                new Character( '#'), new Character( '+'), new Character( ';')} );
        
        // number of escape characters put in front of a special character
        private static int singleEscape = 1;
        
        /**
         * Number of escapes used for uniquemember filter values in opSearch; every other caller
         * uses the single count.
         */
        private static int doubleEscape = 2;
        
        /** Escapes the special characters in the value part of the first name component. */
        private static String parseName(ICS ics, String dn, int times) throws DirectoryException
        {
            // Example with separators "=" and ",": "cn=Smith, John,ou=people" gives "cn=" +
            // "Smith\, John" + ",ou=people". Only the first component's value is escaped.
            String sParsedName = dn;

            // Names with no special character come back unchanged without reading any separator
            // property.
            if (_hasSpecialCharacter( dn)) {
                String sPart1 = "";
                String sPart2 = "";
                String sPart3 = "";

                // The type/value separator is loaded only when a name first needs splitting.
                if (separatorTypeVal == null) {
                    separatorTypeVal = DirProperties.getRequiredProperty( ics, "syntax.separatortypeval");
                }

                // With no separator at all, the whole string is escaped, as for a plain filter
                // value like "a,b", which becomes "a\,b".
                int indexSeparatorType = dn.indexOf(separatorTypeVal);

                if (-1 != indexSeparatorType) {
                    // Part one keeps everything up to and including the first separator, e.g.
                    // "cn=".
                    sPart1 = dn.substring(0, indexSeparatorType + 1);

                    String sRemainingDN = dn.substring(indexSeparatorType + 1);
                    int indexNextSeparatorType = sRemainingDN.indexOf(separatorTypeVal);

                    // A second separator marks where the next component's type begins; the last
                    // value separator before it ends the first value.
                    if (-1 != indexNextSeparatorType) {
                        String sTemp = sRemainingDN.substring(0, indexNextSeparatorType);

                        if (separatorValue == null) {
                            separatorValue = DirProperties.getRequiredProperty(ics, "syntax.separator");
                        }
                        // lastIndexOf is used so that commas inside the first value, as in "Smith,
                        // John", stay in part two.
                        int indexSepratorValue = sTemp.lastIndexOf(separatorValue);
                      
                        sPart2 = sTemp.substring(0, indexSepratorValue);
                        sPart3 = sTemp.substring(indexSepratorValue) + sRemainingDN.substring( indexNextSeparatorType);
                    } else
                        sPart2 = sRemainingDN;

                } else
                    sPart2 = sParsedName;

                // Only part two is escaped; parts one and three are joined back unchanged.
                sPart2 = _parse(sPart2, times);

                sParsedName = sPart1 + sPart2 + sPart3;
            }
            return sParsedName;
        }

        /**
         * Scans for each of the nine characters in turn and stops at the first one found.
         */
        private static boolean _hasSpecialCharacter(String sName) {
            
            boolean isSpecialCharPresent = false;
            
            // now loop through all the expected special chars
            for (Iterator it = specialChars.iterator(); it.hasNext();) {
                Character c = (Character) it.next();
                if (-1 != sName.indexOf(c.toString())) {
                    isSpecialCharPresent = true;
                    break;
                }
            }
            return isSpecialCharPresent;  //return if special character is found
        }
        
        /**
         * Adds `times` escapes before each special character. "a,b" with 2 gives "a\\,b", while an
         * already escaped "a\,b" with 1 stays "a\,b".
         */
        private static String _parse(String sName, int times) {
            
            if (_hasSpecialCharacter( sName)) {
                // first break sName down into an array as it's much simpler to deal with
                char[] charData = sName.toCharArray();
                // Peep works on a copy of the same characters, so look-ahead and look-behind index
                // the original input, not the growing result.
                Peep p =new Peep(sName);
                
                // we're going to iterate through this and add to the string buffer
                // the strategy here is to iterate forwards through the string
                // looking for exceptional characters
                StringBuffer result = new StringBuffer();
                
                for (int x = 0; x < charData.length; x++) {
                    char ch = charData[x];

                    // A backslash either escapes the next character or is itself special; the next
                    // few lines tell the two apart.
                    if (ch == escapeChar) {
                        // A trailing backslash cannot escape anything, so it gets `times` escapes
                        // of its own, e.g. "a\" with 1 gives "a\\".
                        if (!p.canPeepForward(x, 1)) {
                            // a trailing escape character gets escaped itself
                            for (int count = 0; count < times; count++) {
                                result.append(escapeChar);
                            }
                            result.append(ch);
                            continue;
                        }
                        // Safe only because canPeepForward was checked just above.
                        char cnextChar = p.peepForward(x, 1);

                        // escaping the next char, so that the char shouldn't be escaped
                        if (specialChars.contains(new Character(cnextChar))) 
                        {
                            result.append(escapeChar);
                            continue;
                        }
                    }
                                                
                    // A backslash before an ordinary character, as in "\a", also reaches here and
                    // is escaped to "\\a".
                    if (specialChars.contains(new Character(ch)))
                    {    
                        // check if the character already has escape characters infront of it
                        for (int count = 1; count <= times; count++) {
                            if (p.canPeepBackward(x, count))
                            {
                                char previous = p.peepBackward(x, count);
                                
                                // An existing backslash at that position counts as already
                                // escaped, so no escape is added for it.
                                if (previous != escapeChar) {
                                    result.append(escapeChar);
                                }
                            }else // no escape char infront
                            {
                                result.append(escapeChar);
                            }
                        }
                        result.append(ch);
                    }
                    else
                    {
                        result.append(ch);
                    }
                }//for
                
                //set back the result buffer to string
                sName = result.toString();
            }
            
            return sName;
        }

        /**
         * Index helper over a fixed character array. The peep methods do no bounds checks, so
         * callers test canPeepForward or canPeepBackward first.
         */
        private static class Peep
        {
            private char[] _data;

            Peep(String sData)
            {
                _data = sData.toCharArray();
            }

            /**
             * Returns the character numPos places after start.
             */
            char peepForward(int start, int numPos)
            {
                return _data[start + numPos];
            }

            char peepBackward(int start, int numPos)
            {
                return _data[start - numPos];
            }

            /**
             * True when start + numPos is still a valid index, e.g. start 4 and numPos 1 on five
             * characters gives false.
             */
            boolean canPeepForward(int start, int numPos)
            {
                // pos wrt start index
                return (start + numPos) <= _data.length - 1;
            }

            boolean canPeepBackward(int start, int numPos)
            {
                return (start - numPos) >= 0;
            }
        }
        
        /** Converts a directory name to an escaped JNDI name. */
        private static Name toJNDIName(ICS ics, IName name) throws DirectoryException
        {
            // The naming syntax is read on every call, even for a null name.
            Properties syntax = DirProperties.namingSyntax(ics);
       
            if (name != null)
            {
                String s = SpecialCharacterHandler.parseName(ics, name.toString(),
                        SpecialCharacterHandler.singleEscape);
                // Escapes once, then creates the Name through BaseFactory with the class
                // configured under className.JNDIName. It passes the escaped string and the syntax
                // properties as constructor arguments.
                return (Name) BaseFactory.instantiateImplementation(ics, "className.JNDIName",
                        new Class[]
                        { String.class, Properties.class}, new Object[]
                        { s, syntax});
            }
            // A null IName gives a null JNDI name.
            return null;
        }
    }

    /**
     * Returns true unless getAttrs throws a DirectoryException. Because getAttrs reads with
     * warning-only handling, a naming failure there does not count as absence.
     */
    protected boolean DNExists(ICS ics, IName dn)
    {
        try
        {
            // the entry exists unless reading its attributes fails
            getAttrs(ics, dn, new String[]{});
            // The read is only a probe; the attributes are discarded, though getAttrs may have
            // cached them.
            return true;
        }
        catch (DirectoryException e)
        {
            // Any DirectoryException, such as one from getJNDIInterface when no session user is
            // logged in, counts as the entry not existing.
            return false;
        }
    }

}
