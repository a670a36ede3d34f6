/*
 * Singly linked node whose shared EMPTY instance casMarker installs into a Synchronizer.
 */
package app.support;

public final class Marker
{
    public static final Marker EMPTY;
    public Marker next;
    
    static {
        EMPTY = new Marker();
    }
}
