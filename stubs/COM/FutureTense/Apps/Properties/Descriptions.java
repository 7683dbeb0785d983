/*
 * Stand-in for the Content Server host API (COM.FutureTense), written for this project:
 * the property editor's description of a properties file. Subclasses describe each key with
 * addit(key, help, default, group) in initTheVector; getDescriptions runs it once and gives the
 * keys in order. The host's password encryption is not rebuilt: decrypt gives the stored value.
 */
package COM.FutureTense.Apps.Properties;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class Descriptions
{
    /** one described key */
    public static class Description
    {
        public final String key, help, defaultValue, group;

        Description(String key, String help, String defaultValue, String group)
        {
            this.key = key;
            this.help = help;
            this.defaultValue = defaultValue;
            this.group = group;
        }
    }

    private List<Description> items;

    protected void addit(String key, String help, String defaultValue, String group)
    {
        items.add(new Description(key, help, defaultValue, group));
    }

    protected void initTheVector()
    {
    }

    /** the keys whose values are passwords */
    public String[] passwords()
    {
        return new String[0];
    }

    public String decrypt(String value)
    {
        return value;
    }

    public synchronized List<Description> getDescriptions()
    {
        if (items == null) {
            items = new ArrayList<>();
            initTheVector();
        }
        return Collections.unmodifiableList(items);
    }
}
