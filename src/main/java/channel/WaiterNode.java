/*
 * Implements one shared-flow slot as a lock-free state machine in _state, which changes only
 * through the atomic field updater. The states are null (slot free), NONE (allocated, with no
 * waiter and no signal), a CancellableContinuationImpl (a coroutine suspended in await), and
 * PENDING (a signal arrived while nobody waited). allocateLocked and freeLocked move the slot
 * between null and NONE. resume delivers signals, await suspends until one arrives, and cancel
 * consumes a pending one.
 */
package channel;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.DebugProbesKt;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.CancellableContinuationImpl;
import kotlinx.coroutines.DebugKt;
import kotlinx.coroutines.flow.internal.AbstractSharedFlowKt;
import kotlinx.coroutines.flow.internal.AbstractSharedFlowSlot;

final class WaiterNode extends AbstractSharedFlowSlot {
    private static final AtomicReferenceFieldUpdater stateUpdater = AtomicReferenceFieldUpdater.newUpdater(WaiterNode.class, Object.class, "_state");
    private volatile Object _state;

    public WaiterNode() {
    }

    @Override
    public boolean allocateLocked(Object obj) {
        return tryInitialize((StateStreamImpl) obj);
    }

    @Override
    public Continuation[] freeLocked(Object obj) {
        return clearWaiters((StateStreamImpl) obj);
    }

    /**
     * Returns false when the slot is already in use; otherwise it sets the slot to NONE.
     */
    public boolean tryInitialize(StateStreamImpl state) {
        if (stateUpdater.get(this) != null) {
            return false;
        }
        stateUpdater.set(this, ChannelSentinels.getNone());
        return true;
    }

    // Suspends until the slot is marked pending; resumes immediately if it already is
    public final Object await(Continuation continuation) {
        CancellableContinuationImpl waiter = new CancellableContinuationImpl(IntrinsicsKt.intercepted(continuation), 1);
        waiter.initCancellability();
        if (DebugKt.getASSERTIONS_ENABLED() && getStateUpdater().get(this) instanceof CancellableContinuationImpl) {
            throw new AssertionError();
        }
        // Only NONE can be replaced by the waiter. If the CAS fails, the state is PENDING, so the
        // waiter is resumed at once and the PENDING mark is left in place.
        if (!getStateUpdater().compareAndSet(this, ChannelSentinels.getNone(), waiter)) {
            if (DebugKt.getASSERTIONS_ENABLED() && getStateUpdater().get(this) != ChannelSentinels.getPending()) {
                throw new AssertionError();
            }
            waiter.resumeWith(Unit.INSTANCE);
        }
        // getResult yields the suspension marker while the waiter has not been resumed. After the
        // immediate resume above, the method returns Unit.
        Object result = waiter.getResult();
        if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            DebugProbesKt.probeCoroutineSuspended(continuation);
        }
        if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            return result;
        }
        return Unit.INSTANCE;
    }

    public Continuation[] clearWaiters(StateStreamImpl state) {
        // A freed slot has no waiter left to resume, so an empty array is returned.
        stateUpdater.set(this, null);
        return AbstractSharedFlowKt.EMPTY_RESUMES;
    }

    // Resumes a waiting continuation, or marks the slot pending when nobody waits
    public final void resume() {
        // For example, NONE becomes PENDING, and a later await then fails its CAS from NONE and
        // returns without suspending. A stored waiter is swapped back to NONE before it is
        // resumed, so only the thread that wins the CAS resumes it. A lost CAS loops and rereads
        // the state.
        while (true) {
            Object state = stateUpdater.get(this);
            if (state == null || state == ChannelSentinels.getPending()) {
                return;
            }
            if (state != ChannelSentinels.getNone()) {
                if (stateUpdater.compareAndSet(this, state, ChannelSentinels.getNone())) {
                    Continuation waiter = (CancellableContinuationImpl) state;
                    waiter.resumeWith(Unit.INSTANCE);
                    return;
                }
                continue;
            }
            if (stateUpdater.compareAndSet(this, state, ChannelSentinels.getPending())) {
                break;
            }
        }
    }

    public final boolean cancel() {
        // Resets the slot to NONE and returns true only if PENDING was replaced. The null check
        // makes a call on a freed slot throw.
        Object andSet = stateUpdater.getAndSet(this, ChannelSentinels.getNone());
        Intrinsics.checkNotNull(andSet);
        if (DebugKt.getASSERTIONS_ENABLED() && andSet instanceof CancellableContinuationImpl) {
            throw new AssertionError();
        }
        return andSet == ChannelSentinels.getPending();
    }

  public static final AtomicReferenceFieldUpdater getStateUpdater() {
    return WaiterNode.stateUpdater;
  }
}
