/*
 * Long arithmetic progression from first to a computed last by a fixed non-zero step, iterated
 * through LongProgressionIterator.
 */
package app.range;

import app.collections.LongIterator;
import app.internal.DefaultConstructorMarker;
import app.util.ProgressionUtilKt;

public abstract class LongProgression implements Iterable {

    public static final LongProgression.Companion Companion = new LongProgression.Companion((DefaultConstructorMarker) null);
    private final long first;
    private final long last;
    private final long step;

    public final long getFirst() {
        return this.first;
    }

    public final long getLast() {
        return this.last;
    }

    public LongProgression(long start, long endInclusive, long step) {
        super();
        // A step of 0 would never advance, and Long.MIN_VALUE cannot be negated without overflow,
        // so both are rejected.
        if (step == 0L) {
            throw new IllegalArgumentException("Step must be non-zero.");
        } else if (step == Long.MIN_VALUE) {
            throw new IllegalArgumentException("Step must be greater than Long.MIN_VALUE to avoid overflow on negation.");
        } else {
            this.first = start;
            // The stored last comes from getProgressionLastElement, not from endInclusive
            // directly; LongProgressionIterator stops only when it reaches this value exactly.
            this.last = ProgressionUtilKt.getProgressionLastElement(start, endInclusive, step);
            this.step = step;
        }
    }

    /**
     * Each call returns a new iterator, so the progression can be iterated more than once.
     */
    public LongIterator iterator() {
        return new LongProgressionIterator(this.first, this.last, this.step);
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }

        private Companion() {
        }
    }
}
