/*
 * Builds and reshapes directory names for content server users and groups on top of NameWrapper.
 * The constructors turn a bare user id into a DN made of the configured people parent followed by
 * a userid component. add rewrites a username component under a person base into a userid
 * component, finding the id with a SystemUsers query. The nested Type class classifies a name by
 * which configured parent, people or group, it starts with, and add relies on that classification.
 * Static helpers build people and group DN strings from ids and names, and read back the value of
 * a name's last component.
 */
package com.zalralix.directory.cs;

import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.directory.DirProperties;
import com.zalralix.directory.DirectoryException;
import com.zalralix.directory.IName;
import com.zalralix.directory.StaticFactory;
import com.zalralix.directory.common.DirLogger;
import com.zalralix.directory.jndi.NameWrapper;

import java.util.Properties;

/**
 * This class contains methods that assist in the Name substitution
 * for CS User/Group objects
 */
public class CSName extends NameWrapper
{
    /**
     * Attribute name used for user ids in a CSName.
     */
    protected static final String USERID = "userid";
    /**
     * Class name passed to DirLogger when add reports an invalid base.
     */
    String CLASS_ = "CSName";

    /**
     * Initializes this CSName Object by delegating to Name's constructor.
     * If the supplied par contains no type/value separator, it is treated
     * as a plain user id and the name is rebuilt as USERID=par under the
     * people parent. Otherwise it is taken as a pre-constructed DN.
     *
     * @param par Base DN
     * @exception DirectoryException
     */
    public CSName(ICS ics, String par, Properties syntax) throws DirectoryException  {
        super(ics, par, syntax);
        // A bare id has no type/value separator, so indexOf returns -1 and the name is rebuilt. If
        // the separator is "=", the input "1234" is rebuilt, while "userid=1234,..." is kept as
        // parsed.
        if(par.indexOf(DirProperties.getRequiredProperty(ics, "syntax.separatortypeval"))==-1) { // if this is not a DN
            // Drops component 0, the one parsed from the bare id, so that only the rebuilt
            // components remain.
            remove(ics, 0);
            // The parent is added before the userid component, which leaves the id as the last
            // component; getID reads it back from there.
            super.add(ics, DirProperties.getRequiredProperty(ics, "peopleparent"));
            super.add(ics, USERID+DirProperties.getRequiredProperty(ics, "syntax.separatortypeval")+par);
        } // if this seems to be a pre constructed CSName, don't replace
    }

    /**
     * Initializes this CSName Object by delegating to Name's constructor.
     * If the supplied par contains no type/value separator, it is treated
     * as a plain user id and the name is rebuilt as USERID=par under the
     * people parent. Otherwise it is taken as a pre-constructed DN.
     *
     * @param par Base DN
     * @exception DirectoryException
     */
    public CSName(ICS ics, String par) throws DirectoryException  {
        super(ics, par);
        // Same rebuild as the constructor that takes syntax Properties; the two bodies must stay
        // in step.
        if(par.indexOf(DirProperties.getRequiredProperty(ics, "syntax.separatortypeval"))==-1) { // if this is not a DN
            remove(ics, 0);
            super.add(ics, DirProperties.getRequiredProperty(ics, "peopleparent"));
            super.add(ics, USERID+DirProperties.getRequiredProperty(ics, "syntax.separatortypeval")+par);
        } // if this seems to be a pre constructed CSName, don't replace
    }

    /**
     * Adds a name-component to the DN inside of this CSName.
     *
     * A component of the form username=value under the people parent
     * is converted to userid=id by looking up the user id.
     *
     * User would be sending something sent like username=siteadmin
     * Convert it to userid=1234 by looking up userid
     *
     * calls super.add()
     * @param comp
     * @return IName
     * @throws DirectoryException
     */
    public IName add(ICS ics, String comp) throws DirectoryException  {
        String METHOD = "add(ICS,String)";
        // The classification depends on this name's current components, so add only works on a
        // name already rooted under the people or group parent. getType itself raises a fatal
        // exception for a name under neither parent.
        CSName.Type nameType = CSName.Type.getType(ics, this);
        if (nameType == CSName.Type.PERSON) {
            comp = comp.trim();
            // Only components that begin with the configured username attribute are translated;
            // for example "username=siteadmin" becomes "userid=<id>". Any other component passes
            // through unchanged.
            if (comp.indexOf(DirProperties.getRequiredProperty(ics, "username")) == 0) {
                int uIndex = comp.indexOf(DirProperties.getRequiredProperty(ics, "syntax.separatortypeval"));
                // Takes the text after the first separator. If there is no separator, uIndex is -1
                // and substring(0) keeps the whole component.
                String username = comp.substring(uIndex+1);
                username = username.trim();

                /* This is where we get ugly.  At this point we already
                 * have a user's user name.  We are trying to find the
                 * the user id by querying the CS database for the
                 * user name.
                 */

                String oldVal = ics.GetVar("username");
                ics.SetVar("username", username);

                // Clears errno so that the negative check after the query reflects only this
                // SelectTo call.
                ics.SetErrno(0);
                StringBuffer buffer = new StringBuffer();
                // Selects the id column of SystemUsers rows whose username equals the variable
                // just set; any error text goes into buffer.
                IList userList =
                ics.SelectTo(
                    "SystemUsers",
                    "id",
                    "username",
                    null,
                    -1,
                    null,
                    true,
                    buffer);

                try {
                    // A failed query or an empty result produces a newly generated id instead of
                    // an error, so an unknown username still yields a userid component.
                    if (ics.GetErrno() < 0 || !userList.hasData()) {
                        // unknown user: use a newly generated id
                        comp = new String(
                                USERID+
                                DirProperties.getRequiredProperty(ics, "syntax.separatortypeval")+
                                ics.genID(true));
                    } else {
                        // Uses the id of the current row of the result list.
                        comp = new String(
                                USERID+
                                DirProperties.getRequiredProperty(ics, "syntax.separatortypeval")+
                                userList.getValue("id"));
                    }
                } catch (NoSuchFieldException nsfe) {

                }

                // Restores the variable exactly as it was: removed if it was unset before,
                // otherwise reset to the saved value.
                if (oldVal == null) {
                    ics.RemoveVar("username");
                } else {
                    ics.SetVar("username", oldVal);
                }
            }
            // A person name always receives the component, rewritten or not; a group name receives
            // it unchanged in the branch below.
            return super.add(ics, comp);
        } else if (nameType == CSName.Type.GROUP) {
            return super.add(ics, comp);
        }
        DirLogger.throwFatalException(ics, -15008, "Invalid base for CSName", CLASS_, METHOD);
        return null;
    }

    /**
     * Returns the cleaned name, parsed again as a CSName.
     *
     * @param ics ICS Object
     * @return String cleaned component
     * @throws DirectoryException
     */
    public String clean(ICS ics) throws DirectoryException {
        // Re-parsing through the constructor means a cleaned bare id again becomes a full userid
        // DN under the people parent.
        return (new CSName(ics, super.clean(ics))).toString();
    }

    /**
     * @param ics ICS Object
     * @param dn IName parameter
     * @return String
     * @throws DirectoryException
     */
    public static String getID(ICS ics, IName dn) throws DirectoryException {

        // Takes the suffix that starts at the last position, which is the final component, and
        // returns the text after its first separator. For a final component "userid=1234" with "="
        // as separator, the result is "1234".
        String comp = dn.getSuffix(ics, dn.size(ics) - 1).toString();

        return comp.substring(
            comp.indexOf(DirProperties.getRequiredProperty(ics, "syntax.separatortypeval")) + 1);
    }

    /**
     * @param ics ICS Object
     * @param dn  IName parameter
     * @return String
     * @throws DirectoryException
     */
    public static String getGroupName(ICS ics, IName dn) throws DirectoryException {

        // Same extraction as getID; for a final component "cn=admins" the result is "admins".
        String comp = dn.getSuffix(ics, dn.size(ics) - 1).toString();

        return comp.substring(
            comp.indexOf(DirProperties.getRequiredProperty(ics, "syntax.separatortypeval")) + 1);
    }

    /**
     * getGroupIName
     *
     * @param ics           ICS Object
     * @param groupname     group name
     * @return String
     * @throws DirectoryException
     */
    public static String getGroupIName(ICS ics, String groupname) throws DirectoryException {
        // Starts from a new name for the group parent and appends cn, the separator and groupname,
        // so the returned string is one that Type.getType classifies as GROUP.
        com.zalralix.directory.IName groupBase = StaticFactory.newName(ics, DirProperties.getRequiredProperty(ics, "groupparent"));

        groupBase.add(ics,
         DirProperties.getRequiredProperty(ics, "cn")+
         DirProperties.getRequiredProperty(ics, "syntax.separatortypeval")+
         groupname);

        return groupBase.toString();
    }

    /**
     * @param ics        ICS Object
     * @param userid     user id
     * @return String
     * @throws DirectoryException
     */
    public static String getPeopleIName(ICS ics, String userid) throws DirectoryException {
        // Produces the same shape the constructors build from a bare id: the people parent
        // followed by a userid component.
        com.zalralix.directory.IName peopleBase = StaticFactory.newName(ics, DirProperties.getRequiredProperty(ics, "peopleparent"));

        peopleBase.add(ics,
         USERID+
         DirProperties.getRequiredProperty(ics, "syntax.separatortypeval")+
         userid);

        return peopleBase.toString();
    }

    /**
     * Type of a CSName: person or group.
     */
    public static class Type
    {
    	/**
    	 * Class name passed to DirLogger when a name matches neither parent.
    	 */
    	static final String CLASS_ = "CSName.Type";
        /**
         * Verifies type of IName parameter
         *
         * @param name IName name
         * @return type
         */
        public static Type getType(ICS ics, IName name) throws DirectoryException
        {
            final String METHOD = "getType(ICS, IName)";
        	// The people parent is tested first, so a name that starts with both parents is
        	// classified as PERSON.
        	if (name.startsWith(ics, StaticFactory.newName(ics, DirProperties.getRequiredProperty(ics, "peopleparent"))))
                return PERSON;
            else if (name.startsWith(ics, StaticFactory.newName(ics, DirProperties.getRequiredProperty(ics, "groupparent"))))
                return GROUP;
            else {
            	
            	// The name text is passed to the logger both as the message argument and as
            	// detail.
            	DirLogger.throwFatalException(ics, -15008, new Object[] {name.toString()},  name.toString(), CLASS_, METHOD);
            	return null;
            }
        }

        /**
         * The constructor is private, so PERSON and GROUP are the only instances, and callers can
         * compare types with ==.
         */
        private Type(int type)
        {
            m_Type = type;
        }

        /** type identifier */
        private int m_Type;
        /** type identifier */
        private final static int nPERSON = 1;
        /** type identifier */
        private final static int nGROUP = 2;

        /** identifies a Person type */
        public final static Type PERSON = new Type(nPERSON);
        /** identifies a Group type */
        public final static Type GROUP = new Type(nGROUP);
    };
}
