package app.resources;

abstract public class ClassResolver {
    /**
     * Returns the argument unchanged unless a subclass overrides it.
     */
    public Class resolve(Class c) {
        return c;
    }
}
