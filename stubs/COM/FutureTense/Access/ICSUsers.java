/*
 * Stand-in for the Content Server host API (COM.FutureTense), written for this project:
 * a user store that gets the server context (vIn "_ICS") with each call.
 */
package COM.FutureTense.Access;

import COM.FutureTense.Interfaces.FTValList;

public interface ICSUsers extends IUsers
{
    String GetACLs(String userid, FTValList vIn, FTValList vOut) throws UserError;

    void Logout(String username, FTValList vIn, FTValList vOut) throws UserError;

    void FlushCache(FTValList vIn, FTValList vOut) throws UserError;
}
