/*
 * Implements the queue-access strategy without atomic classes: every compare-and-set locks the
 * Synchronizer's own monitor, so swaps on one Synchronizer run one at a time, and the Waiter
 * setters are plain writes to its volatile fields.
 */
package app.support;

import okhttp3.Response;
import okhttp3.WebSocket;
import java.util.List;

public final class SynchronizedAccess extends ThreadQueueAccess
{
    @Override
    public final void setNext(final Waiter waiter, final Waiter value) {
        // A full volatile store, stronger than the lazySet that FieldUpdaterAccess uses for the
        // same field.
        waiter.nextWaiter = value;
    }
    
    @Override
    public final void setThread(final Waiter waiter, final Thread value) {
        waiter.waiterThread = value;
    }
    
    @Override
    public final boolean casMarker(final Synchronizer synchronizer, final Marker expect) {
        synchronized (synchronizer) {
            // The reference check runs inside the lock, so a mismatch returns false at once with
            // no retry, and a match always stores Marker.EMPTY.
            if (synchronizer.marker != expect) {
                return false;
            }
            synchronizer.marker = Marker.EMPTY;
            return true;
        }
    }
    
    @Override
    public final boolean casValue(final Synchronizer synchronizer, final Object expect, final Object update) {
        synchronized (synchronizer) {
            // Uses the same check-then-store as casMarker, but installs the caller's update value.
            if (synchronizer.value != expect) {
                return false;
            }
            synchronizer.value = update;
            return true;
        }
    }
    
    @Override
    public final boolean casWaiter(final Synchronizer synchronizer, final Waiter expect, final Waiter update) {
        synchronized (synchronizer) {
            if (synchronizer.waiter != expect) {
                return false;
            }
            synchronizer.waiter = update;
            return true;
        }
    }

    // Session and certificate callbacks are not implemented by this helper.
    @Override
    public List collectMatches(final String prefix, final List entities) {
        throw new AbstractMethodError();
    }

    @Override
    public void onMessage(final WebSocket session, final String message) {
        throw new AbstractMethodError();
    }

    @Override
    public void onOpen(final WebSocket session, final Response response) {
        throw new AbstractMethodError();
    }

    @Override
    public void onFailure(final WebSocket session, final Throwable t, final Response response) {
        throw new AbstractMethodError();
    }

    @Override
    public void onClosing(final WebSocket session, final int code, final String reason) {
        throw new AbstractMethodError();
    }
}
