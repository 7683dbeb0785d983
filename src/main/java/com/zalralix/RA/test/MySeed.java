/*
 * Subclass of ClientSeed whose worker picks one of three actions by comparing the "cmdwho" input
 * value with fixed command names. "CatalogManager" runs the catalog manager on the input and
 * returns the cshttp variable followed by a status string. "decode" prints every row and column of
 * the passed lists to standard output. "selectfrom" selects a whole table and returns it packaged
 * as HTML. Any exception becomes an "ERROR:" string, and its text is set as the reason on ftCode.
 */
package com.zalralix.RA.test;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;
import COM.FutureTense.Util.ftStatusCode;

import com.zalralix.RA.ClientSeed;
import com.zalralix.RA.ListPackage;

/**
 * This is sample overloaded class. This class
 * shows the usage of various methods.
 * @see com.zalralix.RA.ClientSeed
 *
 **/
public class MySeed extends ClientSeed
{

	/**
	 * Input value names and command strings that worker compares against.
	 */
	final static String sCommand = "cmdwho";
	final static String sCatalogManager = "CatalogManager";
	final static String sSelect = "selectfrom";
	final static String sDecode = "decode";
	final static String sKey = "keycol";


	public String Execute(FTValList vIn, FTValList vOut)
	{
		// Adds nothing to the inherited behaviour; it only delegates.
		return super.Execute(vIn, vOut);
	}

	protected String worker(ICS ics, FTValList vIn, String listnames[], ftStatusCode ftCode)
	{
		try
		{
			String cmdwho = vIn.getValString(sCommand);
			System.out.println("MySeed running cmd " + cmdwho);
			String tname = vIn.getValString("tablename");

			// The constant is on the left, so a missing cmdwho simply matches no branch.
			if (sCatalogManager.equals(cmdwho))
			{
				ics.CatalogManager(vIn);
				// The cshttp variable is read only after CatalogManager has run on vIn.
				StringBuffer bf = new StringBuffer(ics.GetVar("cshttp"));
				ftStatusCode dummy = new ftStatusCode();
				dummy.setResult(true);
				dummy.setReason("parsing");
				// For example, tablename "Orders" makes the status name the list "list-Orders".
				dummy.addParam("listname","list-"+tname);
				bf.append(dummy.getString());
				return bf.toString();
			}
			else if (sDecode.equals(cmdwho))
			{
				System.out.println("In decode");
				if (listnames != null)
				{
					System.out.println("Looking for lists...");
					for (int k = 0; k < listnames.length; k++)
					{
						System.out.println((k+1)+":"+listnames[k]);
						IList list = ics.GetList(listnames[k]);
						if (list != null){
							int row = 1;
							// Rows are numbered from 1, and the loop ends once moveTo fails past
							// the last row.
							while (list.hasData() && list.moveTo(row))
							{
								for (int colnum = 0; colnum <  list.numColumns(); colnum++)
								{
									String name = list.getColumnName(colnum);
									try
									{
										String value = list.getValue(name);
										System.out.print(value+"\t");
										// File bytes are fetched only for columns whose name
										// starts with "url"; a failure there prints a message and
										// the next column is still processed.
										if (name.startsWith("url"))
										{
											try{
												byte[] b = list.getFileData(name);
												System.out.println("\n\nBytes from retrieve["+new String(b)+"]");
											}catch (Exception e){System.out.println("Exception retrieving bytes");}
										}
									}catch (Exception e){e.printStackTrace();}
								}
								System.out.println("\n");
								row++;
							}

						}
					}
				}
				else
				{
					System.out.println("No lists passed");
				}
			return "done";
			}
			else if (sSelect.equals(cmdwho))
			{
				// Reads all columns of table tname into a list that is also named tname.
				IList list = ics.SelectTo(tname, "*", null, null, -1, tname, true, new StringBuffer());
				if (list != null && list.hasData())
				{
					ListPackage p = ListPackage.HTML("mylist",vIn.getValString(sKey).toUpperCase(),list);
					return p.getString();
				}
				// A null or empty result returns the ICS error number instead of HTML.
				return "NO LIST: "+Integer.toString(ics.GetErrno());
			}
		}catch (Exception e)
		{
			System.out.println("Invalid data in RA Seed!");
			e.printStackTrace();
			ftCode.setReason(e.toString());
			return "ERROR: "+e.toString();
		}
		// Reached when cmdwho is null or matches none of the commands.
		return "done";
	}
}
