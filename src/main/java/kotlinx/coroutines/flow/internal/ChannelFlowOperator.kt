/*
 * Base for flow operators that wrap an upstream flow and can often run it without a channel. When
 * capacity is OPTIONAL_CHANNEL, collect tries to call flowCollect directly in the collector's
 * coroutine. Otherwise ChannelFlow's producer path runs, and collectTo feeds what flowCollect
 * emits into the producer's channel.
 */
package kotlinx.coroutines.flow.internal

import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.internal.threadContextElements
import kotlinx.coroutines.newCoroutineContext

abstract class ChannelFlowOperator<S, T> protected constructor(
    context: CoroutineContext, capacity: Int, onBufferOverflow: BufferOverflow
) : ChannelFlow<T>(context, capacity, onBufferOverflow) {
    final override suspend fun collect(collector: FlowCollector<T>) {
        // fast path when channel creation is not needed
        if (capacity == Channel.OPTIONAL_CHANNEL) {
            val collectContext = coroutineContext
            val newContext = collectContext.newCoroutineContext(this.context) // compute resulting collect context
            // Merging this.context changed nothing, so the upstream runs in place with the
            // original collector.
            if (newContext == collectContext) {
                flowCollect(collector)
                return
            }
            // same dispatcher: switch to the new context without dispatching
            if (newContext[ContinuationInterceptor] == collectContext[ContinuationInterceptor]) {
                // Wrapping makes each emission go back to the collector's own context.
                // SendingCollector and NopCollector are passed through unwrapped.
                val originCollector = if (collector is SendingCollector || collector is NopCollector) collector
                    else UndispatchedContextCollector(collector, coroutineContext)
                withContextUndispatched(newContext, originCollector, threadContextElements(newContext)) {
                    flowCollect(it)
                }
                return
            }
        }
        // slow path -- produce in a separate coroutine
        super.collect(collector)
    }

    final override suspend fun collectTo(scope: ProducerScope<T>) {
        flowCollect(SendingCollector(scope))
    }

    /**
     * Subclasses run the upstream here and emit into whichever collector collect or collectTo
     * supplies.
     */
    abstract suspend fun flowCollect(collector: FlowCollector<T>)

    final override fun toString(): String = "null -> ${super.toString()}"
}
