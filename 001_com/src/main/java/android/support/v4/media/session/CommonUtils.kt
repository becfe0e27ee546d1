/*
 * Gathers unrelated static helpers for Kotlin and Java callers: cursor column lookup,
 * share-content feature mapping, pointer bounds tests, JSON-to-map conversion, colour luminance,
 * media-type parsing, keyset serialization, Compose surfaces and a countdown timer, native-ad
 * asset preparation, a character tree builder, index checks, and Room-style database execution on
 * coroutines. The object holds no state apart from the uiModeManager field. Some helpers build on
 * others: getColumnIndexOrThrow wraps findColumnIndex, the JSON map functions check isValidJson
 * and then recurse through jsonObjectToMap and unwrapJsonValue, and prepareAsset routes each asset
 * to prepareImageAsset or prepareVideoAsset. The Compose functions open composer groups and must
 * close them in matching nesting order. Each one registers a restart block at the end so the
 * composer can call it again.
 */
package android.support.v4.media.session

import android.app.UiModeManager
import android.content.Context
import android.database.Cursor
import android.graphics.Color
import android.net.Uri
import android.os.BadParcelableException
import android.os.Build
import android.os.Bundle
import android.os.CancellationSignal
import android.util.Log
import androidx.compose.ui.platform.a1_2
import androidx.compose.ui.platform.m1_2
import androidx.room.l0_2
import animation.AnimationSpecs
import background.BackgroundModifiers
import base.Ordinals
import chartree.CharNode
import clip.ClipModifiers
import com.facebook.appevents.k_2
import com.facebook.appevents.r_2
import com.facebook.internal.l_2
import com.facebook.internal.t0_2
import com.facebook.share.model.ShareCameraEffectContent
import com.facebook.share.model.ShareLinkContent
import com.facebook.share.model.ShareMediaContent
import com.facebook.share.model.SharePhotoContent
import com.facebook.share.model.ShareStoryContent
import com.facebook.share.model.ShareVideoContent
import com.google.android.gms.common.api.Status
import com.google.android.gms.common.internal.e0_2
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.crypto.tink.shaded.protobuf.o_2
import com.moloco.sdk.internal.MolocoLogger
import com.moloco.sdk.internal.error.crash.data.local.CrashReportDb_Impl
import com.moloco.sdk.internal.x0_2
import com.moloco.sdk.internal.y0_2
import com.moloco.sdk.internal.y_2
import com.moloco.sdk.internal.z0_2
import composition.ComposableLambda
import compositionfactory.ComposableLambdas
import geometry.OffsetMath
import geometry.SizeMath
import graphics.ComposeColor
import graphics.GraphicsFunctions
import graphics.ShadowColors
import graphics.Shape
import http.MediaType
import input.PointerChange
import interaction.InteractionSource
import keyset.KeysetHandle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import layout.BoxModifiers
import layout.BoxPolicies
import lookup.LookupValue
import material.ClickableSurfaceContent
import material.ClickableSurfaceRestart
import material.ColorScheme
import material.ColorsLocals
import material.ContentColorLocals
import material.ElevationLocals
import material.ElevationOverlay
import material.SurfaceContent
import material.SurfaceRestart
import materialize.ModifierMaterializer
import node.NodeHelpers
import node.NodeSetters
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import runtime.Composer
import runtime.ComposerConstants
import runtime.ProvidedValue
import runtime.RuntimeFunctions
import shadow.ShadowLayerBlock
import shared.UtilityFunctions
import sharing.CameraEffectFeature
import sharing.ShareDialogFeature
import sharing.ShareStoryFeature
import sizeanimation.SizeAnimationFactory
import sizing.DpSizeFactory
import stroke.BorderElement
import stroke.BorderStroke
import support.ModifierComposition
import time.DurationMath
import time.DurationUnit
import ui.Modifier
import ui.ModifierCompanion
import unit.DpSizes
import unit.DpValue
import util.Helpers
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.security.GeneralSecurityException
import java.util.Locale
import java.util.concurrent.Callable
import kotlin.coroutines.coroutineContext
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

object CommonUtils {

    @JvmField
    var uiModeManager: UiModeManager? = null

    /**
     * Resolves a column name in three steps and returns -1 when none of them matches. It tries an
     * exact match first, then the name wrapped in backticks. Only on API 25 and below, and only
     * with a non-empty name, it then scans for a table-qualified column. For select "id", the scan
     * accepts "t.id" or "`t.id`". The length check of select plus 2 demands at least one character
     * and a dot before the name.
     */
    @JvmStatic
    fun findColumnIndex(cursor: Cursor, select: String): Int {
        var index = cursor.getColumnIndex(select)
        if (index >= 0) {
            return index
        }
        index = cursor.getColumnIndex("`$select`")
        if (index >= 0) {
            return index
        }
        // On newer API levels the scan is skipped entirely. An empty name is rejected before the
        // scan because both suffixes would shrink to little more than a bare dot.
        if (Build.VERSION.SDK_INT > 25 || select.length == 0) {
            return -1
        }
        var i = 0
        val dotSuffix = ".$select"
        val backtickSuffix = ".$select`"
        // i tracks the position in columnNames, so the returned value is the index of the first
        // qualified match. Later columns with the same suffix are never considered.
        for (name in cursor.columnNames) {
            if (name.length >= select.length + 2 && (name.endsWith(dotSuffix) || (name[0] == '`' && name.endsWith(backtickSuffix)))) {
                return i
            }
            i++
        }
        return -1
    }

    /**
     * Performs the same lookup as findColumnIndex but fails loudly. The column list in the message
     * is collected on a best-effort basis: if reading the names throws, the message says "unknown"
     * and that problem is only logged. The IllegalArgumentException is thrown either way.
     */
    @JvmStatic
    fun getColumnIndexOrThrow(cursor: Cursor, select: String): Int {
        val index = findColumnIndex(cursor, select)
        if (index >= 0) {
            return index
        }
        var columnsString = "unknown"
        try {
            columnsString = cursor.columnNames.joinToString()
        } catch (e: Exception) {
            Log.d("RoomCursorUtil", "Cannot collect column names for debug purposes", e)
        }
        throw IllegalArgumentException("column '$select' does not exist. Available columns: $columnsString")
    }

    /**
     * Maps a share-content class to the dialog feature that handles it, or to null for any other
     * class. isAssignableFrom also accepts subclasses, and the branches are tried in order. A
     * class that extends more than one of these content types therefore gets the feature of the
     * first one listed.
     */
    @JvmStatic
    fun getShareDialogFeature(contentType: Class<*>): l_2? =
        if (ShareLinkContent::class.java.isAssignableFrom(contentType)) {
            ShareDialogFeature.SHARE_DIALOG
        } else if (SharePhotoContent::class.java.isAssignableFrom(contentType)) {
            ShareDialogFeature.PHOTOS
        } else if (ShareVideoContent::class.java.isAssignableFrom(contentType)) {
            ShareDialogFeature.VIDEO
        } else if (ShareMediaContent::class.java.isAssignableFrom(contentType)) {
            ShareDialogFeature.MULTIMEDIA
        } else if (ShareCameraEffectContent::class.java.isAssignableFrom(contentType)) {
            CameraEffectFeature.SHARE_CAMERA_EFFECT
        } else if (ShareStoryContent::class.java.isAssignableFrom(contentType)) {
            ShareStoryFeature.SHARE_STORY_ASSET
        } else {
            null
        }

    /**
     * True only when a feature exists for the class and the b_4 value that t0_2.r returns for it
     * is not -1. Classes without a feature short-circuit to false without calling t0_2.r.
     */
    @JvmStatic
    fun canShowNativeDialog(contentType: Class<*>): Boolean {
        val feature = getShareDialogFeature(contentType)
        return feature != null && t0_2.r(feature).b_4 != -1
    }

    /**
     * The x bound comes from the upper 32 bits of IntSize and the y bound from the lower 32 bits,
     * and both edges are inclusive. For a 100 by 50 area, a position of (100, 50) is inside, while
     * (-0.5, 10) and (100.5, 10) are outside.
     */
    @JvmStatic
    fun isOutOfBounds(change: PointerChange, IntSize: Long): Boolean = OffsetMath.getX(change.position).let { x ->
        val y = OffsetMath.getY(change.position)
        x < 0.0f || x > (IntSize shr 32).toInt() || y < 0.0f || y > (IntSize and 0xFFFFFFFF).toInt()
    }

    /**
     * For a change whose type is 1, the allowed area grows on the left and right by the width of
     * Usp, and on the top and bottom by its height. Every other type falls back to isOutOfBounds.
     * With a 100 by 50 area and a Usp of 10 by 10, x may range from -10 to 110 and y from -10 to
     * 60.
     */
    @JvmStatic
    fun isOutOfBoundsWithInset(change: PointerChange, IntSize: Long, Usp: Long): Boolean {
        if (change.type != 1) {
            return isOutOfBounds(change, IntSize)
        }
        return change.position.let { offset ->
            val x = OffsetMath.getX(offset)
            val y = OffsetMath.getY(offset)
            x < (-SizeMath.getWidth(Usp)) || x > SizeMath.getWidth(Usp) + (IntSize shr 32).toInt() || y < (-SizeMath.getHeight(Usp)) || y > SizeMath.getHeight(Usp) + (IntSize and 0xFFFFFFFF).toInt()
        }
    }

    /**
     * Reports a release whether or not the change was consumed: pressed is now false and was
     * previously true.
     */
    @JvmStatic
    fun changedToUpIgnoreConsumed(change: PointerChange): Boolean = !change.pressed && change.previousPressed

    /**
     * Detects a press that no other handler has consumed. A consumed press returns false even
     * though the pointer went down.
     */
    @JvmStatic
    fun changedToDown(change: PointerChange): Boolean = !change.isConsumed() && change.pressed && !change.previousPressed

    /**
     * Detects the same down transition as changedToDown but ignores the consumed state.
     */
    @JvmStatic
    fun changedToDownIgnoreConsumed(change: PointerChange): Boolean = change.pressed && !change.previousPressed

    /**
     * Accepts text that parses as either a JSON object or a JSON array. The object parse is tried
     * first, and any exception from it just moves on to the array parse, so only text that both
     * reject returns false. The parsed values are discarded.
     */
    @JvmStatic
    fun isValidJson(theJson: String?): Boolean {
        try {
            JSONObject(theJson)
        } catch (ex: Exception) {
            try {
                JSONArray(theJson)
            } catch (ex1: Exception) {
                return false
            }
        }
        return true
    }

    /**
     * Returns an empty map when k_2.x reports true for the input or the text fails isValidJson.
     * Because isValidJson also accepts arrays, a string such as "[1,2]" passes the check but makes
     * the JSONObject constructor throw JSONException. That exception is logged and the empty map
     * is returned.
     */
    @JvmStatic
    fun jsonStringToMap(jsonString: String?): HashMap<String, Any?> {
        val result = HashMap<String, Any?>()
        if (k_2.x(jsonString) || !isValidJson(jsonString)) {
            return result
        }
        try {
            result.putAll(jsonObjectToMap(JSONObject(jsonString)))
        } catch (e: JSONException) {
            Helpers.logError("JsonUtils", "Error in creating map from string json", e)
        }
        return result
    }

    /**
     * Reads each top-level value with getString into a string map, with the same k_2.x and
     * isValidJson gate as jsonStringToMap. Any exception part-way through discards the keys
     * already copied and returns a fresh empty map, never a partial one.
     */
    @JvmStatic
    fun jsonStringToStringMap(jsonString: String?): HashMap<String, String> {
        val map = HashMap<String, String>()
        if (k_2.x(jsonString) || !isValidJson(jsonString)) {
            return map
        }
        try {
            val json = JSONObject(jsonString)
            val keys = json.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                map[key] = json.getString(key)
            }
        } catch (e: Exception) {
            Helpers.logError("JsonUtils", "Error in creating map from string json", e)
            return HashMap()
        }
        return map
    }

    /**
     * Linearizes each channel, then weights them 0.2126, 0.7152 and 0.0722, so green dominates and
     * alpha is ignored. Pure red gives luminance 0.2126 and a ratio near 4.0, so it counts as
     * dark. Pure green gives 0.7152 and a ratio near 1.37, so it counts as light. Mid grey 128
     * gives about 0.216 and a ratio of 1.05 / 0.266 ≈ 3.95, so it counts as dark.
     */
    @JvmStatic
    fun isColorDark(color: Int): Boolean {
        val red = linearizeColorChannel(Color.red(color).toFloat())
        val green = linearizeColorChannel(Color.green(color).toFloat())
        val blue = linearizeColorChannel(Color.blue(color).toFloat())

        val luminance = (0.2126f * red) + (0.7152f * green) + (0.0722f * blue)

        // Contrast ratio against white
        val contrastRatio = 1.05f / (luminance + 0.05f)

        // The ratio is below 3 exactly when luminance exceeds 0.3. White gives 1.05 / 1.05 = 1.0
        // and black gives 21. A colour is dark when white text on it reaches a ratio of 3.
        return Math.abs(contrastRatio) >= 3.0f
    }

    /**
     * Converts one 0–255 channel to linear light. After scaling to 0–1, values below 0.03928
     * (channel values of 10 and under) are divided by 12.92; the rest become ((v + 0.055) / 1.055)
     * raised to 2.4. For 128, v ≈ 0.502 gives about 0.216; for 5, v ≈ 0.0196 gives about 0.0015.
     * Inputs outside 0–255 are not clamped.
     */
    @JvmStatic
    fun linearizeColorChannel(colorChannel: Float): Float {
        var linearizedChannel: Float
        linearizedChannel = colorChannel / 255.0f
        if (linearizedChannel < 0.03928f) {
            linearizedChannel /= 12.92f
        } else {
            linearizedChannel = Math.pow(((linearizedChannel + 0.055f) / 1.055f).toDouble(), 2.4f.toDouble()).toFloat()
        }
        return linearizedChannel
    }

    /**
     * Copies each key into a HashMap, converting values through unwrapJsonValue so nested objects
     * and arrays become maps and lists all the way down. The key order of the JSON text is not
     * kept, because HashMap has no order.
     */
    @JvmStatic
    @Throws(JSONException::class)
    fun jsonObjectToMap(jsonObject: JSONObject): HashMap<String, Any?> {
        val result = HashMap<String, Any?>()
        val keysIter = jsonObject.keys()
        while (keysIter.hasNext()) {
            val key = keysIter.next()
            val value = jsonObject[key]
            result[key] = unwrapJsonValue(value)
        }
        return result
    }

    /**
     * Recursive converter for jsonObjectToMap. JSONObject.NULL becomes Kotlin null, objects become
     * HashMaps, arrays become MutableLists in index order, and any other value is returned
     * unchanged. Without the NULL branch, the sentinel would fall to else and come back as itself.
     * Each nesting level adds one level of recursion.
     */
    @JvmStatic
    @Throws(JSONException::class)
    fun unwrapJsonValue(value: Any?): Any? {
        return when (value) {
            JSONObject.NULL -> null
            is JSONObject -> jsonObjectToMap(value)
            is JSONArray -> {
                val list = mutableListOf<Any?>()
                for (i in 0 until value.length()) {
                    list.add(unwrapJsonValue(value[i]))
                }
                list
            }
            else -> value
        }
    }

    /**
     * Wraps parseMediaType and turns its IllegalArgumentException into null. Other exception types
     * still propagate.
     */
    @JvmStatic
    fun parseMediaTypeOrNull(contentType: String): MediaType? {
        return try {
            parseMediaType(contentType)
        } catch (_: IllegalArgumentException) {
            null
        }
    }

    /**
     * Serializes the handle's keyset into a byte array. The coded output gets a buffer the size of
     * keysetMessage.a(null), capped at 4096: a result of 300 gives a 300-byte buffer, and 10,000
     * gives 4096. When codedOutput.n is above 0 after writing, X() is called before the stream's
     * bytes are taken. Any IOException is rethrown as a GeneralSecurityException without its
     * cause.
     */
    @JvmStatic
    @Throws(GeneralSecurityException::class)
    fun serializeKeyset(handle: KeysetHandle): ByteArray {
        try {
            // use closes the stream on every path, including the return from inside the block.
            ByteArrayOutputStream().use { outputStream ->
                val keysetMessage = handle.getKeyset()
                val serializedSize = keysetMessage.a(null)
                val bufferSize = if (serializedSize > 4096) 4096 else serializedSize
                val codedOutput = o_2(outputStream, bufferSize)
                keysetMessage.f(codedOutput)
                if (codedOutput.n > 0) {
                    codedOutput.X()
                }
                return outputStream.toByteArray()
            }
        } catch (e: IOException) {
            throw GeneralSecurityException("Serialize keyset failed")
        }
    }

    /**
     * Completes the source once. It sets result when status.c() is true, and otherwise sets the
     * exception that e0_2.m builds from the status. The early return keeps both completions from
     * happening.
     */
    @JvmStatic
    fun setResultOrApiException(status: Status, result: Any?, source: TaskCompletionSource<Any?>) {
        if (status.c()) {
            source.setResult(result)
            return
        }
        source.setException(e0_2.m(status))
    }

    /**
     * Parses a content type in two passes. The type/subtype pattern must match at the start of the
     * string, and both parts are lower-cased with Locale.US so the result does not depend on the
     * device locale. The rest is then consumed one parameter at a time. Each match is anchored at
     * the current offset by region plus lookingAt, so unmatched text in between is an error, not
     * skipped.
     */
    @JvmStatic
    fun parseMediaType(contentType: String): MediaType {
        val pattern = MediaType.typeSubtypePattern.matcher(contentType)
        if (!pattern.lookingAt()) {
            throw IllegalArgumentException("No subtype found for: \"$contentType\"")
        }

        val type = pattern.group(1)!!.lowercase(Locale.US)

        val subtype = pattern.group(2)!!.lowercase(Locale.US)

        // Names and values are stored flat and alternating: entry 2k is a name and entry 2k+1 is
        // its value. The list is typed to allow null values. The full original string is passed to
        // MediaType as given, not lower-cased.
        val parameterNamesAndValues = mutableListOf<String?>()
        val parameterMatcher = MediaType.parameterPattern.matcher(contentType)

        var offset = pattern.end()
        while (offset < contentType.length) {
            parameterMatcher.region(offset, contentType.length)
            if (!parameterMatcher.lookingAt()) {
                throw IllegalArgumentException("Parameter is not formatted correctly: \"" + contentType.substring(offset) + "\" for: \"" + contentType + "\"")
            }
            val name = parameterMatcher.group(1)
            // A match without group 1 still advances the offset, so the text it covered is stepped
            // over without adding an entry.
            if (name == null) {
                offset = parameterMatcher.end()
                continue
            }

            var value = parameterMatcher.group(2)
            if (value == null) {
                value = parameterMatcher.group(3)
            } else if (value.startsWith("'") && value.endsWith("'") && value.length > 2) {
                value = value.substring(1, value.length - 1)
            }

            parameterNamesAndValues.add(name)
            parameterNamesAndValues.add(value)
            offset = parameterMatcher.end()
        }

        return MediaType(contentType, parameterNamesAndValues.toTypedArray())
    }

    /**
     * Returns null for a null bundle or for one whose contents cannot be unparceled. The class
     * loader is set first, so parcelable classes visible to this class's loader can be resolved.
     * Reading isEmpty inside the try makes a BadParcelableException surface here, not at a later
     * access by the caller. Only that exception type is caught.
     */
    @JvmStatic
    fun unparcelBundleSafely(bundle: Bundle?): Bundle? {
        if (bundle == null) {
            return null
        }
        bundle.classLoader = CommonUtils::class.java.classLoader
        return try {
            bundle.isEmpty // Force the unparceling of the Bundle contents.
            bundle
        } catch (ex: BadParcelableException) {
            Log.e("MediaSessionCompat", "Could not unparcel the data.")
            null
        }
    }

    /**
     * Provides a content colour and an accumulated absolute elevation to its content, then hands
     * drawing to SurfaceContent. changed carries the caller's per-parameter state in 3-bit slots.
     * When a slot is zero, this function asks the composer whether that argument changed and
     * records the answer in dirty. When the masked flags show nothing changed and the composer is
     * skipping, the whole body is skipped.
     */
    @JvmStatic
    fun surfaceWithShape(
        modifier: ModifierCompanion,
        shape: Shape,
        color: Long,
        contentColor: Long,
        tonalElevation: Float,
        content: ComposableLambda,
        composer: Composer,
        changed: Int,
    ) {
        var currentModifier = modifier
        var currentContentColor = contentColor
        var currentElevation = tonalElevation
        composer.startRestartGroup(1412203386)
        var dirty = changed or 6
        if (changed and 0x70 == 0) {
            dirty = dirty or (if (composer.changed(shape)) 32 else 16)
        }
        if (changed and 0x380 == 0) {
            dirty = dirty or (if (composer.changedLong(color)) 256 else 128)
        }
        var dirtyWithDefaults = (if (changed and 0x1c00 == 0) dirty or 0x400 else dirty) or 0x36000
        if (0x380000 and changed == 0) {
            dirtyWithDefaults = dirtyWithDefaults or (if (composer.changed(content)) 1048576 else 524288)
        }
        if (dirtyWithDefaults and 0x2db6db == 599186 && composer.isSkipping()) {
            composer.skipToGroupEnd()
        } else {
            composer.startDefaults()
            val contentDirty: Int
            // When bit 1 of changed is set and the composer's defaults are still valid, the
            // defaults group is skipped. Otherwise the modifier is reset to
            // ModifierCompanion.instance, the content colour is derived from color through
            // ColorsLocals.contentColorFor, and the elevation becomes 0, replacing the values
            // passed in. In both cases the 0x1c00 slot bits are cleared from the flags handed to
            // the content.
            if (changed and 1 != 0 && !composer.isDefaultsInvalid()) {
                composer.skipToGroupEnd()
                contentDirty = dirtyWithDefaults and 0x1c00.inv()
            } else {
                currentModifier = ModifierCompanion.instance
                currentContentColor = ColorsLocals.contentColorFor(color, composer)
                contentDirty = dirtyWithDefaults and 0x1c00.inv()
                currentElevation = 0f
            }
            composer.endDefaults()
            val providedValues = arrayOfNulls<ProvidedValue>(2)
            val absoluteElevationLocal = ElevationLocals.localAbsoluteElevation
            // The provided elevation adds this surface's own elevation to the one already in
            // scope, so nested surfaces stack: a parent providing 2 and a child adding 4 gives the
            // child's content 6. Index 0 of providedValues carries the content colour and index 1
            // carries the elevation.
            val absoluteElevation = (composer.consume(absoluteElevationLocal) as DpValue).value + currentElevation
            providedValues[0] = ContentColorLocals.localContentColor.S(ComposeColor(currentContentColor))
            providedValues[1] = absoluteElevationLocal.S(DpValue(absoluteElevation))
            RuntimeFunctions.provideLocals(
                providedValues,
                ComposableLambdas.create(
                    composer,
                    -1822160838,
                    SurfaceContent(currentModifier, shape, color, absoluteElevation, contentDirty, currentElevation, content),
                ),
                composer,
                56,
            )
        }
        // A null scope means nothing will restart this call. Otherwise SurfaceRestart lets the
        // composer re-invoke the function with the resolved modifier, content colour and
        // elevation, plus the original changed flags.
        val scope = composer.endRestartGroup() ?: return
        scope.block = SurfaceRestart(currentModifier, shape, color, currentContentColor, currentElevation, content, changed)
    }

    /**
     * Clickable counterpart of surfaceWithShape that keeps every argument as passed; none is
     * replaced by a default. All ten arguments are compared into dirty whenever their slot in
     * changed is zero. The click handler, enabled flag, border and interaction source go to
     * ClickableSurfaceContent with the full dirty flags, and elevation stacks the same way as in
     * surfaceWithShape.
     */
    @JvmStatic
    fun clickableShapedSurface(
        onClick: () -> Unit,
        modifier: Modifier,
        enabled: Boolean,
        shape: Shape,
        color: Long,
        contentColor: Long,
        border: BorderStroke?,
        elevation: Float,
        interactionSource: InteractionSource?,
        content: ComposableLambda,
        composer: Composer,
        changed: Int,
    ) {
        composer.startRestartGroup(1560876237)
        var dirty = if (changed and 0xe == 0) {
            (if (composer.changed(onClick)) 4 else 2) or changed
        } else {
            changed
        }
        if (changed and 0x70 == 0) {
            dirty = dirty or (if (composer.changed(modifier)) 32 else 16)
        }
        if (changed and 0x380 == 0) {
            dirty = dirty or (if (composer.changedBoolean(enabled)) 256 else 128)
        }
        if (changed and 0x1c00 == 0) {
            dirty = dirty or (if (composer.changed(shape)) 2048 else 1024)
        }
        if (0xe000 and changed == 0) {
            dirty = dirty or (if (composer.changedLong(color)) 16384 else 8192)
        }
        if (0x70000 and changed == 0) {
            dirty = dirty or (if (composer.changedLong(contentColor)) 131072 else 65536)
        }
        if (0x380000 and changed == 0) {
            dirty = dirty or (if (composer.changed(border)) 1048576 else 524288)
        }
        if (0x1c00000 and changed == 0) {
            dirty = dirty or (if (composer.changedFloat(elevation)) 8388608 else 4194304)
        }
        if (0xe000000 and changed == 0) {
            dirty = dirty or (if (composer.changed(interactionSource)) 67108864 else 33554432)
        }
        if (0x70000000 and changed == 0) {
            dirty = dirty or (if (composer.changed(content)) 536870912 else 268435456)
        }
        if (0x5b6db6db and dirty == 306783378 && composer.isSkipping()) {
            composer.skipToGroupEnd()
        } else {
            composer.startDefaults()
            // With valid defaults the defaults group is skipped. There is nothing to recompute in
            // the other case, so the arguments stay exactly as given.
            if (changed and 1 != 0 && !composer.isDefaultsInvalid()) {
                composer.skipToGroupEnd()
            }
            composer.endDefaults()
            val providedValues = arrayOfNulls<ProvidedValue>(2)
            val absoluteElevationLocal = ElevationLocals.localAbsoluteElevation
            val absoluteElevation = (composer.consume(absoluteElevationLocal) as DpValue).value + elevation
            providedValues[0] = ContentColorLocals.localContentColor.S(ComposeColor(contentColor))
            providedValues[1] = absoluteElevationLocal.S(DpValue(absoluteElevation))
            RuntimeFunctions.provideLocals(
                providedValues,
                ComposableLambdas.create(
                    composer,
                    2031491085,
                    ClickableSurfaceContent(
                        modifier, shape, color, absoluteElevation, dirty, border, elevation, interactionSource, enabled,
                        onClick, content,
                    ),
                ),
                composer,
                56,
            )
        }
        // The restart block keeps the arguments and the original changed flags, so a recomposition
        // repeats this call unchanged.
        val scope = composer.endRestartGroup() ?: return
        scope.block = ClickableSurfaceRestart(
            onClick, modifier, enabled, shape, color, contentColor, border, elevation, interactionSource, content, changed,
        )
    }

    /**
     * Builds a box from BoxModifiers.fillModifier, aligned by y_2.f applied to the timer's e and f
     * values. countDownTimer.c is used for both dimensions of the size whose width reaches the
     * timer. The values of b and a decide which timer, if any, is drawn inside. startValue,
     * endValue and onTimerFinish are forwarded unchanged.
     */
    @JvmStatic
    fun countdownTimer(
        countDownTimer: com.moloco.sdk.internal.ortb.model.h0_2,
        startValue: Int,
        endValue: Int,
        onTimerFinish: () -> Unit,
        composer: Composer,
        changed: Int,
    ) {
        composer.startRestartGroup(-1599911995)
        var dirty = if (changed and 6 == 0) {
            (if (composer.changed(countDownTimer)) 4 else 2) or changed
        } else {
            changed
        }
        if (changed and 0x30 == 0) {
            dirty = dirty or (if (composer.changedInt(startValue)) 32 else 16)
        }
        if (changed and 0x180 == 0) {
            dirty = dirty or (if (composer.changedInt(endValue)) 256 else 128)
        }
        if (changed and 0xc00 == 0) {
            dirty = dirty or (if (composer.changed(onTimerFinish)) 2048 else 1024)
        }
        // The body is skipped only when the masked flags show all four arguments unchanged and the
        // composer allows skipping. Otherwise the box node is emitted again.
        if (dirty and 0x493 == 1170 && composer.isSkipping()) {
            composer.skipToGroupEnd()
        } else {
            val timerSize = countDownTimer.c
            val dpSize = DpSizeFactory.dpSize(timerSize, timerSize)
            val alignment = y_2.f(countDownTimer.e, countDownTimer.f)
            val companion = ModifierCompanion.instance
            val boxModifier = BoxModifiers.fillModifier(companion)
            composer.startReplaceableGroup(733328855)
            val measurePolicy = BoxPolicies.rememberMeasurePolicy(alignment, false, composer)
            composer.startReplaceableGroup(-1323940314)
            val density = composer.consume(a1_2.e)
            val layoutDirection = composer.consume(a1_2.k)
            val viewConfiguration = composer.consume(a1_2.o)
            val nodeFactory = NodeSetters.constructor
            val materialized = ModifierMaterializer.materializerOf(boxModifier)
            // A new layout node is created while the composer is inserting; otherwise the existing
            // node is reused. In both cases the measure policy, density, layout direction and view
            // configuration are written to the node before its children are composed.
            composer.startReusableNode()
            if (composer.inserting) {
                composer.createNode(nodeFactory)
            } else {
                composer.useNode()
            }
            composer.reusing = false
            RuntimeFunctions.setNodeValue(measurePolicy, composer, NodeSetters.setMeasurePolicy)
            RuntimeFunctions.setNodeValue(density, composer, NodeSetters.setDensity)
            RuntimeFunctions.setNodeValue(layoutDirection, composer, NodeSetters.setLayoutDirection)
            NodeHelpers.applyMaterialized(
                0,
                materialized,
                NodeHelpers.updateViewConfiguration(composer, viewConfiguration, NodeSetters.setViewConfiguration, composer),
                composer,
                2058660585,
            )
            composer.startReplaceableGroup(-2137368960)
            val empty = ComposerConstants.empty
            val showDefaultTimer = countDownTimer.b
            val primaryColor = countDownTimer.h
            val secondaryColor = countDownTimer.g
            // There are three outcomes. When b is true, the default timer is drawn. When b is
            // false and a is a non-empty string, the custom-text timer is drawn. Otherwise an
            // empty replaceable group is opened and closed, so every branch emits its own keyed
            // group.
            if (showDefaultTimer) {
                composer.startReplaceableGroup(2067851445)
                composer.startReplaceableGroup(-210378964)
                val keyChanged = composer.changed("rewarded_countdown_timer")
                // The semantics block is remembered across recompositions. It is rebuilt only when
                // the key string changed or nothing has been remembered yet, which the composer
                // signals with its empty marker.
                var semantics = composer.rememberedValue()
                if (keyChanged || semantics === empty) {
                    semantics = com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.ui.f0_2(1)
                    composer.updateRememberedValue(semantics)
                }
                @Suppress("UNCHECKED_CAST")
                val semanticsBlock = semantics as (Any?) -> Any?
                composer.end(false)
                val timerModifier = r_2.w(companion, false, semanticsBlock)
                val timerWidth = DpSizes.width(dpSize)
                // The shifts move this function's slot bits into the callee's flags. onTimerFinish
                // at 0xc00 shifts left by 6 into 0x30000. startValue at 0x30 shifts left by 18
                // into 0xc00000, and endValue at 0x180 into 0x6000000.
                val shifted = dirty shl 18
                com.facebook.appevents.i_2.b(
                    primaryColor, secondaryColor, timerModifier, 0.0f, timerWidth, onTimerFinish, null, startValue, endValue,
                    composer, ((dirty shl 6) and 0x70000) or (0x1c00000 and shifted) or (shifted and 0xe000000),
                )
                composer.end(false)
            } else {
                val customText = countDownTimer.a
                if (customText != null && customText.length > 0) {
                    composer.startReplaceableGroup(2068637388)
                    composer.startReplaceableGroup(-210351348)
                    val keyChanged = composer.changed("rewarded_countdown_timer_custom")
                    var semantics = composer.rememberedValue()
                    if (keyChanged || semantics === empty) {
                        semantics = com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.ui.f0_2(2)
                        composer.updateRememberedValue(semantics)
                    }
                    @Suppress("UNCHECKED_CAST")
                    val semanticsBlock = semantics as (Any?) -> Any?
                    composer.end(false)
                    val timerModifier = r_2.w(companion, false, semanticsBlock)
                    val timerWidth = DpSizes.width(dpSize)
                    // The custom-text call uses a shift of 21 instead of 18, which lands
                    // startValue's bits in 0x6000000 and endValue's in 0x30000000. onTimerFinish
                    // still shifts by 6 into 0x30000.
                    val shifted = dirty shl 21
                    UtilityFunctions.customCountdownTimer(
                        primaryColor, secondaryColor, timerModifier, 0.0f, timerWidth, onTimerFinish, countDownTimer.a, null,
                        startValue, endValue, composer,
                        ((dirty shl 6) and 0x70000) or (shifted and 0xe000000) or (shifted and 0x70000000),
                    )
                    composer.end(false)
                } else {
                    composer.startReplaceableGroup(2069405227)
                    composer.end(false)
                }
            }
            // This call sits after the branch, so the node and replaceable groups opened before
            // the branch are closed once, whichever branch ran.
            NodeHelpers.endNodeGroups(composer, false, false, true, false)
            composer.end(false)
        }
        // Registers a restart block holding the same four arguments and changed, so recomposition
        // can rerun this call.
        val scope = composer.endRestartGroup()
        if (scope != null) {
            scope.block = com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.ui.rewardedcountdowntimer.a_2(
                countDownTimer, startValue, endValue, onTimerFinish, changed,
            )
        }
    }

    /**
     * Builds a surface's modifier chain. A graphics layer configured by ShadowLayerBlock is added
     * only when elevation is above 0, and a BorderElement only when border is non-null. Then the
     * background is painted in shape and everything is clipped to that same shape. With elevation
     * 0 and no border, the chain is just modifier, background and clip.
     */
    @JvmStatic
    fun surfaceModifier(modifier: Modifier, shape: Shape, backgroundColor: Long, border: BorderStroke?, elevation: Float): Modifier {
        val shadowColor = ShadowColors.defaultColor
        var result = modifier
        val compare = elevation.compareTo(0f)
        var borderModifier: Modifier = ModifierCompanion.instance
        if (compare > 0) {
            result = m1_2.a(
                result,
                GraphicsFunctions.graphicsLayer(borderModifier, ShadowLayerBlock(elevation, shape, shadowColor, shadowColor)),
            )
        }
        if (border != null) {
            val brush = border.brush
            borderModifier = ModifierComposition.composed(borderModifier, BorderElement(border.width, shape, brush))
        }
        return ClipModifiers.clip(BackgroundModifiers.background(result.then(borderModifier), backgroundColor, shape), shape)
    }

    /**
     * Tints only in a narrow case: color equals the theme's surface colour, overlay is non-null,
     * elevation is above 0 and the theme is not light. The tint is the content colour for that
     * surface at alpha (ln(elevation + 1) × 4.5 + 2) / 100, composited over color. An elevation of
     * 1 gives about 0.051 and 8 gives about 0.119. In every other case color comes back unchanged.
     */
    @JvmStatic
    fun elevatedSurfaceColor(color: Long, overlay: ElevationOverlay?, elevation: Float, composer: Composer, changed: Int): Long {
        composer.startReplaceableGroup(1561611256)
        val colorsLocal = ColorsLocals.localColors
        var result = color
        if (ComposeColor.areEqual(result, (composer.consume(colorsLocal) as ColorScheme).getSurface()) && overlay != null) {
            val colors = composer.consume(colorsLocal) as ColorScheme
            if (elevation.compareTo(0f) > 0 && !colors.isLight()) {
                val alpha = (Math.log((elevation + 1).toDouble()).toFloat() * 4.5f + 2.0f) / 100.0f
                result = GraphicsFunctions.compositeOver(
                    ComposeColor.copyWithAlpha(ColorsLocals.contentColorFor(result, composer), alpha),
                    result,
                )
            }
        }
        composer.end(false)
        return result
    }

    /**
     * Wraps the modifier in a composed SizeAnimationFactory element built on
     * AnimationSpecs.defaultSpec(7, null). The same 7 is passed to the factory.
     */
    @JvmStatic
    fun animateSize(modifier: Modifier): Modifier {
        val animationSpec = AnimationSpecs.defaultSpec(7, null)
        return ModifierComposition.composed(modifier, SizeAnimationFactory(animationSpec, 7))
    }

    /**
     * Computes (lo - 1) / (hi - 1) on the values Helpers.unsignedValue returns; with lo 3 and hi 5
     * that is 2 / 4 = 0.5. When hi is 0 or 1 as an unsigned value, the divisor would be zero or
     * negative. In that case the result is 0 for lo 0 and 1 for any other lo. The result is not
     * clamped.
     */
    @JvmStatic
    fun safeProgressRatio(lo: Int, hi: Int): Float {
        // hi is compared as an unsigned value
        if (Integer.compareUnsigned(hi, 1) <= 0) {
            return if (lo == 0) 0.0f else 1.0f
        }
        return (Helpers.unsignedValue(lo).toFloat() - 1.0f) / (Helpers.unsignedValue(hi).toFloat() - 1.0f)
    }

    /**
     * Prepares native-ad assets in two rounds that share one lazily created loader: required
     * assets first, then optional ones. If the required round throws the a_2 exception, the call
     * returns x0_2 wrapping it and the optional round never runs. Otherwise x0_2 results from both
     * rounds go to failedAssets, paired with their asset. y0_2 results are sorted by prepared type
     * into four maps keyed by prepared.a.a.
     */
    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    suspend fun prepareNativeAssets(
        context: Context,
        it: List<com.moloco.sdk.internal.publisher.nativead.model.e_2>,
        parseRate: Long,
    ): Any {
        val vastLoader = lazy(com.moloco.sdk.internal.error.crash.delivery.c_2(context, 1))
        // groupBy splits on b. When no asset has a given value, an empty list stands in, so each
        // round always receives a list.
        val assetsByRequired = it.groupBy { asset -> asset.b }
        val requiredAssets = assetsByRequired[true] ?: emptyList()
        val optionalAssets = assetsByRequired[false] ?: emptyList()
        val requiredResults: List<Pair<*, *>>
        try {
            requiredResults = coroutineScope(
                com.moloco.sdk.internal.publisher.nativead.parser.g_2(requiredAssets, vastLoader, parseRate, null)
                    as suspend CoroutineScope.() -> List<Pair<*, *>>,
            )
        } catch (e: com.moloco.sdk.internal.publisher.nativead.parser.a_2) {
            MolocoLogger.error("PrepareNativeAssets", "Failed to prepare required assets", e)
            return x0_2(e)
        }
        val optionalResults = coroutineScope(
            com.moloco.sdk.internal.publisher.nativead.parser.e_2(optionalAssets, vastLoader, parseRate, null)
                as suspend CoroutineScope.() -> List<Pair<*, *>>,
        )
        val analyticsAssets = LinkedHashMap<Int, Any>()
        val imageAssets = LinkedHashMap<Int, Any>()
        val linkAssets = LinkedHashMap<Int, Any>()
        val videoAssets = LinkedHashMap<Int, Any>()
        val failedAssets = ArrayList<Pair<*, *>>()
        // Optional results come before required ones, so when two prepared values share a key in
        // one map, the required one overwrites the optional one. LinkedHashMap keeps that key at
        // its first insertion position.
        for (pair in optionalResults + requiredResults) {
            val asset = pair.first as com.moloco.sdk.internal.publisher.nativead.model.e_2
            val result = pair.second as z0_2
            if (result is x0_2) {
                failedAssets.add(Pair(asset, result.a))
                continue
            }
            // A result that is neither x0_2 nor y0_2, or a prepared value of any other type,
            // throws NoWhenBranchMatchedException.
            if (result !is y0_2) {
                throw NoWhenBranchMatchedException()
            }
            val prepared = result.a as com.moloco.sdk.internal.publisher.nativead.model.m_2
            when (prepared) {
                is com.moloco.sdk.internal.publisher.nativead.model.i_2 -> analyticsAssets[prepared.a.a] = prepared
                is com.moloco.sdk.internal.publisher.nativead.model.j -> imageAssets[prepared.a.a] = prepared
                is com.moloco.sdk.internal.publisher.nativead.model.k_2 -> linkAssets[prepared.a.a] = prepared
                is com.moloco.sdk.internal.publisher.nativead.model.l_2 -> videoAssets[prepared.a.a] = prepared
                else -> throw NoWhenBranchMatchedException()
            }
        }
        return y0_2(
            com.moloco.sdk.internal.publisher.nativead.model.n_2(analyticsAssets, imageAssets, linkAssets, videoAssets, failedAssets),
        )
    }

    /**
     * Dispatches one asset by type. a_2 and c_2 are wrapped directly with no loading. b_2 goes
     * through prepareImageAsset with the repository from the service locator, and d_2 goes through
     * prepareVideoAsset. service.value is read only in the d_2 branch, so the lazy stays
     * uninitialized unless a d_2 asset arrives.
     */
    @JvmStatic
    suspend fun prepareAsset(
        originalAsset: com.moloco.sdk.internal.publisher.nativead.model.e_2,
        service: Lazy<*>,
        parseRate: Long,
    ): Any =
        when (originalAsset) {
            is com.moloco.sdk.internal.publisher.nativead.model.a_2 ->
                y0_2(com.moloco.sdk.internal.publisher.nativead.model.i_2(originalAsset))
            is com.moloco.sdk.internal.publisher.nativead.model.b_2 ->
                prepareImageAsset(originalAsset, com.moloco.sdk.service_locator.i_2.a())
            is com.moloco.sdk.internal.publisher.nativead.model.c_2 ->
                y0_2(com.moloco.sdk.internal.publisher.nativead.model.k_2(originalAsset))
            is com.moloco.sdk.internal.publisher.nativead.model.d_2 -> prepareVideoAsset(
                originalAsset,
                service.value as com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.e0_2,
                parseRate,
            )
            else -> throw NoWhenBranchMatchedException()
        }

    /**
     * Runs the fetch on Dispatchers.IO. An h_2 result becomes y0_2 holding the asset and a Uri
     * parsed from result.a.absolutePath. If that parsing step throws, the prepare-unknown error is
     * returned instead. Any other fetch result returns the media-fetch error. Both failures are
     * logged as warnings and returned, never thrown.
     */
    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    suspend fun prepareImageAsset(
        originalAsset: com.moloco.sdk.internal.publisher.nativead.model.b_2,
        mediaRepository: com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.media.o_2,
    ): Any {
        val url = originalAsset.c
        val fetchMedia = com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.media.j(url, mediaRepository, null)
            as suspend CoroutineScope.() -> Any?
        return when (
            val result = withContext(Dispatchers.IO, fetchMedia)
                as com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.media.i_2
        ) {
            is com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.media.h_2 -> {
                val uri: Uri
                try {
                    MolocoLogger.info("PrepareNativeAssets", "Successfully loaded image asset media")
                    uri = Uri.parse(result.a.absolutePath)
                } catch (e: Exception) {
                    MolocoLogger.warn("PrepareNativeAssets", "Failed to prepare image asset", e)
                    return x0_2(com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.errors.f_2.NATIVE_AD_IMAGE_PREPARE_ASSET_UNKNOWN_ERROR)
                }
                y0_2(com.moloco.sdk.internal.publisher.nativead.model.j(originalAsset, uri))
            }

            else -> {
                MolocoLogger.warn("PrepareNativeAssets", "Failed to fetch image asset media")
                x0_2(com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.errors.f_2.NATIVE_AD_IMAGE_ASSET_MEDIA_FETCH_ERROR)
            }
        }
    }

    /**
     * Runs two stages, and each returns early on x0_2 with its own error code. First vastParser.i
     * is called with the asset's c value. Then vastParser.h receives that result along with a
     * duration of 90% of parseRate in milliseconds; a parseRate of 6 seconds gives 5400 ms. Only
     * when both stages return y0_2 is the asset wrapped with the second stage's value.
     */
    @JvmStatic
    suspend fun prepareVideoAsset(
        originalAsset: com.moloco.sdk.internal.publisher.nativead.model.d_2,
        vastParser: com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.e0_2,
        parseRate: Long,
    ): Any = when (
        val fetchMediaResult = vastParser.i(originalAsset.c, "UNKNOWN_MTID", true) as z0_2
    ) {
        is y0_2 -> {
            val sixSecTimeoutTimeScale = r_2.A(DurationMath.inWholeMilliseconds(parseRate) * 0.9, DurationUnit.MILLISECONDS)
            when (
                val fetchVASTResult = vastParser.h(
                    fetchMediaResult.a as com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.a_2,
                    sixSecTimeoutTimeScale,
                ) as z0_2
            ) {
                is y0_2 -> {
                    MolocoLogger.info("PrepareNativeAssets", "Successfully loaded video asset media")
                    y0_2(
                        com.moloco.sdk.internal.publisher.nativead.model.l_2(
                            originalAsset,
                            fetchVASTResult.a as com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.a_2,
                        ),
                    )
                }

                is x0_2 -> {
                    MolocoLogger.warn("PrepareNativeAssets", "Failed to fetch video asset media: ${fetchVASTResult.a}")
                    x0_2(com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.errors.f_2.NATIVE_AD_VIDEO_ASSET_MEDIA_NOT_ENOUGH_ERROR)
                }

                else -> throw NoWhenBranchMatchedException()
            }
        }

        is x0_2 -> {
            MolocoLogger.warn("PrepareNativeAssets", "Failed to fetch video asset media: ${fetchMediaResult.a}")
            x0_2(com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.errors.f_2.NATIVE_AD_VIDEO_ASSET_MEDIA_FETCH_ERROR)
        }

        else -> throw NoWhenBranchMatchedException()
    }

    /**
     * Finds the entry with the largest lengthOf value; ties keep the earlier entry because the
     * comparison is strict. An empty list throws NoSuchElementException, and any entry of length 0
     * throws IllegalArgumentException. The first level of CharNodes is then built from depth 0 by
     * addCharNodes. lengthOf must return something usable as both Comparable and Number, and
     * charAt must return a Char.
     */
    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun buildCharTree(from: List<Any?>, lengthOf: (Any?) -> Any?, charAt: (Any?, Int) -> Any?): LookupValue {
        val iterator = from.iterator()
        var longest: Any? = null
        if (iterator.hasNext()) {
            longest = iterator.next()
            if (iterator.hasNext()) {
                var maxLength = lengthOf(longest) as Comparable<Any?>
                do {
                    val candidate = iterator.next()
                    val candidateLength = lengthOf(candidate) as Comparable<Any?>
                    if (maxLength < candidateLength) {
                        longest = candidate
                        maxLength = candidateLength
                    }
                } while (iterator.hasNext())
            }
        }
        if (longest == null) {
            throw NoSuchElementException("Unable to build char tree from an empty list")
        }
        (lengthOf(longest) as Number).toInt()
        if (from.any { entry -> (lengthOf(entry) as Number).toInt() == 0 }) {
            throw IllegalArgumentException("There should be no empty entries")
        }
        val list = ArrayList<Any?>()
        addCharNodes(list, from, 0, lengthOf, charAt)
        list.trimToSize()
        // The root node is built but not returned
        CharNode('\u0000', emptyList<Any?>(), list)
        return LookupValue(19)
    }

    /**
     * Appends one CharNode per distinct character at position index, in groupBy's first-seen
     * order. Each node keeps the entries whose length is exactly index + 1 and recurses on the
     * longer ones. For ["ab", "ac", "a"] at index 0, there is one 'a' node ending ["a"], with
     * children 'b' ending ["ab"] and 'c' ending ["ac"]. Entries no longer than index must not be
     * passed in, since charAt would be asked for a position past their end.
     */
    @JvmStatic
    fun addCharNodes(list: ArrayList<Any?>, entries: List<Any?>, index: Int, lengthOf: (Any?) -> Any?, charAt: (Any?, Int) -> Any?) {
        // Group entries by their character at the current depth
        val grouped = entries.groupBy { entry -> charAt(entry, index) as Char }
        for ((charValue, value) in grouped) {
            val nextIndex = index + 1
            val children = ArrayList<Any?>()
            val longer = value.filter { entry -> (lengthOf(entry) as Number).toInt() > nextIndex }
            addCharNodes(children, longer, nextIndex, lengthOf, charAt)
            children.trimToSize()
            val endingHere = value.filter { entry -> (lengthOf(entry) as Number).toInt() == nextIndex }
            list.add(CharNode(charValue, endingHere, children))
        }
    }

    /**
     * Valid element indexes run from 0 to size - 1; with size 3, index 3 throws.
     */
    @JvmStatic
    fun checkElementIndex(index: Int, size: Int) {
        if (index < 0 || index >= size) {
            throw IndexOutOfBoundsException("index: $index, size: $size")
        }
    }

    /**
     * A position index may also equal size; with size 3, index 3 passes and 4 throws.
     */
    @JvmStatic
    fun checkPositionIndex(index: Int, size: Int) {
        if (index < 0 || index > size) {
            throw IndexOutOfBoundsException("index: $index, size: $size")
        }
    }

    /**
     * Bounds are checked before order. A range reaching below 0 or past size throws
     * IndexOutOfBoundsException first. An in-bounds range with fromIndex above toIndex throws
     * IllegalArgumentException. An empty range such as 2 to 2 passes.
     */
    @JvmStatic
    fun checkRangeIndexes(fromIndex: Int, toIndex: Int, size: Int) {
        if (fromIndex < 0 || toIndex > size) {
            throw IndexOutOfBoundsException("fromIndex: $fromIndex, toIndex: $toIndex, size: $size")
        }
        if (fromIndex > toIndex) {
            throw IllegalArgumentException("fromIndex: $fromIndex > toIndex: $toIndex")
        }
    }

    /**
     * Ordinal 0 takes the larger ratio, so the scaled source covers the destination in both
     * dimensions. Ordinal 1 takes the smaller ratio, so it fits inside. For a 200 by 100 source
     * and a 100 by 100 destination, the ratios are 0.5 and 1.0, so ordinal 0 gives 1.0 and ordinal
     * 1 gives 0.5. The division is floating point, so a zero source dimension yields an infinite
     * or NaN ratio, not an exception.
     */
    @JvmStatic
    fun computeScaleFactor(srcWidth: Int, srcHeight: Int, dstWidth: Int, dstHeight: Int, scaleMode: Int): Double {
        val widthScale = dstWidth.toDouble() / srcWidth
        val heightScale = dstHeight.toDouble() / srcHeight
        return when (Ordinals.ordinalOf(scaleMode)) {
            0 -> Math.max(widthScale, heightScale)
            1 -> Math.min(widthScale, heightScale)
            else -> throw NoWhenBranchMatchedException()
        }
    }

    /**
     * Returns a cold flow around the f_2 block. Nothing runs until the flow is collected, and each
     * collection runs the block again.
     */
    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun createFlow(db: androidx.room.a0_2, inTransaction: Boolean, tableNames: Array<String>, callable: Callable<*>): Flow<Any?> {
        val block = androidx.room.f_2(inTransaction, db, tableNames, callable, null)
        return flow(block as suspend FlowCollector<Any?>.() -> Unit)
    }

    /**
     * Calls the callable on the current thread when the database is open and already in a
     * transaction. Otherwise it switches to the context held by the l0_2.c element of the current
     * coroutine context. If there is no such element, it falls back to
     * UtilityFunctions.executionContext(db).
     */
    @JvmStatic
    suspend fun execute(db: androidx.room.a0_2, callable: Callable<*>): Any? {
        if (db.isOpenInternal() && db.inTransaction()) {
            return callable.call()
        }
        val transactionElement = coroutineContext[l0_2.c]
        return withContext(transactionElement?.a ?: UtilityFunctions.executionContext(db)) {
            callable.call()
        }
    }

    /**
     * Cancellable variant of execute that uses the same direct-call shortcut and context choice.
     * The callable runs in a coroutine launched on GlobalScope, and its result or exception
     * resumes the suspended caller. Cancelling the caller cancels the CancellationSignal, when one
     * is given, as well as the launched job.
     */
    @JvmStatic
    suspend fun executeWithCancellation(db: CrashReportDb_Impl, signal: CancellationSignal?, callable: Callable<*>): Any? {
        if (db.isOpenInternal() && db.inTransaction()) {
            return callable.call()
        }
        val transactionElement = coroutineContext[l0_2.c]
        val context = transactionElement?.a ?: UtilityFunctions.cancellableExecutionContext(db)
        return suspendCancellableCoroutine<Any?> { continuation ->
            val job = GlobalScope.launch(context) {
                try {
                    continuation.resume(callable.call())
                } catch (e: Throwable) {
                    continuation.resumeWithException(e)
                }
            }
            continuation.invokeOnCancellation {
                signal?.cancel()
                job.cancel()
            }
        }
    }
}
