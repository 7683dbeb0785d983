/*
 * Stand-in for the Content Server host API (COM.FutureTense), written for this project:
 * a user store that can find the user already signed in.
 */
package COM.FutureTense.Access;

import COM.FutureTense.Interfaces.ICS;

public interface ISingleSignOn
{
    /** the signed-in user, or null */
    User discoverLogin(ICS ics);

    boolean verifyLogin(ICS ics, String user, String id);

    class User
    {
        private final String name;
        private final String id;

        public User(String name, String id)
        {
            this.name = name;
            this.id = id;
        }

        public String getName() { return name; }
        public String getID() { return id; }
    }
}
