/*
 * One-argument callback that writes into a MutableValue: case 0 stores the argument as a
 * Configuration, and any other case accepts only null and stores null.
 */
package androidx.compose.ui.platform

import android.content.res.Configuration
import kotlin.jvm.internal.Lambda
import runtime.MutableValue

class d0_2(state: MutableValue, caseIndex: Int) : Lambda<Any?>(1), (Any?) -> Any? {
    @JvmField
    val i: Int = caseIndex

    @JvmField
    val j: MutableValue = state

    override fun invoke(value: Any?): Any? {
        when (i) {
            0 -> {
                val configuration = value as Configuration
                j.setValue(configuration)
                return Unit
            }
            else -> {
                // A non-null argument here throws ClassCastException before setValue is reached.
                if (value != null) {
                    throw ClassCastException()
                }
                j.setValue(null)
                return Unit
            }
        }
    }
}
