/*
 * An ArrayList that stays in ascending order only when items enter through insertSorted. That
 * method appends the item, then moves it left by swapping with larger neighbours. Plain add and
 * set from ArrayList bypass the ordering.
 */
package com.solvidor.infrastructure.utils;

import java.util.ArrayList;

public class SortedArrayList<T> extends ArrayList<T> {
    public void insertSorted(T newItem) {
        add(newItem);                       // Start with everything as-is
        {
            // T must implement Comparable<T>, or this cast throws ClassCastException after the
            // item is already appended.
            Comparable<T> myComp = (Comparable<T>)newItem;     // We need an interface for compare
            int n, m;
            T t;

            n = size() - 1;                     // Index of newly added item
            while (n > 0) {                     // While it has another item before it
                m = n - 1;                      // Get the index of that previous item
                // A strict less-than keeps a new item after any equal ones. For example, inserting
                // 2 into [1,3,5] goes [1,3,5,2], then [1,3,2,5], then [1,2,3,5], and stops at 1.
                if (myComp.compareTo(get(m)) < 0) {    // If the current item is smaller than the previous one
                    t = get(n);                   // Get the current item
                    set(n, get(m));               // Put the previous item where this one was
                    set(m, t);                    // Put this item where the previous item was
                    n = m;                        // Work back up the list
                }
                else {
                    break;                        // Otherwise this item is in the right place
                }
            }
        }
    }
}
