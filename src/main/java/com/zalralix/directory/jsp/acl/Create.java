/*
 * Creates a system ACL object: it fixes the parent create tag's class to AbstractContent and its
 * first argument to SystemACL, then delegates the end-tag work.
 */
package com.zalralix.directory.jsp.acl;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.framework.objects.AbstractContent;

public class Create extends com.zalralix.framework.jsp.object.Create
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
