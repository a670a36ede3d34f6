/*
 * The future whose state the queue-access strategies update: its value, the head of its Waiter
 * queue and its Marker list. queueAccess is chosen once, when the class loads: atomic field
 * updaters on these fields where the runtime allows them, else the monitor-based strategy.
 * disabled, when set before Outcome loads, leaves Outcome's shared instances null.
 */
package app.support;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public abstract class Synchronizer
{
    public static boolean disabled;
    public static final ThreadQueueAccess queueAccess;
    public volatile Object value;
    public volatile Marker marker;
    public volatile Waiter waiter;

    static {
        ThreadQueueAccess access;
        try {
            access = new FieldUpdaterAccess(AtomicReferenceFieldUpdater.newUpdater(Waiter.class, Thread.class, "waiterThread"), AtomicReferenceFieldUpdater.newUpdater(Waiter.class, Waiter.class, "nextWaiter"), AtomicReferenceFieldUpdater.newUpdater(Synchronizer.class, Waiter.class, "waiter"), AtomicReferenceFieldUpdater.newUpdater(Synchronizer.class, Marker.class, "marker"), AtomicReferenceFieldUpdater.newUpdater(Synchronizer.class, Object.class, "value"));
        }
        catch (final Throwable t) {
            access = new SynchronizedAccess();
        }
        queueAccess = access;
    }
}
