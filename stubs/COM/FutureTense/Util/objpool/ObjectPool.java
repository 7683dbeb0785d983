/*
 * Stand-in for the Content Server host API (COM.FutureTense), written for this project:
 * builds a blocking pool over the given PooledObjects.
 */
package COM.FutureTense.Util.objpool;

import java.util.Iterator;
import java.util.concurrent.LinkedBlockingQueue;

public class ObjectPool implements Pool
{
    private final LinkedBlockingQueue free = new LinkedBlockingQueue();
    private volatile boolean open = true;

    public static Pool newPool(Iterator objects)
    {
        ObjectPool p = new ObjectPool();
        while (objects.hasNext())
            p.free.add(objects.next());
        return p;
    }

    public PooledObject acquire()
    {
        try {
            return (PooledObject)free.take();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        }
    }

    public void release(PooledObject o)
    {
        if (open)
            free.add(o);
        else
            o.dispose();
    }

    public boolean isOpen() { return open; }

    public void close()
    {
        open = false;
        Object o;
        while ((o = free.poll()) != null)
            ((PooledObject)o).dispose();
    }
}
