/*
 * A static registry of engine factories keyed by class name. It remembers the most recently
 * registered one as the default returned by getFactory().
 */
package com.zalralix.commerceengine;

import java.util.Hashtable;
import java.util.ResourceBundle;

public abstract class FactoryManager implements IEngineConstants
{
    private static Hashtable factories = new Hashtable();

    private static IEngineFactory lastFactory = null;

    private static ResourceBundle res__ = ResourceBundle.getBundle("com.zalralix.commerceengine.EngineResources");

    /**
     * Instantiates and registers the factory class once; the most recently
     * registered factory becomes the default one.
     */
    public static final synchronized void register(String className)
    {
        IEngineFactory f = null;

        // A name that is already registered is ignored and does not change lastFactory.
        if (!factories.containsKey(className))
        {
            try
            {
                f = (IEngineFactory) Class.forName(className).newInstance();
                factories.put(className, f);
                lastFactory = f;
            }
            catch (Exception e)
            {
                // Any failure to load, instantiate or cast the class becomes code 31 with the
                // class name appended to BAD_FACTORY.
                throw new CommerceRuntimeException(31,
                                                   res__.getString("BAD_FACTORY") +
                                                   className);
            }
        }
    }

    public static final synchronized IEngineFactory getFactory()
    {
        // Returns null until something has been registered.
        return lastFactory;
    }

    public static final IEngineFactory getFactory(String className)
    {
        // Not synchronized on the class; Hashtable synchronizes its own get, and an unknown name
        // returns null.
        return (IEngineFactory) factories.get(className);
    }
}
