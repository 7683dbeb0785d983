/*
 * Registers users from the user directory as a page list. When commonancestor is set, it is turned
 * into a name and passed to listUsers; otherwise the no-argument listUsers is used. The result is
 * wrapped in a CollectionList with column NAME under the list attribute.
 */
package com.zalralix.directory.jsp.dir;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.directory.IName;
import com.zalralix.directory.IUserDir;
import com.zalralix.directory.StaticFactory;
import com.zalralix.directory.jsp.Base;
import com.zalralix.framework.util.CollectionList;

import java.util.Collection;

public class ListUsers extends Base
{

  private static final String m_sTagName = "dir:listusers";

  private String m_sList = null;
  private String m_sCommonAncestor = null;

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
      IUserDir oIUserDir;

      if((oIUserDir = StaticFactory.newUserDir(ics)) != null)
      {
        Collection oCollection;

        oCollection = null;

        try
        {
          // An empty string is not null, so it still takes this branch and is passed to newName.
          if(m_sCommonAncestor != null)
          {
            IName oIName;

            oIName = StaticFactory.newName(ics, m_sCommonAncestor);
            oCollection = oIUserDir.listUsers(ics, oIName);
          }
          else
          {
            oCollection = oIUserDir.listUsers(ics);
          }
        }
        catch(Exception oException) { }

        if(oCollection != null)
        {
          ics.RegisterList(m_sList, new CollectionList(m_sList, oCollection, "NAME"));
        }
      }
    }
    catch(Exception oException) { }

    return(super.doEndTag(ics, bDebug));
  }

  /**
   * Method getCommonancestor
   *
   *
   * @return
   *
   */
  public String getCommonancestor()
  {
    return(m_sCommonAncestor);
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
   * Method release
   *
   */
  public void release()
  {
    super.release();
    m_sCommonAncestor = null;
    m_sList = null;
  }

  /**
   * Method setCommonancestor
   *
   *
   * @param sCommonAncestor
   *
   */
  public void setCommonancestor(String sCommonAncestor)
  {
    m_sCommonAncestor = sCommonAncestor;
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
}
