/*
 * Rebuilds a ComponentRegistrar's component list. Components whose i() is null pass through
 * unchanged, and the rest are swapped for original.r with a lambda that calls
 * original.h().a(container) between ComponentTrace.begin and end.
 */
package app.tracing;

import com.google.firebase.components.ComponentRegistrar;

import j4.i_2;

import java.util.ArrayList;
import java.util.List;

public class TracingComponentRegistrar implements i_2 {
    @Override
    public List a(ComponentRegistrar registrar) {
        List components = new ArrayList<>();

        for (j4.c_2 component : registrar.getComponents()) {
            final String componentName = component.i();
            if (componentName != null) {
                // Wrap the factory so that creating the component is traced under its name
                final j4.c_2 original = component;
                component = original.r(
                        container -> {
                            // The finally block ends the trace even when the delegated call
                            // throws, so each begin gets its end.
                            try {
                                ComponentTrace.begin(componentName);
                                return original.h().a(container);
                            } finally {
                                ComponentTrace.end();
                            }
                        });
            }
            components.add(component);
        }

        return components;
    }
}
