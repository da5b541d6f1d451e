/*
 * Closed int range with step 1, built on IntProgression, that adds membership, emptiness, value
 * equality and a shared empty instance.
 */
package app.range;

import app.internal.DefaultConstructorMarker;

public final class IntRange extends IntProgression {

    public static final Companion Companion = new Companion((DefaultConstructorMarker) null);
    /**
     * 1..0 has first above last, so it is empty.
     */
    private static final IntRange EMPTY = new IntRange(1, 0);

    public IntRange(int start, int endInclusive) {
        super(start, endInclusive, 1);
    }

    public Integer getStart() {
        return this.getFirst();
    }

    public Integer getEndInclusive() {
        return this.getLast();
    }

    public boolean contains(int value) {
        return this.getFirst() <= value && value <= this.getLast();

    }

    @Override
    public boolean isEmpty() {
        return this.getFirst() > this.getLast();
    }

    public boolean equals(Object other) {

        if (other instanceof IntRange) {
            // Two empty ranges are equal whatever their bounds, so 1..0 equals 5..2; otherwise
            // both first and last must match.
            if (!this.isEmpty() || !((IntRange) other).isEmpty()) {

                if (this.getFirst() != ((IntRange) other).getFirst() ||
                        this.getLast() != ((IntRange) other).getLast()) {
                    return false;
                }
            }

            return true;
        } else {
            return false;
        }
    }

    public int hashCode() {

        // Every empty range hashes to -1, which keeps hashing consistent with equals; 2..5 hashes
        // to 31*2+5 = 67.
        return this.isEmpty() ? -1 : 31 * this.getFirst() + this.getLast();
    }

    @Override
    public String toString() {
        // Prints the bounds even when the range is empty, e.g. "1..0".
        return this.getFirst() + ".." + this.getLast();
    }

    public static final IntRange getEMPTY() {
        return EMPTY;
    }

    public static final class Companion {
        /**
         * The marker argument is ignored; it only lets the static field reach the private
         * constructor.
         */
        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }

        /**
         * Represents an empty range (an range that contains no elements).
         */
        public final IntRange getEmpty() {
            return IntRange.getEMPTY();
        }

        private Companion() {
        }
    }
}
