/*
 * Binds the shared ChromeTabState of a checkout session to the hosting Activity's lifecycle.
 * onCreate clears the resumed, bound and launched flags. onResume treats the first resume as the
 * launch and any later one as a return from the browser, which finishes a CheckoutActivity.
 * onDestroy unbinds the service connection and the tabs binder, then releases the state and
 * reports it to FactoryHelper.
 */
package com.solvivo.paymentlinks.plugins.chrometab

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

import com.solvivo.paymentlinks.CheckoutActivity

import factory.FactoryHelper

import chrometabplugin.ChromeTabState

/**
 * Lifecycle observer for [ChromeTabPlugin].
 *
 * Handles Activity lifecycle transitions:
 * - [onCreate]: Resets per-session state flags.
 * - [onResume]: Detects browser close/minimize and finishes the Activity.
 * - [onDestroy]: Cleans up the CTS service connection, the CustomTabsBinder
 *                and all plugin resources.
 */
class ChromeTabPluginLifecycleObserver(
    private val state: ChromeTabState
) : DefaultLifecycleObserver {

    override fun onCreate(owner: LifecycleOwner) {
        state.apply {
            log("ChromeTabPlugin.onCreate", "Starting..")
            resumed = false
            serviceBound = false
            launched = false
        }
    }

    override fun onResume(owner: LifecycleOwner) {
        state.apply {
            log("ChromeTabPlugin.onResume", "Resuming..")
            // The first resume follows the launch. Any later resume, such as the second one after
            // the tab closes, means the user came back and the checkout ends.
            if (!resumed) {
                resumed = true
            } else {
                log("ChromeTabPlugin.onResume", "Browser closed or minimized.")
                (owner as? CheckoutActivity)?.finish()
            }
        }
    }

    override fun onDestroy(owner: LifecycleOwner) {
        state.apply {
            log("ChromeTabPlugin.onDestroy", "Destroying..")

            // Unbind the CTS service.
            (owner as? CheckoutActivity)?.let { activity ->
                if (serviceBound) {
                    // unbindService throws IllegalArgumentException for a connection that is not
                    // registered; catching it lets teardown continue. The flags and references are
                    // cleared only when the unbind succeeds.
                    try {
                        serviceConnection?.let { conn ->
                            activity.unbindService(conn)
                            serviceBound   = false
                            serviceConnection = null
                            boundService      = null
                            log("ChromeTabPlugin.unbindCtsService", "Service unbound successfully and references cleared")
                        }
                    } catch (e: IllegalArgumentException) {
                        log("ChromeTabPlugin.unbindCtsService", "Service already unbound or not set: ${e.message}")
                    }
                }
                // Disconnect the custom tabs binder once.
                val tabsBinder = binder
                // The disconnected flag makes this a one-time step, so a repeated onDestroy does
                // not unbind twice, and nulling the context drops the held reference.
                if (tabsBinder != null && !tabsBinder.disconnected) {
                    tabsBinder.connection?.let { tabsBinder.context.unbindService(it) }
                    tabsBinder.context = null
                    tabsBinder.disconnected = true
                }
                // All cleanup, including release and the factory notice, runs only when the owner
                // is a CheckoutActivity; any other owner gets just the log line.
                release()
                FactoryHelper.onPluginDestroyed(this, callback)
            }
        }
    }
}
