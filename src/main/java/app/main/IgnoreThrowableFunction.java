/*
 * A Kotlin one-argument function that accepts a Throwable, discards it and always returns Unit.
 */
package app.main;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class IgnoreThrowableFunction implements Function1<Throwable, Unit> {

    @Override
    public final Unit invoke(Throwable throwable) {
        return Unit.INSTANCE;
    }
}
