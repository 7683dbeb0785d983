/*
 * Stores directory users, their attributes and their group memberships in Content Server tables,
 * and serves them through the IDir and IUserDir operations. A user is a SystemUsers row holding
 * id, username, password and a comma-separated acl list of group names. Extra attributes are
 * SystemUserAttr rows of id, name and value, and groups are the aclname values of SystemACL.
 * Writes build FTValList commands for ics.CatalogManager and then check ics.GetErrno; reads use
 * ics.SQL or ics.SelectTo, pass the result through verifyIList and read columns with
 * getRequiredColumn. Selects filtered by an ICS variable first set that variable with setVar and
 * always put it back with restoreVar in a finally block, while the per-instance wem.enabled flag
 * decides whether attribute values may be byte arrays kept as BLOBs.
 */
package com.zalralix.directory.cs;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;
import COM.FutureTense.Interfaces.Utilities;
import COM.FutureTense.Properties.KeyValueStore;
import COM.FutureTense.Properties.KeyValueStoreProvider;

import com.zalralix.directory.Attribute;
import com.zalralix.directory.Attributes;
import com.zalralix.directory.DirProperties;
import com.zalralix.directory.DirectoryException;
import com.zalralix.directory.IDir;
import com.zalralix.directory.IName;
import com.zalralix.directory.IUserDir;
import com.zalralix.directory.common.DirLogger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.zip.CRC32;
import java.util.zip.Checksum;

/**
 * This implementation of IDir provides support for the Content Server
 * SystemUsers, SystemUserAttr and SystemACL tables.
 */
public class CSDir implements IDir, IUserDir
{
    /**
     * Class name handed to DirLogger together with each method's METHOD string, for trace entries
     * and fatal exceptions.
     */
    protected static final String CLASS_ = "CSDir";

    /**
     * The SystemUsers table attribute and column representing the user's name.
     */
    protected static final String usernameColumn = "username";

    /**
     * The SystemUsers table attribute and column representing the user's password.
     */
    protected static final String passwordColumn = "password";

    /**
     * The SystemUsers table attribute and column representing the user's "acl"'s.
     */
    protected static final String aclColumn = "acl";

    /**
     * The SystemUsers table attribute and column representing the user's ID.
     */
    protected static final String idColumn = "id";

    /**
     * The SystemUserAttr table column representing the attribute's name.
     */
    protected static final String nameColumn = "name";

    /**
     * The SystemUserAttr table attribute and column representing the attribute's value.
     */
    protected static final String valueColumn = "value";

     /**
     * The SystemUserAttr table attribute and column representing the attribute's
     * value in the form of a URL. Used for storing BLOBS.
     */
    protected static final String urlValueColumn = "urlvalue";

    /**
     * Selects all columns of a table.
     */
    protected static final String queryAll = "*";

    /**
     * A common char constant used when building SQL statements.
     */
    protected static final char comma = ',';

    /**
     * A common char constant used when building SQL patterns.
     */
    protected static final char  whereAll = '%';

    /**
     * A common char constant used when building SQL statements.
     */
    protected static final char correlation = 'a';

    /**
     * A common char constant used when building SQL statements.
     */
    protected static final char dot = '.';

    /**
     * A common char constant used when building SQL statements.
     */
    protected static final char   OPEN_PAREN            = '(';

    /**
     * A common char constant used when building SQL statements.
     */
    protected static final char   CLOSE_PAREN           = ')';
    /**
     * Fixed at construction. It switches addAttrs, deleteAttrs and getSystemUserAttrs between
     * plain String values and values that may be String or byte[], with the bytes stored as a BLOB
     * under urlvalue.
     */
    private boolean wemEnabled = false;


    /**
     * Reads the wem.enabled property.
     */
    public CSDir(ICS ics)
    {
    		// The ics argument is not used. The flag comes from the shared key-value store and is
    		// false when wem.enabled is absent.
    		KeyValueStore kvStore = KeyValueStoreProvider.getStore();
        wemEnabled = kvStore.getValue("wem.enabled", "false").toBoolean();
    }

   /**
     * Matches the interface-defined constructor, IDir(ICS, IDir), and only
     * reads the wem.enabled property.
     */
    public CSDir
       (
        ICS         ics,
        IDir         csDir
        )
    {
    		// The csDir argument is ignored, so this instance behaves exactly like one built with
    		// the single-argument constructor.
    		KeyValueStore kvStore = KeyValueStoreProvider.getStore();
        wemEnabled = kvStore.getValue("wem.enabled", "false").toBoolean();
    }

    /**
     * Create a new user.
     * @exception com.zalralix.directory.DirectoryException.
     */
    public void create
        (
        ICS        ics,
        IName      dn,
        Attributes attributes
        )
        throws DirectoryException
    {
        String    METHOD = "create(ICS, IName, Attributes)";

        DirLogger.traceEnter(ics, CLASS_, METHOD);

        // getID throws -15008 unless dn names a person, so the new row's id always comes from the
        // IName and never from the attributes.
        String id = getID(ics, dn);
        String username = null;
        String password = null;



        // Extract username and password and remove them from attributes.
        Attribute oAttribute;
        // Removing username and password here means the later addAttrs call receives only the
        // remaining attributes, so these two never become SystemUserAttr rows.
        if (null != (oAttribute = attributes.remove(usernameColumn)))
        {
            username = (String) oAttribute.get();
        }

        if (null != (oAttribute = attributes.remove(passwordColumn)))
        {
            password = (String) oAttribute.get();
        }

        String missingRequiredAttribute = null;
        // Each value must pass Utilities.goodString. username is checked first, so when both fail
        // the exception reports username.
        if (!(Utilities.goodString(username)))
        {
            missingRequiredAttribute = usernameColumn;
        }
        else
        if (!(Utilities.goodString(password)))
        {
            missingRequiredAttribute = passwordColumn;
        }

        if (missingRequiredAttribute != null)
        {
            // Raised with code -15026 and the missing attribute's name as argument. Nothing has
            // been written at this point.
            DirLogger.throwFatalException(
                ics,
                -15026,
                new Object[] { missingRequiredAttribute},
                missingRequiredAttribute,
                CLASS_,
                METHOD);
        }

          FTValList  insertVal = new FTValList();

         // A single-row insert into SystemUsers; with allocaterow false the id is supplied
         // explicitly among the row values below.
         insertVal.setValString("ftcmd","addrow");
         insertVal.setValString("tablename", "SystemUsers");
         insertVal.setValString("allocaterow","false");
         insertVal.setValString(usernameColumn, username);
         insertVal.setValString(passwordColumn, password);
         insertVal.setValString(idColumn, id);

         // Errno is cleared before the call, so a negative value afterwards can only come from
         // this insert.
         ics.SetErrno(0);
         ics.CatalogManager(insertVal);

         if( ics.GetErrno() < 0 )
         {
             String errno = Integer.toString(ics.GetErrno());

             // On failure the exception carries the errno as text, and no attributes are added.
             DirLogger.throwFatalException(
                    ics,
                    -15027,
                    new Object[] {errno },
                    errno,
                    CLASS_,
                    METHOD);

         }

        // Add any remaining attributes.

        if (attributes.size() > 0)
        {
            // Attributes are added only after the user row exists, one SystemUserAttr row per
            // value. If addAttrs throws, the SystemUsers row just inserted stays in place.
            addAttrs(ics, dn, attributes);
        }

    }

    /**
     * Delete a user
     * @exception com.zalralix.directory.DirectoryException.
     */

    public void delete
        (
        ICS   ics,
        IName dn
        )
        throws DirectoryException
    {

        String METHOD = "delete(ICS, IName)";

        DirLogger.traceEnter(ics, CLASS_, METHOD);



        // Throws -15008 for a non-person dn before any lookup happens.
        String            id = getID(ics, dn);
        Attributes        oldAtts = null;

        // The passed in IName must represent an existing user.
        Attributes  userNameAttributes = getAttrs(ics,dn,new String[] {usernameColumn});
        // Reading the username confirms that dn names an existing user before anything is deleted.
        Attribute uname = userNameAttributes.get(usernameColumn);
        if (uname == null)
        {
            DirLogger.throwFatalException(ics, -15003, new Object[] {dn.toString()}, dn.toString(), CLASS_, METHOD);

        }

        // Errno is cleared once here, and each of the two deletes below is checked right after it
        // runs.
        ics.SetErrno(0);
        Object  oBatchContext = null;
        FTValList delVal;


        try
        {
            // All attributes are read before the user row is removed, because getAttrs also reads
            // SystemUsers and would fail with -15003 once that row is gone. A read failure only
            // leaves oldAtts null, which skips the attribute cleanup.
            oldAtts = getAttrs(ics, dn, null);
        }
        catch( DirectoryException spE2 )
        {
            // Failure to read the old attributes is ignored.
        }

        // First, delete the user
        delVal = new FTValList();
        // deleterow removes the SystemUsers row whose id column equals the user's id.
        delVal.setValString( "ftcmd","deleterow");
        delVal.setValString("tablename","SystemUsers");
        delVal.setValString("tablekey",idColumn);
        delVal.setValString("tablekeyvalue",id);
        ics.CatalogManager(delVal,oBatchContext);

        if( ics.GetErrno() < 0 )
                {
                  String errno = Integer.toString(ics.GetErrno());
                  DirLogger.throwFatalException(
                            ics,
                    -15028,
                    new Object[] { errno },
                    errno,
                    CLASS_,
                    METHOD);

                }

        // Then delete all the attributes
        if (oldAtts != null)
        {
            // username and password come from SystemUsers, not SystemUserAttr, so they are dropped
            // before deciding whether any SystemUserAttr rows remain to delete.
            oldAtts.remove(usernameColumn);
            oldAtts.remove(passwordColumn);

            if (oldAtts.size() > 0)
            {
                // The same FTValList is reused with tablename switched to SystemUserAttr and an id
                // value added, and it is sent with the same batch context as the first delete.
                delVal.setValString( "tablename","SystemUserAttr");
                delVal.setValString( "id",id);

                ics.CatalogManager(delVal,oBatchContext);

                // This runs only after the user row has been deleted, so a failure here (-15029)
                // leaves attribute rows whose user row is already gone.
                if( ics.GetErrno() < 0 )
                {
                  String errno = Integer.toString(ics.GetErrno());
                  DirLogger.throwFatalException(
                            ics,
                            -15029,
                            new Object[] {errno },
                            errno,
                            CLASS_,
                            METHOD);

                }
            }
        }

    }

    /**
     * Search. The ics parm is necessary if the query is modified.
     * @param matchingAttributes Attributes to match.
     * @return       "CSName" (fully-qualified DNs) matching attributes.
     * @exception com.zalralix.directory.DirectoryException.
     */
    public Collection andSearch
        (
        ICS                  ics,
        Attributes        matchingAttributes
        )
        throws DirectoryException
    {
            // Without a parent the search always targets users, and the value conditions are
            // joined with AND.
            return doUserSearch(ics, matchingAttributes, true);
    }

    /**
     * Search. The ics parm is necessary if the query is modified.
     * @param matchingAttributes Attributes to match.
     * @param parent DN of where search should commence. The scope of
     *               a search always includes subordinates of a parent.
     * @return       "CSName" (fully-qualified DNs) matching attributes.
     * @exception com.zalralix.directory.DirectoryException.
     */
    public Collection andSearch
        (
        ICS                  ics,
        IName                parent,
                Attributes           matchingAttributes
        )
        throws DirectoryException
    {

        // The parent's type picks the table. A people parent searches users and a group parent
        // searches SystemACL group names; any other type yields null rather than an empty
        // collection.
        CSName.Type  type = CSName.Type.getType(ics, parent);

        if (type == CSName.Type.PERSON)
        {
            return doUserSearch(ics, matchingAttributes, true);
        }
        else
        if (type == CSName.Type.GROUP)
        {
            return doGroupSearch(ics, matchingAttributes, true);
        }

        return null;
    }

    /**
     * Search. The ics parm is necessary if the query is modified.
     * @param matchingAttributes Attributes to match.
     * @return       "CSName" (fully-qualified DNs) matching attributes.
     * @exception com.zalralix.directory.DirectoryException.
     */
    public Collection orSearch
        (
        ICS                  ics,
        Attributes        matchingAttributes
        )
        throws DirectoryException
    {
            // Same as the parentless andSearch, except that the value conditions are joined with
            // OR.
            return doUserSearch(ics, matchingAttributes, false);
    }

    /**
     * Search. The ics parm is necessary if the query is modified.
     * @param matchingAttributes Attributes to match.
     * @param parent DN of where search should commence. The scope of
     *               a search always includes subordinates of a parent.
     * @return       "CSName" (fully-qualified DNs) matching attributes.
     * @exception com.zalralix.directory.DirectoryException.
     */
    public Collection orSearch
        (
        ICS                  ics,
        IName                parent,
                Attributes           matchingAttributes
        )
        throws DirectoryException
    {

        // Dispatches by parent type as andSearch does; an unrecognised type yields null.
        CSName.Type  type = CSName.Type.getType(ics, parent);

        if (type == CSName.Type.PERSON)
        {
            return doUserSearch(ics, matchingAttributes, false);
        }
        else
        if (type == CSName.Type.GROUP)
        {
            return doGroupSearch(ics, matchingAttributes, false);
        }

        return null;
    }


    /**
         * Performs the GroupSearch for the specified Attributes.
         * For an AND search containing a non-group attribute, an empty
         * result is returned.
         */
        protected Collection doGroupSearch
            (
            ICS                  ics,
            Attributes        matchingAttributes,
            boolean                 bAnd
            )
            throws DirectoryException
        {
            String METHOD = "doGroupSearch(ICS, Attributes, boolean)";

            DirLogger.traceEnter(ics, CLASS_, METHOD);

            List        searchResults  = new ArrayList();

            // The cn property names the attribute that stands for a group's name, and only that
            // attribute can match SystemACL rows.
            String  groupnameatt = DirProperties.getRequiredProperty(ics, "cn");

            // The statement is built as SELECT DISTINCT aclname FROM SystemACL WHERE ( ... ), with
            // one term per group name value.
            StringBuffer sqlstmt = new StringBuffer("SELECT DISTINCT ");
            sqlstmt.append("aclname");
            sqlstmt.append(" FROM ").append("SystemACL");
            sqlstmt.append(" WHERE ");


            sqlstmt.append(" ( ");
            int numAtts = 0;
            String id;
            Attribute att;
            Enumeration enumAtts = matchingAttributes.getAll();
            // Non-cn attributes are skipped in an OR search. In an AND search the first one ends
            // the search.
            while( enumAtts.hasMoreElements() )
            {
                att = (Attribute)enumAtts.nextElement();
                id = att.getID();
                if (!groupnameatt.equals(id))
                {
                    // In an AND search every attribute must be the group name attribute,
                    // otherwise nothing can match.
                    if (bAnd)
                            {
                        // Returning here gives an empty list. In an AND search such as
                        // {cn=[Editors], mail=[x]}, the mail term can never hold for a SystemACL
                        // row.
                        return searchResults;
                            }
                }
                else
                {
                    Enumeration enumValues = att.getAll();
                    while( enumValues.hasMoreElements() )
                    {
                        // The joiner goes only between terms, so a single value yields just
                        // aclname=<literal>.
                        if( numAtts > 0 )
                        {
                            sqlstmt.append(bAnd?" AND ":" OR ");
                        }

                        // Append the comparison.
                        sqlstmt.append("aclname").append('=');
                        // Each value passes through ics.literal for the SystemACL aclname column
                        // instead of being appended as raw text.
                        sqlstmt.append(
                            ics.literal( "SystemACL",
                                                                     "aclname",
                                         (String)  enumValues.nextElement()));
                        numAtts++;
                    }
                }
            }
            // Example: an OR search for cn values Editors and Authors gives SELECT DISTINCT
            // aclname FROM SystemACL WHERE  ( aclname=<Editors> OR aclname=<Authors> ) , with
            // <...> being what ics.literal returns.
            sqlstmt.append(" ) ");

            StringBuffer sqlOutput = new StringBuffer();

            // Failure is detected from errno in verifyIList, not from the returned list.
            IList aclList = ics.SQL("SystemACL",sqlstmt.toString(),
                              null,-1, true, sqlOutput);

            // verifyIList returns false when there are no rows, so an unmatched search returns an
            // empty list. It throws -15030 for other errors.
            if (verifyIList(ics, aclList, METHOD))
            {
                // The errno that verifyIList accepted is kept and restored after the loop, so
                // walking the rows cannot leave a different status for the caller.
                int  errno = ics.GetErrno();

                do
                {
                    // Get the groupname from the column.
                    String name = getRequiredColumn(ics, aclList, "aclname", METHOD);
                    // The do-while reads the current row first, which verifyIList has shown to
                    // exist. It continues while moveToRow(1,0) reports another row, turning each
                    // aclname into a group IName.
                    searchResults.add(CSName.getGroupIName(ics, name));
                }
                while (aclList.moveToRow(1,0));

                // In case IList messed with the errno.
                ics.SetErrno(errno);
            }

            return searchResults;


        }

        /**
         * Performs the UserSearch for the specified Attributes.
         */
        protected Collection doUserSearch
            (
            ICS                  ics,
            Attributes        matchingAttributes,
            boolean                 bAnd
            )
            throws DirectoryException
        {
            String METHOD = "doUserSearch(ICS, Attributes, boolean)";

            DirLogger.traceEnter(ics, CLASS_, METHOD);

            // Stays empty when no user matches or when verifyIList finds no rows.
            List        searchResults  = new ArrayList();

                ics.SetErrno(0);

               StringBuffer sqlstmt = new StringBuffer("SELECT DISTINCT ");


                       StringBuffer from = new StringBuffer(" FROM ");
                       StringBuffer whereid = new StringBuffer();
                       StringBuffer where = new StringBuffer(" ");

                       // The selected column is always a.id, because the first alias built below
                       // is 'a' whichever table it stands for.
                       sqlstmt.append(correlation).append(dot).append(idColumn);
                       boolean bJoin = false;
                       // numAtts counts attribute values, not attributes, and starts at 1. Inside
                       // the loop 'numAtts > 1' means "not the first value"; after the loop
                       // 'numAtts > 2' means "at least two values".
                       int numAtts = 1;
                       StringBuffer previousCorrelation = null;
                       StringBuffer nextCorrelation = new StringBuffer();
                       Attribute att;
                       Enumeration enumAtts = matchingAttributes.getAll();
                       while( enumAtts.hasMoreElements() )
                       {
                          att = (Attribute)enumAtts.nextElement();
                          Enumeration enumValues = att.getAll();

                          while( enumValues.hasMoreElements() )
                          {
                            boolean bUsernameAttr = false;
                            // username values are compared with the SystemUsers column directly,
                            // while every other attribute needs a SystemUserAttr row with a
                            // matching name and value. bJoin records that SystemUsers is used, so
                            // it is added to the table list given to ics.SQL.
                            if (usernameColumn.equals(att.getID()))
                            {
                               bUsernameAttr = true;
                               bJoin = true;
                            }
                            // Each value gets its own table alias: a, aa, aaa, ...
                            previousCorrelation = nextCorrelation;
                            // Each value gets a fresh alias one 'a' longer than the last: the
                            // first value uses a, the second aa, the third aaa. Two values of the
                            // same attribute therefore get separate aliases, and each can match a
                            // different row of the same user.
                            nextCorrelation = new StringBuffer(previousCorrelation.toString());
                            nextCorrelation.append(correlation);
                            if (numAtts > 1)
                                from.append(comma);
                            from.append(bUsernameAttr?"SystemUsers":"SystemUserAttr")
                                       .append(' ').append(nextCorrelation);

                                        // Each new alias is tied to the previous one by id,
                                        // chaining all aliases to one user. With three values
                                        // whereid becomes (a.id=aa.id) AND (aa.id=aaa.id).
                                        if (numAtts > 1)
                                        {
                                            if (numAtts > 2)
                                            whereid.append(" AND ");
                                            whereid.append(OPEN_PAREN);

                                            whereid.append(previousCorrelation).append(dot).append(idColumn);
                                            whereid.append('=');
                                            whereid.append(nextCorrelation).append(dot).append(idColumn);
                                            whereid.append(CLOSE_PAREN);

                                        }
                                        // Value conditions are joined with AND or OR according to
                                        // bAnd, while the id chain above is always joined with
                                        // AND.
                                        if( numAtts > 1 )
                                        {
                                where.append(bAnd?" AND ":" OR ");

                                        }
                                        where.append(OPEN_PAREN);

                                        // A SystemUserAttr alias must match both the attribute
                                        // name and one value. A SystemUsers alias compares the
                                        // column named by the attribute ID, which here is always
                                        // username. Each pass consumes exactly one value from
                                        // enumValues.
                                        if (!bUsernameAttr)
                                        {
                                            where.append(nextCorrelation.toString()).append(dot).append(nameColumn).append('=');
                                        where.append(
                                            ics.literal( "SystemUserAttr",
                                                         nameColumn,
                                                         att.getID()));
                                                where.append(" AND ");
                                                where.append(nextCorrelation.toString()).append(dot).append(valueColumn).append('=');
                                                where.append(
                                                ics.literal( "SystemUserAttr",
                                                             valueColumn,
                                                             (String)  enumValues.nextElement()));
                                        }
                                        else
                                        {
                                            where.append(nextCorrelation.toString()).append(dot).append(att.getID()).append('=');
                                                where.append(
                                                ics.literal( "SystemUsers",
                                                             usernameColumn,
                                                             (String)  enumValues.nextElement()));
                                        }
                                        where.append(CLOSE_PAREN);
                                        // Incremented once per consumed value, so each pass adds
                                        // exactly one table alias and one condition.
                                        numAtts++;
                                }
                            }

                            // The id chain is wrapped and followed by AND only when it exists,
                            // which means two or more values. With a single value whereid is empty
                            // and the statement is just " WHERE " followed by that value's
                            // condition.
                            if (numAtts > 2)
                            {
                                whereid.insert(0, OPEN_PAREN);
                        whereid.append(CLOSE_PAREN);
                                whereid.append(" AND ");
                            }

                            whereid.insert(0,  " WHERE ");
                            where.insert(0, OPEN_PAREN);
                            where.append(CLOSE_PAREN);

                            // Example: an AND search {username=[bob], email=[b@x]} gives SELECT
                            // DISTINCT a.id FROM SystemUsers a,SystemUserAttr aa WHERE
                            // ((a.id=aa.id)) AND ( (a.username=<bob>) AND (aa.name=<email> AND
                            // aa.value=<b@x>)).
                            sqlstmt.append(from).append(whereid).append(where);

                StringBuffer sqlOutput = new StringBuffer();

                        // ics.SQL takes the list of tables read separately from the statement
                        // text, so SystemUsers is included only when a username value was part of
                        // the search.
                        String fromtables = "SystemUserAttr";
                        if (bJoin)
                                {
                                      fromtables += ","+"SystemUsers";
                                }

                        IList idList = ics.SQL(fromtables, sqlstmt.toString(),
                                          null,-1, true, sqlOutput);

                        // With no matching rows, verifyIList returns false and the empty list is
                        // returned.
                        if (verifyIList(ics, idList, METHOD))
                        {
                            int  errno = ics.GetErrno();

                            do
                            {
                                // Get the ID from the column.
                                String  id = getRequiredColumn(ics, idList, idColumn, METHOD);
                                // Each matched id becomes a people IName. DISTINCT in the
                                // statement keeps an id from appearing twice when several joined
                                // rows match.
                                searchResults.add(CSName.getPeopleIName(ics, id));
                            }
                            while (idList.moveToRow(1,0));

                // In case IList messed with the errno.
                ics.SetErrno(errno);
                }

                return searchResults;
           }


    /**
     * List all users
     * @return  Users as INames.
     * @exception com.zalralix.directory.DirectoryException.
     */
    public Collection listUsers
        (
        ICS   ics
        )
        throws DirectoryException
    {

        String  METHOD = "listUsers(ICS)";

        DirLogger.traceEnter(ics, CLASS_, METHOD);

        // Holds one people IName per SystemUsers row; it stays empty for an empty table.
        List        userList  = new ArrayList();

        // Only return the ids.

        ics.SetErrno(0);

              StringBuffer sqlOutput = new StringBuffer();
              // With a null where argument, SelectTo reads the id column of every SystemUsers row.
              IList idList = ics.SelectTo("SystemUsers",idColumn,
                                                null,null,-1, null,true, sqlOutput);

                   // An empty SystemUsers table yields an empty list rather than an exception;
                   // negative errnos other than the one verifyIList tolerates raise -15030.
                   if (verifyIList(ics, idList, METHOD))
                   {
                int  errno = ics.GetErrno();

                       do
                       {
                           // Get the id from the column.
                           String  id = getRequiredColumn(ics, idList, idColumn, METHOD);
                           // Each id is turned into a people IName through CSName, in the order
                           // the rows come back.
                           userList.add(CSName.getPeopleIName(ics, id));
                       }
                       while (idList.moveToRow(1,0));

                   // In case IList messed with the errno.
                   ics.SetErrno(errno);

               }

               return userList;
    }

    /**
     * List all users under a particular parent
     * @return  Users as INames, or null for a parent other than the people parent.
     * @exception com.zalralix.directory.DirectoryException.
     */
    public Collection listUsers
        (
        ICS        ics,
        IName      commonAncestor
        )
        throws DirectoryException
    {
        // Need to check the parent
        String    peopleparent = DirProperties.getRequiredProperty(ics, "peopleparent");

    // A non-empty ancestor other than the configured peopleparent gives null. peopleparent itself,
    // or an ancestor string that fails goodString, lists every user.
    if( Utilities.goodString(commonAncestor.toString()) && (!peopleparent.equals(commonAncestor.toString())) )
    {
      return null;
    }

    // All users share a single parent, so listing under it is the same as listing everything.
    return listUsers(ics);
    }

    /**
    * List all usergroups
    * @return  SystemACL row name attribute.
    * @exception com.zalralix.directory.DirectoryException.
    */
    public Collection listGroups
        (
        ICS   ics
        )
        throws DirectoryException
    {
        String  METHOD = "listGroups(ICS)";

        DirLogger.traceEnter(ics, CLASS_, METHOD);

        List        groupList  = new ArrayList();

        ics.SetErrno(0);

        StringBuffer sqlOutput = new StringBuffer();
        // With a null where argument, SelectTo reads aclname from every SystemACL row.
        IList aclList = ics.SelectTo("SystemACL","aclname",
                                                 null,null,-1, null,true, sqlOutput);

                    if (verifyIList(ics, aclList, METHOD))
                    {
            int  errno = ics.GetErrno();

                        do
                        {
                            // Get the group name from the column.
                            String  groupName = getRequiredColumn(ics, aclList, "aclname", METHOD);
                            // Each aclname is turned into a group IName.
                            groupList.add(CSName.getGroupIName(ics, groupName));
                        }
                        while (aclList.moveToRow(1,0));

                    // In case IList messed with the errno.
                    ics.SetErrno(errno);
                }

                return groupList;
            }

    /**
     * List all groups under a particular parent
     * @return  Groups as INames.
     * @exception com.zalralix.directory.DirectoryException.
     */
    public Collection listGroups
        (
        ICS        ics,
        IName      commonAncestor
        )
        throws DirectoryException
    {
        // Need to check the parent
        String    groupparent = DirProperties.getRequiredProperty(ics, "groupparent");

         // Unlike listUsers, the ancestor must equal groupparent exactly. Any other value gives an
         // empty list instead of null.
         if( groupparent.equals(commonAncestor.toString()) == true )
        {
        return listGroups(ics);
        }
        else
    {
        return new ArrayList();
    }
    }

    /**
     * List  "children" (subordinates, subentries) relative to a
     * particular parent
     * @return Children, as CSNames.
     * @exception com.zalralix.directory.DirectoryException.
     */
    public Collection children
        (
        ICS    ics,
        IName  dn
        )
        throws DirectoryException
    {
        String   METHOD = "children(ICS, IName)";

        DirLogger.traceEnter(ics, CLASS_, METHOD);

        String    peopleparent = DirProperties.getRequiredProperty(ics, "peopleparent");

        // A non-empty dn other than peopleparent is passed to listGroups, which returns groups
        // only when dn equals groupparent and an empty list otherwise. Otherwise all users are
        // listed.
        if( Utilities.goodString(dn.toString()) && (!peopleparent.equals(dn.toString()))  )
                {
                    return listGroups(ics, dn);
                }
                else
                {
                    return listUsers(ics);
                }

    }

   /**
    * Add the specified attribute values. This does not imply
    * any semantics that may be implied by the caller, such as Add on
    * a T_INT, which may imply addition rather than append semantics.
    * @exception com.zalralix.directory.DirectoryException.
    */
   public void addAttrs
       (
       ICS        ics,
       IName      dn,
       Attributes attributes
       )
       throws DirectoryException
   {

     // Same as the four-argument form but with no batch context. replaceAttrs calls the
     // four-argument form directly to pass its own context.
     addAttrs(ics, dn, attributes, null);

   }

   /**
    * Add the specified attribute values. This does not imply
    * any semantics that may be implied by the caller, such as Add on
    * a T_INT, which may imply addition rather than append semantics.
    * @exception com.zalralix.directory.DirectoryException.
    */
   public void addAttrs
                (
                ICS        ics,
                        IName      dn,
                        Attributes attributes,
                        Object  oBatchContext
                )
                throws DirectoryException
        {
            String METHOD = "addAttrs(ICS, IName, Attributes, Object)";

            DirLogger.traceEnter(ics, CLASS_, METHOD);

            // Fails unless dn names a person.
            getID(ics, dn);
            // All rows go into one addrows command. Each value i gets keys id<i>, name<i> and
            // value<i> naming the columns of row i.
            FTValList valIn = new FTValList();

            valIn.setValString("ftcmd","addrows");

            valIn.setValString( "tablename","SystemUserAttr");


            Attribute   att;
            // i numbers values across all attributes, not per attribute. {email=[a,b], phone=[c]}
            // gives rows 0 and 1 for email and row 2 for phone.
            int         i = 0;


            // The id is read directly from CSName now that the call above has confirmed dn is a
            // person.
            String strID = CSName.getID(ics, dn);

            Enumeration attsEnum = attributes.getAll();



            while (attsEnum.hasMoreElements()) {

                att =(Attribute)attsEnum.nextElement();
                String attID = att.getID();

                // Skip username/password
                if (!usernameColumn.equals(attID) && !passwordColumn.equals(attID))
                {
                    Enumeration attEnum = att.getAll();
                    while (attEnum.hasMoreElements())
                    {
                        valIn.setValString( "id"+i,strID);
                        valIn.setValString( nameColumn+i,attID);

                        // With WEM enabled a value may be a String or a byte[]. Otherwise every
                        // value is cast to String, and any other type fails with
                        // ClassCastException.
                        if (wemEnabled){

                            Object attValue = attEnum.nextElement();

                            if (attValue instanceof String)
                            {
                                // A string value is stored in value with urlvalue set to null;
                                // getSystemUserAttrs later reads an empty urlvalue as a plain
                                // string value.
                                valIn.setValString( valueColumn+i,(String)attValue);
                                valIn.setValString( urlValueColumn+i,  null);
                            }
                            else if (attValue instanceof byte[])
                            {
                                // The CRC32 of the bytes, combined with the user id and attribute
                                // name, feeds Utilities.getBLOBDir. The same bytes for the same
                                // user and attribute therefore always give the same folder.
                                Checksum checksumEngine = new CRC32();
                                checksumEngine.update((byte[])attValue, 0, ((byte[])attValue).length);
                                long checksum = checksumEngine.getValue();

                                String blobDir = strID +"/"+
                                  Utilities.getBLOBDir(strID+":"+attID+":"+String.valueOf(checksum));
                                  // The folder path also goes into value. deleteAttrs recomputes
                                  // the same path and matches on it to remove this BLOB value.
                                  valIn.setValString( valueColumn+i,blobDir);

                                  // The _folder and _file keys accompany the BLOB set under
                                  // urlvalue<i>, with the user id as the file name.
                                  valIn.setValString( urlValueColumn+i+"_folder",blobDir);
                                  valIn.setValString( urlValueColumn+i+"_file", strID);

                                  valIn.setValBLOB( urlValueColumn+i,(byte[])attValue);

                            }
                        }
                        else
                        {
                               String attValue = (String)attEnum.nextElement();
                               valIn.setValString( valueColumn+i,attValue);
                        }

                         // Incremented once per consumed value, which keeps the id, name and value
                         // keys of one row on the same suffix.
                         i++;
                      }
                   }
                }

       // One CatalogManager call writes all rows, using the caller's batch context if one was
       // given. A negative errno raises -15032.
       ics.SetErrno(0);
               ics.CatalogManager(valIn, oBatchContext);

               if( ics.GetErrno() < 0 )
               {
                  String errno = Integer.toString(ics.GetErrno());
          DirLogger.throwFatalException(
                            ics,
                    -15032,
                    new Object[] { errno },
                    errno,
                    CLASS_,
                    METHOD);

        }
        }

   /**
    * Replace the values of the specified attributes.
    * @exception com.zalralix.directory.DirectoryException.
    */
   public void replaceAttrs
        (
        ICS        ics,
                IName             dn,
        Attributes        attributes
        )
        throws DirectoryException
        {
                        String    METHOD = "replaceAttrs(ICS, IName, Attributes)";

                        DirLogger.traceEnter(ics, CLASS_, METHOD);

                        // Throws -15008 unless dn names a person; the id is needed for the
                        // password update.
                        String  id = getID(ics, dn);

            // The password is taken out first, so it is never looked up, deleted or re-added in
            // SystemUserAttr. It is written to SystemUsers at the end instead.
            Attribute passwordAttribute = attributes.remove(passwordColumn);
            Attributes        oldAtts = null;
                        boolean bNewValues = false;
                    String[]    atts = null;

                        // With no attributes left, oldAtts stays null and only the password, if
                        // given, is updated.
                        if (attributes.size() > 0)
                {
                atts = new String[attributes.size()];
                int         i = 0;
                    Enumeration                     attributesEnum = attributes.getAll();
                        while( attributesEnum.hasMoreElements() )
                        {
                            Attribute nextAtt = (Attribute)attributesEnum.nextElement();
                            // bNewValues is true if any attribute carries a value. An attribute
                            // passed with no values still has its ID collected, so its old values
                            // are deleted and nothing replaces them, which clears it.
                            bNewValues |= nextAtt.size() > 0;
                            atts[i] = nextAtt.getID();
                            i++;
                        }

               // Only the named attributes are read back, so attributes that are not mentioned
               // keep their current values.
               oldAtts = getAttrs(ics, dn,atts);
                }

               Object  oBatchContext = null;

                try
                {

                   // Old values are deleted before new ones are added. deleteAttrs matches rows on
                   // id, name and value, so in the reverse order a value present both before and
                   // after would be added and then removed.
                   if (oldAtts != null)
                   {
                      // First remove all old attributes.
                      if( oldAtts.size() > 0 )
                      {
                         deleteAttrs(ics, dn, oldAtts, oBatchContext );
                      }
                   }

                   if (bNewValues)
                   {
                      // Then add all the new attribute values.
                      addAttrs(ics, dn, attributes, oBatchContext);
                   }

                   if (passwordAttribute != null)
                   {
                           // updaterow addresses the SystemUsers row through tablekey id and
                           // tablekeyvalue, and supplies only the id and password values.
                           FTValList updateVal = new FTValList();
                           updateVal.setValString( "ftcmd","updaterow");
                           updateVal.setValString( "tablename","SystemUsers");
                           updateVal.setValString( "tablekey",idColumn);
                           updateVal.setValString( "tablekeyvalue",id);

                           // Values
                           updateVal.setValString(idColumn,id);
                           // The password is taken from the attribute with get() and cast to
                           // String.
                           updateVal.setValString(passwordColumn, (String)passwordAttribute.get());

                           ics.SetErrno(0);
                           ics.CatalogManager(updateVal,oBatchContext);

                           // A failure here raises -15033, after the attribute changes above have
                           // already been sent.
                           if( ics.GetErrno() < 0 )
                           {
                              String errno = Integer.toString(ics.GetErrno());
                              DirLogger.throwFatalException(
                                                ics,
                                                -15033,
                                                new Object[] { errno },
                                                errno,
                                                CLASS_,
                                                METHOD);
                           }
            }
                 }
                 catch( DirectoryException iucE )
                 {
                    // A DirectoryException from any step propagates unchanged, and steps already
                    // completed are not undone.
                    throw iucE;
                 }
        }


   /**
    * Delete the specified attribute values. This operation does not imply
    * any semantics that may be implied by the caller, such as delete on
    * a T_INT, which may imply subtraction rather than discrete value removal semantics.
    * @param     matchingNodes Specifies a set of attribute values to delete
    *      from entries in this Directory as a collection of Attribute objects.
    * @exception com.zalralix.directory.DirectoryException.
    */
   public void deleteAttrs
       (
       ICS ics,
       IName dn,
       Attributes matchingNodes
       )
       throws DirectoryException
   {
      // Same as the four-argument form but with no batch context.
      deleteAttrs(ics, dn, matchingNodes, null);
   }

   /**
    * Delete the specified attribute values. This operation does not imply
    * any semantics that may be implied by the caller, such as delete on
    * a T_INT, which may imply subtraction rather than discrete value removal semantics.
    * @param     matchingNodes Specifies a set of attribute values to delete
    *      from entries in this Directory as a collection of Attribute objects.
    * @exception com.zalralix.directory.DirectoryException.
    */
   public void deleteAttrs
       (
       ICS ics,
       IName dn,
       Attributes matchingNodes,
       Object  oBatchContext
       )
       throws DirectoryException
   {
      String   METHOD = "deleteAttrs(ICS, IName, Attributes, Object)";

      DirLogger.traceEnter(ics, CLASS_, METHOD);

      // Throws -15008 unless dn names a person.
      String  id = getID(ics, dn);
      Attribute        att;
      Enumeration      enumVals;

      Enumeration      enumAtts;

      enumAtts = matchingNodes.getAll();

      FTValList val = new FTValList();
      // deleterows takes one indexed key set per value, mirroring addAttrs: id<i>, name<i> and
      // value<i> identify each SystemUserAttr row to remove.
      val.setValString( "ftcmd","deleterows");
      val.setValString( "tablename","SystemUserAttr");

      // i counts values across all attributes, and below it decides whether any command is sent at
      // all.
      int i = 0;
      while( enumAtts.hasMoreElements() )
      {
                 att =(Attribute)enumAtts.nextElement();
                 enumVals = att.getAll();

                 while( enumVals.hasMoreElements() )
                 {

                    val.setValString("id"+i,  id);
                    val.setValString("name"+i, att.getID());
                    if (wemEnabled){
                        Object value = enumVals.nextElement();
                        if (value instanceof String)
                        {
                           val.setValString("value"+i,(String)value);
                        }
                        else if (value instanceof byte[])
                        {
                           // The BLOB folder is rebuilt from the user id, the attribute name and
                           // the CRC32 of the bytes exactly as addAttrs built it, so the value
                           // matches the row stored for the same bytes. Different bytes give a
                           // different checksum and match nothing.
                           Checksum chkSmEngine = new CRC32();
                           chkSmEngine.update((byte[])value, 0, ((byte[])value).length);
                           long _checksum  = chkSmEngine.getValue();

                           String blobDir =
                              id +"/"+Utilities.getBLOBDir(
                                 id+":"+att.getID()+":"+String.valueOf(_checksum));

                            val.setValString("value"+i,blobDir);
                            val.setValString("value"+i,blobDir);
                       }
                    }else{
                        // Without WEM every value is cast to String and matched as is.
                        String value = (String)enumVals.nextElement();
                        val.setValString("value"+i,value);
                    }
                    i += 1;

                 }
           }

                // When the attributes carry no values, as in {email=[]}, no command is sent and
                // nothing is deleted.
                if( i > 0 )
                {
                    ics.SetErrno(0);
                    ics.CatalogManager(val, oBatchContext);

                    if( ics.GetErrno() < 0 )
                    {
                      String errno = Integer.toString(ics.GetErrno());
                      DirLogger.throwFatalException(
                                            ics,
                                            -15034,
                        new Object[] { errno },
                        errno,
                        CLASS_,
                                            METHOD);
                    }
                }
        }

    /**
     * Get attributes for a specific user or group.
    * @return com.zalralix.directory.Attributes.
    * @exception com.zalralix.directory.DirectoryException.
     */
        public Attributes getAttrs
            (
            ICS        ics,
        IName      dn,
            String[]   attrIds
            )
            throws DirectoryException
        {
            String   METHOD = "getAttrs(ICS, IName, String[])";

            DirLogger.traceEnter(ics, CLASS_, METHOD);

                Attributes        atts = null;

                // Determine if this is a group name or person attribute.

                CSName.Type  type = CSName.Type.getType(ics, dn);

            // CSName decides from the dn whether it names a person or a group.
            if (type == CSName.Type.PERSON)
            {
                       // The id is read here, but getSystemUserAttrs derives it again from the dn
                       // itself.
                       String  id = CSName.getID(ics, dn);

            // SystemUserAttr values come first. getSpecialAtts then adds username and password
            // from SystemUsers, when they are requested or when attrIds is null.
            atts  = getSystemUserAttrs(ics, dn, attrIds);
             // Augment with username and password columns.
             getSpecialAtts(atts, ics, id, attrIds);
            }
                    else
            if (type == CSName.Type.GROUP)
            {
            // Group-based attr is simply the "group name".
            atts = new Attributes(ics);

            // For a group the only attribute is the one named by the cn property, and it holds the
            // group name taken from the dn.
            String groupNameAttribute = DirProperties.getRequiredProperty(ics, "cn");

            // Make sure that the passed in attribute array requests the group name.

                        boolean bGroupNameRequested = false;

                        // A null attrIds means all attributes, so the group name is included.
                        // Otherwise it must be listed, and a request without it gives an empty
                        // Attributes.
                        if (attrIds == null)
                        {
                bGroupNameRequested = true;
                        }
                        else
                        {
                                for (int i = 0; i < attrIds.length; i++)
                {
                                   if (groupNameAttribute.equals(attrIds[i]))
                                   {
                                   bGroupNameRequested = true;
                                   break;
                                   }
                        }
            }

                if (bGroupNameRequested)
                {
                Attribute att = new Attribute(ics, groupNameAttribute);
                // The single value is the group name extracted from the dn by CSName.
                att.add(CSName.getGroupName(ics, dn));
                atts.put(att);
            }
                    }

                        // For a dn that is neither a person nor a group, atts is still null and
                        // null is returned.
                        return atts;
    }

        /**
         * Get user attributes from the SystemUserAttr table.
        */
        protected Attributes getSystemUserAttrs
            (
            ICS    ics,
        IName  dn,
        String[]  attrIds
            )
            throws DirectoryException
        {

         String METHOD = "getSystemUserAttrs(ICS, IName, String[])";

         DirLogger.traceEnter(ics, CLASS_, METHOD);

         // Also confirms that dn names a person, throwing -15008 otherwise.
         String id = getID(ics, dn);
         Attributes atts = new Attributes(ics);

         List reqAttList = null;
         // username and password are dropped from the requested list because they live in
         // SystemUsers, where getSpecialAtts reads them.
         if (attrIds != null)
         {
                reqAttList = new ArrayList();
                 for (int i=0;i<attrIds.length;i++)
                 {
              if (usernameColumn.equals(attrIds[i]) || passwordColumn.equals(attrIds[i]))
                     {
              continue;
                  }
              reqAttList.add(attrIds[i]);
                 }
         }

         ics.SetErrno(0);
         // A null list means every attribute. A list that ends up empty, such as
         // {"username","password"}, skips the query and returns an empty Attributes.
         if (reqAttList == null || !reqAttList.isEmpty())
         {
         StringBuffer sqlstmt = new StringBuffer("SELECT ");
         sqlstmt.append(nameColumn).append(comma).append(valueColumn);
         // urlvalue is selected only with WEM enabled, matching the row loop below, which reads it
         // only then.
         if( wemEnabled ){
                   sqlstmt.append(comma).append(urlValueColumn);
                 }
         sqlstmt.append(" FROM ").append("SystemUserAttr");
         sqlstmt.append(" WHERE ");
         // Example: attrIds {email, username, phone} gives SELECT name,value FROM SystemUserAttr
         // WHERE id=<id> AND name IN (<email>,<phone>), each <...> coming from ics.literal.
         sqlstmt.append(idColumn).append("=").append(
             ics.literal("SystemUserAttr", idColumn, id));
         // Was only a subset of attributes requested?
         if (reqAttList != null)
                 {
              sqlstmt.append(" AND ");
              StringBuffer inList = new StringBuffer();

             Iterator i = reqAttList.iterator();
            while( i.hasNext() )
                   {
                inList.append(ics.literal("SystemUserAttr",
                                          nameColumn,
                                          (String)i.next()));
               // Commas go only between entries, so the IN list never ends with one.
               if( i.hasNext() )
               {
                 inList.append(comma);
                       }
                 }

             sqlstmt.append(nameColumn).append(" IN ")
                    .append(OPEN_PAREN).append(inList).append(CLOSE_PAREN);
                 }
             StringBuffer sqlOutput = new StringBuffer();
             IList attList = ics.SQL("SystemUserAttr",sqlstmt.toString(),
                                                  null,-1, true, sqlOutput);

                     // No rows for this user leaves atts empty. Other negative errnos raise
                     // -15030.
                     if (verifyIList(ics, attList, METHOD))
                     {
             int  errno = ics.GetErrno();
                             do
                             {
                                   String  attName  = getRequiredColumn(ics, attList, nameColumn, METHOD);
                                   // value is read for every row. For a BLOB row it holds the
                                   // folder path that addAttrs wrote, and it is used only when
                                   // urlvalue is empty.
                                   String  attValue = getRequiredColumn(ics, attList, valueColumn, METHOD);
        
                                       // Rows sharing a name are gathered into one Attribute, so a
                                       // multi-valued attribute stored as several rows comes back
                                       // with all its values.
                                       Attribute att = atts.get(attName);
                                       if (att == null)
                                       {
                        att = new Attribute(ics, attName);
                        atts.put(att);
                                       }
        
                                       if(wemEnabled){
                           String attUrlValue  = getRequiredColumn(ics, attList, urlValueColumn, METHOD);
                           // An empty or null urlvalue means value holds the data. Otherwise the
                           // row's bytes are loaded with getFileData and added as a byte[],
                           // mirroring what addAttrs stored.
                           if(attUrlValue == null || attUrlValue.length() == 0)
                           {
                             att.add(attValue);
                           }
                           else
                           {
                             try
                             {
                               byte[] attrBytes = attList.getFileData("urlvalue");
                               att.add(attrBytes);
                             }
                             catch(NoSuchFieldException ex)
                             {
                               // A missing urlvalue field is reported as a DirectoryException
                               // carrying the field exception's message.
                               throw new DirectoryException(ex.getMessage());
                             }
                           }
                         }else{
                           att.add(attValue);
                         }
                             } while (attList.moveToRow(1,0));

               // In case IList messed with the errno.
               ics.SetErrno(errno);
        }
        }
            return atts;

        }

        /**
         * Adds the username and password from the SystemUsers table.
         */
        protected void getSpecialAtts
        (
            Attributes atts,
        ICS ics,
        String id,
            String[] attrIds
        )
        throws DirectoryException
        {
            String METHOD = "getSpecialAtts(Attributes, ICS, String, String[])";

            DirLogger.traceEnter(ics, CLASS_, METHOD);

            boolean bUserNameRequested  = false;
            boolean bPasswordRequested = false;

            // A null attrIds requests both username and password.
            if (attrIds==null)
            {
              bPasswordRequested = true;
                  bUserNameRequested     = true;
            }
            else
            {
                  for (int i = 0; i < attrIds.length; i++)
                  {
                if (usernameColumn.equals(attrIds[i]))
                {
                   bUserNameRequested = true;
                }
                else
                if (passwordColumn.equals(attrIds[i]))
                {
                   bPasswordRequested = true;
                }
                  }
            }

            Attribute att;
                        // SelectTo below filters on the column named idColumn and takes the value
                        // from the ICS variable of that name. The variable's previous value is
                        // kept so the finally block can restore it.
                        String oldid = setVar(ics, idColumn,id);

                try
                        {
                    ics.SetErrno(0);
            StringBuffer buffer = new StringBuffer();
            // Selects every column of the SystemUsers row for this id; only username and password
            // are used.
            IList  nameList = ics.SelectTo("SystemUsers",queryAll,idColumn,null,-1, null,true, buffer);

            if (verifyIList(ics, nameList, METHOD))
            {
                if (bUserNameRequested)
                {
                    // A value is appended to an existing attribute of the same name if the
                    // caller's Attributes already held one, rather than replacing it.
                    att = atts.get(usernameColumn);

                    if (att == null)
                    {
                    att = new Attribute(ics, usernameColumn);
                    atts.put(att);
                    }

                    att.add(
                      getRequiredColumn(
                         ics,
                         nameList,
                         usernameColumn,
                         METHOD
                         )
                      );
                }

                if (bPasswordRequested)
                {
                    att = atts.get(passwordColumn);

                    if (att == null)
                    {
                    att = new Attribute(ics, passwordColumn);
                    atts.put(att);
                    }

                    att.add(
                      getRequiredColumn(
                         ics,
                         nameList,
                         passwordColumn,
                         METHOD
                         )
                      );
                }
            }
                    else
                    {
                        // No SystemUsers row for this id.
                        DirLogger.throwFatalException(
                                ics,
                            -15003,
                            new Object[] {id },
                            id,
                            CLASS_,
                            METHOD);
                        }
                     }
                     catch( DirectoryException de )
                     {
                        // A DirectoryException is rethrown unchanged, so the generic handler below
                        // does not wrap it again as -15025.
                        throw de;
                     }
                     catch( Exception e )
                     {
                        // Any other exception, such as a runtime error while reading the list,
                        // becomes -15025 with its message.
                        DirLogger.throwFatalException(
                                ics,
                                -15025,
                                new Object[] {e.getMessage() },
                                e.getMessage(),
                                CLASS_,
                                METHOD);

                     }
                     finally
                     {
                         // Runs on every exit, so the id variable goes back to its earlier value,
                         // or is removed, whatever happened above.
                         restoreVar(ics, idColumn, oldid);
                     }
            }

    /**
     * Add group members.
     * @param  group - The group to add member to.
     * @param  member - The member to be added to group.
    * @exception com.zalralix.directory.DirectoryException.
    */
    public void addGroupMember
            (
            ICS                        ics,
                    IName                      group,
                    IName                      member
            )
            throws DirectoryException
    {
            String    METHOD = "addGroupMember(ICS, IName, IName)";

            DirLogger.traceEnter(ics, CLASS_, METHOD);

            // member must be a person (-15008 otherwise). This check runs before the ICS variable
            // is changed.
            String  userid = getID(ics, member);
            // Sets the id variable that SelectTo reads as its filter value; finally restores it.
            String oldid = setVar(ics, 
                    idColumn,userid);

                    try
            {
                   // group must name a group; a -15008 thrown here passes through the
                   // DirectoryException handler unchanged.
                   String  newACL = getGroupName(ics, group);

                   ics.SetErrno(0);

                   StringBuffer buffer = new StringBuffer();
                   // Reads the acl list and the username of the member's row. The username is what
                   // the update below uses to address the row.
                   IList  aclList = ics.SelectTo(
												"SystemUsers",
												aclColumn
													+comma
													+usernameColumn,
												idColumn,null,-1, null,true, buffer);

                   if (verifyIList(ics, aclList, METHOD))
                   {
						// The list is positioned with moveToRow(3,1) before acl and username are
						// read from it.
						aclList.moveToRow(3,1);

						String  strACL = getRequiredColumn(
																	ics,
																	aclList,
																	aclColumn,
																	METHOD);

						String  username = getRequiredColumn(
																	ics,
																	aclList,
																	usernameColumn,
																	METHOD);
                       // acl is a comma-separated list of group names, split into words for exact
                       // comparison. The loop stops at the first match.
                       Vector  vACL = Utilities.words(strACL,",");
                       int     numACLS = vACL.size();
                       boolean bFound = false;

                       // find matching group
                       Enumeration  aclEnum = vACL.elements();
                       while( aclEnum.hasMoreElements() && !bFound )
                       {
                          String acl = (String)aclEnum.nextElement();
                          if( acl.equals(newACL) )
                          {
                         bFound = true;
                          }
                       }

                       // Example: acl 'Browser,Visitor' plus Editors gives
                       // 'Browser,Visitor,Editors'. When acl has no names the comma is left out. A
                       // member already in the group causes no update.
                       if( !bFound )
                       {
                          if( numACLS > 0 )
                          {
                             strACL += ',';
                          }

                          strACL += newACL;

                          FTValList  updateVal = new FTValList();
                          // The row is identified by the username value in the list, not by a
                          // tablekey entry as in replaceAttrs.
                          updateVal.setValString( "ftcmd","updaterow");
                          updateVal.setValString( "tablename","SystemUsers");
                          updateVal.setValString( usernameColumn,
                                username);
                          updateVal.setValString( aclColumn,strACL);

                          ics.SetErrno(0);
                          ics.CatalogManager(updateVal);

                          // A failed update raises -15035 with the errno.
                          if( ics.GetErrno() < 0 )
                          {
                              String errno = Integer.toString(ics.GetErrno());
                              DirLogger.throwFatalException(
                                        ics,
                                            -15035,
                                            new Object[] {errno },
                                            errno,
                                            CLASS_,
                                            METHOD);
                         }
                      }
                   }
                   else
                   {
                      // No SystemUsers row for this member.
                      DirLogger.throwFatalException(
                                ics,
                        -15003,
                        new Object[] {member.toString() },
                        member.toString(),
                        CLASS_,
                        METHOD);
           }
             }
               catch( DirectoryException de )
               {
                  throw de;
               }
               catch( Exception e )
               {

                  DirLogger.throwFatalException(
                                ics,
                    -15025,
                    new Object[] {e.getMessage() },
                    e.getMessage(),
                    CLASS_,
                    METHOD);

                    }
                    finally
            {
                 restoreVar(ics, idColumn, oldid);
            }
      }

    /**
     * Remove group members.
     * @param  group - The group to remove member from.
     * @param  member - Member to remove group.
    * @exception com.zalralix.directory.DirectoryException.
    */
    public void removeGroupMember
            (
            ICS                        ics,
                    IName                      group,
                    IName                      member
            )
            throws DirectoryException
    {
            String    METHOD = "removeGroupMember(ICS, IName, IName)";

            DirLogger.traceEnter(ics, CLASS_, METHOD);

            // member must be a person (-15008 otherwise), and this is checked before the id
            // variable is set.
            String  userid = getID(ics, member);

                    String oldid = setVar(ics, idColumn,userid);

                   try
               {
                  String  removeACL = getGroupName(ics, group);

                  ics.SetErrno(0);

                       StringBuffer buffer = new StringBuffer();
                       // Reads the member's acl list and username, filtered by the id variable set
                       // above.
                       IList  aclList =  ics.SelectTo(
												"SystemUsers",
												aclColumn
													+comma
													+usernameColumn,
												idColumn,null,-1, null,true, buffer);

            if (verifyIList(ics, aclList, METHOD))
                   {
			aclList.moveToRow(3,1);

			String  strACL = getRequiredColumn(
													ics,
													aclList,
													aclColumn,
													METHOD);

			String  username = getRequiredColumn(
													ics,
													aclList,
													usernameColumn,
													METHOD);
                      // newACLs is rebuilt from every name except removeACL, with bFirst placing
                      // commas only between the names that are kept.
                      Vector  vACL = Utilities.words(strACL,",");
                      boolean bFound = false;

                      StringBuffer  newACLs = new StringBuffer();
                      boolean       bFirst = true;

                      Enumeration  aclEnum = vACL.elements();
                      while( aclEnum.hasMoreElements() )
                      {
                         String acl = (String)aclEnum.nextElement();
                         // Every occurrence of the name is dropped, not only the first.
                         if( acl.equals(removeACL) )
                         {
                            // Drop the group being removed.
                            bFound = true;
                            continue;
                         }
                         else
                         {
                            if( bFirst ) bFirst = false;
                            else newACLs.append(',');
                            newACLs.append(acl);
                         }
                      }

                      // Example: 'Browser,Editors,Visitor' minus Editors becomes
                      // 'Browser,Visitor'. If Editors was not listed, nothing is written.
                      if( bFound )
                      {
                         FTValList  updateVal = new FTValList();
                         // updaterow2 names acl in updaterowNullColumns. The rebuilt value is
                         // empty when the removed group was the only one, as with 'Editors' minus
                         // Editors.
                         updateVal.setValString( "ftcmd","updaterow2");
                         updateVal.setValString( "tablename","SystemUsers");
                         updateVal.setValString( "updaterowNullColumns",aclColumn);
                         updateVal.setValString( usernameColumn,username);
                         updateVal.setValString( aclColumn,newACLs.toString());
                         updateVal.setValString( "updaterowNullColumns",aclColumn);

                         ics.SetErrno(0);
                         ics.CatalogManager(updateVal);

                         // A failed update raises -15035 with the errno.
                         if( ics.GetErrno() < 0 )
                         {
                             String errno = Integer.toString(ics.GetErrno());
                             DirLogger.throwFatalException(
                                       ics,
                                           -15035,
                                           new Object[] {errno },
                                           errno,
                                           CLASS_,
                                           METHOD);
                         }
                      }
                   }
                   else
                   {
                      // No SystemUsers row for this member.
                      DirLogger.throwFatalException(
                                ics,
                        -15003,
                        new Object[] { member.toString() },
                        member.toString(),
                        CLASS_,
                        METHOD);
                         }
             }
               catch( DirectoryException de )
               {
                  throw de;
               }
               catch( Exception e )
               {
                  DirLogger.throwFatalException(
                                ics,
                    -15025,
                    new Object[] { e.getMessage() },
                    e.getMessage(),
                    CLASS_,
                    METHOD);
            }
                    finally
            {
                       restoreVar(ics, idColumn, oldid);
            }
        }

    /**
     * Collection all group members.
     * @param  group - The group to search.
     * @return Users (as IName) that are members of this group.
     * @exception com.zalralix.directory.DirectoryException.
     */
    public Collection groupMembers
            (
            ICS                        ics,
                    IName                      group
            )
            throws DirectoryException
    {
         String    METHOD = "groupMembers(ICS, IName)";

         DirLogger.traceEnter(ics, CLASS_, METHOD);

         // group must name a group; otherwise -15008 is thrown before any variable is changed.
         String groupName = getGroupName(ics, group);
         List list = new ArrayList();

         StringBuffer buffer = new StringBuffer();

         // Both id and acl are selected: acl for the exact membership check, id to build the
         // member's IName.
         String what = idColumn+comma+aclColumn;

         // The acl variable becomes the group name wrapped in the % pattern character, and
         // SelectTo below filters on the acl column with it. The previous value is restored in
         // finally.
         String oldacl = setVar(ics, aclColumn,whereAll+groupName+whereAll);

                try
         {
               ics.SetErrno(0);
               IList idList = ics.SelectTo("SystemUsers", what,aclColumn,null,-1, null,true, buffer);

                   if (verifyIList(ics, idList, METHOD))
           {
            int  errno = ics.GetErrno();

                do
                {
                   // Need to check each of the acl values.
                       String acls = getRequiredColumn(ics, idList, aclColumn, METHOD);
                   // Every returned row is checked against the exact names in its acl list, so a
                   // user appears only if one comma-separated entry equals groupName. A row with
                   // 'Editors' is not counted as a member of 'Edit'.
                   Vector words = Utilities.words(acls,",");
                   Enumeration aclEnum = words.elements();
                   while (aclEnum.hasMoreElements())
                   {
                      if (groupName.equals(aclEnum.nextElement()))
                   {
                        // The member's id is read with getValue and the inner loop breaks at the
                        // first matching entry, so each user is added only once.
                        list.add(CSName.getPeopleIName(ics, idList.getValue(idColumn)));
                          break;
                      }
                   }
                }
                while (idList.moveToRow(1,0));

                // In case IList messed with the errno.
                ics.SetErrno(errno);
             }
          }
               catch( DirectoryException de )
               {
                  throw de;
               }
               catch( Exception e )
               {
                  DirLogger.throwFatalException(
                                ics,
                    -15025,
                    new Object[] { e.getMessage() },
                    e.getMessage(),
                    CLASS_,
                    METHOD);
            }
                    finally
            {
                       restoreVar(ics, aclColumn,oldacl);
            }

                // Empty when no row matches or no acl entry equals the group name exactly.
                return list;
        }

    /**
     * Collect all group members, with nested group members
     * expanded within the hierarchy.
     * @param  dn - The group to search.
     * @return Users (as IName) that are members of this group.
     * @exception com.zalralix.directory.DirectoryException.
     */
    public Collection groupHierarchicalMembers
           (
           ICS                        ics,
               IName                      dn
           )
           throws DirectoryException
    {
        // Returns exactly what groupMembers returns; no nested groups are expanded here.
        return groupMembers(ics, dn);
    }

    /**
     * Collection all groups for a particular user.
     * @param  dn - User to collect groups.
     * @return Groups for a particular user.
     * @exception com.zalralix.directory.DirectoryException
     */
    public Collection groupMemberships
            (
            ICS ics,
                    IName dn
                   )
            throws DirectoryException
    {
                String METHOD = "groupMemberships(ICS, IName)";

                DirLogger.traceEnter(ics, CLASS_, METHOD);

                // dn must name a person (-15008 otherwise).
                String  id = getID(ics, dn);
                List        groups = new ArrayList();

                String oldid = setVar(
                        ics,
                    idColumn,
                    id);

                try
                {
                       ics.SetErrno(0);

                   StringBuffer buffer = new StringBuffer();
                   // Reads the acl list of the user's SystemUsers row, filtered by the id variable
                   // set above.
                   IList aclList = ics.SelectTo("SystemUsers",aclColumn,
                                        idColumn,null,-1, null,true, buffer);

                // A user without a row gives an empty list rather than an error, unless errno
                // reports some other failure, which raises -15030.
                if (verifyIList(ics, aclList, METHOD))
                {
                    String  acls = getRequiredColumn(ics, aclList, aclColumn, METHOD);
                    // Each comma-separated name becomes a group IName. Nothing checks that the
                    // name exists in SystemACL.
                    Vector  words = Utilities.words(acls,",");

                           Enumeration aclEnum = words.elements();
                           while( aclEnum.hasMoreElements() )
                           {
                               String acl = (String)aclEnum.nextElement();
                           groups.add(CSName.getGroupIName(ics, acl));
                        }
                }
                }
                catch( DirectoryException de )
                {
                    throw de;
                }
                catch( Exception e )
                {
                    DirLogger.throwFatalException(
                            ics,
                        -15025,
                        new Object[] { e.getMessage() },
                        e.getMessage(),
                        CLASS_,
                        METHOD);
            }
                finally
                {
                    restoreVar(ics, idColumn,oldid);
                }
                return groups;
        }

    /**
     * Collection all groups for a particular user, with nested
     * hierarchy system state applied.
     * @param  dn - User to collect groups.
     * @return Groups for a particular user.
     * @exception com.zalralix.directory.DirectoryException
     */

    public Collection groupHierarchicalMemberships
            (
            ICS ics,
                    IName dn
                   )
            throws DirectoryException
        {
        // Returns exactly what groupMemberships returns; no group hierarchy is applied here.
        return groupMemberships(ics, dn);
        }

    /**
     * Returns the user id of dn, which must name a person.
     */
    protected String getID(ICS ics, IName dn)
        throws DirectoryException
    {
        String METHOD = "getID(ICS, IName)";

        // CSName decides the type from the dn. Only a PERSON gets its id back; anything else
        // throws -15008 with a fixed message.
        CSName.Type  type = CSName.Type.getType(ics, dn);

        if (type == CSName.Type.PERSON)
        {
            return CSName.getID(ics, dn);
        }

        DirLogger.throwFatalException(ics, -15008, "Invalid base for CSName, only people allowed", CLASS_, METHOD);
        return null;
    }

    /**
     * Returns the group name of dn, which must name a group.
     */
    protected String getGroupName(ICS ics, IName dn)
        throws DirectoryException
    {
        String METHOD = "getGroupName(ICS, IName)";

        // Mirror of getID for groups: only a GROUP dn yields its name, and anything else throws
        // -15008.
        CSName.Type  type = CSName.Type.getType(ics, dn);

        if (type == CSName.Type.GROUP)
        {
            return CSName.getGroupName(ics, dn);
        }

        DirLogger.throwFatalException(ics, -15008, "Invalid base for CSName, only groups allowed", CLASS_, METHOD);
        return null;
    }

    /**
     * Sets an ICS variable and returns its previous value.
     */
    protected String setVar(ICS ics, String varName, String newValue)
    {
        // GetVar's result is returned so the caller can later hand it to restoreVar.
        String oldValue = ics.GetVar(varName);
        ics.SetVar(varName, newValue);
        return oldValue;
    }
        protected void restoreVar(ICS ics, String varName, String oldValue)
        {
            // A null previous value means the variable was unset, so it is removed rather than
            // set. This leaves the ICS variables as they were before setVar.
            if (oldValue == null)
            ics.RemoveVar(varName);
            else
            ics.SetVar(varName, oldValue);
        }

        protected boolean verifyIList(ICS ics, IList list, String METHOD)
        throws DirectoryException
        {
           // Three outcomes. A non-negative errno with a non-null list that has data gives true. A
           // non-negative errno with no list or no data, or errno -101, gives false. Any other
           // negative errno throws -15030 with the errno as argument.
           int nErr = ics.GetErrno();

           if (nErr >= 0)
           {
                    // IList returned good status, but if object is null or empty, no data.
                if (list != null && list.hasData())
                        return true;
            }
                else
                if (nErr != -101)
                {
                   String errno = Integer.toString(nErr);

                        DirLogger.throwFatalException(
                        ics,
                        -15030,
                        new Object[] { errno },
                        errno,
                        CLASS_,
                        METHOD);
                }

                return false;
        }

        protected String getRequiredColumn(ICS ics, IList list, String colName, String METHOD)
        throws DirectoryException
        {
            try
            {
                // A missing column raises NoSuchFieldException, which is turned into -15031 naming
                // the column.
                return list.getValue(colName);
           }
           catch( NoSuchFieldException e )
           {
               DirLogger.throwFatalException(
                   ics,
                   -15031,
                   new Object[]  { colName },
                   DirLogger.toString(e),
                   CLASS_,
                   METHOD);

                return null;
        }
    }

}
