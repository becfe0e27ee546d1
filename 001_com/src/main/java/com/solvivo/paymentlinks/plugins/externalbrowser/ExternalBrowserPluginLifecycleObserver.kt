package com.solvivo.paymentlinks.plugins.externalbrowser

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

import com.solvivo.paymentlinks.CheckoutActivity

import factory.FactoryHelper

import externalbrowserplugin.ExternalBrowserState

/**
 * Lifecycle observer for [ExternalBrowserPlugin].
 *
 * Handles Activity lifecycle transitions:
 * - [onCreate]: Resets per-session state flags.
 * - [onResume]: Detects browser close/minimize and finishes the Activity.
 * - [onDestroy]: Cleans up all plugin resources.
 */

class ExternalBrowserPluginLifecycleObserver(
    private val state: ExternalBrowserState
) : DefaultLifecycleObserver {

    override fun onCreate(owner: LifecycleOwner) {
        state.apply {
            log("ExternalBrowserPlugin.onCreate", "Starting..")
            // Only resumed is reset. This plugin keeps no service or launch flags.
            resumed = false
        }
    }

    override fun onResume(owner: LifecycleOwner) {
        state.apply {
            log("ExternalBrowserPlugin.onResume", "Resuming..")
            // The first resume is the return from launching the browser. A second resume means the
            // browser was closed or minimized.
            if (!resumed) {
                resumed = true
            } else {
                log("ExternalBrowserPlugin.onResume", "Browser closed or minimized.")
                (owner as? CheckoutActivity)?.finish()
            }
        }
    }

    override fun onDestroy(owner: LifecycleOwner) {
        state.apply {
            log("ExternalBrowserPlugin.onDestroy", "Destroying..")
            release()
            // No callback is passed for this plugin, unlike the Chrome tab plugin.
            FactoryHelper.onPluginDestroyed(this, null)
        }
    }

}
