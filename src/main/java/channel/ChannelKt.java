/*
 * Static entry points for stream operations. Each method forwards its arguments unchanged to one
 * helper class and returns whatever that helper returns; create goes through ChannelFactory. The
 * methods that take a Continuation keep the Kotlin suspend-function shape, with the continuation
 * as the last argument and an Object result passed straight back to the caller.
 */
package channel;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

public abstract class ChannelKt {
    public static final ValueStream attachHandler(ValueStream stream, Function3 handler) {
        return StreamHandlers.attachHandler(stream, handler);
    }

    public static final Object collectWithHandler(ValueStream stream, CoroutineBlock receiver, Continuation continuation) {
        return StreamHandlers.collectWithHandler(stream, receiver, continuation);
    }

    public static final ValueStream transform(ValueStream stream, Function2 block) {
        return StreamTransforms.transform(stream, block);
    }

    public static final Object forwardAll(CoroutineBlock receiver, ValueStream stream, Continuation continuation) {
        return StreamForwarding.forwardAll(receiver, stream, continuation);
    }

    public static final void checkActive(CoroutineBlock receiver) {
        ReceiverChecks.checkActive(receiver);
    }

    public static final Object awaitValue(ValueStream stream, Continuation continuation) {
        return StreamAwaits.awaitValue(stream, continuation);
    }

    public static final ValueStream create(Function2 block) {
        return ChannelFactory.create(block);
    }
}
