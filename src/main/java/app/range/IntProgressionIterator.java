/*
 * Iterates an int progression from first toward last by step; last must be exactly reachable from
 * first, because iteration stops only on an exact match.
 */
package app.range;

import java.util.NoSuchElementException;

import app.collections.IntIterator;

public final class IntProgressionIterator extends IntIterator {
    private final int step;
    private final int end;
    private boolean hasRemaining;
    private int next;

    public IntProgressionIterator(int first, int last, int step) {

        super();

        this.step = step;
        this.end = last;
        boolean nonEmpty;

        // The progression is empty when the step points away from last, e.g. first 5, last 1, step
        // 1; next is then set to last and hasNext is false from the start.
        if (step > 0) {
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

    public int nextInt() {
        int value = this.next;
        // Stops only on an exact match with end. For 1, 3, 5 with step 2 it returns 1, 3 and 5,
        // and the call that returns 5 clears hasRemaining; a further call throws.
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
