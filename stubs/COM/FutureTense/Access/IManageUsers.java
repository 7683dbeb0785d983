/*
 * Stand-in for the Content Server host API (COM.FutureTense), written for this project:
 * a user store that can add and change users and acls.
 */
package COM.FutureTense.Access;

import COM.FutureTense.Interfaces.FTValList;

public interface IManageUsers
{
    void AddACL(String acl, FTValList vIn, FTValList vOut) throws UserError;
    void AddUser(String user, FTValList vIn, FTValList vOut) throws UserError;
    void DeleteUser(String user, FTValList vIn, FTValList vOut) throws UserError;
    void ModifyUser(String user, FTValList vIn, FTValList vOut) throws UserError;
}
