/*
 * A Runnable that, when run, delivers a stored RolloutsState to a RolloutsStateSubscriber, so the
 * notification can be passed to anything that runs Runnables. The mode set at construction chooses
 * a switch branch. Both branches make the same single onRolloutsStateChanged call with the same
 * state.
 */
package rollouts;

import com.google.firebase.remoteconfig.interop.rollouts.RolloutsState;
import com.google.firebase.remoteconfig.interop.rollouts.RolloutsStateSubscriber;

public final class RolloutsStateRunnable implements Runnable {
    public final int mode;
    public final RolloutsStateSubscriber subscriber;
    public final RolloutsState state;
    public /* synthetic */ RolloutsStateRunnable(RolloutsStateSubscriber stateSubscriber, RolloutsState state, int mode) {
        this.mode = mode;
        this.subscriber = stateSubscriber;
        this.state = state;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                this.subscriber.onRolloutsStateChanged(this.state);
                return;
            default:
                RolloutsState state = this.state;
                this.subscriber.onRolloutsStateChanged(state);
                return;
        }
    }
}
