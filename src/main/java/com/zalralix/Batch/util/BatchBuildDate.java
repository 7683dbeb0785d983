/*
 * Seed that writes the product build version into vOut, under the variable name the caller passes
 * as OUTPUT. It always returns null and writes nothing when vIn is null.
 */
package com.zalralix.Batch.util;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Util.FBuild;
import COM.FutureTense.XML.Template.Seed;

public class BatchBuildDate implements Seed {

	protected static final String outputParam = "OUTPUT";

	@Override
	public String Execute(FTValList vIn, FTValList vOut) {
		if (vIn == null) {
			return null;
		}
		String output = vIn.getValString(outputParam);

		// get build date
		String buildDate = FBuild.getVersion(null);

		// set output
		vOut.setValString(output, buildDate);
		return null;
	}

}
