/*
 * A page list (IList) over a collection: one row per element, in the collection's order, with the
 * element's string form in the one named column. Subclasses may give several columns through the
 * protected constructor. The row cursor starts at row 1; moving outside the rows sets atEnd.
 */
package com.zalralix.framework.util;

import COM.FutureTense.Interfaces.IList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class CollectionList implements IList
{
  private String m_sName;
  private String[] m_asColumns;
  private List m_oRows;
  /**
   * The cursor is 1-based and starts at row 1 even when there are no rows, so atEnd alone does not
   * tell that the list is empty.
   */
  private int m_iRow = 1;
  private boolean m_bAtEnd = false;

  public CollectionList(String sName, Collection oCollection, String sColumn)
  {
    // The chained constructor stores this fresh ArrayList as m_oRows, so the loop below fills the
    // list the object already holds.
    this(sName, new String[] { sColumn }, new ArrayList());

    for(Iterator oIterator = oCollection.iterator(); oIterator.hasNext(); )
    {
      m_oRows.add(new Object[] { oIterator.next() });
    }
  }

  /**
   * @param oRows a list of Object[] rows, one value per column
   */
  protected CollectionList(String sName, String[] asColumns, List oRows)
  {
    m_sName = sName;
    m_asColumns = asColumns;
    // The caller's list is kept by reference, so rows it adds or removes later show through this
    // list.
    m_oRows = oRows;
  }

  public String getName() { return(m_sName); }
  public boolean hasData() { return(!m_oRows.isEmpty()); }
  public int numColumns() { return(m_asColumns.length); }
  public int currentRow() { return(m_iRow); }
  public int numRows() { return(m_oRows.size()); }
  public boolean atEnd() { return(m_bAtEnd); }
  public int numIndirectColumns() { return(0); }
  public String getIndirectColumnName(int i) { return(null); }
  /**
   * Only the rows are cleared; the cursor and atEnd keep their values, so getObject then returns
   * null instead of failing.
   */
  public void flush() { m_oRows.clear(); }
  public void rename(String sName) { m_sName = sName; }

  public String getColumnName(int i) throws ArrayIndexOutOfBoundsException
  {
    return(m_asColumns[i]);
  }

  public Object getObject(String sColumn) throws NoSuchFieldException
  {
    for(int i = 0; i < m_asColumns.length; i++)
    {
      // Column names match case-insensitively, and the first match wins.
      if(m_asColumns[i].equalsIgnoreCase(sColumn))
      {
        // A cursor past the last row, as after flush, gives null rather than an exception.
        return(m_iRow <= m_oRows.size() ? ((Object[])m_oRows.get(m_iRow - 1))[i] : null);
      }
    }
    throw new NoSuchFieldException(sColumn);
  }

  public String getValue(String sColumn) throws NoSuchFieldException
  {
    Object oValue = getObject(sColumn);

    // Byte arrays become text in the platform's default charset.
    return(oValue == null ? null : oValue instanceof byte[] ? new String((byte[])oValue) : oValue.toString());
  }

  public byte[] getFileData(String sColumn) throws IllegalArgumentException, NoSuchFieldException
  {
    Object oValue = getObject(sColumn);

    return(oValue instanceof byte[] ? (byte[])oValue : oValue == null ? null : oValue.toString().getBytes());
  }

  public String getFileString(String sColumn) throws IllegalArgumentException, NoSuchFieldException
  {
    return(getValue(sColumn));
  }

  public boolean moveTo(int i)
  {
    // A move outside 1..numRows sets atEnd but leaves the cursor where it was: with 3 rows at row
    // 3, next calls moveTo(4), returns false and stays on row 3.
    m_bAtEnd = i < 1 || i > m_oRows.size();
    if(!m_bAtEnd)
    {
      m_iRow = i;
    }
    return(!m_bAtEnd);
  }

  /**
   * cmd 0 = first, 1 = next, -1 = previous, -2 = last, 3 = row v
   */
  public boolean moveToRow(int iCmd, int v)
  {
    switch(iCmd)
    {
      case 0: return(moveTo(1));
      case 1: return(moveTo(m_iRow + 1));
      case -1: return(moveTo(m_iRow - 1));
      // On an empty list "last" is moveTo(0), which sets atEnd.
      case -2: return(moveTo(m_oRows.size()));
      case 3: return(moveTo(v));
    }
    // An unknown command returns false without changing atEnd.
    return(false);
  }

  public boolean stringInList(String sItem)
  {
    for(Iterator oIterator = m_oRows.iterator(); oIterator.hasNext(); )
    {
      // Only the first column is searched.
      Object oValue = ((Object[])oIterator.next())[0];

      if(oValue != null && oValue.toString().equals(sItem))
      {
        return(true);
      }
    }
    return(false);
  }

  public IList clone(String sName)
  {
    // The clone has its own row list and a cursor back at row 1, but shares the row arrays and
    // column names.
    return(new CollectionList(sName, m_asColumns, new ArrayList(m_oRows)));
  }
}
