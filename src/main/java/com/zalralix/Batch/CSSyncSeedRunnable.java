/*
 * A seed runnable that may set the response content type during initialization, and that closes
 * and clears its ICS on kill.
 */
package com.zalralix.Batch;

import COM.FutureTense.Interfaces.IRequest;
import COM.FutureTense.Interfaces.Utilities;

public class CSSyncSeedRunnable extends CSSeedRunnable
{

	protected CSSyncSeedRunnable() {}

    protected void kill()
    {
        // overrides default disconnect
        if (mICS != null)
        {
            mICS.close();
            mICS = null;
        }
    }

    protected void checkContentType(IRequest oIRequest)
    {
		// The cs.contenttype request parameter wins over setUserSpecifiedContentType; the header
		// flags that the type was set here.
		String sContentType = oIRequest.getParameter("cs.contenttype");

		if (!Utilities.goodString(sContentType))
        	sContentType = mContentType;

		if (Utilities.goodString(sContentType))
		{
			// set the content type and flag that it was set here
        	oIRequest.setContentType( sContentType );
            oIRequest.setHeader("$$$syncSeedSetContentType",  Boolean.TRUE.toString());
		}
    }
}
