/*
 * Stand-in for the Content Server host API (COM.FutureTense), written for this project:
 * a pool of objects handed out one caller at a time.
 */
package COM.FutureTense.Util.objpool;

public interface Pool
{
    /** waits until an entry is free */
    PooledObject acquire();
    void release(PooledObject o);
    boolean isOpen();
    void close();
}
