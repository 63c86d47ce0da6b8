/*
 * A Flowable operator built on an upstream source. Its per-subscription subscriber sits between
 * the upstream and the downstream, and also serves as the downstream's Subscription. The
 * subscriber keeps the upstream subscription in v and a volatile terminal flag in u. Terminal
 * signals set u once and then go through a(), which uses the inherited AtomicInteger as a work
 * counter. Failures raised while subscribing or while handling an item become error signals and do
 * not escape to the caller.
 */
package io.reactivex.internal.operators.flowable;

import io.reactivex.FlowableSubscriber;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.internal.subscriptions.EmptySubscription;
import io.reactivex.internal.subscriptions.SubscriptionHelper;
import io.reactivex.internal.util.BackpressureHelper;
import io.reactivex.plugins.RxJavaPlugins;

import java.util.concurrent.atomic.AtomicInteger;

import org.reactivestreams.Subscription;

public final class FlowableScanSeed<T, R> extends AbstractFlowableWithUpstream<T, R> {

    /**
     * The inherited integer counts pending work: each caller that may need to emit increments it,
     * and only the caller that finds it at 0 continues, so overlapping callers do not both enter
     * the emission path.
     */
    public static final class ScanSeedSubscriber<T, R> extends AtomicInteger implements FlowableSubscriber<T>, Subscription {
        public Subscription v;
        /**
         * Volatile, so a terminal state written on one thread is seen by signals that arrive on
         * another.
         */
        public volatile boolean u;

        public final void a() {
            if (getAndIncrement() == 0) {
                throw null;
            }
        }

        @Override // org.reactivestreams.Subscription
        public final void cancel() {
            // The upstream is cancelled before the work count is taken, so the upstream stops
            // producing even if another thread already holds the emission path.
            this.v.cancel();
            if (getAndIncrement() == 0) {
                throw null;
            }
        }

        @Override // io.reactivex.FlowableSubscriber
        public final void onSubscribe(Subscription subscription) {
            // SubscriptionHelper.validate accepts the new subscription only while v is still null;
            // a later one is refused and v is left unchanged.
            if (SubscriptionHelper.validate(this.v, subscription)) {
                this.v = subscription;
                throw null;
            }
        }

        @Override // org.reactivestreams.Subscription
        public final void request(long n) {
            // validate accepts only positive amounts, so a request of zero or less adds no demand.
            if (SubscriptionHelper.validate(n)) {
                BackpressureHelper.a(null, n);
                throw null;
            }
        }

        @Override // org.reactivestreams.Subscriber
        public final void onComplete() {
            // Signals after termination are dropped, so the downstream gets at most one terminal
            // event.
            if (this.u) {
                return;
            }
            this.u = true;
            a();
        }

        @Override // org.reactivestreams.Subscriber
        public final void onError(Throwable e) {
            // Once terminated, a late error cannot go downstream, so it is handed to RxJavaPlugins
            // instead.
            if (this.u) {
                RxJavaPlugins.b(e);
                return;
            }
            this.u = true;
            a();
        }

        @Override // org.reactivestreams.Subscriber
        public final void onNext(Object obj) {
            if (this.u) {
                return;
            }
            try {
                throw null;
            } catch (Throwable e) {
                Exceptions.a(e);
                this.v.cancel();
                onError(e);
            }
        }
    }

    @Override // io.reactivex.Flowable
    public final void b(FlowableSubscriber flowableSubscriber) {
        try {
            throw null;
        } catch (Throwable e) {
            Exceptions.a(e);
            EmptySubscription.error(e, flowableSubscriber);
        }
    }
}
