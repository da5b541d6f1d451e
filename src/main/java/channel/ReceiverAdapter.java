/*
 * Adapts a two-argument block into a ValueStream; deliverTo runs the block with the receiver and
 * the continuation.
 */
package channel;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function2;

final class ReceiverAdapter extends AbstractValueStream {

    private final Function2 block;

    public ReceiverAdapter(Function2 block) {
        this.block = block;
    }

    @Override
    public Object deliverTo(CoroutineBlock receiver, Continuation continuation) {
        // The block's own return value is discarded, so callers see only the suspension marker or
        // Unit.
        Object result = block.invoke(receiver, continuation);
        if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            return result;
        }
        return Unit.INSTANCE;
    }
}
