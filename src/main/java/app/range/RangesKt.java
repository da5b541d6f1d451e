/*
 * Static helpers that pick the smaller or larger of two numbers, clamp a value into a closed
 * interval, and build descending and end-exclusive int ranges.
 */
package app.range;

abstract class RangesKt extends RangesBase {

    public static int minOf(int a, int b) {
        // Equal inputs return a.
        if (a > b) {
            return b;
        }
        return a;
    }

    public static long minOf(long a, long b) {
        if (a > b) {
            return b;
        }
        return a;
    }

    public static int maxOf(int a, int b) {
        if (a < b) {
            return b;
        }
        return a;
    }

    public static int coerceIn(int value, int minimumValue, int maximumValue) {

        // An inverted interval throws instead of clamping. Otherwise coerceIn(15, 0, 10) returns
        // 10 and coerceIn(-3, 0, 10) returns 0.
        if (minimumValue > maximumValue) {
            throw new IllegalArgumentException("Cannot coerce value to an empty range: maximum " +
                    maximumValue + " is less than minimum " + minimumValue + ".");
        } else if (value < minimumValue) {
            return minimumValue;
        } else {
            return (value > maximumValue) ? maximumValue : value;
        }
    }

    public static long coerceIn(long value, long minimumValue, long maximumValue) {

        if (minimumValue > maximumValue) {
            throw new IllegalArgumentException("Cannot coerce value to an empty range: maximum " +
                    maximumValue + " is less than minimum " + minimumValue + ".");
        } else if (value < minimumValue) {
            return minimumValue;
        } else {
            return (value > maximumValue) ? maximumValue : value;
        }
    }

    public static IntProgression downTo(int start, int endInclusive) {


        // A step of -1 makes the progression count down from start to endInclusive.
        return IntProgression.Companion.fromClosedRange(start, endInclusive, -1);
    }

    public static IntRange until(int start, int endExclusive) {
        // endExclusive - 1 would overflow at Integer.MIN_VALUE, so that case returns the shared
        // empty range; otherwise until(0, 3) is 0..2.
        if (endExclusive <= Integer.MIN_VALUE) {
            return IntRange.Companion.getEmpty();
        } else {
            return new IntRange(start, endExclusive - 1);
        }
    }
}
