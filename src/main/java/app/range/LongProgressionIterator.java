/*
 * Walks a long progression from first toward last by step and ends when the current value equals
 * last exactly.
 */
package app.range;

import java.util.NoSuchElementException;

import app.collections.LongIterator;

public final class LongProgressionIterator extends LongIterator {
    private final long end;
    private final long step;
    private boolean hasRemaining;
    private long next;

    public LongProgressionIterator(long first, long last, long step) {

        super();

        this.step = step;
        this.end = last;
        boolean nonEmpty;

        // The progression is empty when the step points away from last, e.g. first 0, last -3,
        // step 1; next is then set to last and hasNext is false from the start.
        if (step > 0L) {
            if (first <= last) {
                nonEmpty = true;
            } else {
                nonEmpty = false;
            }
        } else if (first >= last) {
            nonEmpty = true;
        } else {
            nonEmpty = false;
        }
        this.hasRemaining = nonEmpty;
        nonEmpty = this.hasRemaining;


        this.next = !nonEmpty ? last : first;
    }

    public boolean hasNext() {
        return this.hasRemaining;
    }

    public long nextLong() {
        long value = this.next;
        // For 10, 7, 4 with step -3, the call that returns 4 clears hasRemaining, and another call
        // throws NoSuchElementException.
        if (value == this.end) {

            if (!this.hasRemaining) {
                throw new NoSuchElementException();
            }

            this.hasRemaining = false;
        } else {
            this.next += this.step;
        }

        return value;
    }
}
