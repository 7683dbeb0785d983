/*
 * Stand-in for the Content Server host API (COM.FutureTense), written for this project:
 * a user store of a login module.
 */
package COM.FutureTense.Access;

public interface IUsers
{
    /** the user id of the user, or throws when the login fails */
    String Login(String username, char[] password, COM.FutureTense.Interfaces.FTValList vIn,
                 COM.FutureTense.Interfaces.FTValList vOut) throws UserError;

    String GetACLs(String userid) throws UserError;

    void FlushCache() throws UserError;
}
