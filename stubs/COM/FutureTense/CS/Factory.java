/*
 * Stand-in for the Content Server host API (COM.FutureTense), written for this project:
 * makes ICS contexts, without a request or over one.
 */
package COM.FutureTense.CS;

import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IRequest;

public class Factory
{
    public static ICS newCS() throws Exception
    {
        return new ICS();
    }

    public static ICS newCS(IRequest request, String path) throws Exception
    {
        return new ICS(request, path);
    }
}
