/*
 * Saves an ACL and, when the directory is not CS-backed, makes sure a directory group named after
 * it exists. The group is searched under the configured group parent with cn equal to the ACL
 * name. If none is found, the parent name is extended with a cn component and the group is created
 * with that single attribute. The parent save always runs last.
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

public class Save extends com.zalralix.framework.jsp.object.Save
{


  /**
   * Method doEndTag
   *
   *
   * @param ics
   * @param bDebug
   *
   * @return
   *
   * @exception Exception
   *
   */
  protected int doEndTag(ICS ics, boolean bDebug) throws Exception
  {
  
            IDir oIDir = StaticFactory.newDir(ics);
            if (!(oIDir instanceof CSDir))
            {
              IName group = StaticFactory.newName(ics, DirProperties.getRequiredProperty(ics, "groupparent"));

              String cn = DirProperties.getRequiredProperty(ics, "cn");
              IAbstractBase iAB = (IAbstractBase)ics.GetObj(getName());
              if (null != iAB)
              {
                String aclName = (String)iAB.Get("aclname");
                // A null or empty aclname skips the group step entirely.
                if (null != aclName && !aclName.equals(""))
                {
                  Attribute attr = new Attribute(ics, cn, aclName);
                  Attributes attrs = new Attributes(ics);
                  attrs.put(attr);

                  Collection col = oIDir.andSearch(ics, group, attrs);
                  if (null == col || col.isEmpty())
                  {
                    // add is called for its effect on group: the cn attribute name, the configured
                    // separator and the ACL name are joined, and group is then passed to create as
                    // the new entry's name.
                    group.add(ics, cn+DirProperties.getRequiredProperty(ics, "syntax.separatortypeval")+aclName);
                    oIDir.create(ics, group, attrs);
                  }
                }
              }
            }

    return(super.doEndTag(ics, bDebug));
  }

}
