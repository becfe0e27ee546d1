/*
 * Collects static helpers on the companion of an abstract drag callback whose range and capture
 * hooks default to zero or do nothing. The helpers cover reading streams, SharedPreferences
 * settings, packing values, Compose rendering, error and header building, hex and array
 * conversion, lazy holders and picking a Topics API implementation. renderImage normalizes and
 * checks an image request, remembers an ImagePainter in the composer's slots and hands it to
 * renderImageLayout, which emits the layout node. renderProgressBar reads its fraction through
 * getProgressPercent, and getProgressValue reads the same p_2 cases. Each Compose helper opens and
 * closes its groups in matched order and registers a restart lambda that calls it again with the
 * same arguments.
 */
package app.support

import android.adservices.topics.TopicsManager
import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.text.TextUtils
import android.util.Base64
import android.util.Log
import android.util.Pair
import android.view.View
import androidx.appcompat.widget.u3_2
import androidx.appcompat.widget.w3_2
import androidx.compose.ui.platform.a1_2
import androidx.compose.ui.platform.g2_2
import androidx.compose.ui.platform.n1_2
import androidx.compose.ui.platform.z0_2
import animation.Animatables
import animation.AnimatedValue
import branches.NoBranchMatchedException
import closing.Closeables
import com.facebook.x_2
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.compose.h2_2
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.compose.i2_2
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.l_2
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.m_2
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.n_2
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.o_2
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.p_2
import composeutil.ComposeUtils
import creation.NodeCreator
import dragging.DragCallback
import draw.Clipping
import draw.DrawModifiers
import extensions.ExtensionS
import extensions.ExtensionT
import failures.ErrorInfo
import functions.Mapper
import functions.Producer
import functions.SuspendBlock
import geometry.PackedRadius
import graphics.ImageBitmap
import imaging.ConstraintsSizeResolver
import imaging.ImagePainter
import imaging.MinConstraintsPolicy
import imaging.PainterModifier
import imaging.Transforms
import kotlinx.serialization.KSerializer
import layout.Paddings
import layout.Spacers
import lazyinit.LazyValue
import lazyinit.PublicationLazy
import lazyinit.SynchronizedLazy
import lazyinit.ThreadSafetyMode
import lazyinit.Uninitialized
import lazyinit.UnsafeLazy
import loader.ImageLoader
import logging.LoggerCompanion
import node.NodeSetters
import painting.Painter
import pairs.PairLists
import radius.RadiusPacking
import remote.AuthClient
import request.ImageRequest
import request.RequestBuilder
import restart.RestartLambda
import runtime.ComposeOps
import runtime.Composer
import runtime.MutableState
import runtime.Slots
import scale.ContentScale
import scale.ContentScales
import sequences.LineSource
import sequences.OnceSequence
import serializers.KeyValueSerializer
import serializers.OptionalSerializer
import serializers.TextSerializer
import size.OriginalSizeResolver
import size.SizeResolver
import topics.TopicsApi
import topics.TopicsApiImpl
import topicsfactory.TopicsFactory
import ui.EmptyModifier
import ui.Modifier
import unit.Density
import unit.LayoutDirection
import vector.ImageVector
import java.io.BufferedReader
import java.io.IOException
import java.io.PrintWriter
import java.io.Reader
import java.io.Serializable
import java.io.StringWriter

/**
 * Subclasses must supply the position, release, capture, clamp and drag-state callbacks. The two
 * drag ranges default to 0, and onViewCaptured does nothing unless it is overridden.
 */
abstract class AppUtils : DragCallback {

    open fun getViewHorizontalDragRange(view: View): Int {
        return 0
    }

    open fun getViewVerticalDragRange(): Int {
        return 0
    }

    open fun onViewCaptured(value: Int, view: View) {}

    abstract fun onViewPositionChanged(view: View, left: Int, top: Int)

    abstract fun onViewReleased(view: View, xVelocity: Float, yVelocity: Float)

    abstract fun tryCaptureView(value: Int, view: View): Boolean

    abstract fun clampViewPositionHorizontal(position: Int, view: View): Int

    abstract fun clampViewPositionVertical(position: Int, view: View): Int

    abstract fun onViewDragStateChanged(state: Int)

    companion object {
        @JvmField
        var enabled = false

        // Copies the reader in 8192-char chunks until read returns a negative count. The reader is
        // left open for the caller, and an empty reader yields an empty string.
        @JvmStatic
        @Throws(IOException::class)
        fun readAll(input: Reader): String {
            val output = StringWriter()
            val buf = CharArray(8192)
            var n = input.read(buf)
            while (n >= 0) {
                // Only the n chars just read are written, because the tail of buf may still hold
                // chars from an earlier, longer chunk.
                output.write(buf, 0, n)
                n = input.read(buf)
            }
            return output.toString()
        }

        /**
         * 保存Cloud Bridge配置信息
         *
         * @param credentials 凭证数据字典，包含dataset_id、endpoint、access_key
         */
        @JvmStatic
        fun saveCloudBridgeSettings(credentials: HashMap<String, Any?>) {
            // The values go to a private preferences file with this fixed name, opened through
            // x_2.a().
            val sp = x_2.a().getSharedPreferences("com.facebook.sdk.CloudBridgeSavedCredentials", Context.MODE_PRIVATE)
            if (sp != null) {
                val publicKey = credentials["dataset_id"]
                val url = credentials["endpoint"]
                val accessKey = credentials["access_key"]
                // Nothing is written unless all three keys are present and non-null, so a partial
                // map leaves earlier saved values untouched. Each value is stored through
                // toString, so a number or other object is kept as its text.
                if (publicKey != null && url != null && accessKey != null) {
                    val editor = sp.edit()
                    editor.putString("dataset_id", publicKey.toString())
                    editor.putString("endpoint", url.toString())
                    editor.putString("access_key", accessKey.toString())
                    // apply queues the disk write in the background, so reads in the same process
                    // see the new values at once while the file may be written later.
                    editor.apply()
                    // 访问密钥不写入日志
                    LoggerCompanion.log(
                        com.facebook.j0_2.APP_EVENTS,
                        "r6.c",
                        " \n\nSaving Cloudbridge settings from saved Prefs: \n================\n DATASETID: %s\n URL: %s \n ACCESSKEY: %s \n\n ",
                        publicKey, url, "****"
                    )
                }
            }
        }

        /**
         * 设置工具提示文本。
         *
         * @param view           需要设置工具提示文本的目标View
         * @param tooltipText    要显示的工具提示文本
         */
        @JvmStatic
        fun setTooltipText(view: View, tooltipText: CharSequence?) {
            // The version check splits into one delegated call on API 26 and later, and a manual
            // path below it that compares view with the a of the handlers held in w3_2.k and
            // w3_2.l.
            if (Build.VERSION.SDK_INT >= 26) {
                // 在Android API 26以上版本，直接设置View的工具提示文本
                u3_2.a(view, tooltipText)
                return
            }

            // 在Android API 26以下版本，手动处理工具提示
            var handler = w3_2.k
            // The comparison uses identity (===), so only this exact View instance matches, not an
            // equal one.
            if (handler != null && handler.a === view) {
                // 如果待处理的工具提示属于这个View，则清除它
                w3_2.b(null)
            }

            // 如果提供的工具提示文本为空，清除View的长按监听器并禁用长按
            if (TextUtils.isEmpty(tooltipText)) {
                handler = w3_2.l
                if (handler != null && handler.a === view) {
                    handler.a()
                }

                // TextUtils.isEmpty treats both null and zero-length text as empty, so either one
                // clears the long-press and hover listeners here instead of showing a tooltip.
                view.setOnLongClickListener(null)
                view.isLongClickable = false
                view.setOnHoverListener(null)
                return
            }

            // 为View创建新的工具提示处理器
            w3_2(view, tooltipText)
        }

        // Subtracts shrinkFactor from both packed components and clamps each at zero before
        // repacking. For components 8 and 3 with a factor of 5, the result holds 3 and 0. A
        // negative factor grows both components.
        @JvmStatic
        fun shrinkOffset(offset: Long, shrinkFactor: Float): Long {
            val newX = Math.max(0.0f, PackedRadius.x(offset) - shrinkFactor)
            val newY = Math.max(0.0f, PackedRadius.y(offset) - shrinkFactor)
            return RadiusPacking.pack(newX, newY)
        }

        // Normalizes the request, rejects unsupported data, remembers one ImagePainter per call
        // site and passes it on to renderImageLayout. The parameter named sizeResolver is an
        // ImageLoader; it is given to the painter as its loader.
        @JvmStatic
        fun renderImage(
            imageRequest: ImageRequest, sizeResolver: ImageLoader, modifier: Modifier,
            contentScale: ContentScale, composer: Composer, code: Int, index: Int
        ) {
            // Every startRestartGroup and startReplaceableGroup below is closed by a matching end
            // in reverse order. Dropping or reordering one would unbalance the composer's group
            // stack.
            val remember = Transforms.DEFAULT
            composer.startRestartGroup(-2030202961)

            composer.startReplaceableGroup(402368983)
            val defined = imageRequest.defined
            val empty = Slots.EMPTY
            val img: ImageRequest
            // Only a request with no size resolver of its own is rebuilt; a request that already
            // defines one is used as given.
            if (defined.sizeResolver == null) {
                // 请求未指定尺寸解析器时，根据内容缩放方式补上一个
                val resolver: SizeResolver
                // With ContentScales.NONE the original size is used. Any other scale gets a
                // ConstraintsSizeResolver that is created once and then read back from its slot on
                // later recompositions, so the same instance is kept.
                if (contentScale == ContentScales.NONE) {
                    resolver = OriginalSizeResolver()
                } else {
                    composer.startReplaceableGroup(-492369756)
                    var rememberedResolver = composer.nextSlot()
                    if (rememberedResolver === empty) {
                        rememberedResolver = ConstraintsSizeResolver()
                        composer.updateValue(rememberedResolver)
                    }
                    composer.end(false)
                    resolver = rememberedResolver as SizeResolver
                }
                val builder: RequestBuilder = ImageRequest.newBuilder(imageRequest)
                builder.sizeResolver = resolver
                // The resolved lifecycle, size resolver and scale are cleared on the copy, so the
                // built request does not carry resolved values over from the source request.
                builder.resolvedLifecycle = null
                builder.resolvedSizeResolver = null
                builder.resolvedScale = 0
                img = builder.build()
            } else {
                img = imageRequest
            }
            composer.end(false)
            // shifted moves the caller's changed flags down by 9 bits. The masks below take slices
            // of it, and of code shifted left by 3, to form the flags passed to renderImageLayout;
            // for example, code 0x1000 gives shifted 0x8.
            val shifted = code shr 9
            val dirty = 0xe000 and shifted
            composer.startReplaceableGroup(-2020614074)
            val model = img.data
            // Builder, bitmap, vector and painter data all fail at once, and so does a request
            // whose target is set.
            if (model is RequestBuilder) {
                throw IllegalArgumentException("Unsupported type: ImageRequest.Builder. Did you forget to call ImageRequest.Builder.build()?")
            }
            if (model is ImageBitmap) {
                ComposeUtils.unsupportedData("ImageBitmap")
                throw NullPointerException()
            }
            if (model is ImageVector) {
                ComposeUtils.unsupportedData("ImageVector")
                throw NullPointerException()
            }
            if (model is Painter) {
                ComposeUtils.unsupportedData("Painter")
                throw NullPointerException()
            }
            if (img.target != null) {
                throw IllegalArgumentException("request.target must be null.")
            }
            composer.startReplaceableGroup(-492369756)
            // The painter is created once per slot. On later recompositions the same instance is
            // reused, and only the fields set below are refreshed.
            var remembered = composer.nextSlot()
            if (remembered === empty) {
                remembered = ImagePainter(img, sizeResolver)
                composer.updateValue(remembered)
            }
            composer.end(false)
            val imagePainter = remembered as ImagePainter
            imagePainter.transform = remember
            imagePainter.contentScale = contentScale
            imagePainter.filterQuality = 1
            val inspectable = composer.consume(n1_2.a) as Boolean
            imagePainter.isPreview = inspectable
            // The current loader and request are written into the painter's state holders on every
            // pass, so a changed request reaches the remembered painter.
            imagePainter.loaderState.value = sizeResolver
            imagePainter.requestState.value = img
            imagePainter.onRemembered()
            composer.end(false)
            val resolverRef = img.sizeResolver
            // A ConstraintsSizeResolver is also chained into the modifier, so the object that
            // sizes the request sits in the layout's modifier chain.
            val finalModifier = if (resolverRef is ConstraintsSizeResolver) modifier.then(resolverRef as Modifier) else modifier
            renderImageLayout(
                finalModifier, imagePainter, contentScale, composer,
                (code shl 3 and 0x380) or (shifted and 0x1c00) or dirty or (0x70000 and shifted) or (0x380000 and shifted)
            )
            // When endRestartGroup returns null, no restart lambda is registered. Otherwise
            // RestartLambda calls this function again with the original arguments.
            val endRestartGroup = composer.endRestartGroup() ?: return
            endRestartGroup.block = RestartLambda(imageRequest, sizeResolver, modifier, contentScale, code, index, 2)
        }

        // Emits one layout node whose modifier clips to bounds and draws painter scaled by
        // contentScale, and which is measured with MinConstraintsPolicy.
        @JvmStatic
        fun renderImageLayout(
            modifier: Modifier, painter: ImagePainter, contentScale: ContentScale,
            composer: Composer, code: Int
        ) {
            composer.startRestartGroup(10290533)

            val m = Clipping.clipToBounds(modifier).then(PainterModifier(painter, contentScale))
            val align = MinConstraintsPolicy.INSTANCE
            composer.startReplaceableGroup(544976794)
            // Density, layout direction and the g2_2 value are read from the composer on every
            // pass and written onto the node together with the materialized modifier.
            val density = composer.consume(a1_2.e) as Density
            val layoutDirection = composer.consume(a1_2.k) as LayoutDirection
            val viewConfiguration = composer.consume(a1_2.o) as g2_2
            val materialized = ComposeUtils.materialize(composer, m)
            val constructor = NodeSetters.CONSTRUCTOR
            composer.startReplaceableGroup(1405779621)
            composer.startNode()
            // A new node is created only while the composer is inserting; otherwise the existing
            // node is reused.
            if (composer.inserting) {
                composer.createNode(NodeCreator(constructor, 1))
            } else {
                composer.useNode()
            }
            composer.nodeExpected = false
            // The setters run on every pass, for a new or a reused node alike, so the node always
            // carries the latest policy, density, direction, configuration and modifier.
            ComposeOps.set(align, composer, NodeSetters.SET_MEASURE_POLICY)
            ComposeOps.set(density, composer, NodeSetters.SET_DENSITY)
            ComposeOps.set(layoutDirection, composer, NodeSetters.SET_LAYOUT_DIRECTION)
            ComposeOps.set(viewConfiguration, composer, NodeSetters.SET_VIEW_CONFIGURATION)
            ComposeOps.set(materialized, composer, NodeSetters.SET_MODIFIER)
            composer.endNode()
            // The true end closes the node group opened with startNode; the two false ends close
            // the replaceable groups opened above, in reverse order.
            composer.end(true)
            composer.end(false)
            composer.end(false)

            val endRestartGroup = composer.endRestartGroup() ?: return
            endRestartGroup.block = z0_2(code, 3, modifier, painter, contentScale)
        }

        @JvmStatic
        fun createSerializer(serializer: KSerializer<*>): KeyValueSerializer {
            return KeyValueSerializer(TextSerializer.INSTANCE, serializer, 1)
        }

        // 高32位存x，低32位存y
        @JvmStatic
        fun packFloatPair(x: Float, y: Float): Long {
            // Each toLong sign-extends, so y's bits are masked to the low 32 before the OR.
            // Without the mask, a negative y such as -1f (bits 0xBF800000) would fill the high
            // half and overwrite x.
            val x2 = java.lang.Float.floatToIntBits(x).toLong()
            val y2 = java.lang.Float.floatToIntBits(y).toLong()
            return (y2 and 0xFFFFFFFFL) or (x2 shl 32)
        }

        @JvmStatic
        fun logError(errorLogger: com.moloco.sdk.internal.error.b_2, message: String) {
            errorLogger.a(message, com.moloco.sdk.internal.error.a_2(null))
        }

        // Draws a progress bar that never moves backwards. The stored fraction is combined with
        // the state's fraction, kept in an animatable and drawn behind a spacer padded by dp.
        @JvmStatic
        fun renderProgressBar(
            progressLevel: Boolean,
            progressState: p_2,
            modifier: Modifier,
            durationMillis: Long,
            composer: Composer,
            changed: Int
        ) {
            composer.startRestartGroup(632891183)
            val currentModifier: Modifier
            // Each argument adds a changed or same bit (4 or 2, 32 or 16, 2048 or 1024), and 0x180
            // is always set for the modifier slot.
            val dirty = changed or (if (composer.changed(progressLevel)) 4 else 2) or
                    (if (composer.changed(progressState)) 32 else 16) or 0x180 or
                    (if (composer.changed(durationMillis)) 2048 else 1024)
            // Mask 0x493 checks bits 0, 1, 4, 7 and 10. The result 1170 (0x492) means the first,
            // second and fourth arguments reported same and bit 0 is clear, so a skipping composer
            // does not rerun the body. Bit 7 comes from the fixed 0x180 and never blocks the skip.
            if ((dirty and 0x493) == 1170 && composer.isSkipping()) {
                composer.skipToGroupEnd()
                currentModifier = modifier
            } else {
                composer.startDefaults()
                if ((changed and 1) != 0 && !composer.isDefaultsInvalid()) {
                    composer.skipToGroupEnd()
                    currentModifier = modifier
                } else {
                    currentModifier = EmptyModifier.INSTANCE
                }
                composer.endDefaults()
                val dp = 4f
                val keys = arrayOfNulls<Any>(0)
                composer.startReplaceableGroup(-1652684781)
                var old = composer.nextSlot()
                val empty = Slots.EMPTY
                if (old === empty) {
                    old = com.moloco.sdk.service_locator.k_2(22)
                    composer.updateValue(old)
                }
                val init = old as Producer
                composer.end(false)
                val progressValue = com.facebook.appevents.i_2.s(keys, null, init, composer, 6) as MutableState

                // 进度只增不减
                val target = Math.max(getProgressPercent(progressState), (progressValue.value as Number).toFloat())

                composer.startReplaceableGroup(-1652680550)
                var hh = composer.nextSlot()
                if (hh === empty) {
                    // The animatable is created once with the first target. Later targets are
                    // passed to the effect block, not to this constructor.
                    hh = Animatables.create(target)
                    composer.updateValue(hh)
                }
                val animatable = hh as AnimatedValue
                composer.end(false)
                // Storing the animatable's current value on every pass is what lets the max above
                // keep the bar from going back.
                progressValue.value = (animatable.currentValue() as Number).toFloat()

                composer.startReplaceableGroup(-1652675684)
                // The effect block is rebuilt whenever the animatable, target, level or state
                // changes, but launchedEffect is keyed only on progressState and progressLevel.
                val effectChanged = composer.changed(animatable) or composer.changed(target) or
                        composer.changed(progressLevel) or composer.changed(progressState)
                var effect = composer.nextSlot()
                if (effectChanged || effect === empty) {
                    val block = i2_2(animatable, target, progressLevel, progressState, null)
                    composer.updateValue(block)
                    effect = block
                }
                val launched = effect as SuspendBlock
                composer.end(false)
                ComposeOps.launchedEffect(progressState, progressLevel, launched, composer)

                val padded = Paddings.padding(currentModifier, dp)
                composer.startReplaceableGroup(-1652659568)
                // The draw block is rebuilt when the animatable, padding or durationMillis
                // changes, and it is drawn behind the padded modifier inside a spacer.
                val drawChanged = composer.changed(animatable) or composer.changed(dp) or composer.changed(durationMillis)
                var drawBlock = composer.nextSlot()
                if (drawChanged || drawBlock === empty) {
                    drawBlock = com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.compose.g2_2(
                        animatable, dp, durationMillis
                    )
                    composer.updateValue(drawBlock)
                }
                val progressBarWidth = drawBlock as Mapper
                composer.end(false)

                Spacers.spacer(DrawModifiers.drawBehind(padded, progressBarWidth), composer, 0)
            }

            val endRestartGroup = composer.endRestartGroup()

            if (endRestartGroup != null) {
                // The restart lambda receives the original changed flags, not the computed dirty
                // value.
                endRestartGroup.block = h2_2(progressLevel, progressState, currentModifier, durationMillis, changed)
            }
        }

        // Builds a flat key-value array from the throwable's simple class name, its message and
        // its printed stack trace, plus error.code when error is given.
        @JvmStatic
        fun buildErrorParams(throwable: Throwable, error: ErrorInfo?): Array<Any?> {
            val params = ArrayList<Pair<*, *>>(3)
            params.add(Pair("exception_name", throwable.javaClass.simpleName))
            // throwable.message may be null, and the pair then keeps null as its value.
            params.add(Pair("description", throwable.message))
            val stringWriter = StringWriter()
            throwable.printStackTrace(PrintWriter(stringWriter))
            val stackTrace = stringWriter.buffer.toString()
            // The stack trace is added through PairLists.putPair, and only when the printed text
            // is nonempty.
            if (!TextUtils.isEmpty(stackTrace)) {
                PairLists.putPair(params, "stack_trace", stackTrace)
            }

            if (error != null) {
                params.add(Pair("error_code", error.code))
            }

            // 依次展开为 key, value, key, value ...
            val result = arrayOfNulls<Any>(params.size * 2)
            // Example: with a nonempty stack trace and an ErrorInfo there are four pairs and eight
            // slots, with keys at 0, 2, 4 and 6 and their values at 1, 3, 5 and 7.
            var valueIndex = 1
            var keyIndex = 0
            for (i in 0 until params.size) {
                val pair = params[i]
                result[keyIndex] = pair.first
                result[valueIndex] = pair.second
                keyIndex += 2
                valueIndex += 2
            }
            return result
        }

        @JvmStatic
        @Throws(IOException::class)
        fun appendValue(builder: StringBuilder, obj: Any?, function1: Mapper?) {
            // A non-null mapper takes precedence over the type checks, and its result must be a
            // CharSequence or null, or the cast fails.
            if (function1 != null) {
                builder.append(function1.invoke(obj) as CharSequence?)
                return
            }
            // A null obj goes through the CharSequence overload, which appends the four characters
            // null.
            if (obj == null || obj is CharSequence) {
                builder.append(obj as CharSequence?)
                return
            }
            // A Char is appended as a single character rather than through toString.
            if (obj is Char) {
                builder.append(obj)
                return
            }
            builder.append(obj.toString() as CharSequence)
        }

        // 返回总时长与当前位置之差，无法计算时为0
        @JvmStatic
        fun getProgressValue(progress: p_2): Int {
            // Only an n_2 with nonzero b can give a nonzero result. For example, b 10000 and a
            // 3500 give 6500, while an a larger than b makes the difference negative and yields 0.
            if (progress is l_2) {
                return 0
            }
            if (progress is n_2) {
                val totalDuration = progress.b
                if (totalDuration != 0L) {
                    val remaining = (totalDuration - progress.a).toInt()
                    if (remaining >= 0) {
                        return remaining
                    }
                }
            } else {
                if (progress is o_2) {
                    return 0
                }
                // Any p_2 other than l_2, n_2, o_2 or the m_2.a instance throws
                // NoBranchMatchedException, so a new case must be handled here and in
                // getProgressPercent.
                if (progress != m_2.a) {
                    throw NoBranchMatchedException()
                }
            }
            return 0
        }

        // Builds HTTP Basic credentials with token as the user name and an empty password. Base64
        // flag 2 (NO_WRAP) keeps line breaks out of the header value, and the Accept value is
        // fixed.
        @JvmStatic
        fun buildAuthHeaders(auth: AuthClient, token: String): HashMap<String, String> {
            val headers = HashMap<String, String>()

            val byte_credentials = "$token:"
            val baseHeader = "Basic " + Base64.encodeToString(byte_credentials.toByteArray(), 2)

            headers["Authorization"] = baseHeader
            headers["Accept"] = "application/vnd+hsapi-v2+json"
            return headers
        }

        // Formats each byte as two lowercase hex digits. Formatter treats a negative Byte as
        // unsigned, so -1 becomes ff and 10 becomes 0a, and the output is always twice the input
        // length.
        @JvmStatic
        fun toHexString(bytes: ByteArray): String {
            val str = StringBuilder(bytes.size * 2)
            for (i in bytes.indices) {
                str.append(String.format("%02x", bytes[i]))
            }
            return str.toString()
        }

        // Returns a divided by b as a Double narrowed to Float; for example, a 2500 and b 10000
        // give 0.25. l_2 counts as 1, while a b of zero, o_2 and m_2.a give 0. The result is not
        // clamped, so an a larger than b exceeds 1.
        @JvmStatic
        fun getProgressPercent(progress: p_2): Float {
            if (progress is l_2) {
                return 1.0f
            }
            if (progress is n_2) {
                val totalDuration = progress.b
                if (totalDuration != 0L) {
                    return (progress.a.toDouble() / totalDuration).toFloat()
                }
            } else if (progress !is o_2 && progress != m_2.a) {
                throw NoBranchMatchedException()
            }
            return 0.0f
        }

        // An IntArray is widened into a new LongArray of the same length. A LongArray is returned
        // as the same instance, so writes through the result change the argument. null and every
        // other type give null.
        @JvmStatic
        fun toLongArray(obj: Serializable?): LongArray? {
            if (obj is IntArray) {
                val jArr = LongArray(obj.size)
                var i = 0
                for (age in obj) {
                    jArr[i] = age.toLong()
                    i++
                }
                return jArr
            } else if (obj is LongArray) {
                return obj
            } else {
                return null
            }
        }

        // 按屏幕密度换算并四舍五入
        @JvmStatic
        fun dpToPx(dp: Float, context: Context): Int {
            // Adding 0.5 before truncation rounds to nearest for non-negative results. For
            // example, 10 dp at density 2.625 gives 26.25 + 0.5 = 26.75, then 26. For a negative
            // dp, truncation goes toward zero.
            val density = context.resources.displayMetrics.density
            return (dp * density + 0.5f).toInt()
        }

        // Passes each line to lineHandler in order and closes br on both paths: after the loop on
        // success, and through Closeables.closeFinally before the same throwable is rethrown on
        // failure.
        @JvmStatic
        fun forEachLine(br: BufferedReader, lineHandler: Mapper) {
            try {
                val source = LineSource(br, 4)
                val bufferedLine = OnceSequence(source).iterator()
                while (bufferedLine.hasNext()) {
                    val next = bufferedLine.next()
                    lineHandler.invoke(next)
                }
            } catch (th: Throwable) {
                try {
                    throw th
                } finally {
                    Closeables.closeFinally(br, th)
                }
            }
            br.close()
        }

        // Mode 0 is Context.MODE_PRIVATE, and the package name plus _preferences is the file the
        // platform's PreferenceManager uses for default preferences, so both read the same values.
        @JvmStatic
        fun getDefaultPreferences(context: Context): SharedPreferences {
            return context.getSharedPreferences(context.packageName + "_preferences", 0)
        }

        // The serializer is returned unchanged when descriptor.b() is true; otherwise it is
        // wrapped in OptionalSerializer.
        @JvmStatic
        fun makeNullable(serializer: KSerializer<*>): KSerializer<*> {
            if (serializer.descriptor.b()) {
                return serializer
            }
            return OptionalSerializer(serializer)
        }

        // Picks the holder by mode.ordinal: 0 gives a SynchronizedLazy, 1 a PublicationLazy and 2
        // an UnsafeLazy, the last two starting with Uninitialized.INSTANCE as their value. Any
        // other ordinal throws NoBranchMatchedException, and reordering the ThreadSafetyMode
        // constants would change which holder each mode gets.
        @JvmStatic
        fun createLazy(mode: ThreadSafetyMode, initializer: Producer): LazyValue {
            val ordinal = mode.ordinal
            if (ordinal != 0) {
                val uninitialized = Uninitialized.INSTANCE
                if (ordinal != 1) {
                    if (ordinal != 2) {
                        throw NoBranchMatchedException()
                    }
                    val apply = UnsafeLazy()
                    apply.initializer = initializer
                    apply.value = uninitialized
                    return apply
                }
                val publication = PublicationLazy()
                publication.initializer = initializer
                publication.value = uninitialized
                return publication
            }
            return SynchronizedLazy(initializer)
        }

        // Gives the same holder as createLazy with ordinal 0, without the mode dispatch.
        @JvmStatic
        fun createSynchronizedLazy(initializer: Producer): SynchronizedLazy {
            return SynchronizedLazy(initializer)
        }

        // Checks the T extension version first, reading it only on API 33 and later and using 0
        // otherwise. A version of 11 or more selects variant 2, 5 to 10 selects variant 4, and
        // exactly 4 selects variant 3; for example, API 33 with version 7 gets TopicsApiImpl with
        // 4.
        @JvmStatic
        fun getTopicsApi(ctx: Context): TopicsApi? {
            val sdk = Build.VERSION.SDK_INT
            val extensionT = ExtensionT.INSTANCE
            val noVersion = 0
            if ((if (sdk >= 33) extensionT.version() else 0) >= 11) {
                val topicsManager = ctx.getSystemService(TopicsManager::class.java)
                return TopicsApiImpl(topicsManager, 2)
            }
            if ((if (sdk >= 33) extensionT.version() else 0) >= 5) {
                val topicsManager = ctx.getSystemService(TopicsManager::class.java)
                return TopicsApiImpl(topicsManager, 4)
            }
            if ((if (sdk >= 33) extensionT.version() else 0) == 4) {
                val topicsManager = ctx.getSystemService(TopicsManager::class.java)
                return TopicsApiImpl(topicsManager, 3)
            }
            // Only API 31 and 32 read the S extension version; everywhere else it counts as 0, so
            // a device on API 33 with a T version below 4 reaches the end and gets null.
            val extensionS = ExtensionS.INSTANCE
            val version = if (sdk != 31 && sdk != 32) 0 else extensionS.version()
            var api: TopicsApi? = null
            var value: Any? = null
            // A version of 11 or more uses factory 1, and 9 or 10 uses factory 2. When the factory
            // throws NoClassDefFoundError, the message is logged under TopicsManager and null is
            // returned.
            if (version >= 11) {
                val factory = TopicsFactory(ctx, 1)
                try {
                    value = factory.invoke(ctx)
                } catch (e: NoClassDefFoundError) {
                    val sb = StringBuilder("Unable to find adservices code, check manifest for uses-library tag, versionS=")
                    val current = Build.VERSION.SDK_INT
                    Log.d("TopicsManager", sb.append(if (current == 31 || current == 32) extensionS.version() else noVersion).toString())
                }
                return value as TopicsApi?
            }
            if ((if (sdk != 31 && sdk != 32) 0 else extensionS.version()) >= 9) {
                val factory = TopicsFactory(ctx, 2)
                try {
                    value = factory.invoke(ctx)
                } catch (e: NoClassDefFoundError) {
                    val sb = StringBuilder("Unable to find adservices code, check manifest for uses-library tag, versionS=")
                    val current = Build.VERSION.SDK_INT
                    Log.d("TopicsManager", sb.append(if (current == 31 || current == 32) extensionS.version() else noVersion).toString())
                }
                api = value as TopicsApi?
            }
            return api
        }
    }
}
