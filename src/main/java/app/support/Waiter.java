/*
 * Queue node linking a thread to the next node; the no-argument constructor records the current
 * thread through Synchronizer.queueAccess, so that must be set before any Waiter is built.
 */
package app.support;

public final class Waiter
{
    public static final Waiter SENTINEL;
    public volatile Thread waiterThread;
    public volatile Waiter nextWaiter;
    
    public Waiter() {
        Synchronizer.queueAccess.setThread(this, Thread.currentThread());
    }

    // Leaves the thread unset; used for the shared sentinel.
    public Waiter(final int ignored) {
    }
    
    static {
        SENTINEL = new Waiter(0);
    }
}
