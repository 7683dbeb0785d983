/*
 * Runs one catalog command: run aims the poster at the catalog URL, adds ftcmd plus the given
 * strings and files, then posts. A refused value returns false with error -4, replacing the put
 * method's code.
 */
package com.zalralix.RA;

import java.util.HashMap;

public class CatalogManager extends CSConnection {

	public CatalogManager(String connectURL, String user, char[] pswd) {
		super(connectURL, user, pswd);
	}

	public CatalogManager(CSConnection cs) {
		super(cs.mCatalog, cs.mUser, cs.mPass);
		// Carries the source poster's servlet cookies into the new poster.
		cloneFormPoster(cs);
	}

	public boolean run(String cmd, HashMap strings, HashMap files) {
		resetFP(mCatalog);
		if (!putString("ftcmd", cmd)) {
			mStatus.setError(-4);
			return false;
		}
		if (!putStrings(strings)) {
			mStatus.setError(-4);
			return false;
		}
		if (!putFiles(files)) {
			mStatus.setError(-4);
			return false;
		}
		return Post();
	}
}
