/*
 * Gives the directory tags a shared attribute set. createAttributes builds an Attributes for the
 * request, and putAttributeValue merges a value into whatever getAttributes returns, so repeated
 * keys collect several values.
 */
package com.zalralix.directory.jsp;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.directory.Attribute;
import com.zalralix.directory.Attributes;

public abstract class Base extends com.zalralix.framework.jsp.Base
{
  /**
   * Method createAttributes
   *
   *
   * @param ics
   *
   * @return the new attributes, or null if they could not be created
   *
   */
  protected Object createAttributes(ICS ics)
  {
    Object oObject = null;

    // Any failure while building the Attributes is swallowed, so callers get null instead of an
    // exception.
    try
    {
      oObject = new Attributes(ics);
    }
    catch(Exception oException) { }

    return(oObject);
  }

  /**
   * Method putAttributeValue
   *
   *
   * @param oKey
   * @param oValue
   *
   */
  public void putAttributeValue(Object oKey, Object oValue)
  {
    Attributes oAttributes;

    // With no attribute set the value is dropped. The key's toString is the lookup name, so a null
    // key throws here.
    if((oAttributes = (Attributes)getAttributes()) != null)
    {
      Attribute oAttribute;

      if((oAttribute = oAttributes.get(oKey.toString())) != null)
      {
        oAttribute.add(oValue);
      }
      else
      {
        oAttributes.put(oKey.toString(), oValue);
      }
    }
  }
}
