/*
 * Supplies StubEngine instances for the factory mechanism: newCommerceEngine returns a fresh,
 * unconnected engine on each call, using the package-scope constructor that is reachable because
 * both classes share a package.
 */
package com.zalralix.commerceengine.stubengine;

import com.zalralix.commerceengine.ICommerceEngine;
import com.zalralix.commerceengine.IEngineFactory;
import com.zalralix.commerceengine.paperobjects.AbstractEngineFactory;

/**
*	Implements a factory object for the StubEngine implementation of the
*	ICommerceEngine interface.
*/

public class StubEngineFactory extends AbstractEngineFactory implements IEngineFactory
{

	/**
	*	Returns a new StubEngine object.
	*
	*	@return		A new StubEngine object.
 	*/

	public ICommerceEngine newCommerceEngine ()
	{
		return new StubEngine ();
	}
}
