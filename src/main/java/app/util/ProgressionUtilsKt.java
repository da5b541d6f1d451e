/*
 * Finds the last element an arithmetic progression actually reaches from start toward end with a
 * given step, in int and long forms. Both use a modulo helper that never returns a negative value.
 * A progression that moves away from end, or has one element, returns end unchanged, and a zero
 * step throws.
 */
package app.util;

public abstract class ProgressionUtilsKt
{
    private static final int differenceModulo(final int first, final int second, final int modulus) {
        return mod(mod(first, modulus) - mod(second, modulus), modulus);
    }
    
    private static final long differenceModuloLong(final long first, final long second, final long modulus) {
        return modLong(modLong(first, modulus) - modLong(second, modulus), modulus);
    }
    
    public static final int progressionLastElement(final int start, final int end, final int step) {
        if (step > 0) {
            if (start < end) {
                // Steps back from end by how far it overshoots the grid. For start 1, end 10, step
                // 4: mod(10,4)=2 and mod(1,4)=1, so 10−1 = 9, matching 1, 5, 9.
                return end - differenceModulo(end, start, step);
            }
        }
        else {
            if (step >= 0) {
                throw new IllegalArgumentException("Step is zero.");
            }
            if (start > end) {
                // For start 10, end 1, step −4: mod(10,4)=2 and mod(1,4)=1, so 1+1 = 2, matching
                // 10, 6, 2.
                return end + differenceModulo(start, end, -step);
            }
        }
        return end;
    }
    
    public static final long progressionLastElementLong(final long start, final long end, final long step) {
        if (step > 0L) {
            if (start < end) {
                return end - differenceModuloLong(end, start, step);
            }
        }
        else {
            if (step >= 0L) {
                throw new IllegalArgumentException("Step is zero.");
            }
            if (start > end) {
                return end + differenceModuloLong(start, end, -step);
            }
        }
        return end;
    }
    
    private static final int mod(int value, final int modulus) {
        // Java's % keeps the dividend's sign, so −3 % 4 = −3 and adding 4 gives 1; the modulus
        // must be positive.
        value %= modulus;
        if (value >= 0) {
            return value;
        }
        return value + modulus;
    }
    
    private static final long modLong(long value, final long modulus) {
        value %= modulus;
        if (value >= 0L) {
            return value;
        }
        return value + modulus;
    }
}
