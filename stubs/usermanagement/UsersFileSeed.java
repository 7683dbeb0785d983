/*
 * Stand-in for the server's user-management plug-in (a Seed named by the setting cs.manageUser),
 * written for this project so that com.zalralix.directory.cs.PluginDir can run. It answers the
 * three commands PluginDir sends (ftcmd listusers [group], getattributes userid [att1..n],
 * refreshACL userId) from the users file named by "inifile" (the home folder plus the setting
 * cs.manageproperty), a properties file:
 *   users=<name>,<name>,...        the users, in order
 *   <name>.acl=<acl>,<acl>,...     the user's ACLs (its groups)
 *   <name>.<attribute>=<v>,<v>,... the user's other attributes
 * A user id may be the bare name or a DN whose first component holds it (userid=<name>,ou=People).
 */
package usermanagement;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.XML.Template.Seed;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

public class UsersFileSeed implements Seed
{
    public String Execute(FTValList vIn, FTValList vOut)
    {
        Properties users = new Properties();
        try (InputStream in = new FileInputStream(vIn.getValString("inifile"))) {
            users.load(in);
        } catch (IOException e) {
            return "-1";
        }
        String cmd = vIn.getValString("ftcmd");
        if ("listusers".equals(cmd)) {
            String group = vIn.getValString("group");
            int n = 0;
            for (String name : values(users, "users"))
                if (group == null || values(users, name + ".acl").contains(group))
                    vOut.setValString("user" + (++n), name);
        } else if ("getattributes".equals(cmd)) {
            String name = userName(vIn.getValString("userid"));
            List<String> wanted = new ArrayList<String>();
            for (int i = 1; vIn.getValString("att" + i) != null; i++)
                wanted.add(vIn.getValString("att" + i));
            int n = 0;
            for (String key : users.stringPropertyNames()) {
                String att = key.substring(key.indexOf('.') + 1);
                if (!key.startsWith(name + ".") || att.equals("acl") || !(wanted.isEmpty() || wanted.contains(att)))
                    continue;
                vOut.setValString("attname" + (++n), att);
                List<String> vals = values(users, key);
                for (int j = 0; j < vals.size(); j++)
                    vOut.setValString(att + (j + 1), vals.get(j));
            }
        } else if ("refreshACL".equals(cmd)) {
            vOut.setValString("aclList", users.getProperty(userName(vIn.getValString("userId")) + ".acl", ""));
        } else {
            return "-1";
        }
        return null;
    }

    private static String userName(String id)
    {
        String first = id.split(",")[0];
        return first.substring(first.indexOf('=') + 1).trim();
    }

    private static List<String> values(Properties p, String key)
    {
        String v = p.getProperty(key, "").trim();
        return v.isEmpty() ? new ArrayList<String>() : Arrays.asList(v.split("\\s*,\\s*"));
    }
}
