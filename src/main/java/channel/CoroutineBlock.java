/*
 * Receiver callback that takes one value and a continuation, in suspend-function form.
 */
package channel;

import kotlin.coroutines.Continuation;

public interface CoroutineBlock {
    Object accept(Object value, Continuation continuation);
}
