/*
 * Declares an observable, disposable client exposing merge and a disposable listener
 * configuration.
 */
package api;

import app.transform.Disposable;

public interface ApiClient extends Observable, Disposable {

    Object merge(Object obj1, Object obj2);

    ApiConfig getConfig();

    interface ApiConfig extends Listener, Disposable {
    }
}
