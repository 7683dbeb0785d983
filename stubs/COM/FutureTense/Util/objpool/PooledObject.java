/*
 * Stand-in for the Content Server host API (COM.FutureTense), written for this project:
 * an entry of an object pool.
 */
package COM.FutureTense.Util.objpool;

public interface PooledObject
{
    Object getNative();
    void dispose();
}
