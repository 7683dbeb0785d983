/*
 * DefaultSecurity: a seed class runs only for a user who is a member of the acl that the class's
 * SystemSeedAccess row names.
 */
package com.zalralix.Batch;

import static org.junit.Assert.*;

import org.junit.Test;

import COM.FutureTense.CS.Factory;
import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.Utilities;

public class DefaultSecurityTest {

    /**
     * Column names and values alternate in colValues, so it needs an even length; an odd count
     * throws ArrayIndexOutOfBoundsException at colValues[i + 1]. A nonzero errno after the
     * CatalogManager call fails the test.
     */
    private static void addrow(ICS ics, String table, String... colValues) {
        FTValList l = new FTValList();
        l.setValString("ftcmd", "addrow");
        l.setValString("tablename", table);
        for (int i = 0; i < colValues.length; i += 2)
            l.setValString(colValues[i], colValues[i + 1]);
        ics.CatalogManager(l);
        assertEquals(0, ics.GetErrno());
    }

    /**
     * Logs a fresh ICS in with the password "pw", which every SystemUsers row added by the test
     * carries.
     */
    private static ICS loggedIn(String user) throws Exception {
        ICS ics = Factory.newCS();
        FTValList l = new FTValList();
        l.setValString("ftcmd", "login");
        l.setValString("username", user);
        l.setValString("password", "pw");
        ics.CatalogManager(l);
        assertEquals(0, ics.GetErrno());
        return ics;
    }

    @Test
    public void allowsOnlyMembersOfTheSeedsAcl() throws Exception {
        // Every name built below ends in the generated id n, so repeated runs against the same
        // catalog never reuse a user, acl or class name.
        String n = Utilities.genID(), seed = "com.example.Seed" + n;
        ICS admin = Factory.newCS();
        // The member's acl is a comma list with the seed's acl second, so the check has to find
        // BatchRun+n inside the list rather than match the whole string.
        addrow(admin, "SystemUsers", "id", "1" + n, "username", "batch" + n, "password", "pw", "acl", "Browser,BatchRun" + n);
        addrow(admin, "SystemUsers", "id", "2" + n, "username", "other" + n, "password", "pw", "acl", "Browser");
        addrow(admin, "SystemSeedAccess", "classname", seed, "acl", "BatchRun" + n);

        ICS member = loggedIn("batch" + n);
        member.SetVar("class", seed);
        // The preset classname shows that a granted check leaves the variable as it was; the
        // refused user below, who set no classname, ends with it null.
        member.SetVar("classname", "kept");
        assertTrue(new DefaultSecurity().checkAccess(member));
        assertEquals("kept", member.GetVar("classname"));

        ICS other = loggedIn("other" + n);
        other.SetVar("class", seed);
        assertFalse(new DefaultSecurity().checkAccess(other));
        assertNull(other.GetVar("classname"));

        // a class without a SystemSeedAccess row is refused to everyone
        member.SetVar("class", seed + "X");
        assertFalse(new DefaultSecurity().checkAccess(member));
    }
}
