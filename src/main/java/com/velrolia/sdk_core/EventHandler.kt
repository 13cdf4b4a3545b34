package com.velrolia.sdk_core

import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow

/**
 * Event emitter
 */
class EventHandler {
    /**
     * No replay, so late collectors miss earlier events. Up to two events wait for slow
     * collectors, and the oldest is dropped beyond that.
     */
    private val _eventsSharedFlow =
        MutableSharedFlow<Event>(
            replay = 0,
            extraBufferCapacity = 2,
            onBufferOverflow = BufferOverflow.DROP_OLDEST,
        )

    /**
     * The flow of events coming from the handler
     */
    val events: Flow<Event> = _eventsSharedFlow

    /**
     * Emit an event via this EventHandler
     * @param event The event to emit
     */
    internal fun emitEvent(event: Event) {
        // tryEmit never suspends. With no collectors, the event is lost.
        _eventsSharedFlow.tryEmit(event)
    }
}
