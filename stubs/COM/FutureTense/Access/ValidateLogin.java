/*
 * Stand-in for the Content Server host API (COM.FutureTense), written for this project:
 * a login module; subclasses give the user store, which this class makes once and uses.
 */
package COM.FutureTense.Access;

import java.util.Properties;

import COM.FutureTense.Interfaces.FTValList;

public abstract class ValidateLogin
{
    private IUsers users;

    protected abstract IUsers CreateIUsers(Properties properties) throws UserError;

    public synchronized IUsers getUsers(Properties properties) throws UserError
    {
        if (users == null)
            users = CreateIUsers(properties);
        return users;
    }

    /** the user id after a successful login through the user store */
    public String Login(Properties properties, String username, char[] password, FTValList vIn, FTValList vOut)
        throws UserError
    {
        return getUsers(properties).Login(username, password, vIn, vOut);
    }
}
