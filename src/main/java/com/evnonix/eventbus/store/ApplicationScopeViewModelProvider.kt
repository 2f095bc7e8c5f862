package com.evnonix.eventbus.store

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.evnonix.eventbus.EventBusInitializer

/**
 * Hands out view models that live as long as the application: one instance of each class, made
 * with EventBusInitializer.application (so EventBusInitializer.init must come first)
 */
object ApplicationScopeViewModelProvider {
    private val store = ViewModelStore()
    private var application: Application? = null

    @Synchronized
    fun <T : ViewModel> getApplicationScopeViewModel(modelClass: Class<T>): T {
        val app = EventBusInitializer.application
        // A new Application (a test's, in the same JVM) starts with fresh view models.
        if (application !== app) {
            store.clear()
            application = app
        }
        return ViewModelProvider(store, ViewModelProvider.AndroidViewModelFactory(app))[modelClass]
    }
}
