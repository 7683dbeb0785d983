/*
 * Lists system ACL objects: it fixes the parent list tag's class to AbstractContent and its first
 * argument to SystemACL, then delegates.
 */
package com.zalralix.directory.jsp.acl;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.framework.objects.AbstractContent;

public class List extends com.zalralix.framework.jsp.object.List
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
    super.setClassname(AbstractContent.class.getName());
    super.setArg1("SystemACL");
    return(super.doEndTag(ics, bDebug));
  }

}
