/*
 * No-argument callback whose case is chosen by the constructor used. Case 0 removes the key from
 * the store's backing map when the flag is set. Case 1 returns a new gj1 built from the owner's
 * j_2, the WebView and the flag.
 */
package androidx.compose.ui.platform

import ads_mobile_sdk.gj1
import ads_mobile_sdk.s52
import android.webkit.WebView
import kotlin.jvm.internal.Lambda
import store.KeyedStore

class d1_2 : Lambda<Any?>, () -> Any? {
    @JvmField
    val i: Int

    @JvmField
    val k: Any?

    @JvmField
    val l: Any?

    @JvmField
    val j: Boolean

    constructor(removeKey: Boolean, store: KeyedStore, key: String) : super(0) {
        i = 0
        j = removeKey
        k = store
        l = key
    }

    override fun invoke(): Any? {
        when (i) {
            0 -> {
                if (j) {
                    val store = k as KeyedStore
                    val key = l as String
                    // With the flag false, nothing is removed and Unit is still returned.
                    store.backing.remove(key)
                }
                return Unit
            }
            else -> {
                val component = (k as s52).j_2
                return gj1(component, l as WebView, j)
            }
        }
    }

    constructor(owner: s52, view: WebView, flag: Boolean) : super(0) {
        i = 1
        k = owner
        l = view
        j = flag
    }
}
