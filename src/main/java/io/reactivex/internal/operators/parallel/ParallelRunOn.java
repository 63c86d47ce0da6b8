/*
 * Moves each rail of a parallel flow onto scheduler workers. One subscriber per rail acts as the
 * upstream's subscriber, as the downstream's Subscription and as a Runnable to be scheduled. Each
 * rail keeps its upstream subscription in u, a volatile done flag in v, a stored error in w and a
 * volatile cancelled flag in x. Each signal first updates this state and then increments the
 * inherited AtomicInteger. Only the caller that moves it from 0 goes on to the scheduling step, so
 * one caller at a time starts a rail's run body.
 */
package io.reactivex.internal.operators.parallel;

import io.reactivex.FlowableSubscriber;
import io.reactivex.Scheduler;
import io.reactivex.internal.schedulers.SchedulerMultiWorkerSupport;
import io.reactivex.internal.subscriptions.SubscriptionHelper;
import io.reactivex.internal.util.BackpressureHelper;
import io.reactivex.parallel.ParallelFlowable;
import io.reactivex.plugins.RxJavaPlugins;

import java.util.concurrent.atomic.AtomicInteger;

import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

public final class ParallelRunOn<T> extends ParallelFlowable<T> {

    @Override // io.reactivex.parallel.ParallelFlowable
    public final void subscribe(Subscriber<? super T>[] subscribers) {
        throw null;
    }

    @Override // io.reactivex.parallel.ParallelFlowable
    public final int parallelism() {
        throw null;
    }

    /**
     * Shared base for the two concrete rails: all signal bookkeeping lives here, and the
     * subclasses add only onSubscribe and run.
     */
    public abstract static class BaseRunOnSubscriber<T> extends AtomicInteger implements FlowableSubscriber<T>, Subscription, Runnable {
        public Subscription u;
        public volatile boolean v;
        public int y;
        public volatile boolean x;
        public Throwable w;

        @Override // org.reactivestreams.Subscription
        public final void cancel() {
            // Only the first cancel reaches the upstream; later calls find x already true and
            // return.
            if (!this.x) {
                this.x = true;
                this.u.cancel();
                throw null;
            }
        }

        @Override // org.reactivestreams.Subscription
        public final void request(long n) {
            // validate rejects non-positive amounts, so they add neither demand nor work.
            if (SubscriptionHelper.validate(n)) {
                BackpressureHelper.a(null, n);
                if (getAndIncrement() == 0) {
                    throw null;
                }
            }
        }

        @Override // org.reactivestreams.Subscriber
        public final void onComplete() {
            // An onComplete after v is set is ignored, keeping each rail to one terminal signal.
            if (this.v) {
                return;
            }
            this.v = true;
            if (getAndIncrement() == 0) {
                throw null;
            }
        }

        @Override // org.reactivestreams.Subscriber
        public final void onError(Throwable e) {
            if (this.v) {
                // A second terminal error cannot reach the downstream, so it is handed to
                // RxJavaPlugins.
                RxJavaPlugins.b(e);
                return;
            }
            // The error is written before the volatile v, so any thread that reads v as true also
            // sees w.
            this.w = e;
            this.v = true;
            if (getAndIncrement() == 0) {
                throw null;
            }
        }

        @Override // org.reactivestreams.Subscriber
        public final void onNext(Object obj) {
            // Items are taken only before termination; once v is set, a late item is dropped.
            if (!this.v) {
                throw null;
            }
        }
    }

    /**
     * An inner, non-static class, so each callback belongs to its enclosing ParallelRunOn.
     * onWorker receives a worker together with its index.
     */
    public final class MultiWorkerCallback implements SchedulerMultiWorkerSupport.WorkerCallback {
        @Override // io.reactivex.internal.schedulers.SchedulerMultiWorkerSupport.WorkerCallback
        public final void onWorker(int index, Scheduler.Worker worker) {
            throw null;
        }
    }

    /**
     * Like RunOnSubscriber, it adds only onSubscribe and run to the base. Its onSubscribe keeps
     * the first subscription in u and refuses any later one through validate.
     */
    public static final class RunOnConditionalSubscriber<T> extends BaseRunOnSubscriber<T> {
        @Override // io.reactivex.FlowableSubscriber
        public final void onSubscribe(Subscription subscription) {
            if (SubscriptionHelper.validate(this.u, subscription)) {
                this.u = subscription;
                throw null;
            }
        }

        @Override // java.lang.Runnable
        public final void run() {
            throw null;
        }
    }

    public static final class RunOnSubscriber<T> extends BaseRunOnSubscriber<T> {
        @Override // io.reactivex.FlowableSubscriber
        public final void onSubscribe(Subscription subscription) {
            // Same guard as the other rail: u is set only while no subscription is held yet.
            if (SubscriptionHelper.validate(this.u, subscription)) {
                this.u = subscription;
                throw null;
            }
        }

        @Override // java.lang.Runnable
        public final void run() {
            throw null;
        }
    }
}
