/*
 * Implements the queue-access strategy with AtomicReferenceFieldUpdater instances, one per field,
 * supplied by the caller. Each updater must target the matching field of Waiter (thread, next) or
 * Synchronizer (waiter, marker, value), because the methods pass those objects straight to it. The
 * compare-and-set methods loop until they either succeed or find a different reference in the
 * field.
 */
package app.support;

import okhttp3.Response;
import okhttp3.WebSocket;
import java.util.List;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public final class FieldUpdaterAccess extends ThreadQueueAccess
{
    public final AtomicReferenceFieldUpdater threadUpdater;
    public final AtomicReferenceFieldUpdater nextUpdater;
    public final AtomicReferenceFieldUpdater waiterUpdater;
    public final AtomicReferenceFieldUpdater markerUpdater;
    public final AtomicReferenceFieldUpdater valueUpdater;
    
    public FieldUpdaterAccess(final AtomicReferenceFieldUpdater threadUpdater, final AtomicReferenceFieldUpdater nextUpdater, final AtomicReferenceFieldUpdater waiterUpdater, final AtomicReferenceFieldUpdater markerUpdater, final AtomicReferenceFieldUpdater valueUpdater) {
        this.threadUpdater = threadUpdater;
        this.nextUpdater = nextUpdater;
        this.waiterUpdater = waiterUpdater;
        this.markerUpdater = markerUpdater;
        this.valueUpdater = valueUpdater;
    }
    
    @Override
    public final void setNext(final Waiter waiter, final Waiter value) {
        // lazySet is an ordered write without a full fence, so other threads may see the new value
        // later than they would after a volatile store.
        this.nextUpdater.lazySet(waiter, value);
    }
    
    @Override
    public final void setThread(final Waiter waiter, final Thread value) {
        this.threadUpdater.lazySet(waiter, value);
    }
    
    @Override
    public final boolean casMarker(final Synchronizer synchronizer, final Marker expect) {
        // Retry while the field still holds the expected value.
        do {
            // Comparison is by reference; a successful swap always installs Marker.EMPTY, and
            // false comes back only after another thread has stored a different marker.
            if (this.markerUpdater.compareAndSet(synchronizer, expect, Marker.EMPTY)) {
                return true;
            }
        } while (this.markerUpdater.get(synchronizer) == expect);
        return false;
    }
    
    @Override
    public final boolean casValue(final Synchronizer synchronizer, final Object expect, final Object update) {
        do {
            if (this.valueUpdater.compareAndSet(synchronizer, expect, update)) {
                return true;
            }
        } while (this.valueUpdater.get(synchronizer) == expect);
        // Reaching this line means the field no longer holds expect, so the caller gets false
        // exactly when a competing update won.
        return false;
    }
    
    @Override
    public final boolean casWaiter(final Synchronizer synchronizer, final Waiter expect, final Waiter update) {
        do {
            if (this.waiterUpdater.compareAndSet(synchronizer, expect, update)) {
                return true;
            }
        } while (this.waiterUpdater.get(synchronizer) == expect);
        return false;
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
