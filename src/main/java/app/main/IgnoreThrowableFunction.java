package app.main;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class IgnoreThrowableFunction implements Function1 {

    @Override
    public final Object invoke(Object obj) {
        Throwable e = (Throwable) obj;
        // The throwable is discarded, and callers always get Unit.
        return Unit.INSTANCE;
    }
}
