package draw

import android.view.View
import android.view.ViewTreeObserver
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.compose.a1_2
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * A [DrawAwaitable] implementation for a generic Android [View].
 *
 * Unless the size is already known, this implementation suspends until a
 * [PreDrawListener] registered on the view's [ViewTreeObserver] resumes it.
 *
 * @param view The view to await a draw event for.
 */
internal class ViewDrawAwaiter(
    private val view: View,
) : DrawAwaitable {

    /**
     * Returns without registering a listener when a size is already available, so a view that has
     * been measured never waits for another draw.
     */
    override suspend fun await(): Size {
        // If the size is already known, return it immediately.
        a1_2.u(this)?.let {
            return it
        }

        // Otherwise, suspend until the pre-draw listener resumes the continuation.
        return suspendCancellableCoroutine { continuation ->
            val viewTreeObserver = view.viewTreeObserver
            val listener = PreDrawListener(this, viewTreeObserver, continuation)

            viewTreeObserver.addOnPreDrawListener(listener)
            // A dead observer rejects listener changes, so the view's current observer is used
            // instead.
            continuation.invokeOnCancellation {
                if (viewTreeObserver.isAlive) {
                    viewTreeObserver.removeOnPreDrawListener(listener)
                } else {
                    view.viewTreeObserver.removeOnPreDrawListener(listener)
                }
            }
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        return other is ViewDrawAwaiter && view == other.view
    }

    override fun hashCode(): Int {
        // Only the view takes part, matching equals.
        return 31 * view.hashCode() + true.hashCode()
    }
}
