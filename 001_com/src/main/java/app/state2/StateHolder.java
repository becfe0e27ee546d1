/*
 * Mutable holder with public fields pairing an int slot with a Target reference, both freely
 * reassignable.
 */
package app.state2;

import target.Target;

public final class StateHolder {
    public int slot;
    public Target target;
}
