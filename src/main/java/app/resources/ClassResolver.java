/*
 * Maps an activity class to the class to launch; by default it returns the given class unchanged.
 */
package app.resources;

abstract public class ClassResolver {
    public Class getActivityClass(Class c) {
        return c;
    }
}
