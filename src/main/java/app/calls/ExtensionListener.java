package app.calls;

/**
 * Callbacks from the core to a product's extension (ExtensionContext.coreService). The core calls
 * none yet, so a product passes an empty implementation.
 */
public interface ExtensionListener {
}
