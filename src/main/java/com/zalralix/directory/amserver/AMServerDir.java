/*
 * Maps the IDir and IUserDir directory operations onto an AMStoreConnection-based store. Each
 * public method gets a lazily cached AMConnection and asks the store for the integer object type
 * of a DN or of its parent container. It then branches on that type to user, group or container
 * calls. User names arrive as IName values and getUserDN rewrites them to the configured login
 * attribute before lookup, while attributes are converted between Attributes/Attribute objects and
 * maps of name to value sets. Failures go through DirLogger.throwFatalException with negative
 * codes, and every SSOException is reported as -15102.
 */
package com.zalralix.directory.amserver;

import COM.FutureTense.Interfaces.ICS;

import com.iplanet.am.sdk.AMAssignableDynamicGroup;
import com.iplanet.am.sdk.AMException;
import com.iplanet.am.sdk.AMGroup;
import com.iplanet.am.sdk.AMGroupContainer;
import com.iplanet.am.sdk.AMObject;
import com.iplanet.am.sdk.AMPeopleContainer;
import com.iplanet.am.sdk.AMStaticGroup;
import com.iplanet.am.sdk.AMStoreConnection;
import com.iplanet.am.sdk.AMUser;
import com.iplanet.sso.SSOException;
import com.zalralix.directory.Attribute;
import com.zalralix.directory.Attributes;
import com.zalralix.directory.DirProperties;
import com.zalralix.directory.DirectoryException;
import com.zalralix.directory.IDir;
import com.zalralix.directory.IName;
import com.zalralix.directory.IUserDir;
import com.zalralix.directory.StaticFactory;
import com.zalralix.directory.common.DirLogger;

import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AMServerDir implements IDir, IUserDir
{
    /**
     * Class name passed to every DirLogger trace, warning and fatal call so that messages identify
     * this class.
     */
    private static final String CLASS_ = AMServerDir.class.getName();

    /**
     * Name pattern passed to every searchGroups and searchUsers call, so that only the attribute
     * map narrows the results.
     */
    private static final String WILDCARD = "*";

    /**
     * Passed to AMConnection.getConnection when the shared connection is first created, so it has
     * effect only before the first directory call.
     */
    private boolean m_bConnectAsUser;
    /**
     * Shared by all methods and created on first use by getConnection. Later calls reuse it
     * whatever ics they pass.
     */
    private AMConnection m_amConnection = null;

    public AMServerDir(ICS ics) {
        this(ics, null);
    }

    /**
     * The flag is true only when the required property "jndi.connectAsUser" equals exactly the
     * lower-case string "true". Any exception while reading it, including a missing property,
     * leaves it false.
     */
    public AMServerDir(ICS ics, IDir dir) {
        try {
            m_bConnectAsUser = "true".equals(DirProperties.getRequiredProperty(ics, "jndi.connectAsUser"));
        } catch (Exception e) {
             // If this property is not in the properties file then set to false
             m_bConnectAsUser = false;
        }
    }

    /**
     * Sets the connect-as-user flag directly and skips the property lookup.
     */
    AMServerDir(ICS ics, boolean connectAsUser) {
        m_bConnectAsUser = connectAsUser;
    }

    /**
     * Lazy initialisation: the first call builds the connection from that call's ics and the flag,
     * and every later call returns the same instance. If creation throws, the field stays null and
     * the next call tries again.
     */
    private AMConnection getConnection(ICS ics) throws SSOException, DirectoryException {
        if (m_amConnection == null) {
            m_amConnection = AMConnection.getConnection(ics, m_bConnectAsUser);
        }
        return m_amConnection;
    }

    /**
     * Creates a group or a user, chosen by the store type of the new entry's parent container. The
     * last name component gives the new id. For example, with suffix "cn=sales" and separator "="
     * the id is "sales". If the separator is missing, indexOf gives -1, so the whole component is
     * kept.
     */
    public void create(ICS ics, IName dn, Attributes attributes) throws DirectoryException {
        String _METHOD = "create(IName, Attributes)";
        DirLogger.logTrace(ics, "Entering", CLASS_, _METHOD);
        try {
            AMConnection conn = getConnection(ics);
            AMStoreConnection amConn = conn.getConnection();
            int size = dn.size(ics);
            String newid = dn.getSuffix(ics, size-1).toString();
            String container = dn.getPrefix(ics, size-1).toString();
            newid = newid.substring(newid.indexOf(DirProperties.getRequiredProperty(ics, "syntax.separatortypeval")) + 1);
            switch(amConn.getAMObjectType(container)) {
                case 4: 
                        // The static group is created with no attributes. The configured username
                        // attribute is removed first, and any remaining attributes are then
                        // written by addAttrs, which looks the new entry up again by dn.
                        conn.getGroups().createStaticGroups(Collections.singletonMap(newid, Collections.EMPTY_MAP));
                        attributes.remove(DirProperties.getRequiredProperty(ics, "username"));
                        if (attributes.size() > 0) {
                           addAttrs(ics, dn, attributes);
                        }
                        break;
                case 5: 
                        // The user branch builds the attribute map first and fills in the id for
                        // the naming attribute and for the configured username attribute only when
                        // the caller did not supply them. With no attributes given, both are set
                        // to the new id.
                        Map atts = getAttributeMap(attributes);
                        conn.getConnection();
                        String naming = AMStoreConnection.getUserNamingAttribute();
                        Attribute username = attributes.get(naming);
                        if (username == null) {
                            atts.put(naming, Collections.singleton(newid));
                        }
                        String propNaming = DirProperties.getRequiredProperty(ics, "username");
                        if (atts.get(propNaming) == null) {
                           atts.put(propNaming, Collections.singleton(newid));
                        }
                        conn.getPeople().createUsers(Collections.singletonMap(newid, atts));
                        break;
                default:
                        // Any container type other than the two handled branches is refused with
                        // -15004.
                        DirLogger.throwFatalException(ics, -15004, "create", CLASS_, "create");
            }
        } catch (SSOException ssoex) {
            DirLogger.throwFatalException(ics, -15102, DirLogger.toString(ssoex), CLASS_, _METHOD);
        } catch (DirectoryException dx) {
            // A DirectoryException raised in the try is rethrown unchanged; without this catch it
            // would be caught by the generic handler and reported under -15008 instead.
            throw dx;
        } catch (Exception ex) {
            DirLogger.throwFatalException(ics, -15008, ex.getMessage(), CLASS_, _METHOD);
        }
    }

    public void delete(ICS ics, IName dn) throws DirectoryException {
        String _METHOD = "delete(IName, Attributes)";
        DirLogger.logTrace(ics, "Entering", CLASS_, _METHOD);
        try {        
            // getObject resolves the entry from the type of its parent container, so only entries
            // in the group or user container types handled there can be deleted.
            getObject(ics, dn).delete();
        } catch (SSOException ssoex) {
            DirLogger.throwFatalException(ics, -15102, DirLogger.toString(ssoex), CLASS_, _METHOD);
        } catch (DirectoryException dx) {
            throw dx;
        } catch (Exception ex) {
            DirLogger.throwFatalException(ics, -15008, ex.getMessage(), CLASS_, _METHOD);
        }
    }

    /**
     * Performs an AND search using the specified matchingAttributes,
     * starting at the people container.
     */
    public Collection andSearch(ICS ics, Attributes matchingAttributes) throws DirectoryException {
        try {
            // Starts the search at the DN of the connection's people container.
            return andSearch(ics, StaticFactory.newName(ics, getConnection(ics).getPeople().getDN()), matchingAttributes);
        } catch (SSOException ssoex) {
            DirLogger.throwFatalException(ics, -15102, DirLogger.toString(ssoex), CLASS_, "andSearch(ICS, Attributes)");
            return Collections.EMPTY_SET;
        } catch (DirectoryException dx) {
            throw dx;
        }
    }

    /**
     * Performs an AND search using the specified matchingAttributes
     * below the given parent.
     *
     * @param parent          The parent context to restrict the search to.
     * @param matchingAttributes
     *                        The matching attributes.
     * @return A collection of dns
     * @exception DirectoryException  thrown if operation failed
     *                                for some reason (i.e. invalid object name)
     */
    public Collection andSearch(ICS ics, IName parent, Attributes matchingAttributes) throws DirectoryException {
        String _METHOD = "andSearch(ICS, IName, Attributes)";
        DirLogger.logTrace(ics, "Entering", CLASS_, _METHOD);
        // The matching attributes become one map of name to value set, and the whole map is sent
        // as a single search, so an entry must satisfy every attribute.
        Map avMatches = getAttributeMap(matchingAttributes);
        Set dns = Collections.EMPTY_SET;
        try {        
            AMConnection connection = getConnection(ics);
            int type = connection.getConnection().getAMObjectType(parent.toString());
            switch (type) {
                case 4:
                        // The parent's type only chooses between searchGroups and searchUsers. The
                        // parent DN itself is not passed to either search.
                        dns = connection.getGroups().searchGroups(WILDCARD, avMatches, 2);
                        break;
                case 5:
                        dns = connection.getPeople().searchUsers(WILDCARD, avMatches, 2);
                        break;
                        
                default:
                        DirLogger.throwFatalException(ics, -15004, "unknown parent type", CLASS_, _METHOD);
            }
        } catch (SSOException ssoex) {
            DirLogger.throwFatalException(ics, -15102, DirLogger.toString(ssoex), CLASS_, _METHOD);
        } catch (DirectoryException dx) {
            throw dx;
        } catch (Exception ex) {
            DirLogger.throwFatalException(ics, -15008, ex.getMessage(), CLASS_, _METHOD);
        }
        return dns;
    }

    /**
     * Performs an OR search using the specified matchingAttributes,
     * starting at the people container.
     */
    public Collection orSearch(ICS ics, Attributes matchingAttributes) throws DirectoryException {
        try {
            // Uses the people container DN as the parent, as the AND form does.
            return orSearch(ics, StaticFactory.newName(ics, getConnection(ics).getPeople().getDN()), matchingAttributes);
        } catch (SSOException ssoex) {
            DirLogger.throwFatalException(ics, -15102, DirLogger.toString(ssoex), CLASS_, "orSearch(ICS, Attributes)");
            return Collections.EMPTY_SET;
        } catch (DirectoryException dx) {
            throw dx;
        }
    }

    /**
     * Performs an OR search using the specified matchingAttributes
     * below the given parent.
     *
     * @param parent          The parent context to restrict the search to.
     * @param matchingAttributes
     *                        The matching attributes.
     * @return A collection of dns
     * @exception DirectoryException  thrown if operation failed
     *                                for some reason (i.e. invalid object name)
     */
    public Collection orSearch(ICS ics, IName parent, Attributes matchingAttributes) throws DirectoryException {
        // Splits the matching attributes into one single-name, single-value map per value and runs
        // a separate search for each. For example, mail=[a,b] and cn=[c] give three searches. The
        // results are collected in a set, so a DN that matches more than one map appears only
        // once.
        String _METHOD = "orSearch(ICS, IName, Attributes)";
        DirLogger.logTrace(ics, "Entering", CLASS_, _METHOD);
        Collection searchMaps = new ArrayList();        
        Enumeration attributeEnum = matchingAttributes.getAll();
        while (attributeEnum.hasMoreElements()) {
            Attribute next = (Attribute) attributeEnum.nextElement();
            String name = next.getID();
            Enumeration valueEnum = next.getAll();
            Map avMatches;
            while (valueEnum.hasMoreElements()) {
                Set atts = Collections.singleton(valueEnum.nextElement());
                avMatches = Collections.singletonMap(name, atts);
                searchMaps.add(avMatches);
            }
        }
        
        // With no matching attributes the loop never runs, and an empty set is returned without
        // the parent's type being checked.
        Collection dns = new HashSet();
        Iterator searchMapIter = searchMaps.iterator();
        while (searchMapIter.hasNext()) {
            try {        
                AMConnection connection = getConnection(ics);
                // The parent's type is looked up again for every map, and next() is called only
                // inside a matching case. The default branch must therefore end the loop by
                // throwing.
                switch (connection.getConnection().getAMObjectType(parent.toString())) {
                  case 4:
                        dns.addAll(connection.getGroups().searchGroups(WILDCARD, (Map)searchMapIter.next(), 2));
                        break;

                  case 5:
                        dns.addAll(connection.getPeople().searchUsers(WILDCARD, (Map)searchMapIter.next(), 2));
                        break;
                        
                  default:
                        DirLogger.throwFatalException(ics, -15004, "unknown parent type", CLASS_, _METHOD);
                }
            } catch (SSOException ssoex) {
                DirLogger.throwFatalException(ics, -15102, DirLogger.toString(ssoex), CLASS_, _METHOD);
            } catch (DirectoryException dx) {
                throw dx;
            } catch (Exception ex) {
                DirLogger.throwFatalException(ics, -15008, ex.getMessage(), CLASS_, _METHOD);
            }
        }
        return dns;
    }

    /**
     * Lists the DNs directly below a container in two steps. First it looks up the type, where any
     * non-SSO failure is reported as -15003 with the DN. Then it fetches the children, where
     * failures are reported as -15030.
     */
    public Collection children(ICS ics, IName dn) throws DirectoryException {
        String _METHOD = "children(IName, Attributes)";
        Collection children = Collections.EMPTY_SET;
        
        String name = dn.toString();
        int type = 0;
        try {
            type = getConnection(ics).getConnection().getAMObjectType(name);
        } catch (SSOException ssoex) {
            DirLogger.throwFatalException(ics, -15102, DirLogger.toString(ssoex), CLASS_, _METHOD);
        } catch (DirectoryException dx) {
            throw dx;
        } catch (Exception ex) {
            DirLogger.throwFatalException(ics, -15003, dn.toString(), CLASS_, _METHOD);
        }

        try {        
            AMConnection connection = getConnection(ics);
            if (type == 4) {
                AMGroupContainer container = connection.getConnection().getGroupContainer(name);
                // For groups, the group DNs are collected first and the sub-container DNs are
                // added to the same collection. For people containers, user DNs and
                // sub-people-container DNs are combined the same way.
                children = container.getGroupDNs(1);
                children.addAll(container.getSubGroupContainerDNs(1));
            } else if (type == 5) {
                AMPeopleContainer container = connection.getConnection().getPeopleContainer(name);
                children = container.getUserDNs();
                children.addAll(container.getSubPeopleContainerDNs(1));
            } else if (type == 3) {
                // For these two types the object is only fetched, so the result stays the empty
                // set. A failure to fetch still surfaces as -15030.
                connection.getConnection().getOrganizationalUnit(name);
            } else if (type == 2) {
                connection.getConnection().getOrganization(name);
            }
        } catch (SSOException ssoex) {
            DirLogger.throwFatalException(ics, -15102, DirLogger.toString(ssoex), CLASS_, _METHOD);
        } catch (DirectoryException dx) {
            throw dx;
        } catch (Exception ex) {
            DirLogger.throwFatalException(ics, -15030, ex.getMessage(), CLASS_, _METHOD);
        }
        return children;
    }

    /**
     * Any failure to resolve the entry, including a DirectoryException, is reported as -15008
     * carrying the DN.
     */
    public void addAttrs(ICS ics, IName dn, Attributes attributes) throws DirectoryException {
        String _METHOD = "addAttrs(IName, Attributes)";        
        AMObject object = null;
        try {
            object = getObject(ics, dn);
        } catch (Exception e) {
           DirLogger.throwFatalException(ics, -15008, dn.toString(), CLASS_, _METHOD);
        }

        Map atts = new HashMap();
        Enumeration attributeEnum = attributes.getAll();
        while (attributeEnum.hasMoreElements()) {
            Attribute att = (Attribute)attributeEnum.nextElement();
            // Each attribute contributes one map entry: its ID mapped to the Set of its values.
            atts.put(att.getID(), new HashSet(Collections.list(att.getAll())));
        }
        try {

            object.setAttributes(atts);

        } catch (SSOException ssoex) {
            DirLogger.throwFatalException(ics, -15102, DirLogger.toString(ssoex), CLASS_, _METHOD);
        } catch (Exception ex) {
            DirLogger.throwFatalException(ics, -15030, ex.getMessage(), CLASS_, _METHOD);
        }
    }

    /**
     * Deletes the named attributes before adding them again, so that addAttrs writes onto an entry
     * where those attributes have been removed.
     */
    public void replaceAttrs(ICS ics, IName dn, Attributes attributes) throws DirectoryException {
        deleteAttrs(ics, dn, attributes);
        addAttrs(ics, dn, attributes);
    }

    public void deleteAttrs(ICS ics, IName dn, Attributes attributes) throws DirectoryException {
        String _METHOD = "deleteAttrs(IName, Attributes)";        
        AMObject object = null;
        try {
            object = getObject(ics, dn);
        } catch (Exception e) {
           DirLogger.throwFatalException(ics, -15008, dn.toString(), CLASS_, _METHOD);
        }
        try {

            // Only the attribute IDs are collected; the values in the given Attributes are
            // ignored.
            final List list = new ArrayList();
            Enumeration idEnum = attributes.getIDs();
            while (idEnum.hasMoreElements()) {
                list.add(idEnum.nextElement());
            }
            // An AbstractSet view over the list, providing only iterator and size, hands
            // removeAttributes a Set without copying the IDs into a new collection.
            object.removeAttributes(new AbstractSet() {
                public java.util.Iterator iterator() {
                    return list.iterator();
                }

                public int size() {
                    return list.size();
                }
            });
        } catch (SSOException ssoex) {
            DirLogger.throwFatalException(ics, -15102, DirLogger.toString(ssoex), CLASS_, _METHOD);
        } catch (Exception ex) {
            DirLogger.throwFatalException(ics, -15030, ex.getMessage(), CLASS_, _METHOD);
        }
    }

    public Attributes getAttrs(ICS ics, IName dn, String[] attrs) throws DirectoryException {
        String _METHOD = "getAttrs(IName, String[])";        
        AMObject object = null;
        try {
            object = getObject(ics, dn);
        } catch (DirectoryException dx) {
            throw dx;
        } catch (Exception e) {
           DirLogger.throwFatalException(ics, -15008, dn.toString(), CLASS_, _METHOD);
        }
        try {

            // The requested names are wrapped in the same kind of read-only Set view used by
            // deleteAttrs before being passed to getAttributes.
            // A null list asks for all attributes.
            final List list = (attrs == null) ? null : Arrays.asList(attrs);
            Map attributes = (list == null) ? object.getAttributes() : object.getAttributes(new AbstractSet() {
                public java.util.Iterator iterator() {
                    return list.iterator();
                }

                public int size() {
                    return list.size();
                }
            });
            // Converts the returned map of name to value set into Attributes, with each value
            // stored as its toString. The Attribute is created only when the first value is seen,
            // so names with empty value sets are left out. For example, {mail={}, cn={"Jo"}}
            // yields only cn.
            Attributes atts = new Attributes(ics);
            Iterator entryIter = attributes.entrySet().iterator();
            while (entryIter.hasNext()) {
                Map.Entry entry = (Map.Entry)entryIter.next();
                Attribute nextAtt = null;
                Iterator valueIter = ((Set)entry.getValue()).iterator();
                while (valueIter.hasNext()) {
                    if (null == nextAtt) {
                        nextAtt = new Attribute(ics, (String)entry.getKey());
                    }
                    nextAtt.add(valueIter.next().toString());
                }
                if (null != nextAtt) {
                   atts.put(nextAtt);
                }
            }
            return atts;
        } catch (SSOException ssoex) {
            DirLogger.throwFatalException(ics, -15102, DirLogger.toString(ssoex), CLASS_, _METHOD);
        } catch (DirectoryException dx) {
            throw dx;
        } catch (Exception ex) {
            DirLogger.throwFatalException(ics, -15030, ex.getMessage(), CLASS_, _METHOD);
        }
        return null;
    }


    public Collection listUsers(ICS ics) throws DirectoryException {
        try {
            // Starts at the DN of the connection's people container.
            return listUsers(ics, StaticFactory.newName(ics, getConnection(ics).getPeople().getDN()));
        } catch (SSOException ssoex) {
            DirLogger.throwFatalException(ics, -15102, DirLogger.toString(ssoex), CLASS_, "listUsers(ICS)");
            return Collections.EMPTY_LIST;
        }
    }

    public Collection listUsers(ICS ics, IName commonAncestor) throws DirectoryException {
        String _METHOD = "listUsers(IName)";
        DirLogger.traceEnter(ics, CLASS_, _METHOD);
        Collection users = Collections.EMPTY_SET;
        try {
            AMConnection connection = getConnection(ics);
            AMPeopleContainer people = connection.getConnection().getPeopleContainer(commonAncestor.toString());
            // Returns the user DNs held directly by the given people container. Any non-SSO
            // failure, such as a DN that is not a people container, is reported as -15030.
            users = people.getUserDNs();
        } catch (SSOException ssoex) {
            DirLogger.throwFatalException(ics, -15102, DirLogger.toString(ssoex), CLASS_, _METHOD);
        } catch (DirectoryException dx) {
            throw dx;
        } catch (Exception ex) {
            DirLogger.throwFatalException(ics, -15030, ex.getMessage(), CLASS_, _METHOD);
        }
        return users;
    }

    public Collection listGroups(ICS ics) throws DirectoryException {
        try {
            // Starts at the DN of the connection's groups container.
            return listGroups(ics, StaticFactory.newName(ics, getConnection(ics).getGroups().getDN()));
        } catch (SSOException ssoex) {
            DirLogger.throwFatalException(ics, -15102, DirLogger.toString(ssoex), CLASS_, "listGroups(ics)");
            return Collections.EMPTY_LIST;
        }
    }

    public Collection listGroups(ICS ics, IName commonAncestor) throws DirectoryException {
        String _METHOD = "listGroups(IName)";
        DirLogger.traceEnter(ics, CLASS_, _METHOD);
        Collection groups = Collections.EMPTY_SET;
        try {        
            AMConnection connection = getConnection(ics);
            AMGroupContainer groupContainer = connection.getConnection().getGroupContainer(commonAncestor.toString());
            // The argument 2 here differs from the 1 used by children for the same getGroupDNs
            // call.
            groups = groupContainer.getGroupDNs(2);
        } catch (SSOException ssoex) {
            DirLogger.throwFatalException(ics, -15102, DirLogger.toString(ssoex), CLASS_, _METHOD);
        } catch (DirectoryException dx) {
            throw dx;
        } catch (Exception ex) {
            DirLogger.throwFatalException(ics, -15030, ex.getMessage(), CLASS_, _METHOD);
        }    
        return groups;
    }

    public Collection groupMembers(ICS ics, IName dn) throws DirectoryException {
        String _METHOD = "groupMembers(IName)";
        DirLogger.traceEnter(ics, CLASS_, _METHOD);
        Set members = Collections.EMPTY_SET;
        AMGroup group = null;
        try {        
            // A failure to resolve the group is reported as -15008. If getGroup returns null
            // because the DN's type matches none of its branches, the getUserDNs call below fails
            // and is reported as -15030.
            group = getGroup(ics, dn.toString());
        } catch (Exception e) {
            DirLogger.throwFatalException(ics, -15008, dn.toString(), CLASS_, _METHOD);
        }
        try {        
            members = group.getUserDNs();
        } catch (SSOException ssoex) {
            DirLogger.throwFatalException(ics, -15102, DirLogger.toString(ssoex), CLASS_, _METHOD);
        } catch (Exception ex) {
            DirLogger.throwFatalException(ics, -15030, ex.getMessage(), CLASS_, _METHOD);
        }
        return members;
    }

    /**
     * Combines the group's direct members with the direct members of each group DN returned by
     * getGroupDNs(2). Each nested group is read through groupMembers, so members nested deeper are
     * reached only as far as that call returns them.
     */
    public Collection groupHierarchicalMembers(ICS ics, IName dn) throws DirectoryException {
        String _METHOD = "groupMembers(IName)";
        DirLogger.traceEnter(ics, CLASS_, _METHOD);
        Collection members = groupMembers(ics, dn);
        AMGroup group = null;
        try {        
            group = getGroup(ics, dn.toString());
        } catch (Exception e) {
            DirLogger.throwFatalException(ics, -15008, dn.toString(), CLASS_, _METHOD);
        }
        try {
            Set groups = group.getGroupDNs(2);
            Iterator groupIter = groups.iterator();
            while (groupIter.hasNext()) {
                // Members of the nested groups are added to the collection returned by
                // groupMembers for the outer group, so both sets end up in one collection.
                members.addAll(groupMembers(ics, StaticFactory.newName(ics, groupIter.next().toString())));
            }
        } catch (SSOException ssoex) {
            DirLogger.throwFatalException(ics, -15102, DirLogger.toString(ssoex), CLASS_, _METHOD);
        } catch (DirectoryException dx) {
            throw dx;
        } catch (Exception ex) {
            DirLogger.throwFatalException(ics, -15030, ex.getMessage(), CLASS_, _METHOD);
        }
        return members;
    }

    /**
     * Only entries whose parent container has type 5 are looked up as users. For any other
     * container type, the empty set is returned without an error.
     */
    public Collection groupMemberships(ICS ics, IName dn) throws DirectoryException {
        String _METHOD = "groupMemberships(IName)";
        DirLogger.traceEnter(ics, CLASS_, _METHOD);
        Collection groups = Collections.EMPTY_SET;
        // determine the type of the container holding the entry
        int type=0;
        try {
            int size = dn.size(ics);
            String container = dn.getPrefix(ics, size-1).toString();
            AMStoreConnection amConn = getConnection(ics).getConnection();
            type = amConn.getAMObjectType(container);
        } catch (SSOException ssoex) {
            DirLogger.throwFatalException(ics, -15102, DirLogger.toString(ssoex), CLASS_, _METHOD);
        } catch (DirectoryException dx) {
            throw dx;
        } catch (Exception ex) {
            DirLogger.throwFatalException(ics, -15003, dn.toString(), CLASS_, _METHOD);
        }
        if (type == 5) {
            try {        
                AMUser user = getConnection(ics).getConnection().getUser(getUserDN(ics, dn));
                // Assignable dynamic group DNs come first, and the user's static group DNs are
                // added to the same set.
                groups = user.getAssignableDynamicGroupDNs();
                groups.addAll(user.getStaticGroupDNs());
            } catch (SSOException ssoex) {
                DirLogger.throwFatalException(ics, -15102, DirLogger.toString(ssoex), CLASS_, _METHOD);
            } catch (DirectoryException dx) {
                throw dx;
            } catch (Exception ex) {
                DirLogger.throwFatalException(ics, -15030, ex.getMessage(), CLASS_, _METHOD);
            }
        } 
        return groups;
    }

    /**
     * Returns exactly what groupMemberships returns, with no further expansion.
     */
    public Collection groupHierarchicalMemberships(ICS ics, IName dn) throws DirectoryException {
        return groupMemberships(ics, dn);
    }

    /**
     * Leaves the DN unchanged when it already starts with the configured login attribute name.
     * Otherwise it rebuilds the DN from the value after the separator. For example, with login
     * attribute "uid", separator "=", suffix "cn=jdoe" and prefix "ou=People,o=x", the result is
     * "uid=jdoe,ou=People,o=x".
     */
    private String getUserDN(ICS ics, IName member) throws DirectoryException {
        String dn = member.toString();
        String attrLogin = DirProperties.getRequiredProperty(ics, "loginattribute");
        if (!dn.startsWith(attrLogin)) {  
            int size = member.size(ics);
            String newid = member.getSuffix(ics, size-1).toString();
            String container = member.getPrefix(ics, size-1).toString();
            newid = newid.substring(newid.indexOf(DirProperties.getRequiredProperty(ics, "syntax.separatortypeval")) + 1);
            dn = attrLogin + DirProperties.getRequiredProperty(ics, "syntax.separatortypeval") + newid + "," + container;
        }
        return dn;
    }

    /**
     * Works in three stages: resolve the user (errors -15003 with the member), resolve the group
     * (errors -15003 with the group), then add the user. Adding a user who is already a member is
     * not an error; it only logs warning -15017.
     */
    public void addGroupMember(ICS ics, IName group, IName member) throws DirectoryException {
        String _METHOD = "addGroupMember(IName,IName)";
        DirLogger.traceEnter(ics, CLASS_, _METHOD);
        DirLogger.logTrace(ics, "Adding member="+member+" to group="+group, CLASS_, _METHOD);
        AMUser user = null;
        AMStaticGroup staticGroup = null;
        AMAssignableDynamicGroup dynamicGroup = null;
        try {        
            user = getConnection(ics).getConnection().getUser(getUserDN(ics, member));
        } catch (SSOException ssoex) {
            DirLogger.throwFatalException(ics, -15102, DirLogger.toString(ssoex), CLASS_, _METHOD);
        } catch (DirectoryException dx) {
            throw dx;
        } catch (Exception ex) {
            DirLogger.throwFatalException(ics, -15003, member.toString(), CLASS_, _METHOD);
        }
        try {        
            AMConnection connection = getConnection(ics);
            String groupName = group.toString();
            int type = connection.getConnection().getAMObjectType(groupName);
            // Type 12 resolves to an assignable dynamic group. Every other type, including 10,
            // resolves to a static group.
            if (type == 12) {
                dynamicGroup = connection.getConnection().getAssignableDynamicGroup(groupName);
            } else if (type == 10) {
                staticGroup = connection.getConnection().getStaticGroup(groupName);
            } else {
                staticGroup = connection.getConnection().getStaticGroup(groupName);
            }
        } catch (SSOException ssoex) {
            DirLogger.throwFatalException(ics, -15102, DirLogger.toString(ssoex), CLASS_, _METHOD);
        } catch (DirectoryException dx) {
            throw dx;
        } catch (Exception ex) {
            DirLogger.throwFatalException(ics, -15003, group.toString(), CLASS_, _METHOD);
        }

        boolean bAdded = false;
        try {
            if (null != staticGroup) {
                // Membership is checked against the group's current user DNs before changing
                // anything, so a repeated add leaves the group as it was.
                if (!userIsMember(staticGroup.getUserDNs(), user)) {
                    staticGroup.addUsers(Collections.singleton(user.getDN()));
                    bAdded = true;
                }
            } else if (null != dynamicGroup) {
                if (!userIsMember( dynamicGroup.getUserDNs(), user)) {
                    // For the dynamic group, the assignment goes through the user object. For a
                    // static group, the user's DN is added through the group object.
                    user.assignAssignableDynamicGroup(dynamicGroup);
                    bAdded = true;
                }
            }
        } catch (SSOException ssoex) {
            DirLogger.throwFatalException(ics, -15102, DirLogger.toString(ssoex), CLASS_, _METHOD);
        } catch (Exception ex) {
            DirLogger.throwFatalException(ics, -15030, ex.getMessage(), CLASS_, _METHOD);
        }
        if (!bAdded) {
            DirLogger.logWarning(ics, -15017, CLASS_, _METHOD, new Object[]{member.toString(), group.toString()});
        }
    }

    /**
     * Mirrors addGroupMember. Removing a user who is not a member is not an error; it only logs
     * warning -15018.
     */
    public void removeGroupMember(ICS ics, IName group, IName member) throws DirectoryException {
        String _METHOD = "removeGroupMember(IName,IName)";
        DirLogger.traceEnter(ics, CLASS_, _METHOD);
        DirLogger.logTrace(ics, "Removing member="+member+" from group="+group, CLASS_, _METHOD);
        AMUser user = null;
        AMStaticGroup staticGroup = null;
        AMAssignableDynamicGroup dynamicGroup = null;
        try {        
            user = getConnection(ics).getConnection().getUser(getUserDN(ics, member));
        } catch (SSOException ssoex) {
            DirLogger.throwFatalException(ics, -15102, DirLogger.toString(ssoex), CLASS_, _METHOD);
        } catch (DirectoryException dx) {
            throw dx;
        } catch (Exception ex) {
            DirLogger.throwFatalException(ics, -15003, member.toString(), CLASS_, _METHOD);
        }
        try {        
            AMConnection connection = getConnection(ics);
            String groupName = group.toString();
            int type = connection.getConnection().getAMObjectType(groupName);
            if (type == 12) {
                dynamicGroup = connection.getConnection().getAssignableDynamicGroup(groupName);
            } else if (type == 10) {
                staticGroup = connection.getConnection().getStaticGroup(groupName);
            } else {
                staticGroup = connection.getConnection().getStaticGroup(groupName);
            }
        } catch (SSOException ssoex) {
            DirLogger.throwFatalException(ics, -15102, DirLogger.toString(ssoex), CLASS_, _METHOD);
        } catch (DirectoryException dx) {
            throw dx;
        } catch (Exception ex) {
            DirLogger.throwFatalException(ics, -15003, group.toString(), CLASS_, _METHOD);
        }

        boolean bRemoved = false;
        try {
            if (null != staticGroup) {
                // Both removals go through the user object. The membership check first ensures
                // that nothing is removed for a non-member.
                if (userIsMember(staticGroup.getUserDNs(), user)) {
                    user.removeStaticGroup(staticGroup);
                    bRemoved = true;
                }
            } else if (null != dynamicGroup) {                
                if (userIsMember(dynamicGroup.getUserDNs(), user)) {
                    user.removeAssignableDynamicGroup(dynamicGroup);
                    bRemoved = true;
                }
            }
        } catch (SSOException ssoex) {
            DirLogger.throwFatalException(ics, -15102, DirLogger.toString(ssoex), CLASS_, _METHOD);
        } catch (Exception ex) {
            DirLogger.throwFatalException(ics, -15030, ex.getMessage(), CLASS_, _METHOD);
        }
        if (!bRemoved) {
            DirLogger.logWarning(ics, -15018, CLASS_, _METHOD, new Object[]{member, group});
        }
    }

    /**
     * Resolves an entry from the type of its parent container: a group is looked up with the full
     * DN through getGroup, and a user with the DN rewritten by getUserDN. Only SSOException and
     * AMException are converted here; other exceptions reach the caller unchanged.
     */
    public AMObject getObject(ICS ics, IName dn) throws DirectoryException {
        Object object = null;
        try {
            int size = dn.size(ics);
            String container = dn.getPrefix(ics, size-1).toString();
            AMStoreConnection amConn = getConnection(ics).getConnection();
            switch(amConn.getAMObjectType(container)) {
                case 4: 
                        object = getGroup(ics, dn.toString());
                        break;
                case 5: 
                        object = getConnection(ics).getConnection().getUser(getUserDN(ics, dn));
                        break;
                default:
                        DirLogger.throwFatalException(ics, -15004, "getObject", CLASS_, "getObject");
            }
        } catch (SSOException ssoex) {
            DirLogger.throwFatalException(ics, -15102, DirLogger.toString(ssoex), CLASS_, "getObject(ICS, String)");
        } catch (AMException amex) {
            DirLogger.throwFatalException(ics, -15101, DirLogger.toString(amex), CLASS_, "getObject(ICS, String)");
        }
        // Returns null when getGroup finds no matching group type.
        return (AMObject)object;
    }

    /**
     * Chooses the accessor from the DN's own type: 10 and 9 give a static group, 12 an assignable
     * dynamic group and 11 a dynamic group. Any other type returns null instead of raising an
     * error.
     */
    public AMGroup getGroup(ICS ics, String dn) throws DirectoryException {
        try {
            AMStoreConnection connection = getConnection(ics).getConnection();
            int type = connection.getAMObjectType(dn);
            if (type == 10) {
                return connection.getStaticGroup(dn);
            } else if (type == 12) {
                return connection.getAssignableDynamicGroup(dn);
            } else if (type == 11) {
                return connection.getDynamicGroup(dn);
            } else if (type == 9) {
                return connection.getStaticGroup(dn);
            } 
        } catch (SSOException ssoex) {
            DirLogger.throwFatalException(ics, -15102, DirLogger.toString(ssoex), CLASS_, "getGroup(ICS, String)");
        } catch (AMException amex) {
            DirLogger.throwFatalException(ics, -15101, DirLogger.toString(amex), CLASS_, "getGroup(ICS, String)");
        }
        return null;
    }

    /**
     * Compares the user's DN with the toString of each element using exact, case-sensitive string
     * equality. "uid=a,o=x" therefore does not match "UID=a,o=x", and an empty set always gives
     * false.
     */
    protected boolean userIsMember(Set dns, AMUser user) {
        String dn = user.getDN();
        Iterator dnIter = dns.iterator();
        while (dnIter.hasNext()) {
            if (dn.equals(dnIter.next().toString())) {
                return true;
            }
        }
        return false;
    }


    /**
     * Builds a map from each attribute ID to a HashSet of its values, so duplicate values
     * collapse. A later attribute with the same ID replaces the earlier one.
     */
    public static Map getAttributeMap(Attributes attributes) {
        Map map = new HashMap();
        Enumeration attributeEnum = attributes.getAll();
        while (attributeEnum.hasMoreElements()) {
            try {
                Set set = new HashSet();
                Attribute att = (Attribute)attributeEnum.nextElement();
                Enumeration valueEnum = att.getAll();
                while (valueEnum.hasMoreElements()) {
                    Object value = valueEnum.nextElement();
                    set.add(value);
                }
                // The map entry is written only after all values are read. If reading any value
                // throws, that attribute is left out entirely.
                map.put(att.getID(), set);
            } catch (DirectoryException e) {
                // skip attributes whose values cannot be read
            }
        }
        return map;
    }
}
