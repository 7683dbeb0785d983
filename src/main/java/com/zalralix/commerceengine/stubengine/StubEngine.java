/*
 * Provides an ICommerceEngine whose every operation raises a CommerceRuntimeException with code
 * 9999 and a message read from the engine resource bundle under the key "UNIMPLEMENTED". Loading
 * the class registers its factory class name with FactoryManager, and StubEngineFactory builds
 * instances through the package-scope constructor. engres_, the field every method reads its message
 * from, is loaded when the engine is made; connect loads it again first.
 */
package com.zalralix.commerceengine.stubengine;

import com.zalralix.commerceengine.CommerceEngineException;
import com.zalralix.commerceengine.CommerceRuntimeException;
import com.zalralix.commerceengine.FactoryManager;
import com.zalralix.commerceengine.ICommerceEngine;
import com.zalralix.commerceengine.IEngineProperties;
import com.zalralix.commerceengine.IPropertyList;
import com.zalralix.commerceengine.IService;
import com.zalralix.commerceengine.IStore;
import com.zalralix.commerceengine.ITransport;
import com.zalralix.commerceengine.IXmlDocument;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
*	StubEngine implements an ICommerceEngine.
*	
*	Only the code required to register the factory object is currently complete
*	in this implementation.
*/

public class StubEngine implements ICommerceEngine
{
	/**
	 * Fully qualified name handed to FactoryManager.register, so it has to match the real package
	 * and class name of StubEngineFactory.
	 */
	private static final String FACTORY_CLASS = "com.zalralix.commerceengine.stubengine.StubEngineFactory";
	/**
	 * Loaded when the engine is made, so every method has its message before connect; connect loads it again.
	 */
	protected	ResourceBundle		engres_ = ResourceBundle.getBundle ("com.zalralix.commerceengine.EngineResources");
	
	// Ask the factory manager to load and register this class
	static { FactoryManager.register (FACTORY_CLASS); }

	// Constructor is package scope; instances created by the factory class
	StubEngine () {}

	public IService getService (String serviceID) throws CommerceEngineException
	{
		throw new CommerceRuntimeException (9999, engres_.getString ("UNIMPLEMENTED"));
	}

    public IPropertyList getServiceList ()
	{
		throw new CommerceRuntimeException (9999, engres_.getString ("UNIMPLEMENTED"));
	}

    public boolean ping (String serverName, int port)
	{
		throw new CommerceRuntimeException (9999, engres_.getString ("UNIMPLEMENTED"));
	}

	public void connect (IEngineProperties prop) throws CommerceEngineException
	{
		try {
			// The bundle is looked up by base name for the default locale.
			engres_ = ResourceBundle.getBundle ("com.zalralix.commerceengine.EngineResources");
		}
		catch (MissingResourceException e) {
			// A missing bundle is turned into a CommerceEngineException with code 20, so callers
			// see the failure through the exception connect declares.
			throw new CommerceEngineException (
				20,
				"Unable to locate engine resource bundle."
			);
		}
		// Even after the bundle loads, connect never returns normally: it ends by raising the same
		// runtime error as every other method.
		throw new CommerceRuntimeException (9999, engres_.getString ("UNIMPLEMENTED"));
	}

	public void disconnect ()
	{
		throw new CommerceRuntimeException (9999, engres_.getString ("UNIMPLEMENTED"));
	}

	public IEngineProperties getEngineProperties()
	{
		throw new CommerceRuntimeException (9999, engres_.getString ("UNIMPLEMENTED"));
	}

	public IStore newStore (String storeID) throws CommerceEngineException
	{
		throw new CommerceRuntimeException (9999, engres_.getString ("UNIMPLEMENTED"));
	}

	public void addStore (IStore store) throws CommerceEngineException
	{
		throw new CommerceRuntimeException (9999, engres_.getString ("UNIMPLEMENTED"));
	}

	public void setTransport (ITransport transport)
	{
		throw new CommerceRuntimeException (9999, engres_.getString ("UNIMPLEMENTED"));
	}

	public ITransport getTransport()
	{
		throw new CommerceRuntimeException (9999, engres_.getString ("UNIMPLEMENTED"));
	}

	public IXmlDocument newXmlDocument (String dtdFile, String rootElement) throws CommerceEngineException
	{
		throw new CommerceRuntimeException (9999, engres_.getString ("UNIMPLEMENTED"));
	}

	public IXmlDocument newXmlDocument (String xmlString) throws CommerceEngineException
	{
		throw new CommerceRuntimeException (9999, engres_.getString ("UNIMPLEMENTED"));
	}
}
