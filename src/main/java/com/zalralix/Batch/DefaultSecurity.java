/*
 * Decides whether the current user may run a requested class. It looks up the ACL stored for that
 * class in the SystemSeedAccess table and checks whether the user belongs to it. Any other
 * outcome, including a missing class or an error, denies access.
 */
package com.zalralix.Batch;

import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;
import COM.FutureTense.Interfaces.Utilities;

/**
 * class that can provide security checks for executing jobs in Batch
 */
public class DefaultSecurity implements IBatchSecurity
{
    protected static final String m_sKey = "classname";
    protected static final String m_sACL = "acl";
    protected static final String m_sTableName="SystemSeedAccess";

    /**
     * Ensure that the user represented by an ICS context has
     * permission to make certain queries.
     *
     * @param ics content server context
     * @returns true if and only if user has permission
     */
    @Override
    public boolean checkAccess(ICS ics)
    {
        boolean bRC = false;
        try
        {
            // With no class variable there is nothing to check, so access stays denied.
            String sClass = ics.GetVar(Constants.classname);
            if (sClass != null)
            {
                // SelectTo takes its lookup value from the ICS variable named by m_sKey. The
                // caller's value is saved here so it can be restored once the query is done.
                String sOldID = ics.GetVar(m_sKey);
                ics.SetVar(m_sKey,sClass);
                StringBuffer sbErrors = new StringBuffer();
                IList il = ics.SelectTo(m_sTableName, m_sACL, m_sKey,
                        null,										// join
                        1,    										// mode
                        Utilities.genID(),							// ID
                        true,										// lock
                        sbErrors
                );
                // No matching row means the class has no ACL entry, and access stays false.
                if (il != null && il.hasData())
                {
                    String sACL = il.getValue(m_sACL);
                    bRC=ics.UserIsMember(sACL);
                }
                // Restore the caller's variable, or remove it if it was never set, so the query
                // leaves the context unchanged.
                if (sOldID != null)
                {
                    ics.SetVar(m_sKey,sOldID);
                }
                else
                    ics.RemoveVar(m_sKey);
            }
        }
        catch (Exception e)
        {
            // Any failure in the lookup counts as a denial, because bRC is still false here.
            System.out.println("Exception checking execute access");
            e.printStackTrace();
        }
        return bRC;
    }
}
