/*
 * Holds one mutable static integer resource identifier.
 */
package compat;

public abstract class ResourceIds {
    public static int abc_vector_test = 2131230804;
}
