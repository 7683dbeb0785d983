/*
 * Stand-in for the Content Server host's settings store, written for this project: the values of
 * one properties file. getValue always gives a Value; its toString() is the stored text, else the
 * default given, else null.
 */
package COM.FutureTense.Properties;

import java.util.Properties;

public class KeyValueStore
{
    private final Properties values;

    KeyValueStore(Properties values)
    {
        this.values = values;
    }

    public Value getValue(String key)
    {
        return new Value(values.getProperty(key));
    }

    public Value getValue(String key, String dflt)
    {
        return new Value(values.getProperty(key, dflt));
    }

    /** One setting, read as text, boolean or int. */
    public static class Value
    {
        private final String value;

        Value(String value)
        {
            this.value = value;
        }

        public String toString()
        {
            return value;
        }

        public boolean toBoolean()
        {
            return Boolean.parseBoolean(value == null ? null : value.trim());
        }

        public int toInteger()
        {
            return Integer.parseInt(value.trim());
        }
    }
}
