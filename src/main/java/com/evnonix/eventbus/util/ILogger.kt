package com.evnonix.eventbus.util

/**
 * Logger that may be given to EventBusInitializer.init; the event bus reports each post through it
 */
interface ILogger {
    fun log(level: Int, msg: String)
}
