package com.evnonix.eventbus

import android.app.Application
import com.evnonix.eventbus.util.ILogger

/**
 * Holds the [Application] and an optional logger for the event bus
 */
object EventBusInitializer {
    lateinit var application: Application
    var logger: ILogger? = null

    fun init(application: Application, logger: ILogger? = null) {
        this.application = application
        this.logger = logger
    }
}
