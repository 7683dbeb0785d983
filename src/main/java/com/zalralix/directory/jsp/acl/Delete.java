/*
 * Deletes an ACL and, unless the directory is CS-backed, its directory group. The ACL object is
 * read from ics under this tag's name. Its aclname value becomes a cn search under the configured
 * group parent, and the first match is deleted before the parent delete runs.
 */
package com.zalralix.directory.jsp.acl;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.directory.Attribute;
import com.zalralix.directory.Attributes;
import com.zalralix.directory.DirProperties;
import com.zalralix.directory.IDir;
import com.zalralix.directory.IName;
import com.zalralix.directory.StaticFactory;
import com.zalralix.directory.cs.CSDir;
import com.zalralix.framework.interfaces.IAbstractBase;

import java.util.Collection;

public class Delete extends com.zalralix.framework.jsp.object.Delete
{

  /**
   * Unless the directory is a CSDir, deletes the group entry whose cn matches
   * the ACL name of the loaded object, then deletes the object itself.
   */
  public int doEndTag(ICS ics, boolean bDebug) throws Exception
  {
	 
    String aclName = "aclname";
    
    IDir oIDir = StaticFactory.newDir(ics);
    if (!(oIDir instanceof CSDir))
    {
      IName groupParent = StaticFactory.newName(ics, DirProperties.getRequiredProperty(ics, "groupparent"));
      String cn = DirProperties.getRequiredProperty(ics, "cn");

      // If no object is registered under the tag name, the group step is skipped but the object
      // delete below still runs.
      IAbstractBase iAB = (IAbstractBase)ics.GetObj(getName());
      if (null != iAB)
      {
       
        Attribute attr = new Attribute(ics, cn, iAB.Get(aclName));
        
        Attributes attrs = new Attributes(ics);
        attrs.put(attr);

        Collection col = oIDir.andSearch(ics, groupParent, attrs);
        // Only the first match is removed. A null or empty result skips the group delete without
        // an error.
        if (null != col && ! col.isEmpty())
        {
          oIDir.delete(ics, StaticFactory.newName(ics, (String)col.iterator().next()));
        }
      }
    }
    return(super.doEndTag(ics, bDebug));
  }

}
