/*
 * Wraps one object in target and lets a numeric kind decide which of many unrelated roles the
 * wrapper plays: Matroska element handling, stored strings and JSON, buffer recycling, looper
 * scheduling, module lookup, motion specs, session files and barcode encoding. Constructors fix
 * kind and build or accept target. Nearly every method then casts target to the one type it needs,
 * so an instance only supports the methods that match its target. apply and get are the methods
 * that branch on kind, and apply chains wrappers together, using a kind-15 wrapper around a looper
 * as the scheduler for payload streams. parseLong and parseBlock share the reader's fields, and
 * parseBlock keeps its progress through a block in blockState across calls.
 */
package app.media

import android.database.Cursor
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.util.SparseArray
import android.widget.EditText
import android.widget.TextView

import androidx.room.o_2

import com.facebook.a_2
import com.facebook.appevents.k_2
import com.google.android.gms.common.api.Status
import com.urbanairship.UAirship

import boxing.Boxes
import bufferpool.PoolLimits
import bufferpool.PooledReader
import bufferpool.Pools
import channels.ChannelSource
import charsets.CharsetConstants
import colors.ColorMapping
import conversions.IntConversions
import crashreport.ExitInfo
import crashreport.ExitInfoRecord
import cursorutil.CursorReader
import dbopen.DatabaseCache
import dbopen.DatabaseConfig
import dbopen.DatabaseHandle
import ean.ProductCodeEncoder
import encoding.BarcodeEncoder
import extract.EncryptionData
import extract.MediaInput
import formats.FormatNames
import gmsclient.ServiceClient
import jsonencode.JsonEncoderContext
import jsonencode.JsonSettings
import logging.AppLogger
import matrix.BitGrid
import matroska.MatroskaReader
import matroska.TrackInfo
import mediaerrors.MalformedMediaException
import motion.FloatSpec
import motion.MotionVector
import motion.SpecProvider
import motion.ThresholdFloatSpec
import motion.VectorSpec
import multi.MultiHolder
import payloads.PayloadStore
import reactive.Mapper
import reactive.Observer
import reactive.Stream
import reactive.StreamOperator
import reactive.Subscription
import session.SessionFileSet
import sessionfiles.SessionFileProvider
import springs.SpringVectorSpec
import support.LegacyImpl
import support.ModernImpl
import support.SpecDelegate
import support.TaskRunnable
import support.UnchangedMarker
import values.ValueBox

import java.io.File
import java.io.IOException
import java.io.InputStream
import java.io.StringWriter
import java.nio.channels.FileChannel
import java.util.Arrays
import java.util.Collections
import java.util.EnumMap
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Holds a single [target] whose meaning depends on [kind]; each member casts [target]
 * to the type it works with.
 */
class TaggedWrapper : VectorSpec, SessionFileProvider, ChannelSource, BarcodeEncoder, Mapper, SpecProvider, com.google.android.gms.common.api.internal.f_2 {
    /**
     * Fixed at construction. Only apply and get branch on it. The other methods cast target
     * directly, so calling a method that does not match the wrapped object fails with
     * ClassCastException.
     */
    val kind: Int
    /**
     * Nullable and mutable. getModulesByType fills it from null with a SparseArray. The default
     * branch of apply overwrites the value inside the ValueBox held here.
     */
    var target: Any? = null

    companion object {
        @JvmStatic
        fun create(value: Int): TaggedWrapper {
            // Produces a kind-7 wrapper whose target is the boxed result of IntConversions.convert
            // applied to value.
            return TaggedWrapper(Boxes.box(IntConversions.convert(value)), 7)
        }

        @JvmStatic
        fun getJsonObject(key: String, json: JSONObject): JSONObject? {
            try {
                // getJSONObject throws JSONException both when the key is absent and when its
                // value is not an object. Either case is logged and turned into null, so callers
                // must check for null.
                return json.getJSONObject(key)
            } catch (e: JSONException) {
                AppLogger.error("genricDataMngr", "Error in reading the json value for key " + key, e)
                return null
            }
        }
    }

    /**
     * Leaves target null, which is the state getModulesByType expects before it builds its lookup
     * table.
     */
    constructor(kind: Int, unused: Boolean) {
        this.kind = kind
    }

    constructor(target: Any?, kind: Int) {
        this.target = target
        this.kind = kind
    }

    /**
     * Chooses the wrapped object from the type code: 23 gets a CopyOnWriteArrayList, 26 an
     * implementation that depends on the SDK level, and every other code a ProductCodeEncoder,
     * which is the object encode casts to.
     */
    constructor(type: Int) {
        kind = type
        when (type) {
            23 -> target = CopyOnWriteArrayList<Any>()
            26 -> {
                // Devices on API level 28 (P) or newer get ModernImpl and older ones get
                // LegacyImpl. The choice is made once, here.
                target = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                    ModernImpl(26)
                else
                    LegacyImpl(27)
            }
            else -> {
                target = ProductCodeEncoder(0)
            }
        }
    }

    constructor(view: TextView) {
        kind = 1
        target = TextViewAdapter(view)
    }

    constructor(text: EditText) {
        kind = 0
        target = MultiHolder(text)
    }

    constructor(uuid: UUID?, handle: Int, path: ByteArray?) {
        kind = 18
        target = uuid
    }

    /**
     * Wraps the stream in a UTF-8 PooledReader. recycleBuffer later hands that reader's buffer
     * array back to the shared byte pool.
     */
    constructor(stream: InputStream) {
        kind = 29
        target = PooledReader(stream, CharsetConstants.UTF_8)
    }

    constructor(initialVelocity: Float, vector: MotionVector?) {
        kind = 22
        // Without a vector, the spec is a kind-20 TaggedWrapper built from the float alone, which
        // holds a ThresholdFloatSpec. With a vector, a SpringVectorSpec is used instead. Either
        // way the SpecDelegate becomes target, and endVelocity, valueAt, velocityAt and
        // durationNanos all forward to it.
        val v: Any = if (vector == null)
            TaggedWrapper(initialVelocity)
        else
            SpringVectorSpec(initialVelocity, vector)
        val delegate = SpecDelegate()
        delegate.spec = v
        target = delegate
    }

    constructor(v: Float) {
        kind = 20
        // get returns this object unchanged for kind 20, whatever index it is given.
        target = ThresholdFloatSpec(v, 0.01F)
    }

    /**
     * Applies an unsigned integer element of a Matroska stream, identified by [id], to the reader held as target.
     */
    @Throws(MalformedMediaException::class)
    fun parseLong(id: Int, value: Long) {
        // Every branch below reads or writes state on the MatroskaReader. A target of any other
        // type fails here, before any id is examined.
        @Suppress("NAME_SHADOWING") val target = target as MatroskaReader
        // Ids not listed fall through with no effect. Track-level ids call requireTrack(id) before
        // touching currentTrack. The ids with error messages only validate the value and store
        // nothing.
        when (id) {
            // Each of these checks passes exactly one accepted value, e.g. ContentEncodingOrder 0
            // or ContentEncodingScope 1. Any other value aborts parsing with
            // MalformedMediaException.
            20529 -> if (value != 0L) {
                throw MalformedMediaException.of("ContentEncodingOrder $value not supported", null)
            }
            20530 -> if (value != 1L) {
                throw MalformedMediaException.of("ContentEncodingScope $value not supported", null)
            }
            131 -> {
                target.requireTrack(id)
                target.currentTrack.type = value.toInt()
            }
            136 -> {
                target.requireTrack(id)
                target.currentTrack.flagDefault = value == 1L
            }
            // Block duration and cluster timecode pass through scaleToUs, while the value under
            // 2807729 is stored raw in timecodeScale.
            155 -> target.blockDurationUs = target.scaleToUs(value)
            159 -> {
                target.requireTrack(id)
                target.currentTrack.channelCount = value.toInt()
            }
            176 -> {
                target.requireTrack(id)
                target.currentTrack.width = value.toInt()
            }
            179 -> {
                target.requireCues(id)
                target.cueTimesUs.add(target.scaleToUs(value))
            }
            186 -> {
                target.requireTrack(id)
                target.currentTrack.height = value.toInt()
            }
            215 -> {
                target.requireTrack(id)
                target.currentTrack.number = value.toInt()
            }
            231 -> target.clusterTimecodeUs = target.scaleToUs(value)
            238 -> target.blockAdditionalId = value.toInt()
            // Only the first position seen while the flag is clear is added to
            // cueClusterPositions. The flag is set here, and later positions are skipped for as
            // long as it stays set.
            241 -> if (!target.seenClusterPositionForCues) {
                target.requireCues(id)
                target.cueClusterPositions.add(value)
                target.seenClusterPositionForCues = true
            }
            251 -> target.blockHasReference = true
            16871 -> {
                target.requireTrack(id)
                target.currentTrack.blockAddIdType = value.toInt()
            }
            16980 -> if (value != 3L) {
                throw MalformedMediaException.of("ContentCompAlgo $value not supported", null)
            }
            // Accepts the range 1 to 2, so 0 or 3 throws.
            17029 -> if (value < 1L || value > 2L) {
                throw MalformedMediaException.of("DocTypeReadVersion $value not supported", null)
            }
            17143 -> if (value != 1L) {
                throw MalformedMediaException.of("EBMLReadVersion $value not supported", null)
            }
            18401 -> if (value != 5L) {
                throw MalformedMediaException.of("ContentEncAlgo $value not supported", null)
            }
            18408 -> if (value != 1L) {
                throw MalformedMediaException.of("AESSettingsCipherMode $value not supported", null)
            }
            // The stored seek position is absolute: the element's value is an offset added to
            // segmentContentPosition. E.g. 500 with content starting at 1000 gives 1500.
            21420 -> target.seekEntryPosition = value + target.segmentContentPosition
            21432 -> {
                target.requireTrack(id)
                // Remaps stream codes to stereoMode as 0→0, 1→2, 3→1 and 15→3. Any other code
                // leaves the previous stereoMode as it was.
                when (value.toInt()) {
                    0 -> target.currentTrack.stereoMode = 0
                    1 -> target.currentTrack.stereoMode = 2
                    3 -> target.currentTrack.stereoMode = 1
                    15 -> target.currentTrack.stereoMode = 3
                }
            }
            21680 -> {
                target.requireTrack(id)
                target.currentTrack.displayWidth = value.toInt()
            }
            21682 -> {
                target.requireTrack(id)
                target.currentTrack.displayUnit = value.toInt()
            }
            21690 -> {
                target.requireTrack(id)
                target.currentTrack.displayHeight = value.toInt()
            }
            21930 -> {
                target.requireTrack(id)
                target.currentTrack.flagForced = value == 1L
            }
            21945 -> {
                target.requireTrack(id)
                // Codes 1 and 2 swap into colorRange 2 and 1. Other codes keep the existing value.
                when (value.toInt()) {
                    1 -> target.currentTrack.colorRange = 2
                    2 -> target.currentTrack.colorRange = 1
                }
            }
            21946 -> {
                target.requireTrack(id)
                // Several source codes collapse to one value (1, 6 and 7 all give 3). Unknown
                // codes yield -1, which the check below turns into leaving colorTransfer
                // unchanged.
                val transfer = when (value.toInt()) {
                    1, 6, 7 -> 3
                    16 -> 6
                    18 -> 7
                    else -> -1
                }
                if (transfer != -1) {
                    target.currentTrack.colorTransfer = transfer
                }
            }
            21947 -> {
                target.requireTrack(id)
                // hasColorInfo is set even when ColorMapping returns -1 and colorSpace keeps its
                // old value.
                target.currentTrack.hasColorInfo = true
                val colorSpace = ColorMapping.colorSpaceFor(value.toInt())
                if (colorSpace != -1) {
                    target.currentTrack.colorSpace = colorSpace
                }
            }
            21948 -> {
                target.requireTrack(id)
                target.currentTrack.maxContentLuminance = value.toInt()
            }
            21949 -> {
                target.requireTrack(id)
                target.currentTrack.maxFrameAverageLuminance = value.toInt()
            }
            21998 -> {
                target.requireTrack(id)
                target.currentTrack.maxBlockAdditionId = value.toInt()
            }
            22186 -> {
                target.requireTrack(id)
                target.currentTrack.codecDelayNs = value
            }
            22203 -> {
                target.requireTrack(id)
                target.currentTrack.seekPreRollNs = value
            }
            25188 -> {
                target.requireTrack(id)
                target.currentTrack.audioBitDepth = value.toInt()
            }
            30114 -> target.discardPadding = value
            30321 -> {
                target.requireTrack(id)
                // Codes 0 through 3 are kept as they are. Any other projection code leaves
                // projectionType unchanged.
                when (value.toInt()) {
                    0 -> target.currentTrack.projectionType = 0
                    1 -> target.currentTrack.projectionType = 1
                    2 -> target.currentTrack.projectionType = 2
                    3 -> target.currentTrack.projectionType = 3
                }
            }
            2352003 -> {
                target.requireTrack(id)
                target.currentTrack.defaultSampleDurationNs = value.toInt()
            }
            2807729 -> target.timecodeScale = value
        }
    }

    fun putIntPref(pushChange: Int, key: String) {
        @Suppress("NAME_SHADOWING") val target = target as a_2
        // The change is committed. When commit returns false it is committed a second time, and
        // the second return value is not looked at.
        val editor = target.a.edit()
        editor.putInt(key, pushChange)
        if (!editor.commit()) {
            editor.commit() // try once more
        }
    }

    /**
     * Uses the same single-retry commit as putIntPref. saveFailedEvents writes through this
     * method, and a null value is passed straight to putString.
     */
    fun putStringPref(key: String, value: String?) {
        val editor = (target as a_2).a.edit()
        editor.putString(key, value)
        if (!editor.commit()) {
            editor.commit() // try once more
        }
    }

    fun recycleBuffer() {
        @Suppress("NAME_SHADOWING") val target = target as PooledReader
        val pool = Pools.bytes
        val data = target.buffer.array()
        // The pool's size and array list are read and changed under the pool's own lock, so
        // concurrent recyclers see them in step.
        synchronized(pool) {
            val currentLength = pool.size
            // An array is pooled only when its length plus the pool's current size stays below
            // PoolLimits.MAX_SIZE. Otherwise it is not added.
            if (data.size + currentLength < PoolLimits.MAX_SIZE) {
                pool.size = currentLength + data.size / 2
                pool.arrays.addLast(data)
            }
        }
    }

    fun postTask(runnable: Runnable): Subscription {
        val task = Subscription()
        // Posts to a Handler on the Looper held in target, so the runnable runs on that looper's
        // thread. The returned Subscription is created first and handed into the TaskRunnable. The
        // kind-15 wrapper built in apply is used this way.
        Handler(target as Looper).post(TaskRunnable(task, false, runnable, 19))
        return task
    }

    fun setModuleEnabled(moduleName: String, enabled: Boolean) {
        @Suppress("UNCHECKED_CAST")
        for (m in getModulesByName(moduleName) as Collection<com.urbanairship.b_2>) {
            if (m.d() != enabled) {
                m.a.m(m.b_4, enabled)
            }
        }
    }

    fun saveFailedEvents(array: JSONArray) {
        // Stores the whole array as one string under the key that getFailedEvents reads back.
        putStringPref("failed_analytics_events", array.toString())
    }

    override fun appFile(): File? {
        // Each session file accessor casts target to SessionFileSet and returns one of its fields,
        // so they all need that same kind of target.
        return (target as SessionFileSet).appFile
    }

    override fun apply(input: Any?): Any? {
        // Each kind turns the input into a Stream or Subscription. Kind 11 queries the payload
        // store, 12 forwards to a nested wrapper, 13 wraps a Mapper result, and every other kind
        // compares the input against the value held in a ValueBox.
        return when (kind) {
            11 -> {
                // Loads the stored payloads, optionally filtered by type, and emits them on the store's worker thread.
                val observer = input as Observer
                val request = target as androidx.work.e_2
                val store = request.b_4 as PayloadStore
                val database = store.database
                var cursor: Cursor? = null
                // A null type list means no filter, so every payload row is read.
                @Suppress("UNCHECKED_CAST") val types = request.c as List<String>?
                val set: Set<*> = try {
                    if (types == null) {
                        cursor = database.T("payloads", null, null)
                    } else {
                        // Builds one placeholder per type and passes the types as query arguments
                        // rather than pasting them into the text. E.g. three types give "type IN (
                        // ?, ?, ? )".
                        val builder = StringBuilder().append("type IN ( ")
                        val size = types.size
                        val placeholders = StringBuilder()
                        var index = 0
                        while (index < size) {
                            placeholders.append("?")
                            index++
                            if (index != size) {
                                placeholders.append(", ")
                            }
                        }
                        cursor = database.T(
                            "payloads",
                            builder.append(placeholders.toString()).append(" )").toString(),
                            types.toTypedArray()
                        )
                    }
                    // A null cursor yields an empty set. The finally block closes any cursor that
                    // was opened, even if reading rows throws.
                    if (cursor != null) CursorReader.readPayloads(cursor) else Collections.EMPTY_SET
                } finally {
                    cursor?.close()
                }
                val box = ValueBox(set, 6)
                val stream = Stream(box)
                val looper = store.workerThread.looper
                // A kind-15 wrapper around the store's worker looper is passed to StreamOperator.
                // postTask on such a wrapper posts work to that looper's thread.
                val scheduler = TaggedWrapper(looper, 15)
                StreamOperator(stream, scheduler, 1).apply(observer) as Subscription
            }
            // Forwards to the nested wrapper's apply and casts the answer to Stream, so the nested
            // wrapper must be of a kind whose branch returns one.
            12 -> (target as TaggedWrapper).apply(input) as Stream
            13 -> {
                val result = (target as Mapper).apply(input)
                val box = ValueBox(result, 6)
                Stream(box)
            }
            else -> {
                // Emits a marker instead of the value when it equals the previous one.
                val box = target as ValueBox
                // Values are compared with equals. While nothing is stored, the input is always
                // emitted and stored. E.g. inputs 5, 5, 6 emit 5, then an UnchangedMarker, then 6,
                // and the box ends up holding 6.
                val previous = box.value
                val stream: Stream
                if (previous != null && input!! == previous) {
                    val marker = UnchangedMarker(23)
                    stream = Stream(marker)
                } else {
                    box.value = input
                    val next = ValueBox(input, 6)
                    stream = Stream(next)
                }
                stream
            }
        }
    }

    override fun applicationExitInfo(): ExitInfo? {
        // Returns the second element of the nativeFiles pair, or null when there is no pair.
        // minidumpFile reads the first element of the same pair.
        val nativeFiles = (target as SessionFileSet).nativeFiles
        if (nativeFiles != null) {
            return nativeFiles.second as ExitInfoRecord?
        }
        return null
    }

    override fun endVelocity(
        initialValue: MotionVector,
        targetValue: MotionVector,
        initialVelocity: MotionVector
    ): MotionVector {
        return (target as SpecDelegate).endVelocity(initialValue, targetValue, initialVelocity)
    }

    @Throws(IOException::class)
    override fun openChannel(): FileChannel {
        @Suppress("NAME_SHADOWING") val target = target as ParcelFileDescriptor
        // statSize is -1 for a descriptor that is not a regular file. In that case the descriptor
        // is closed before throwing, so the caller must not use it again. Otherwise the descriptor
        // is handed to an AutoCloseInputStream, whose channel is returned.
        if (target.statSize != -1L) {
            return ParcelFileDescriptor.AutoCloseInputStream(target).channel
        } else {
            target.close()
            throw IllegalArgumentException("Not a file: $target")
        }
    }

    override fun encode(
        input: String?,
        format: Int,
        hints: EnumMap<*, *>?
    ): BitGrid {
        // Only format 15 is accepted. Any other value throws, with FormatNames supplying the
        // readable name for the message.
        if (format != 15) {
            throw IllegalArgumentException("Can only encode UPC-A, but got " + FormatNames.nameOf(format))
        }
        // A UPC-A code is encoded as the matching code with a leading zero.
        val padded = "0" + input
        // E.g. input "12345678901" becomes "012345678901" and is passed on with format 8 and the
        // same hints.
        return (target as ProductCodeEncoder).encode(padded, 8, hints)
    }

    override fun minidumpFile(): File? {
        return (target as SessionFileSet).nativeFiles.first as File?
    }

    override fun binaryImagesFile(): File? {
        return (target as SessionFileSet).binaryImagesFile
    }

    /**
     * The index i is ignored. A kind-20 wrapper hands back its ThresholdFloatSpec, and every other
     * kind casts target straight to FloatSpec.
     */
    override fun get(i: Int): FloatSpec {
        when (kind) {
            20 -> return target as ThresholdFloatSpec
            else -> {
                return target as FloatSpec
            }
        }
    }

    override fun sessionFile(): File? {
        return (target as SessionFileSet).sessionFile
    }

    override fun valueAt(
        l: Long,
        initialValue: MotionVector,
        targetValue: MotionVector,
        initialVelocity: MotionVector
    ): MotionVector {
        return (target as SpecDelegate).valueAt(l, initialValue, targetValue, initialVelocity)
    }

    override fun deviceFile(): File? {
        return (target as SessionFileSet).deviceFile
    }

    override fun metadataFile(): File? {
        return (target as SessionFileSet).metadataFile
    }

    /**
     * Handles a binary element of a Matroska stream; [tag] is the element id and [defType] its size in bytes.
     */
    @Throws(MalformedMediaException::class)
    fun parseBlock(tag: Int, defType: Int, obj: MediaInput) {
        // The reader keeps block progress in blockState across calls: 0 means the track number has
        // not been read yet, 1 means the rest of the block header is pending, and 2 means samples
        // are being written.
        val trackBundleList = target as MatroskaReader
        val tracks = trackBundleList.tracks
        // A negative size is rejected before anything is read.
        if (defType < 0) {
            throw MalformedMediaException.of("Invalid element size: $defType", null)
        }
        // Ids 161 and 163 carry block data. Every other id is handled by the when further down.
        if (tag == 161 || tag == 163) {
            val scratch = trackBundleList.scratch
            if (trackBundleList.blockState == 0) {
                val varintReader = trackBundleList.varintReader
                // Reads the track number as a varint of at most 8 bytes and remembers its byte
                // length, which later size calculations subtract from defType. blockDurationUs is
                // reset to the sentinel -9223372036854775807 before the header bytes are
                // collected.
                trackBundleList.blockTrackNumber = varintReader.readUnsignedVarint(obj, false, true, 8).toInt()
                trackBundleList.blockTrackNumberLength = varintReader.lastLength
                trackBundleList.blockDurationUs = -9223372036854775807L
                trackBundleList.blockState = 1
                scratch.C(0)
            }
            val track = tracks.get(trackBundleList.blockTrackNumber) as TrackInfo?
            if (track == null) {
                obj.skipFully(defType - trackBundleList.blockTrackNumberLength)
                trackBundleList.blockState = 0
                return
            }
            checkNotNull(track.output)
            if (trackBundleList.blockState == 1) {
                trackBundleList.readScratch(obj, 3)
                // Bits 1 and 2 of the third header byte select the lacing mode: 0 none, 1 Xiph, 2
                // fixed-size, 3 EBML. E.g. a flag byte of 0x06 gives (6 and 6) shr 1 = 3.
                val lacing = ((scratch.d as ByteArray)[2].toInt() and 6) shr 1
                if (lacing == 0) {
                    // Without lacing there is one sample holding everything after the track number
                    // and the 3 header bytes. E.g. defType 100 with a 1-byte track number gives
                    // 96.
                    trackBundleList.blockSampleCount = 1
                    val current = trackBundleList.blockSampleSizes
                    // blockSampleSizes is reused when it is large enough. Otherwise it is replaced
                    // by an array at least twice the old length, so later blocks rarely need a new
                    // one.
                    val sizes = if (current == null) {
                        IntArray(1)
                    } else if (current.size < 1) {
                        IntArray(Math.max(current.size * 2, 1))
                    } else {
                        current
                    }
                    trackBundleList.blockSampleSizes = sizes
                    sizes[0] = defType - trackBundleList.blockTrackNumberLength - 3
                } else {
                    trackBundleList.readScratch(obj, 4)
                    // The fourth header byte stores the sample count minus one, so 0 means 1
                    // sample and 255 means 256.
                    val ints = ((scratch.d as ByteArray)[3].toInt() and 255) + 1
                    trackBundleList.blockSampleCount = ints
                    val current = trackBundleList.blockSampleSizes
                    val sizes = if (current == null) {
                        IntArray(ints)
                    } else if (current.size < ints) {
                        IntArray(Math.max(current.size * 2, ints))
                    } else {
                        current
                    }
                    trackBundleList.blockSampleSizes = sizes
                    if (lacing == 2) {
                        // Fixed-size lacing: all samples share the remaining bytes equally.
                        val defaultSampleValues = (defType - trackBundleList.blockTrackNumberLength - 4) / trackBundleList.blockSampleCount
                        Arrays.fill(sizes, 0, trackBundleList.blockSampleCount, defaultSampleValues)
                    } else if (lacing == 1) {
                        // Xiph lacing: each size is a run of 255 bytes ended by a smaller byte.
                        var sampleIndex = 0
                        var previousSize = 0
                        var position = 4
                        // Only the first count-1 sizes are coded, and the last sample gets what
                        // remains. E.g. bytes 255, 10 give a first size of 265. With defType 400,
                        // a 1-byte track number and position ending at 6, the second size is 400 -
                        // 1 - 6 - 265 = 128.
                        while (sampleIndex < trackBundleList.blockSampleCount - 1) {
                            sizes[sampleIndex] = 0
                            while (true) {
                                val next = position + 1
                                trackBundleList.readScratch(obj, next)
                                val byteValue = (scratch.d as ByteArray)[position].toInt() and 255
                                sizes[sampleIndex] += byteValue
                                val total = sizes[sampleIndex]
                                position = next
                                if (byteValue != 255) {
                                    previousSize += total
                                    sampleIndex++
                                    break
                                }
                            }
                        }
                        sizes[trackBundleList.blockSampleCount - 1] = defType - trackBundleList.blockTrackNumberLength - position - previousSize
                    } else if (lacing == 3) {
                        // EBML lacing: the first size is a varint, the following ones signed varint differences.
                        var sampleIndex2 = 0
                        var previousSize2 = 0
                        var prevPosition = 4
                        while (sampleIndex2 < trackBundleList.blockSampleCount - 1) {
                            sizes[sampleIndex2] = 0
                            var position2 = prevPosition + 1
                            trackBundleList.readScratch(obj, position2)
                            // A zero lead byte has no length marker bit and is rejected.
                            if ((scratch.d as ByteArray)[prevPosition].toInt() == 0) {
                                throw MalformedMediaException.of("No valid varint length mask found", null)
                            }
                            var intFlag = 0
                            var end = position2
                            var value = 0L
                            while (true) {
                                if (intFlag >= 8) {
                                    value = 0L
                                    end = position2
                                    break
                                }
                                // The first set bit from the top of the lead byte gives intFlag,
                                // the number of extra bytes. That marker bit is masked off, and
                                // the following bytes are appended big-endian.
                                val mask = 1 shl (7 - intFlag)
                                if (((scratch.d as ByteArray)[prevPosition].toInt() and mask) == 0) {
                                    intFlag++
                                    continue
                                }
                                end = position2 + intFlag
                                trackBundleList.readScratch(obj, end)
                                value = ((scratch.d as ByteArray)[prevPosition].toInt() and 255 and mask.inv()).toLong()
                                while (position2 < end) {
                                    value = (value shl 8) or ((scratch.d as ByteArray)[position2].toLong() and 255L)
                                    position2++
                                }
                                if (sampleIndex2 > 0) {
                                    // After the first size, values are signed: subtracting
                                    // 2^(7·(intFlag+1)-1) - 1 centres the range. E.g. a one-byte
                                    // value of 60 becomes 60 - 63 = -3, and with a previous size
                                    // of 200 this sample gets 197.
                                    value -= (1L shl (intFlag * 7 + 6)) - 1L
                                }
                                break
                            }
                            // A value outside the Int range aborts parsing before the conversion
                            // to Int.
                            if (value < -2147483648L || value > 2147483647L) {
                                throw MalformedMediaException.of("EBML lacing sample size out of range.", null)
                            }
                            var intValue = value.toInt()
                            if (sampleIndex2 != 0) {
                                intValue += sizes[sampleIndex2 - 1]
                            }
                            sizes[sampleIndex2] = intValue
                            previousSize2 += intValue
                            sampleIndex2++
                            prevPosition = end
                        }
                        // As with Xiph lacing, the last size is what remains after the header
                        // bytes read so far (prevPosition) and the sum of the earlier sizes.
                        sizes[trackBundleList.blockSampleCount - 1] = defType - trackBundleList.blockTrackNumberLength - prevPosition - previousSize2
                    } else {
                        throw MalformedMediaException.of("Unexpected lacing value: $lacing", null)
                    }
                }
                val header = scratch.d as ByteArray
                // The relative timecode is a signed 16-bit value because the first byte keeps its
                // sign when shifted. E.g. bytes 0xFF, 0xFE give -256 or 254 = -2. That value goes
                // through scaleToUs, and the cluster time is added to it.
                val high = header[0].toInt() shl 8
                val timecode = (header[1].toInt() and 255) or high
                val clusterTimecode = trackBundleList.clusterTimecodeUs
                trackBundleList.blockTimeUs = trackBundleList.scaleToUs(timecode.toLong()) + clusterTimecode
                // blockFlags is 1 for every block on a track of type 2, and for a 163 block whose
                // third header byte has its top bit (128) set. Otherwise it is 0.
                trackBundleList.blockFlags = if (track.type == 2 || (tag == 163 && ((scratch.d as ByteArray)[2].toInt() and 128) == 128)) 1 else 0
                trackBundleList.blockState = 2
                trackBundleList.blockSampleIndex = 0
            }
            val sizes = trackBundleList.blockSampleSizes!!
            // For 163, each sample is written and committed at once. Its time steps by
            // defaultSampleDurationNs converted to microseconds, e.g. sample 2 with 20,000,000 ns
            // lands 40,000 µs after blockTimeUs. The state then returns to 0 for the next block.
            if (tag == 163) {
                while (trackBundleList.blockSampleIndex < trackBundleList.blockSampleCount) {
                    val size = trackBundleList.writeSampleData(obj, track, sizes[trackBundleList.blockSampleIndex], false)
                    val elapsedUs = trackBundleList.blockTimeUs + trackBundleList.blockSampleIndex * track.defaultSampleDurationNs / 1000
                    trackBundleList.commitSample(track, elapsedUs, trackBundleList.blockFlags, size, 0)
                    trackBundleList.blockSampleIndex++
                }
                trackBundleList.blockState = 0
                return
            }
            // For 161, samples are written with the last argument true, and the returned sizes
            // replace the stored ones. blockState stays 2, which is the state the 165 branch below
            // checks for.
            while (trackBundleList.blockSampleIndex < trackBundleList.blockSampleCount) {
                sizes[trackBundleList.blockSampleIndex] = trackBundleList.writeSampleData(obj, track, sizes[trackBundleList.blockSampleIndex], true)
                trackBundleList.blockSampleIndex++
            }
            return
        }
        when (tag) {
            165 -> {
                // Block additions are kept only in state 2, when the additional id is 4 and the
                // track's codecId is "V_VP9". Other additions in state 2 are skipped.
                if (trackBundleList.blockState == 2) {
                    val track = tracks.get(trackBundleList.blockTrackNumber) as TrackInfo
                    if (trackBundleList.blockAdditionalId == 4 && "V_VP9" == track.codecId) {
                        val additionalData = trackBundleList.blockAdditionalData
                        additionalData.C(defType)
                        obj.readFully(additionalData.d as ByteArray, 0, defType, false)
                        return
                    }
                    obj.skipFully(defType)
                }
            }
            16877 -> {
                trackBundleList.requireTrack(tag)
                val track = trackBundleList.currentTrack
                val addIdType = track.blockAddIdType
                // Only the two addIdType values checked here cause the bytes to be kept as
                // dolbyVisionConfig. Any other type skips the element.
                if (addIdType != 1685485123 && addIdType != 1685480259) {
                    obj.skipFully(defType)
                    return
                }
                track.dolbyVisionConfig = ByteArray(defType)
                obj.readFully(track.dolbyVisionConfig, 0, defType, false)
            }
            16981 -> {
                trackBundleList.requireTrack(tag)
                trackBundleList.currentTrack.sampleStrippedBytes = ByteArray(defType)
                obj.readFully(trackBundleList.currentTrack.sampleStrippedBytes, 0, defType, false)
            }
            18402 -> {
                // The bytes are read in full before requireTrack is called. They are then stored
                // on the current track as EncryptionData(1, 0, 0, bytes).
                val bytes = ByteArray(defType)
                obj.readFully(bytes, 0, defType, false)
                trackBundleList.requireTrack(tag)
                trackBundleList.currentTrack.cryptoData = EncryptionData(1, 0, 0, bytes)
            }
            21419 -> {
                val seekIdBuffer = trackBundleList.seekEntryIdBytes
                // The seek id is right-aligned in a zeroed four-byte buffer. E.g. a 2-byte id
                // fills bytes 2 and 3 and leaves bytes 0 and 1 as zero. An id longer than 4 bytes
                // cannot fit and is rejected.
                if (defType > 4) {
                    throw MalformedMediaException.of("Invalid seek ID size: $defType", null)
                }
                Arrays.fill(seekIdBuffer.d as ByteArray, 0.toByte())
                obj.readFully(seekIdBuffer.d as ByteArray, 4 - defType, defType, false)
                seekIdBuffer.H(0)
                trackBundleList.seekEntryId = seekIdBuffer.w().toInt()
            }
            25506 -> {
                trackBundleList.requireTrack(tag)
                trackBundleList.currentTrack.codecPrivate = ByteArray(defType)
                obj.readFully(trackBundleList.currentTrack.codecPrivate, 0, defType, false)
            }
            30322 -> {
                trackBundleList.requireTrack(tag)
                trackBundleList.currentTrack.projectionData = ByteArray(defType)
                obj.readFully(trackBundleList.currentTrack.projectionData, 0, defType, false)
            }
            else -> throw MalformedMediaException.of("Unexpected id: $tag", null)
        }
    }

    override fun durationNanos(
        initialValue: MotionVector,
        targetValue: MotionVector,
        initialVelocity: MotionVector
    ): Long {
        return (target as SpecDelegate).durationNanos(initialValue, targetValue, initialVelocity)
    }

    override fun isInfinite(): Boolean {
        // The cast only confirms that target is a SpecDelegate. The answer is always false.
        target as SpecDelegate
        return false
    }

    override fun velocityAt(
        l: Long,
        initialValue: MotionVector,
        targetValue: MotionVector,
        initialVelocity: MotionVector
    ): MotionVector {
        return (target as SpecDelegate).velocityAt(l, initialValue, targetValue, initialVelocity)
    }

    fun openHandle(): DatabaseHandle? {
        val room = target as o_2
        val cache = room.e as DatabaseCache
        // The room.e(true) call and the lookup run together under the cache's lock. Null is
        // returned when no entry exists for the configured name.
        val entry = synchronized(cache) {
            room.e(true)
            cache.lookup((room.c as DatabaseConfig).name)
        }
        if (entry != null) {
            return DatabaseHandle(entry)
        }
        return null
    }

    fun serializeToJson(payload: Any?): String {
        val writer = StringWriter()
        try {
            val settings = target as JsonSettings
            val context = JsonEncoderContext(
                writer,
                settings.objectEncoders,
                settings.valueEncoders,
                settings.fallbackEncoder,
                settings.ignoreNullValues
            )
            // The context is closed and its JSON writer flushed before the StringWriter is read,
            // so buffered output is included.
            context.add(payload)
            context.close()
            context.jsonWriter.flush()
        } catch (e: IOException) {
            // Write failures leave whatever was written so far.
        }
        return writer.toString()
    }

    /**
     * Returns the modules registered under the given module name.
     *
     * @param moduleName The module name.
     * @return The matching modules, or an empty list for an unknown name.
     */
    fun getModulesByName(moduleName: String): Collection<*> {
        // Maps each known name to a fixed type number from 0 to 10 for getModulesByType. Names are
        // matched exactly, including case.
        when (moduleName) {
            "push" -> {
                return getModulesByType(0)
            }
            "analytics" -> {
                return getModulesByType(1)
            }
            "message_center" -> {
                return getModulesByType(2)
            }
            "in_app_v2" -> {
                return getModulesByType(3)
            }
            "automation" -> {
                return getModulesByType(4)
            }
            "named_user" -> {
                return getModulesByType(5)
            }
            "location" -> {
                return getModulesByType(6)
            }
            "channel" -> {
                return getModulesByType(7)
            }
            "chat" -> {
                return getModulesByType(8)
            }
            "contact" -> {
                return getModulesByType(9)
            }
            "preference_center" -> {
                return getModulesByType(10)
            }
            else -> {
                // Unknown names are logged with the name and give the immutable
                // Collections.EMPTY_LIST.
                com.urbanairship.n_2.g("Unable to find module: %s", moduleName)
                return Collections.EMPTY_LIST
            }
        }
    }

    /**
     * Both result callbacks ignore their argument and call handleResult on the ServiceClient.
     */
    override fun setFailedResult(status: Status) {
        (target as ServiceClient).handleResult()
    }

    override fun setResult(o: Any?) {
        val result = o as Status
        (target as ServiceClient).handleResult()
    }

    val breadcrumbs: JSONArray
        get() {
            @Suppress("NAME_SHADOWING") val target = target as a_2
            // The array is parsed from the string stored under "breadcrumbs". When k_2.x returns
            // true, or when parsing throws, the answer is a fresh empty JSONArray, and exceptions
            // are logged.
            try {
                val breadcrumbsArray = target.c("breadcrumbs")
                if (!k_2.x(breadcrumbsArray)) {
                    return JSONArray(breadcrumbsArray)
                }
            } catch (e: Exception) {
                AppLogger.error("hsPerStore", "Error Getting BreadCrumbs", e)
            }
            return JSONArray()
        }

    /**
     * Returns the modules of the given type, grouping all registered modules by type on first use.
     */
    fun getModulesByType(type: Int): Set<*> {
        // The table is built only while target is null. Afterwards the stored SparseArray is
        // reused, so modules registered later are not seen.
        if ((target as SparseArray<*>?) == null) {
            val registered = UAirship.f().a
            val array = SparseArray<Any>()
            @Suppress("UNCHECKED_CAST")
            for (module in registered as ArrayList<com.urbanairship.b_2>) {
                @Suppress("UNCHECKED_CAST")
                var modules = array.get(module.a()) as MutableSet<Any>?
                if (modules == null) {
                    // Modules are grouped by the value of a(). Each key gets its own HashSet, so
                    // the same module object listed twice appears in its set once.
                    modules = HashSet()
                    array.put(module.a(), modules)
                }
                modules.add(module)
            }
            target = array
        }
        @Suppress("UNCHECKED_CAST")
        return (target as SparseArray<Any>).get(type, Collections.EMPTY_SET) as Set<*>
    }

    fun getPushToken(): String? {
        // Reads the string stored under "current_push_token" through the same c accessor used for
        // the other stored keys.
        return (this.target as a_2).c("current_push_token")
    }

    fun getFailedEvents(): JSONArray {
        @Suppress("NAME_SHADOWING") val target = target as a_2
        try {
            // Mirrors saveFailedEvents: the stored string is parsed back into a JSONArray. A parse
            // failure is logged and answered with an empty array, as is the case where k_2.x
            // returns true.
            val deviceEvents = target.c("failed_analytics_events")
            return if (k_2.x(deviceEvents)) {
                JSONArray()
            } else {
                JSONArray(deviceEvents)
            }
        } catch (e: Exception) {
            AppLogger.error("hsPerStore", "Error getting failed events", e)
        }
        return JSONArray()
    }

    fun getIntPref(key: String): Int {
        @Suppress("NAME_SHADOWING") val target = target as a_2
        // A missing key reads as 0.
        return target.a.getInt(key, 0)
    }

    fun getUnreadCountText(
        count: Int,
        analyticUniqueID: String
    ): String {
        // Reads through two levels: target must be another TaggedWrapper whose own target holds
        // the stored notification content.
        val content = ((target as TaggedWrapper).target as a_2).c("notification_content")
        val empty = k_2.x(content)
        var json: JSONObject? = null
        if (!empty) {
            try {
                json = JSONObject(content)
            } catch (e: Exception) {
                AppLogger.error("genricDataMngr", "Error in reading unread count notification content", e)
            }
        }
        // When no JSON could be read, the fixed text "You have new messages" is returned. The same
        // text is returned when either key below is missing.
        if (json == null) {
            return "You have new messages"
        }
        try {
            // Every occurrence of the placeholder string in the template under analyticUniqueID is
            // replaced by the count. E.g. "You have {n} new" with placeholder "{n}" and count 3
            // gives "You have 3 new".
            return json.getString(analyticUniqueID).replace(json.getString("placeholder"), count.toString())
        } catch (e: Exception) {
            AppLogger.error("genricDataMngr", "Error in constructing unread count string", e)
            return "You have new messages"
        }
    }

    fun getPlatformId(): String? {
        // Reads the string stored under "platform_id" with the same c accessor.
        return (target as a_2).c("platform_id")
    }
}
