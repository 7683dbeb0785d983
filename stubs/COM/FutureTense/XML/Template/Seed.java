/*
 * Stand-in for the Content Server host API (COM.FutureTense), written for this project:
 * a Java class the server runs with input and output value lists.
 */
package COM.FutureTense.XML.Template;

import COM.FutureTense.Interfaces.FTValList;

public interface Seed
{
    String Execute(FTValList vIn, FTValList vOut);
}
