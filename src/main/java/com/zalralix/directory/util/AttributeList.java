/*
 * A page list (IList) over directory Attributes: one row per attribute value, with the attribute's
 * id in column NAME and the value in column VALUE. An attribute with several values gives several
 * rows with the same NAME.
 */
package com.zalralix.directory.util;

import com.zalralix.directory.Attribute;
import com.zalralix.directory.Attributes;
import com.zalralix.directory.DirectoryException;
import com.zalralix.framework.util.CollectionList;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public class AttributeList extends CollectionList
{
  public AttributeList(String sName, Attributes oAttributes) throws DirectoryException
  {
    super(sName, new String[] { "NAME", "VALUE" }, rows(oAttributes));
  }

  private static List rows(Attributes oAttributes) throws DirectoryException
  {
    List oRows = new ArrayList();

    for(Enumeration oAttrs = oAttributes.getAll(); oAttrs.hasMoreElements(); )
    {
      Attribute oAttribute = (Attribute)oAttrs.nextElement();

      for(Enumeration oValues = oAttribute.getAll(); oValues.hasMoreElements(); )
      {
        oRows.add(new Object[] { oAttribute.getID(), oValues.nextElement() });
      }
    }
    return(oRows);
  }
}
