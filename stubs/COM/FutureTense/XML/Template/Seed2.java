/*
 * Stand-in for the Content Server host API (COM.FutureTense), written for this project:
 * the second seed kind, which the batch runner refuses.
 */
package COM.FutureTense.XML.Template;

public interface Seed2 extends Seed
{
}
