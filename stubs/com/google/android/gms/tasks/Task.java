// Stand-in for Play services' Task: a result that completes once; listeners are answered on the main looper.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;
import java.util.List;

public class Task<TResult> {
    private boolean complete;
    private TResult result;
    private Exception exception;
    private final List<Runnable> waiting = new ArrayList<>();

    Task() {}

    public boolean isComplete() { return complete; }

    public boolean isSuccessful() { return complete && exception == null; }

    public TResult getResult() {
        if (!complete) throw new IllegalStateException("Task is not yet complete");
        // The library throws RuntimeExecutionException here, while this stub throws a plain
        // RuntimeException that wraps the cause.
        if (exception != null) throw new RuntimeException(exception);
        return result;
    }

    public Exception getException() { return exception; }

    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        return whenDone(() -> listener.onComplete(this));
    }

    /** The listener is dropped if the activity is destroyed before the task completes. */
    public Task<TResult> addOnCompleteListener(Activity activity, OnCompleteListener<TResult> listener) {
        // The activity is checked only when the listener runs, and only for being destroyed,
        // whereas the library removes activity-scoped listeners at the activity's onStop.
        return whenDone(() -> { if (!activity.isDestroyed()) listener.onComplete(this); });
    }

    public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
        return whenDone(() -> { if (isSuccessful()) listener.onSuccess(result); });
    }

    public Task<TResult> addOnFailureListener(OnFailureListener listener) {
        return whenDone(() -> { if (exception != null) listener.onFailure(exception); });
    }

    private synchronized Task<TResult> whenDone(Runnable r) {
        if (complete) post(r); else waiting.add(r);
        return this;
    }

    synchronized void finish(TResult value, Exception error) {
        if (complete) throw new IllegalStateException("Task is already complete");
        complete = true;
        result = value;
        exception = error;
        for (Runnable r : waiting) post(r);
        waiting.clear();
    }

    private static void post(Runnable r) { new Handler(Looper.getMainLooper()).post(r); }
}
