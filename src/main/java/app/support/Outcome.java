/*
 * Holds an optional cause. NORMAL and CANCELLED are shared instances without one, built when the
 * class loads unless Synchronizer.disabled is set, in which case both stay null.
 */
package app.support;

public final class Outcome
{
    public static Outcome NORMAL;
    public static Outcome CANCELLED;
    public final Throwable cause;

    public Outcome(final boolean cancelled, final Throwable cause) {
        this.cause = cause;
    }

    static {
        if (Synchronizer.disabled) {
            CANCELLED = (NORMAL = null);
        }
        else {
            Outcome.NORMAL = new Outcome(false, null);
            Outcome.CANCELLED = new Outcome(true, null);
        }
    }
}
