/*
 * Gives subclasses a no-argument constructor that always passes 0 to the superclass constructor.
 */
package app.ipc;

public abstract class BaseService extends q.e_2 {
    protected BaseService() {
        super(0);
    }
}
