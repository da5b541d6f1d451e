/*
 * Closed long range with step 1 that adds membership, emptiness, value equality and hashing.
 */
package app.range;

import app.internal.DefaultConstructorMarker;

public final class LongRange extends LongProgression {

    public static final Companion Companion = new Companion((DefaultConstructorMarker) null);
    /**
     * 1..0 is empty because first exceeds last.
     */
    private static final LongRange EMPTY = new LongRange(1L, 0L);

    public LongRange(long from, long to) {
        super(from, to, 1L);
    }

    public boolean contains(long value) {
        return this.getFirst() <= value && value <= this.getLast();
    }

    public boolean isEmpty() {
        return this.getFirst() > this.getLast();
    }

    public boolean equals(Object other) {

        if (other instanceof LongRange) {
            // Any two empty ranges compare equal; non-empty ranges need the same first and last.
            if (!this.isEmpty() || !((LongRange) other).isEmpty()) {

                if (this.getFirst() != ((LongRange) other).getFirst() ||
                        this.getLast() != ((LongRange) other).getLast()) {
                    return false;
                }
            }

            return true;
        } else {
            return false;
        }
    }

    public int hashCode() {
        // Each bound is folded to 32 bits by xor with its high half, as Long.hashCode does, and
        // every empty range gives -1 to stay consistent with equals.
        return this.isEmpty() ? -1 : (int) (31 * (this.getFirst() ^ this.getFirst() >>> 32) + (this.getLast() ^ this.getLast() >>> 32));
    }

    @Override
    public String toString() {
        return this.getFirst() + ".." + this.getLast();
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }

        private Companion() {
        }
    }
}
