/*
 * Abstract class whose constructors each record a variant code in a and fill the shared fields o
 * and b_4 with that variant's objects. Only toString checks a; every other method assumes its own
 * variant's field types and fails at the cast when called on another variant. The variants cover:
 * running a block on a stored coroutine context behind a flag, removing a pending operation,
 * timestamping queued attribute mutations, and ChaCha20Poly1305 decryption from two block sources
 * built by the abstract B. Others register a broadcast receiver on a host context, cache menu-item
 * wrappers, reuse a two-int range array, or format content with header parameters. The companion
 * holds static network and attribute helpers and z, which lays out the MAC input.
 */
package androidx.compose.ui.platform

import ads_mobile_sdk.ao_2
import ads_mobile_sdk.qr0
import android.content.Context
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.view.MenuItem
import attributes.AttributeMutation
import attributes.AttributeMutations
import bytes.ByteOps
import collection.SmallMap
import com.urbanairship.UAirship
import core.Input
import app.factory.ComponentFactory
import fips.FipsPolicy
import headers.HeaderParameter
import headers.HeaderSyntax
import host.HostDelegate
import menu.WrappableMenuItem
import messenger.MessengerIpcClient
import output.Output
import pending.PendingOperation
import source.DataSource
import strings.StringChecks
import util.Clock
import wrapper.MenuItemWrapper
import java.nio.Buffer
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.security.GeneralSecurityException
import java.security.InvalidKeyException
import java.util.Locale
import java.util.UUID
import javax.crypto.AEADBadTagException
import kotlin.coroutines.CoroutineContext
import kotlin.jvm.internal.Intrinsics
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext

abstract class c_2 {

    // Selects which of the variants set up by the constructors this instance is.
    @JvmField
    var a: Int = 0

    /**
     * Second per-variant object, such as the coroutine context (variant 1), the parameter list
     * (10), the counter-0 block source (6) or the range array; set by the constructors, or lazily
     * by s.
     */
    @JvmField
    var o: Any? = null

    /**
     * First per-variant object; for variant 7 it holds the registered receiver, managed by G and
     * j.
     */
    @JvmField
    var b_4: Any? = null

    constructor(flags: qr0, uiContext: CoroutineContext) {
        a = 1
        b_4 = flags
        o = uiContext
    }

    /**
     * Builds the argument with the hook u and sends it through the static
     * ComponentFactory.performHttpRequest; the cast of o only checks for the variant-9 type.
     */
    fun A(input: Input): Output {
        val body = u(input)
        o as ComponentFactory
        return ComponentFactory.performHttpRequest(body)
    }

    /**
     * Case-insensitive lookup that returns the value of the first matching parameter, or null when
     * none matches. The loop runs from 0 up to the index k_2.r returns, so a negative result skips
     * the search. Example: E("Q") on a list holding q=1 gives "1".
     */
    fun E(name: String): String? {
        val parameters = o as List<HeaderParameter>
        val lastIndex = com.facebook.appevents.k_2.r(parameters)
        if (lastIndex >= 0) {
            var index = 0
            while (true) {
                val parameter = parameters[index]
                if (parameter.name.equals(name, ignoreCase = true)) {
                    return parameter.value
                }
                if (index == lastIndex) {
                    return null
                }
                index++
            }
        }
        return null
    }

    /**
     * Always calls j first, so b_4 is null afterwards and a fresh receiver is created for each
     * registration. When the filter from l has no actions, it returns with nothing registered.
     */
    fun G() {
        j()
        val filter = l()
        if (filter.countActions() == 0) {
            return
        }
        if ((b_4 as com.facebook.internal.e_2?) == null) {
            b_4 = com.facebook.internal.e_2(this, 4)
        }
        (o as HostDelegate).context.registerReceiver(b_4 as com.facebook.internal.e_2, filter)
    }

    /**
     * The flag is read through qr0 on each call; when it is true, block runs in the stored context
     * via withContext, otherwise in the caller's context.
     */
    suspend fun a(block: suspend () -> Any?): Any? {
        val flags = b_4 as qr0
        if (flags.a("gads:call_all_methods_on_ui_thread:enabled", false, ao_2.`a$7`) as Boolean) {
            return withContext(o as CoroutineContext) { block() }
        }
        return block()
    }

    /**
     * Stamps every queued mutation with one shared time from System.currentTimeMillis; the Clock
     * in o is only type-checked. Mutations whose withTimestamp throws IllegalArgumentException are
     * logged and dropped, and the merged rest go to C. An empty queue does nothing, and b_4 is
     * left as is.
     */
    fun h() {
        val items = b_4 as ArrayList<AttributeMutation>
        if (items.size == 0) {
            return
        }
        o as Clock
        val eventTime = System.currentTimeMillis()
        val mutations = ArrayList<Any?>()
        for (mutation in items) {
            try {
                mutations.add(mutation.withTimestamp(eventTime))
            } catch (e: IllegalArgumentException) {
                com.urbanairship.n_2.c(e, "Invalid attribute mutation.")
            }
        }
        C(AttributeMutations.merge(mutations))
    }

    fun j() {
        val receiver = b_4 as com.facebook.internal.e_2?
        if (receiver != null) {
            try {
                (o as HostDelegate).context.unregisterReceiver(receiver)
            } catch (e: IllegalArgumentException) {
                // Receiver was not registered.
            }
            // Cleared even when unregistering threw, so the next G starts clean.
            b_4 = null
        }
    }

    /**
     * Calls b() on the manager only when this operation was actually in e and removing it emptied
     * e, so a repeated k does not call b() again.
     */
    fun k() {
        val removalManager = b_4 as androidx.fragment.app.r0_2
        val pending = removalManager.e
        if (pending.remove(o as PendingOperation) && pending.isEmpty()) {
            removalManager.b()
        }
    }

    /**
     * Order matters: the tag is split off, the MAC step runs over the body, and only then is the
     * body decrypted with counter blocks from b_4.
     */
    @Throws(GeneralSecurityException::class)
    fun m(ciphertext: ByteBuffer, nonce: ByteArray, associatedData: ByteArray): ByteArray {
        if (ciphertext.remaining() < 16) {
            throw GeneralSecurityException("ciphertext too short")
        }
        val posCt = ciphertext.position()

        // Split off the tag.
        val posTag = ciphertext.limit() - 16
        // The last 16 bytes are the tag; afterwards the limit sits at the tag start, so
        // remaining() counts only the body. Example: position 0 and limit 100 give posTag 84 and
        // an 84-byte body, and an input of exactly 16 bytes gives an empty result.
        val tag = ByteArray(16)
        (ciphertext as Buffer).position(posTag)
        ciphertext.get(tag)
        (ciphertext as Buffer).position(posCt)
        (ciphertext as Buffer).limit(posTag)

        // Derive the MAC key from block 0 and check the tag.
        try {
            // The first 32 bytes of the counter-0 block from o serve as the MAC key.
            val block0 = (o as androidx.datastore.preferences.protobuf.l_2).a(0, nonce)
            val polyKey = ByteArray(32)
            block0.get(polyKey)
            com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.linear.freeze.f_2.R(
                polyKey,
                z(associatedData, ciphertext),
                tag
            )
        } catch (ex: GeneralSecurityException) {
            throw AEADBadTagException(ex.toString())
        }

        // Decrypt
        (ciphertext as Buffer).position(posCt)
        val ctStream = b_4 as androidx.datastore.preferences.protobuf.l_2
        // Sized after the position reset, because z's put consumed the body.
        val out = ByteBuffer.allocate(ciphertext.remaining())
        if (nonce.size != ctStream.i()) {
            throw GeneralSecurityException("The nonce length (in bytes) must be ${ctStream.i()}")
        }
        val remaining = ciphertext.remaining()
        val blockSize = 64
        // Blocks are 64 bytes, with counters starting at ctStream.a, and the final pass uses
        // remaining % 64 bytes. Example: 130 bytes use counters a to a+2 with 64, 64 and 2 bytes;
        // 128 bytes also make three passes, the last using 0.
        val lastBlock = remaining / blockSize
        val numBlocks = lastBlock + 1
        for (i in 0 until numBlocks) {
            val block = ctStream.a(ctStream.a + i, nonce)
            if (i == lastBlock) {
                ByteOps.xor(out, ciphertext, block, remaining % blockSize)
            } else {
                ByteOps.xor(out, ciphertext, block, blockSize)
            }
        }
        return out.array()
    }

    /**
     * Only WrappableMenuItem sources are wrapped, using the Context in b_4. Each wrapper is cached
     * in the SmallMap that is created in o on first use, so the same source gets the same wrapper
     * back. Other items and null pass through unchanged.
     */
    fun s(source: MenuItem?): MenuItem? {
        if (source is WrappableMenuItem) {
            if ((o as SmallMap?) == null) {
                o = SmallMap(0)
            }
            var wrapped = (o as SmallMap).get(source) as MenuItem?
            if (wrapped == null) {
                wrapped = MenuItemWrapper(b_4 as Context, source)
                (o as SmallMap).put(source, wrapped)
            }
            return wrapped
        }
        return source
    }

    /**
     * Fills and returns the one shared array in o, so every non-null result is the same object and
     * a later call overwrites it. Example: t(3, 7) gives [3, 7]; t(5, 5) or t(-1, 2) gives null.
     */
    fun t(start: Int, end: Int): IntArray? {
        if (start >= 0 && end >= 0 && start != end) {
            val range = o as IntArray
            range[0] = start
            range[1] = end
            return range
        }
        return null
    }

    /**
     * Variant 10 appends each parameter to the content as "; name=value"; the builder capacity
     * counts name, value and 3 extra characters per pair. Other variants use the default Object
     * text.
     */
    override fun toString(): String {
        return when (a) {
            10 -> {
                val headers = o as List<HeaderParameter>
                var formatted = b_4 as String
                if (!headers.isEmpty()) {
                    var length = 0
                    for (header in headers) {
                        length += header.value.length + header.name.length + 3
                    }
                    val builder = StringBuilder(formatted.length + length)
                    builder.append(formatted)
                    val lastIndex = com.facebook.appevents.k_2.r(headers)
                    if (lastIndex >= 0) {
                        var i = 0
                        while (true) {
                            val header = headers[i]
                            builder.append("; ")
                            builder.append(header.name)
                            builder.append("=")
                            val value = header.value
                            // A value is written as is when it is already properly quoted or holds
                            // no separator characters; otherwise it is quoted and escaped.
                            val needsQuotes = run check@{
                                // An empty value is always quoted, which writes it as two quote
                                // characters.
                                if (value.isEmpty()) {
                                    return@check true
                                }
                                // A fully quoted value is kept verbatim when every inner quote has
                                // an odd number of backslashes before it. An inner quote with an
                                // even count, zero included, sends the value on to the separator
                                // check. Example: "a\"b" stays as is, while "a"b" does not.
                                if (value.length >= 2 && value.first() == '"' && value.last() == '"') {
                                    var from = 1
                                    var unescapedQuote = false
                                    do {
                                        val closingPos = value.indexOf('"', from)
                                        if (closingPos == value.lastIndex) {
                                            break
                                        }
                                        var backslashCount = 0
                                        var pos = closingPos - 1
                                        while (value[pos] == '\\') {
                                            backslashCount++
                                            pos--
                                        }
                                        if (backslashCount % 2 == 0) {
                                            unescapedQuote = true
                                            break
                                        }
                                        from = closingPos + 1
                                    } while (from < value.length)
                                    if (!unescapedQuote) {
                                        return@check false
                                    }
                                }
                                for (c in value) {
                                    if (HeaderSyntax.separators.contains(c)) {
                                        return@check true
                                    }
                                }
                                false
                            }
                            // Quoting writes tab, newline and carriage return as backslash
                            // sequences and puts a backslash before quotes and backslashes.
                            if (needsQuotes) {
                                val quoted = StringBuilder("\"")
                                for (c in value) {
                                    when (c) {
                                        '\t' -> quoted.append("\\t")
                                        '\n' -> quoted.append("\\n")
                                        '\r' -> quoted.append("\\r")
                                        '"' -> quoted.append("\\\"")
                                        '\\' -> quoted.append("\\\\")
                                        else -> quoted.append(c)
                                    }
                                }
                                builder.append(quoted.append("\"").toString())
                            } else {
                                builder.append(value)
                            }
                            if (i == lastIndex) {
                                break
                            }
                            i++
                        }
                    }
                    formatted = builder.toString()
                }
                formatted
            }
            else -> super.toString()
        }
    }

    /**
     * Throws UninitializedPropertyAccessException for "text" when b_4 is null.
     */
    fun v(): String {
        val text = b_4 as String?
        if (text == null) {
            Intrinsics.throwUninitializedPropertyAccessException("text")
            throw NullPointerException()
        }
        return text
    }

    open fun y(): Boolean {
        return true
    }

    constructor(scope: CoroutineScope, listeners: Map<*, *>) {
        a = 2
        b_4 = scope
        o = listeners
    }

    constructor(factory: ComponentFactory, text: String) {
        a = 9
        o = factory
        b_4 = text
    }

    constructor(content: String, parameters: List<HeaderParameter>) {
        a = 10
        b_4 = content
        o = parameters
    }

    constructor(context: Context) {
        a = 8
        b_4 = context
    }

    constructor(clock: Clock) {
        a = 5
        b_4 = ArrayList<Any?>()
        o = clock
    }

    /**
     * Variant 6 is refused unless FipsPolicy.isCompatible(1) is true. B builds b_4 with initial
     * counter 1 for decryption and o with counter 0 for the MAC key.
     */
    @Throws(GeneralSecurityException::class)
    constructor(key: ByteArray) {
        a = 6
        if (!FipsPolicy.isCompatible(1)) {
            throw GeneralSecurityException("Can not use ChaCha20Poly1305 in FIPS-mode.")
        }
        b_4 = B(1, key)
        o = B(0, key)
    }

    /**
     * a takes kind unchanged; any kind other than 4 gets the two-int array that t reuses.
     */
    constructor(kind: Int) {
        a = kind
        if (kind == 4) {
            // Same as the timestamp constructor, stamped with the current time.
            b_4 = UUID.randomUUID().toString()
            o = String.format(Locale.US, "%.3f", System.currentTimeMillis() / 1000.0)
        } else {
            o = IntArray(2)
        }
    }

    /**
     * Seconds with three decimals under Locale.US, so the separator is always a dot. Example: 1500
     * ms gives "1.500".
     */
    constructor(timestampMs: Long) {
        a = 4
        b_4 = UUID.randomUUID().toString()
        o = String.format(Locale.US, "%.3f", timestampMs / 1000.0)
    }

    constructor(removalManager: androidx.fragment.app.r0_2, operation: PendingOperation) {
        a = 3
        b_4 = removalManager
        o = operation
    }

    constructor(host: HostDelegate) {
        a = 7
        o = host
    }

    @Throws(InvalidKeyException::class)
    abstract fun B(initialCounter: Int, key: ByteArray): androidx.datastore.preferences.protobuf.l_2

    abstract fun C(attributes: ArrayList<*>)

    abstract fun D()

    abstract fun F(value: Int): IntArray?

    abstract fun l(): IntentFilter

    abstract fun n(value: Int): IntArray?

    abstract fun o(): Int

    abstract fun r(): DataSource?

    abstract fun u(input: Input): MessengerIpcClient

    abstract fun w(): String?

    companion object {
        // Subtype name of the active network. Returns an empty string when the service or the
        // active network is missing, or, after logging, when the service isn't a
        // ConnectivityManager.
        @JvmStatic
        fun p(): String? {
            try {
                val connectivityManager = UAirship.a()
                    .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
                if (connectivityManager != null) {
                    val activeNetworkInfo = connectivityManager.activeNetworkInfo
                    if (activeNetworkInfo != null) {
                        return activeNetworkInfo.subtypeName
                    }
                }
                return ""
            } catch (e: ClassCastException) {
                com.urbanairship.n_2.d("Connection subtype lookup failed", e)
                return ""
            }
        }

        // A missing service or active network counts as -1 and, like any type other than 0, 1 or
        // 6, yields "none".
        @JvmStatic
        fun q(): String {
            val type = (UAirship.a().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?)
                ?.activeNetworkInfo?.type ?: -1

            return when (type) {
                0 -> "cell"
                1 -> "wifi"
                6 -> "wimax"
                else -> "none"
            }
        }

        // Returns true, after logging, when the attribute is rejected: empty per
        // StringChecks.isEmpty, or longer than 1024 characters. Exactly 1024 characters passes.
        @JvmStatic
        fun x(attribute: String?): Boolean {
            if (StringChecks.isEmpty(attribute)) {
                com.urbanairship.n_2.d("Attribute fields cannot be empty.")
                return true
            }
            if (attribute!!.length > 1024L) {
                com.urbanairship.n_2.d("Attribute field inputs cannot be greater than %s characters in length", 1024L)
                return true
            }
            return false
        }

        // Lays out the MAC input: the associated data zero-padded to a multiple of 16, then the
        // body padded the same way, then both unpadded lengths as little-endian longs. Example: 5
        // data bytes and 20 body bytes give 16 + 32 + 16 = 64 bytes. The body is read from its
        // position to its limit.
        @JvmStatic
        fun z(associatedData: ByteArray, ciphertext: ByteBuffer): ByteArray {
            val dataLength = if (associatedData.size % 16 == 0) {
                associatedData.size
            } else {
                associatedData.size + 16 - associatedData.size % 16
            }
            val remaining = ciphertext.remaining()
            val ctLength = if (remaining % 16 == 0) remaining else remaining + 16 - remaining % 16
            val capacity = dataLength + ctLength + 16

            val data = ByteBuffer.allocate(capacity).order(ByteOrder.LITTLE_ENDIAN)
            data.put(associatedData)
            (data as Buffer).position(dataLength)
            data.put(ciphertext)
            (data as Buffer).position(capacity - 16)
            data.putLong(associatedData.size.toLong())
            data.putLong(remaining.toLong())
            return data.array()
        }
    }
}
