package draw

import com.moloco.sdk.internal.publisher.o0_2

/**
 * Represents a width and a height.
 */
internal data class Size(
    val width: o0_2,
    val height: o0_2,
) {
    /**
     * Both dimensions use DefaultDimension rather than a numeric zero.
     */
    companion object {
        /**
         * A [Size] that uses [DefaultDimension] for both width and height.
         */
        @JvmField
        val ZERO: Size = Size(width = DefaultDimension, height = DefaultDimension)
    }
}
