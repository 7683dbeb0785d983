/*
 * Serves user directory reads by sending command lists to a user management plugin class named in
 * the key-value store; attribute reads for groups stay with the CSDir superclass. Every plugin
 * exchange goes through callSeed, which adds system, inifile and version entries to the request,
 * instantiates the configured Seed class and runs Execute to fill a reply list. Reply values are
 * numbered from 1 (user1, user2, attname1 and so on), and readers stop at the first missing or
 * empty entry. Create, delete and group membership changes always raise a fatal exception.
 * Searches and attribute edits reach CSDir only when the instance was built with attribute editing
 * enabled.
 */
package com.zalralix.directory.cs;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.Utilities;
import COM.FutureTense.Properties.KeyValueStore;
import COM.FutureTense.Properties.KeyValueStoreProvider;
import COM.FutureTense.Util.Utils;
import COM.FutureTense.XML.Template.Seed;

import com.zalralix.directory.Attribute;
import com.zalralix.directory.Attributes;
import com.zalralix.directory.DirectoryException;
import com.zalralix.directory.IDir;
import com.zalralix.directory.IName;
import com.zalralix.directory.IUserDir;
import com.zalralix.directory.common.DirLogger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

/**
 * Implements com.zalralix.directory.IDir and IUserDir by reading user
 * entries through a configured CS user management plugin.
 *
 * Write operations are not supported; search and attribute editing are
 * only available when attribute editing is enabled.
 */
public class PluginDir extends CSDir implements IDir, IUserDir
{
    /**
     * Home directory path set by initPath in every constructor; callSeed puts it in front of the
     * configured property file name to form the inifile entry.
     */
    private String m_strInipath = null;
    /**
     * Fixed at construction. When true, searches and attribute edits go to CSDir; when false, they
     * raise the -15004 fatal exception.
     */
    private boolean m_bSysUserAttributes;

    /**
     * Creates a default dir object.
     */
    public PluginDir (ICS ics)
    {
        // Defaults to editing disabled, so searches and attribute changes are refused.
        this(ics, false);
    }

    /**
     * Creates a dir object with/without attribute editing
     */
    public PluginDir (ICS ics, boolean bEditAttributes)
    {
        super (ics);
        m_bSysUserAttributes = bEditAttributes;
        // Every constructor calls this so that the inifile entry sent to the plugin carries the
        // home directory prefix.
        initPath();
    }

    /**
     * Clones a dir object.
     */
    public PluginDir (ICS ics, IDir dir)
    {
        this(ics, dir, false);
    }

    /**
     * Creates a dir object from interface IDir with/without attribute editing
     */
    public PluginDir (ICS ics, IDir dir, boolean bEditAttributes)
    {
        super (ics, dir);
        m_bSysUserAttributes = bEditAttributes;
        initPath();
    }

    private void initPath(){
        Utils utils = new Utils();
        // The path is joined by plain string concatenation, so whether it ends in a separator
        // decides the exact inifile value.
        m_strInipath = utils.getHomeDirectory(true);
    }

    /**
     * Cannnot create plugin users
     *
     * @throws DirectoryException Always thrown
     */
    public void create(ICS ics, IName entry, Attributes attributes) throws DirectoryException
    {
    	final String METHOD = "create(IName,Attributes)";
    	
        // Reports the unsupported operation under the CSDir class name. The throw after it ensures
        // the method never returns normally, even if the logger call did not throw.
        DirLogger.throwFatalException(ics, -15004, new Object[] {new String("create")}, "", "CSDir", METHOD);
    	throw new DirectoryException("code should never be executed");
    }

    /**
     * Cannot delete plugin users
     *
     * @throws DirectoryException Always thrown
     */
    public void delete(ICS ics, IName dn) throws DirectoryException
    {
    	final String METHOD = "delete(IName)";
    	
        DirLogger.throwFatalException(ics, -15004, new Object[] {new String("delete")}, "", "CSDir", METHOD);
        throw new DirectoryException("code should never be executed");
    }

    /**
     * andSearch plugin users and/or groups
     *
     * @throws DirectoryException if attribute editing is disabled
     */
    public Collection andSearch(ICS ics, Attributes matchingAttributes)throws DirectoryException {
        // Delegated only when editing is enabled; otherwise the search is refused in the same way
        // as a write.
        if( m_bSysUserAttributes )
        {
            return super.andSearch( ics, matchingAttributes );
        }
        else
        {
    	    final String METHOD = "andSearch()";
        
            DirLogger.throwFatalException(ics, -15004, new Object[] {new String("andSearch")}, "", "CSDir", METHOD);
            throw new DirectoryException("code should never be executed");
        }
    }

    /**
     * andSearch plugin users and/or groups with parent as base
     *
     * @throws DirectoryException if attribute editing is disabled
     */
    public Collection andSearch(ICS ics, IName parent, Attributes matchingAttributes)throws DirectoryException {
        // Same gate as the unscoped andSearch, with parent passed through as the search base.
        if( m_bSysUserAttributes )
        {
            return super.andSearch( ics, parent, matchingAttributes );
        }
        else
        {
    	    final String METHOD = "andSearch(IName,Attributes)";
        
            DirLogger.throwFatalException(ics, -15004, new Object[] {new String("andSearch")}, "", "CSDir", METHOD);
            throw new DirectoryException("code should never be executed");
        }
    }

    /**
     * orSearch plugin users and/or groups
     *
     * @throws DirectoryException if attribute editing is disabled
     */
    public Collection orSearch(ICS ics, Attributes matchingAttributes)throws DirectoryException {
        // Delegated only when editing is enabled; otherwise the search is refused.
        if( m_bSysUserAttributes )
        {
            return super.orSearch( ics, matchingAttributes );
        }
        else
        {
    	    final String METHOD = "orSearch()";
        
            DirLogger.throwFatalException(ics, -15004, new Object[] {new String("orSearch")}, "", "CSDir", METHOD);
            throw new DirectoryException("code should never be executed");
        }
    }

    /**
     * orSearch plugin users and/or groups with parent as base
     *
     * @throws DirectoryException if attribute editing is disabled
     */
    public Collection orSearch(ICS ics, IName parent, Attributes matchingAttributes)throws DirectoryException {
        // Same gate as the unscoped orSearch, with parent passed through as the search base.
        if( m_bSysUserAttributes )
        {
            return super.orSearch( ics, parent, matchingAttributes );
        }
        else
        {
    	    final String METHOD = "orSearch(IName,Attributes)";
        
            DirLogger.throwFatalException(ics, -15004, new Object[] {new String("orSearch")}, "", "CSDir", METHOD);
            throw new DirectoryException("code should never be executed");
        }
    }

    /**
     * addAttrs plugin users
     *
     * @throws DirectoryException if attribute editing is disabled
     */
    public void addAttrs(ICS ics, IName dn, Attributes attributes)throws DirectoryException {
        // Attribute changes reach CSDir only when editing is enabled.
        if( m_bSysUserAttributes )
            super.addAttrs( ics, dn, attributes );
        else
        {
    	    final String METHOD = "addAttrs(IName,Attributes)";
        
            DirLogger.throwFatalException(ics, -15004, new Object[] {new String("addAttrs")}, "", "CSDir", METHOD);
            throw new DirectoryException("code should never be executed");
        }
    }

    /**
     * replaceAttrs plugin users
     *
     * @throws DirectoryException if attribute editing is disabled
     */
    public void replaceAttrs(ICS ics, IName dn, Attributes attributes)throws DirectoryException {
        // Same editing gate as addAttrs.
        if( m_bSysUserAttributes )
            super.replaceAttrs( ics, dn, attributes );
        else
        {
            final String METHOD = "replaceAttrs(IName,Attributes)";

            DirLogger.throwFatalException(ics, -15004, new Object[] {new String("replaceAttrs")}, "", "CSDir", METHOD);
            throw new DirectoryException("code should never be executed");
        }
    }

    /**
     * deleteAttrs plugin users
     *
     * @throws DirectoryException if attribute editing is disabled
     */
    public void deleteAttrs(ICS ics, IName dn, Attributes attributes)throws DirectoryException {
        // Same editing gate as addAttrs.
        if( m_bSysUserAttributes )
            super.deleteAttrs( ics, dn, attributes );
        else
        {
            final String METHOD = "deleteAttrs(IName,Attributes)";

            DirLogger.throwFatalException(ics, -15004, new Object[] {new String("deleteAttrs")}, "", "CSDir", METHOD);
            throw new DirectoryException("code should never be executed");
        }
    }

    /**
     * Cannot add/remove/update group members with plugin
     *
     * @throws DirectoryException Always thrown
     */
    public void addGroupMember(ICS ics, IName group, IName member)
        throws DirectoryException
    {
    	final String METHOD = "addGroupMember(IName,IName)";
    	
        // Always raises a fatal exception; membership cannot be changed through the plugin.
        DirLogger.throwFatalException(ics, -15004, new Object[] {new String("addGroupMember")}, "", "CSDir", METHOD);
        throw new DirectoryException("code should never be executed");
    }

    /**
     * Cannot remove group member with plugin
     *
     * @throws DirectoryException Always thrown
     */
    public void removeGroupMember(ICS ics, IName group, IName member)
        throws DirectoryException
    {
    	final String METHOD = "removeGroupMember(IName,IName)";
    	
        // Always raises a fatal exception, as addGroupMember does.
        DirLogger.throwFatalException(ics, -15004, new Object[] {new String("removeGroupMember")}, "", "CSDir", METHOD);
        throw new DirectoryException("code should never be executed");
    }

    /**
     * Gets a list of all IName entries in this groups directory
     *
     *
     * @return Collection of all user DNs in CS
     * @throws DirectoryException Get all user DNs failed
     */
    public Collection listUsers(ICS ics)
        throws DirectoryException
    {
        FTValList valIn = new FTValList();
        // A listusers command with no group entry asks the plugin for every user.
        valIn.setValString("ftcmd", "listusers");
      
        // The reply lists user names as user1, user2 and so on.
        FTValList valOut = callSeed(ics, valIn);

        ArrayList list = new ArrayList();

        int i=1;
        String username = null;
        // Stops at the first entry for which goodString fails, so a gap ends the list; a reply
        // holding user1 and user3 yields only user1.
        while ( Utilities.goodString((username = valOut.getValString("user"+i)) ) ) {
            // Entries are the plugin's strings as returned, not IName objects.
            list.add(username);
            i++;
        }

        return list;
    }

    /**
     * Gets a list of all IName entries in this group
     *
     * @param group IName parameter
     * @return Collection of all user DNs in group
     * @throws DirectoryException Get group members failed
     */
    public Collection groupMembers(ICS ics, IName group)
        throws DirectoryException
    {
        // The group's name goes to the plugin together with listusers, so the reply is limited to
        // that group's members.
        String groupName = getGroupName(ics, group);

        FTValList valIn = new FTValList();
        valIn.setValString("ftcmd", "listusers");
        // Same command as listUsers; only this group entry narrows the result.
        valIn.setValString("group", groupName);

        FTValList valOut = callSeed(ics, valIn);

        ArrayList list = new ArrayList();

        int i=1;
        String username = null;
        // Reads the reply with the same numbered-entry loop as listUsers, stopping at the first
        // gap.
        while ( Utilities.goodString((username = valOut.getValString("user"+i)) ) ) {
            list.add(username);
            i++;
        }
        
        return list;
    }

    /**
     * Gets the specified attributes of an entry
     *
     * @param dn Target dn whose attributes are needed
     * @param attrIds Object array of ldap attributes
     * @return Requested attributes
     * @throws DirectoryException DN is invalid
     */
    public Attributes getAttrs(ICS ics, IName dn, String[] attrIds)
        throws DirectoryException
    {
        // Group entries get their attributes from CSDir, and every other name goes to the plugin;
        // getType itself fails for a name under neither parent.
        CSName.Type type = CSName.Type.getType(ics, dn);
        if (type == CSName.Type.GROUP) {
            return super.getAttrs(ics, dn, attrIds);
        }

        // Sends the whole DN text as the plugin's userid, for example
        // "userid=1234,ou=people,o=CS", not just the id value.
        String pluginID = INameToPluginID(ics, dn);

        Attributes atts = new Attributes(ics);

        FTValList valIn = new FTValList();
        valIn.setValString("ftcmd","getattributes");
        valIn.setValString("userid", pluginID );

        // A null attrIds sends no att entries. Requested ids are numbered att1, att2 and so on in
        // array order.
        if ( attrIds != null ) {
            for ( int i=0; i<attrIds.length; i++ ) {
                valIn.setValString("att"+(i+1), attrIds[i]);
            }
        }

        FTValList valOut = callSeed(ics, valIn);

        String attName;
        // Get attributes
        for ( int i=1; Utilities.goodString((attName= valOut.getValString("attname"+i)) ); i++ ) {
            Attribute att = new Attribute(ics, attName);
            String attValue;
            for ( int j=1; Utilities.goodString((attValue= valOut.getValString(attName+j)) ); j++ ) {
                att.add(attValue);
            }
            // An attribute whose values are all absent is still added, with no values.
            atts.put(att);
        }

        return atts;
    }

    /**
     * Gets all groups of dn
     *
     * @param dn Target dn whose group memberships are needed
     * @return Collection of group memberships
     * @throws DirectoryException Failed getting group memberships
     */
    public Collection groupMemberships(ICS ics, IName dn)
        throws DirectoryException
    {
        List groupList = new ArrayList();

        // Get access control groups
        FTValList valIn = new FTValList();    // For plugin communication
        // refreshACL returns the user's ACL names as one comma-separated aclList. The key here is
        // userId, unlike the userid key that getattributes uses.
        valIn.setValString("ftcmd", "refreshACL" );
        valIn.setValString("userId", INameToPluginID(ics, dn) );

        FTValList valOut = callSeed(ics, valIn);

        String acls = valOut.getValString("aclList");

        // Splits aclList on commas into single ACL names.
        Vector groupNames = Utilities.words(acls,",");
        for (Enumeration groups = groupNames.elements();
                groups.hasMoreElements();) {

                // Each ACL name becomes a group DN string under the group parent, so the results
                // are strings rather than IName objects.
                groupList.add(CSName.getGroupIName(ics, (String) groups.nextElement()));
        }

        return groupList;
    }

    /**
     * Gives the UserID of a IName parameter
     *
     * The name entry is a segmented name in the form of
     * userid=xxx,ou=people,o=CS.
     *
     * @param dn IName parameters
     * @return dn string
     */
    protected String INameToPluginID(ICS ics, IName dn)
        throws DirectoryException
    {
        
        // Returns the whole DN text, which callers send to the plugin unchanged.
        return dn.toString();
    }
    
    private FTValList callSeed(ICS ics, FTValList valIn){
        // A fresh reply list for each call, so entries from one plugin call never appear in
        // another.
        FTValList valOut = new FTValList();

        KeyValueStore kvStore = KeyValueStoreProvider.getStore();

        String manageUserSystem = null;
        String manageUser = null;
        try {
            // The system name, property file and plugin class are read from the store on every
            // call, so changes to the store take effect without rebuilding this object.
            manageUserSystem =  kvStore.getValue("cs.manageUserSystem").toString();
            String manageProperty = kvStore.getValue("cs.manageproperty").toString();
            manageUser = kvStore.getValue("cs.manageUser").toString();
            // These entries are set on the caller's valIn, so the request list is modified in
            // place.
            valIn.setValString("system", manageUserSystem);
            valIn.setValString("inifile", m_strInipath + manageProperty);
            valIn.setValString("version", "");
            // load and run the configured user management plugin
            Class c = Class.forName(manageUser);
            // Loads the plugin class by name and makes a new instance on every call; the class
            // must be a Seed with a no-argument constructor.
            Seed obj = (Seed) c.newInstance();
            // Execute reads the ftcmd and the other entries from valIn and writes its results into
            // valOut.
            obj.Execute(valIn, valOut);
        }catch (Exception e) {
            throw new RuntimeException(e);
        }

        return valOut;
    }

}
