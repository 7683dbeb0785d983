/*
 * Registers the child entries of a named directory entry as a page list. The name is resolved and
 * the children are fetched. The resulting collection is wrapped in a CollectionList with column
 * NAME and registered with ics under the list attribute.
 */
package com.zalralix.directory.jsp.dir;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.directory.IDir;
import com.zalralix.directory.StaticFactory;
import com.zalralix.directory.jsp.Base;
import com.zalralix.framework.util.CollectionList;

import java.util.Collection;

public class Children extends Base
{

  private static final String m_sTagName = "dir:children";

  private String m_sList = null;
  private String m_sName = null;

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
    try
    {
      IDir oIDir;

      if((oIDir = StaticFactory.newDir(ics)) != null)
      {
        Collection oCollection;

        oCollection = null;

        try
        {
          // Any exception here leaves the collection null, and then no list is registered at all.
          oCollection = oIDir.children(ics, StaticFactory.newName(ics, m_sName));
        }
        catch(Exception oException) { }

        if(oCollection != null)
        {
          // The list is registered under the same name it carries internally, so both come from
          // the one list attribute.
          ics.RegisterList(m_sList, new CollectionList(m_sList, oCollection, "NAME"));
        }
      }
    }
    catch(Exception oException) { }

    return(super.doEndTag(ics, bDebug));
  }

  /**
   * Method getList
   *
   *
   * @return
   *
   */
  public String getList()
  {
    return(m_sList);
  }

  /**
   * Method getName
   *
   *
   * @return
   *
   */
  public String getName()
  {
    return(m_sName);
  }

  /**
   * Method release
   *
   */
  public void release()
  {
    super.release();
    m_sList = null;
    // Both attributes are reset so a reused instance holds no values from the previous page.
    m_sName = null;
  }

  /**
   * Method setList
   *
   *
   * @param sList
   *
   */
  public void setList(String sList)
  {
    m_sList = sList;
  }

  /**
   * Method setName
   *
   *
   * @param sName
   *
   */
  public void setName(String sName)
  {
    m_sName = sName;
  }
}
