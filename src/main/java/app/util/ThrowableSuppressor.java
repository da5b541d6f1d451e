/*
 * Attaches a suppressed exception to a throwable through reflection. Throwable.addSuppressed is
 * looked up once, in a nested holder's static initializer. When the method is absent the call does
 * nothing.
 */
package app.util;

import a8.l_2;

import java.lang.reflect.Method;

import o7.f_2;

public abstract class ThrowableSuppressor
{
    public void addSuppressedException(final Throwable cause, final Throwable exception) {
        try {
            // The first access here runs the holder's static lookup, once per class load.
            final Method addSuppressedMethod = ThrowableMethods.addSuppressedMethod;
            if (addSuppressedMethod != null) {
                addSuppressedMethod.invoke(cause, exception);
            }
        } catch (final Throwable throwable) {
            // Reflection failures such as InvocationTargetException are rethrown unchecked.
            throw rethrow(throwable);
        }
    }
    
    public c8.c_2 getRandom() {
        // A new instance is made on every call.
        return new c8.b_2();
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }
    
    private static final class ThrowableMethods
    {
        public static final ThrowableMethods INSTANCE = new ThrowableMethods();
        public static final Method addSuppressedMethod;
        public static final Method getSuppressedMethod;
        
        static {
            final Method[] throwableMethods = Throwable.class.getMethods();
            // addSuppressed taking a single Throwable parameter
            Method addSuppressed = null;
            // The scan stops at the first match, and the field stays null if nothing matches.
            for (final Method method : throwableMethods) {
                if (l_2.a(method.getName(), "addSuppressed")) {
                    final Class[] parameterTypes = method.getParameterTypes();
                    if (l_2.a(f_2.l(parameterTypes), Throwable.class)) {
                        addSuppressed = method;
                        break;
                    }
                }
            }
            addSuppressedMethod = addSuppressed;
            Method getSuppressed = null;
            for (final Method method : throwableMethods) {
                // Matched by name only, taking the first method found.
                if (l_2.a(method.getName(), "getSuppressed")) {
                    getSuppressed = method;
                    break;
                }
            }
            getSuppressedMethod = getSuppressed;
        }
    }
}
