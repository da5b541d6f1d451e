/*
 * Abstract base for a sorted, navigable set ordered by a stored comparator, with static builders
 * and range views. Builders either reuse an existing instance or sort and deduplicate an array
 * into an l0_2. Range methods check their bounds and hand off to the abstract I, L and O, which
 * subclasses implement. The descending view is built once by D and linked both ways, and pollFirst
 * and pollLast refuse removal.
 */
package c4;

import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.NavigableSet;

public abstract class t_2 extends u_2 implements NavigableSet, o0_2 {
    /**
     * Cached descending view, null until descendingSet first runs.
     */
    transient t_2 p;
    final transient Comparator o;

    t_2(Comparator comparator) {
        this.o = comparator;
    }

    public static t_2 B(Comparator comparator, Iterable elements) {
        b4.h_2.i(comparator);
        // The input itself is returned only when p0_2.b accepts it, it is already a t_2, and its
        // g() is false; otherwise its elements are copied into an array.
        if (p0_2.b(comparator, elements) && elements instanceof t_2) {
            t_2 original = (t_2) elements;
            if (!original.g()) {
                return original;
            }
        }

        Object[] array = v_2.b(elements);
        return y(comparator, array.length, array);
    }

    public static t_2 C(Comparator comparator, Collection elements) {
        return B(comparator, (Iterable) elements);
    }

    static l0_2 F(Comparator comparator) {
        return g0_2.c().equals(comparator) ? l0_2.r : new l0_2(o_2.s(), comparator);
    }

    static int R(Comparator comparator, Object first, Object second) {
        return comparator.compare(first, second);
    }

    /**
     * Sorts the first count slots, then compacts runs that compare equal so each survives once.
     * Example: [3,1,3,2] with count 4 sorts to [1,2,3,3]; the loop keeps 1,2,3, uniqueCount
     * becomes 3, and slot 3 is set to null. Since 3 is not below 4/2, the array is reused rather
     * than trimmed.
     */
    static t_2 y(Comparator comparator, int count, Object... elements) {
        if (count == 0) {
            return F(comparator);
        } else {
            f0_2.c(elements, count);
            Arrays.sort(elements, 0, count, comparator);
            int uniqueCount = 1;

            // drop adjacent duplicates of the sorted range
            for (int index = 1; index < count; ++index) {
                Object current = elements[index];
                if (comparator.compare(current, elements[uniqueCount - 1]) != 0) {
                    elements[uniqueCount++] = current;
                }
            }

            // Clearing the leftover slots drops references to the removed duplicates.
            Arrays.fill(elements, uniqueCount, count, (Object) null);
            // The array is copied only when less than half of it is used, trading a copy for less
            // unused space.
            Object[] result = uniqueCount < elements.length / 2 ? Arrays.copyOf(elements, uniqueCount) : elements;
            return new l0_2(o_2.k(result, uniqueCount), comparator);
        }
    }

    abstract t_2 D();

    public t_2 descendingSet() {
        t_2 descending = this.p;
        if (descending == null) {
            // Linking the new view back means descendingSet on it returns this set without
            // building another.
            this.p = descending = this.D();
            descending.p = this;
        }

        return descending;
    }

    public t_2 headSet(Object toElement) {
        return this.headSet(toElement, false);
    }

    public t_2 headSet(Object toElement, boolean inclusive) {
        return this.I(b4.h_2.i(toElement), inclusive);
    }

    abstract t_2 I(Object toElement, boolean inclusive);

    public t_2 subSet(Object fromElement, Object toElement) {
        return this.subSet(fromElement, true, toElement, false);
    }

    public t_2 subSet(Object fromElement, boolean fromInclusive, Object toElement, boolean toInclusive) {
        b4.h_2.i(fromElement);
        b4.h_2.i(toElement);
        // fromElement must not compare greater than toElement; the result of this comparison is
        // passed to b4.h_2.d before the range is built.
        b4.h_2.d(this.o.compare(fromElement, toElement) <= 0);
        return this.L(fromElement, fromInclusive, toElement, toInclusive);
    }

    abstract t_2 L(Object fromElement, boolean fromInclusive, Object toElement, boolean toInclusive);

    public t_2 tailSet(Object fromElement) {
        return this.tailSet(fromElement, true);
    }

    public t_2 tailSet(Object fromElement, boolean inclusive) {
        return this.O(b4.h_2.i(fromElement), inclusive);
    }

    abstract t_2 O(Object fromElement, boolean inclusive);

    int Q(Object first, Object second) {
        return R(this.o, first, second);
    }

    public Comparator comparator() {
        return this.o;
    }

    /**
     * Both poll methods are final and always throw, so elements cannot be removed through them.
     */
    public final Object pollFirst() {
        throw new UnsupportedOperationException();
    }

    public final Object pollLast() {
        throw new UnsupportedOperationException();
    }
}
