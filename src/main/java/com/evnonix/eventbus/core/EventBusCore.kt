package com.evnonix.eventbus.core

import android.util.Log
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.viewModelScope
import com.evnonix.eventbus.EventBusInitializer
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.concurrent.ConcurrentHashMap

/**
 * Event bus of named events: each name has a plain flow, and a sticky one that keeps the last event
 * for observers that come later
 */
class EventBusCore : ViewModel() {
    // Each post is wrapped, so an observer can tell a post it already got from a new one.
    private class Posted(val value: Any)

    private val eventFlows = ConcurrentHashMap<String, MutableSharedFlow<Posted>>()
    private val stickyEventFlows = ConcurrentHashMap<String, MutableSharedFlow<Posted>>()

    private fun flowFor(eventName: String, isSticky: Boolean) =
        (if (isSticky) stickyEventFlows else eventFlows).getOrPut(eventName) {
            MutableSharedFlow(replay = if (isSticky) 1 else 0, extraBufferCapacity = Int.MAX_VALUE)
        }

    /**
     * Hands [onReceived] each event posted under [eventName] while [lifecycleOwner] is at least
     * [minActiveState], on [dispatcher]; a sticky observer also gets the last one posted before it
     * came. The event must be a T.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T> observeEvent(
        lifecycleOwner: LifecycleOwner,
        eventName: String,
        minActiveState: Lifecycle.State,
        dispatcher: CoroutineDispatcher,
        isSticky: Boolean,
        onReceived: (T) -> Unit
    ) {
        var last: Posted? = null
        lifecycleOwner.lifecycleScope.launch {
            lifecycleOwner.repeatOnLifecycle(minActiveState) {
                withContext(dispatcher) {
                    // Collecting again after a restart replays the sticky event, which was already
                    // handed over.
                    flowFor(eventName, isSticky).collect {
                        if (it !== last) {
                            last = it
                            onReceived(it.value as T)
                        }
                    }
                }
            }
        }
    }

    /**
     * Posts [value] under [eventName] after [timeMillis], to plain and sticky observers alike
     */
    fun postEvent(eventName: String, value: Any, timeMillis: Long) {
        EventBusInitializer.logger?.log(Log.DEBUG, "post $eventName after $timeMillis ms")
        viewModelScope.launch {
            delay(timeMillis)
            val posted = Posted(value)
            flowFor(eventName, false).emit(posted)
            flowFor(eventName, true).emit(posted)
        }
    }
}
