/*
 * Builds a ValueStream by wrapping the given block in a ReceiverAdapter.
 */
package channel;

import kotlin.jvm.functions.Function2;

abstract class ChannelFactory {

    public static final ValueStream create(Function2 block) {
        return new ReceiverAdapter(block);
    }
}
