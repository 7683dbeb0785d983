/*
 * Subclass of ClientSeed whose worker always streams a heading first. Only for the "selectfrom"
 * command does it select every column of the tablename table and pass the list to addListToOutput
 * as "somelist", keyed by the uppercased keycol value. It returns "Done!" normally and "done"
 * after an exception.
 */
package com.zalralix.RA.test;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;
import COM.FutureTense.Util.ftStatusCode;

import com.zalralix.RA.ClientSeed;

public class MySeed2 extends ClientSeed
{

	final static String sCommand = "cmdwho";
	final static String sSelect = "selectfrom";
	final static String sKey = "keycol";


	protected String worker(ICS ics, FTValList vIn, String listnames[], ftStatusCode ftCode)
	{
		ics.StreamEvalBytes("<br/>Client Seed Test<br/>");
		System.out.println("MySeed2.worker");
		try
		{
			String cmdwho = vIn.getValString(sCommand);
			if (sSelect.equals(cmdwho))
			{
				String tbl = vIn.getValString("tablename");
				IList list = ics.SelectTo(tbl, "*", null, null, -1, tbl, true, new StringBuffer());
				// If keycol is missing, toUpperCase fails, and the catch below returns "done".
				addListToOutput(ics, list,"somelist",vIn.getValString(sKey).toUpperCase());
			}
		}catch (Exception e){e.printStackTrace(); return "done";}
		return "Done!";
	}
}
