/*
 * Builds vendor-specific objects by reflection. A property names the class, the constructor
 * matching the given parameter types is looked up, and it is invoked with the given arguments.
 * Every failure is reported through DirLogger.throwFatalException with the same error code, so
 * callers only ever receive a DirectoryException. Factory and the Base* wrappers are the callers.
 */
package com.zalralix.directory.common;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.directory.DirProperties;
import com.zalralix.directory.DirectoryException;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

//----------------------------------------------------------------------------
// contains an interface implementaiton by hiding the vendor-specific Interface implementation
//----------------------------------------------------------------------------
public class BaseFactory{
	
	static final String CLASS_ = "BaseFactory";
	
	//----------------------------------------------------------------------------
	// instantiateImplementation(ICS ics,String propertyName, Class[] paramTypes, Object[] initArgs)
	//----------------------------------------------------------------------------
	public static Object instantiateImplementation(ICS ics,String propertyName,Class[] paramTypes,Object[] initArgs) throws DirectoryException {
		String METHOD = "instantiateImplementation(ICS,String,Class[],Object[])";
		try 
		{
			//get the vendor-specific class name
			String className = DirProperties.getRequiredProperty(ics,propertyName);
			DirLogger.logTrace(ics,"Instantiating:" + className,CLASS_,METHOD);
    		// The class name is read from the ICS properties on every call, so a change to the
    		// property takes effect on the next instantiation.
    		Class c = Class.forName(className);
		    // getDeclaredConstructor requires an exact match of declared parameter types. For
		    // example, {ICS.class} finds only a constructor declared as taking ICS. A constructor
		    // that is not public is found but may then fail with IllegalAccessException.
		    Constructor con = c.getDeclaredConstructor(paramTypes);
		    //create and return an instance of the class that is the same Interface as the vendor-specific
		    return con.newInstance(initArgs);
		} catch ( ClassCastException cce ) { // catch error...  must be isntance of Object
			// Every branch uses -15006 and differs only in the message prefix. throwFatalException
			// logs, sets the ICS errno and throws, so no branch falls through.
			DirLogger.throwFatalException(ics,-15006,"ClassCastException:"+cce.getMessage(),CLASS_,METHOD);
		} catch ( ClassNotFoundException cnfe ) { // catch error...  must be invalid class name 
			DirLogger.throwFatalException(ics,-15006,"Class not found:"+cnfe.getMessage(),CLASS_,METHOD);
		} catch ( NoSuchMethodException nsme ) { // catch error 
			DirLogger.throwFatalException(ics,-15006,"No such method:"+nsme.getMessage(),CLASS_,METHOD);
		} catch (InstantiationException ex) {
			DirLogger.throwFatalException(ics,-15006,"Instantiation exception:"+ex.getMessage(),CLASS_,METHOD);
		} catch (IllegalAccessException ex) {
			DirLogger.throwFatalException(ics,-15006,"Illegal access:"+ex.getMessage(),CLASS_,METHOD);
		} catch (InvocationTargetException ex) {			
			DirLogger.throwFatalException(ics,-15006,"Invocation target exception:"+ex.getMessage(),CLASS_,METHOD);
		} catch (DirectoryException ex) {
			// A DirectoryException from reading the property is rethrown as a new one with the
			// same code and a prefixed message.
			DirLogger.throwFatalException(ics,-15006,"Directory exception:"+ex.getMessage(),CLASS_,METHOD);
		} catch (IllegalArgumentException ex) {
			DirLogger.throwFatalException(ics,-15006,"Illegal argument:"+ex.getMessage(),CLASS_,METHOD);
		}
		// Java requires a throw or return here because it cannot see that throwFatalException
		// always throws.
		throw new DirectoryException("code should never be executed");
	}
}
