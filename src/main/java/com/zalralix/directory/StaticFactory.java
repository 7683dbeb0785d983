/*
 * Static entry points that hand out directory names, directory instances and user directories.
 * Each method first obtains one IFactory through instantiateFactory, then hands the work to it.
 * The factory is looked up in the ICS object pool under "className.IFactory". It is created and
 * stored only when that lookup returns null, so every later call on the same ICS reuses the same
 * instance. Every method also records a trace-entry log line through DirLogger before doing any
 * work.
 */
package com.zalralix.directory;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.directory.common.BaseFactory;
import com.zalralix.directory.common.DirLogger;

/**
 * Default object factory for creation
 * of directory-related objects. The provider-specific factory is
 * instantiated from the "className.IFactory" implementation and
 * cached in the ICS object pool.
 *
 */
public class StaticFactory extends BaseFactory{
	/**
	 * Class label passed with each method label to DirLogger for tracing.
	 */
	static final String CLASS_ = "StaticFactory";

    /**
     * Instantiate implementation class; throw exceptions as appropriate
     * Look in object cache for objects; put the new object
     * in the cache if it is not found
     */
    protected static IFactory instantiateFactory(ICS ics)
	throws DirectoryException {
		
		final String METHOD_="instantiateFactory(ICS)";
        DirLogger.traceEnter(ics,CLASS_,METHOD_);

		// The pool key is the same string that is also passed to instantiateImplementation.
		// Changing one without the other would stop later calls from finding the cached factory
		// and would build a new one each time.
		IFactory factory = (IFactory)ics.GetObj("className.IFactory");
		// On a pool miss, the implementation is created and then stored in the pool. Only the
		// first call on an ICS takes this branch, and any exception from instantiateImplementation
		// propagates before anything is stored.
		if (factory == null){
            factory = (IFactory)BaseFactory.instantiateImplementation(ics,"className.IFactory", null, null);
            ics.SetObj("className.IFactory",factory);
		}
        else 
            DirLogger.logTrace(ics, "Retrieved from object pool:className.IFactory",CLASS_,METHOD_);
		// Always a non-null factory when it is freshly built, unless instantiateImplementation
		// itself returns null. In that case null is stored, and the next call tries again.
		return factory;
	}



    /**
     * Get current user name.
     * @return current user name, or null if there is no current user
     * @param ics ics to use for logging and error messaging
     * @exception DirectoryException thrown on any directory error
     */
    public static IName getCurrentName(ICS ics) 
    throws DirectoryException {
		
		final String METHOD_="getCurrentName(ICS)";
        DirLogger.traceEnter(ics,CLASS_,METHOD_);

        IName curName = null;
		// Reads the "currentUser" session variable. When it is unset, the method returns null
		// without touching the factory at all.
		String curuser = 
		ics.GetSSVar("currentUser");
		if( curuser != null ){
			// The session string is parsed by the provider's newName, so its syntax must suit that
			// provider.
			curName = newName(ics, curuser);
		}
		return curName;
   }


	/**
     * Return a new name instance, set to the specified 
	 * name. Note the difference between a EMPTY name (one
	 * with zero elements) vs a null name (one that was
	 * never instantiated).
	 * @param ics ics to use (for error messaging, debugging) 
	 * @param name name to create
	 * @exception DirectoryException
     * @return new name instance
	 */
    public static IName newName(ICS ics, String name) 
    throws DirectoryException {
		
		final String METHOD_="newName(ICS,String)";
        DirLogger.traceEnter(ics,CLASS_,METHOD_);

        // Every static creation call goes through the pooled factory, so names, directories and
        // user directories all come from one provider per ICS.
        IFactory factory = instantiateFactory(ics);
      return factory.newName(ics, name);
   }



    /**
     * Return a new directory instance.
	 * @param ics ics to use (for error messaging, debugging) 
	 * @exception DirectoryException
     * @return new directory instance
	 */
    public static IDir newDir(ICS ics) 
    throws DirectoryException {
		
		final String METHOD_="newDir(ICS)";
        DirLogger.traceEnter(ics,CLASS_,METHOD_);

        IFactory factory = instantiateFactory(ics);
      return factory.newDir(ics);
   }



    /**
     * Return a new user directory instance to the current search point.
	 * @param ics ics to use (for error messaging, debugging) 
	 * @exception DirectoryException
     * @return new user directory instance
	 */
    public static IUserDir newUserDir(ICS ics) 
    throws DirectoryException {
		
		final String METHOD_="newUserDir(ICS)";
        DirLogger.traceEnter(ics,CLASS_,METHOD_);

        IFactory factory = instantiateFactory(ics);
        // Builds a fresh IDir from the same factory and binds the new user directory to it. Use
        // the two-argument overload to share an existing IDir instead.
        return factory.newUserDir(ics, factory.newDir(ics));
    }



    /**
     * Return a new user directory instance.
	 * @param ics ics to use (for error messaging, debugging) 
     * @param iDir directory to associate with the new instance of user directory
	 * @exception DirectoryException
     * @return new user directory instance
	 */
    public static IUserDir newUserDir(ICS ics, IDir iDir) 
    throws DirectoryException {
		
		final String METHOD_="newUserDir(ICS)";
        DirLogger.traceEnter(ics,CLASS_,METHOD_);

        IFactory factory = instantiateFactory(ics);
        // The supplied iDir is passed straight to the factory. Whether a null iDir is accepted is
        // up to the provider.
        return factory.newUserDir(ics, iDir);
    }
}
