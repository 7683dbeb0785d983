/*
 * A content object over one host table: a row's field values by column name. Load reads the first
 * row whose field equals a value and remembers that field and value as the row's key; Save updates
 * the keyed row (or adds a new row when the object was not loaded); Delete removes the keyed row.
 * Rows are read with SelectTo and written with CatalogManager; the result is in the error number.
 */
package com.zalralix.framework.objects;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.framework.interfaces.IAbstractBase;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class AbstractContent implements IAbstractBase
{
  private String m_sTable;
  private Map m_oValues = new LinkedHashMap();
  private String m_sKeyField = null;
  private String m_sKeyValue = null;

  public AbstractContent(String sTable)
  {
    m_sTable = sTable;
  }

  public Object Get(String sField)
  {
    return(m_oValues.get(sField));
  }

  public void Set(String sField, Object oValue)
  {
    m_oValues.put(sField, oValue);
  }

  /**
   * @return false (and errno -101) when no row has the value in the field
   */
  public boolean Load(ICS ics, String sField, String sValue) throws NoSuchFieldException
  {
    ics.SetVar(sField, sValue);
    IList oList = ics.SelectTo(m_sTable, "*", sField, null, 1, null, false, new StringBuffer());

    if(oList == null || !oList.hasData())
    {
      ics.SetErrno(-101);
      return(false);
    }
    m_oValues.clear();
    for(int i = 0; i < oList.numColumns(); i++)
    {
      m_oValues.put(oList.getColumnName(i).toLowerCase(), oList.getValue(oList.getColumnName(i)));
    }
    m_sKeyField = sField;
    m_sKeyValue = sValue;
    return(true);
  }

  /**
   * All rows of the table, as a list named sListName.
   */
  public IList List(ICS ics, String sListName)
  {
    IList oList = ics.SelectTo(m_sTable, "*", null, null, -1, null, false, new StringBuffer());

    if(oList != null)
    {
      oList.rename(sListName);
    }
    return(oList);
  }

  public boolean Save(ICS ics)
  {
    FTValList oArgs = command(m_sKeyField == null ? "addrow" : "updaterow");

    for(Iterator oIterator = m_oValues.entrySet().iterator(); oIterator.hasNext(); )
    {
      Map.Entry oEntry = (Map.Entry)oIterator.next();

      if(oEntry.getValue() != null)
      {
        oArgs.setValString((String)oEntry.getKey(), oEntry.getValue().toString());
      }
    }
    ics.CatalogManager(oArgs);
    if(ics.GetErrno() < 0)
    {
      return(false);
    }
    if(m_sKeyField != null && Get(m_sKeyField) != null)
    {
      m_sKeyValue = Get(m_sKeyField).toString();
    }
    return(true);
  }

  public boolean Delete(ICS ics)
  {
    ics.CatalogManager(command("deleterow"));
    return(ics.GetErrno() >= 0);
  }

  private FTValList command(String sCommand)
  {
    FTValList oArgs = new FTValList();

    oArgs.setValString("ftcmd", sCommand);
    oArgs.setValString("tablename", m_sTable);
    if(m_sKeyField != null)
    {
      oArgs.setValString("tablekey", m_sKeyField);
      oArgs.setValString("tablekeyvalue", m_sKeyValue);
    }
    return(oArgs);
  }
}
