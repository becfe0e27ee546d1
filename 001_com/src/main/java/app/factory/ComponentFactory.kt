/*
 * Gathers unrelated small strategies behind one class that implements many callback and factory
 * interfaces, with the integer kind picking which lookup create() runs. The shared instances in
 * the companion object are passed around in place of separate classes, so each interface method
 * ignores kind except create(). The companion also holds static helpers for turning strings and
 * files into FilePath values, for one blocking HTTPS call whose body is read through readStream,
 * and for tab bounds. setIndicatorBounds builds on tabViewBounds, and setCardRadius keeps a card's
 * RoundedBackground and its shadow padding in step with the CardView's padding flags.
 */
package app.factory

import android.content.Context
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.view.View
import androidx.cardview.widget.CardView
import androidx.webkit.BlockingStartUpLocation
import androidx.webkit.WebViewStartUpResult
import anim.Interpolation
import cardshape.RoundedBackground
import cardshape.ShadowPadding
import cardview.CardDelegate
import com.facebook.appevents.g_2
import com.facebook.appevents.k_2
import com.google.android.gms.internal.measurement.zzpc
import com.google.android.gms.internal.measurement.zzpl
import com.google.android.gms.internal.measurement.zzpr
import com.google.android.gms.internal.measurement.zzqd
import com.google.android.gms.internal.measurement.zzqm
import com.google.android.gms.internal.measurement.zzqp
import com.google.android.material.tabs.TabLayout
import com.google.firebase.perf.network.FirebasePerfUrlConnection
import com.urbanairship.c0_2
import com.urbanairship.e_2
import com.urbanairship.n_2
import crypto.DigestFactory
import dbframework.FrameworkOpenHelper
import dbhelper.OpenHelper
import dbhelper.OpenHelperConfig
import dbhelper.OpenHelperFactory
import extractor.DiscardingTaskOutput
import extractor.DispatchedEvent
import extractor.OutputTarget
import extractor.TaskOutput
import httpclient.HttpRequest
import immutable.EmptyItems
import inject.InstanceProvider
import instances.SharedInstance
import model.HttpResponse
import neterrors.NetworkErrorType
import neterrors.NetworkException
import ordering.ItemOrders
import pathparsing.PathParser
import paths.FilePath
import paths.PathBuffer
import ranking.RankedItem
import requests.RequestMethods
import selection.VersionSelection
import support.Logger
import support.VersionPolicy
import support.VersionSource
import tabview.TabContentView
import transform.Transformer
import units.Dimensions
import java.io.BufferedInputStream
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStream
import java.io.OutputStreamWriter
import java.net.SocketException
import java.net.URL
import java.net.UnknownHostException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.Provider
import java.util.Collections
import java.util.zip.GZIPInputStream
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLHandshakeException
import javax.net.ssl.SSLPeerUnverifiedException

/**
 * kind is fixed at construction and is read only by create(); values 0 to 11 select a lookup, and
 * any other value, such as 12 or the 14 set by the secondary constructor, falls through to the
 * default branch.
 */
class ComponentFactory(@JvmField val kind: Int) :
    ValueSupplier,
    OpenHelperFactory,
    InstanceProvider,
    OutputTarget,
    c0_2,
    VersionPolicy,
    DigestFactory,
    WebViewStartUpResult,
    Transformer {
    /**
     * Kinds 1, 3, 7 and 8 convert their lookup to Int, and the rest return the lookup's value
     * unchanged; any kind outside 0 to 11 calls zzqd.zza() without reading FlagRegistry.flags
     * first.
     */
    override fun create(): Any? =
        // Each flag branch reads the registry first so that it is initialized.
        when (kind) {
            0 -> {
                FlagRegistry.flags
                zzpc.zzy()
            }
            1 -> {
                FlagRegistry.flags
                zzpc.zzas().toInt()
            }
            2 -> {
                FlagRegistry.flags
                zzpc.zzH()
            }
            3 -> {
                FlagRegistry.flags
                zzqm.zzd().toInt()
            }
            4 -> {
                FlagRegistry.flags
                zzpc.zzad()
            }
            5 -> {
                FlagRegistry.flags
                zzpc.zzY()
            }
            6 -> {
                FlagRegistry.flags
                zzpc.zzab()
            }
            7 -> {
                FlagRegistry.flags
                zzpc.zzv().toInt()
            }
            8 -> {
                FlagRegistry.flags
                zzpc.zzai().toInt()
            }
            9 -> {
                FlagRegistry.flags
                zzpr.zzb()
            }
            10 -> {
                FlagRegistry.flags
                zzqp.zzb()
            }
            11 -> {
                FlagRegistry.flags
                zzpl.zza()
            }
            else -> zzqd.zza()
        }

    /**
     * Throws if obj is null or not a Collection, because of the unchecked cast; the input itself
     * is never reordered, since sorting happens on a copy.
     */
    override fun apply(obj: Any?): Any? {
        val arrayList = ArrayList(obj as Collection<RankedItem>)
        // Items reach the builder in ItemOrders.DEFAULT order, so the built result follows that
        // order rather than the caller's iteration order.
        Collections.sort(arrayList, ItemOrders.DEFAULT)
        // Touches the shared empty instance so that it is initialized before building.
        EmptyItems.INSTANCE
        val builder = g_2(2)
        // Only item.value is handed to the builder; the rest of each RankedItem is dropped.
        for (item in arrayList) {
            builder.m(item.value)
        }
        return builder.b()
    }

    /**
     * All four startup-result getters return null, so this object reports no timings and no
     * blocking locations.
     */
    override fun getMaxTimePerTaskInUiThreadMillis(): Long? = null

    override fun getNonUiThreadBlockingStartUpLocations(): List<BlockingStartUpLocation>? = null

    override fun getTotalTimeInUiThreadMillis(): Long? = null

    override fun getUiThreadBlockingStartUpLocations(): List<BlockingStartUpLocation>? = null

    /**
     * Dispatched events are ignored.
     */
    override fun onEventDispatched(event: DispatchedEvent) {
    }

    /**
     * Copies every field of the configuration straight into a FrameworkOpenHelper, so each call
     * builds a new helper.
     */
    override fun createSession(configuration: OpenHelperConfig): OpenHelper {
        val name = configuration.name
        val callback = configuration.callback
        val context = configuration.context
        val useNoBackupDirectory = configuration.useNoBackupDirectory
        val allowDataLossOnRecovery = configuration.allowDataLossOnRecovery
        return FrameworkOpenHelper(context, name, callback, useNoBackupDirectory, allowDataLossOnRecovery)
    }

    /**
     * selectionCode is 0 when neither version exists, -1 when the local version is at least as
     * new, and 1 when the remote one is newer.
     */
    override fun resolveVersionResult(
        context: Context,
        moduleId: String,
        versions: VersionSource,
    ): VersionSelection {
        val result = VersionSelection()
        result.localVersion = versions.getLocalVersion(context, moduleId)
        val remoteVersion: Int
        // The boolean passed to getRemoteVersion is false when a local version exists and true
        // when it is 0.
        if (result.localVersion != 0) {
            remoteVersion = versions.getRemoteVersion(context, moduleId, false)
            result.remoteVersion = remoteVersion
        } else {
            remoteVersion = versions.getRemoteVersion(context, moduleId, true)
            result.remoteVersion = remoteVersion
        }
        val localVersion = result.localVersion
        // Example: local 0 and remote 0 give 0; local 0 and remote 2 reach the comparison and give
        // 1.
        if (localVersion == 0 && remoteVersion == 0) {
            result.selectionCode = 0
            return result
        }
        // Example: local 5 with remote 5 gives -1, since ties keep the local version; local 3 with
        // remote 5 gives 1.
        if (localVersion >= remoteVersion) {
            result.selectionCode = -1
        } else {
            result.selectionCode = 1
        }
        return result
    }

    /**
     * The same object passed to e_2.Q is the one returned to the caller.
     */
    override fun get(): Any? {
        val instance = SharedInstance.obtain()
        e_2.Q(instance)
        return instance
    }

    override fun onReset() {
    }

    /**
     * Both arguments are ignored and a new DiscardingTaskOutput is returned for every call.
     */
    override fun createTask(
        context: Int,
        state: Int,
    ): TaskOutput = DiscardingTaskOutput()

    @Throws(NoSuchAlgorithmException::class)
    override fun getMessageDigest(
        algorithm: String,
        provider: Provider?,
    ): Any {
        // A null provider uses the platform's provider lookup; either path throws
        // NoSuchAlgorithmException for an algorithm that cannot be found.
        return if (provider == null) {
            MessageDigest.getInstance(algorithm)
        } else {
            MessageDigest.getInstance(algorithm, provider)
        }
    }

    /**
     * Throws ClassCastException if obj is neither null nor a Boolean.
     */
    override fun onResult(obj: Any?) {
        n_2.g("Finished processing notification intent with result %s.", obj as Boolean?)
    }

    /**
     * The context argument is never used; the object gets kind 14, which create() handles in its
     * default branch.
     */
    constructor(context: FactoryContext) : this(14)

    /**
     * Shared instances for kinds 0 to 12, so callers can reuse them instead of constructing new
     * ones.
     */
    companion object {
        @JvmField
        val TYPE_0: ComponentFactory = ComponentFactory(0)

        @JvmField
        val TYPE_1: ComponentFactory = ComponentFactory(1)

        @JvmField
        val TYPE_2: ComponentFactory = ComponentFactory(2)

        @JvmField
        val TYPE_3: ComponentFactory = ComponentFactory(3)

        @JvmField
        val TYPE_4: ComponentFactory = ComponentFactory(4)

        @JvmField
        val TYPE_5: ComponentFactory = ComponentFactory(5)

        @JvmField
        val TYPE_6: ComponentFactory = ComponentFactory(6)

        @JvmField
        val TYPE_7: ComponentFactory = ComponentFactory(7)

        @JvmField
        val TYPE_8: ComponentFactory = ComponentFactory(8)

        @JvmField
        val TYPE_9: ComponentFactory = ComponentFactory(9)

        @JvmField
        val TYPE_10: ComponentFactory = ComponentFactory(10)

        @JvmField
        val TYPE_11: ComponentFactory = ComponentFactory(11)

        @JvmField
        val TYPE_12: ComponentFactory = ComponentFactory(12)

        @JvmStatic
        fun stringToPath(str: String): FilePath {
            // Touches the parser's constants so that they are initialized.
            PathParser.slash
            // The string is written into the buffer as UTF-8 and then parsed from there, with
            // false as the parser's second argument.
            val buffer = PathBuffer()
            buffer.writeUtf8(str)
            return PathParser.toPath(buffer, false)
        }

        // Goes through the File's string form, so the result depends on File.toString() and not on
        // the absolute path.
        @JvmStatic
        fun fileToPath(file: File): FilePath {
            // Touches the path constants so that they are initialized.
            FilePath.separator
            return stringToPath(file.toString())
        }

        // Blocking call that returns a response for any HTTP status and throws NetworkException
        // for transport failures; the URL comes from request.keys and must open an HTTPS
        // connection, because the result is cast to HttpsURLConnection.
        @JvmStatic
        fun performHttpRequest(request: HttpRequest): HttpResponse {
            // These are held outside the try so that both the failure path and the success path
            // can hand every stream and the connection to k_2.l and disconnect.
            var connection: HttpsURLConnection? = null
            var inputStream: InputStream? = null
            var errorStream: InputStream? = null
            var outputStream: OutputStream? = null

            val response: HttpResponse =
                try {
                    try {
                        val str = request.keys as String?
                        val number = request.size
                        val httpsURLConnection =
                            FirebasePerfUrlConnection.instrument(URL(str).openConnection()) as HttpsURLConnection
                        connection = httpsURLConnection
                        // The numeric method from request.size is mapped to a method name here,
                        // and it also decides whether a body is sent.
                        httpsURLConnection.setRequestMethod(RequestMethods.methodName(number))
                        // The connect timeout is in milliseconds, so connecting gives up after 5
                        // seconds.
                        httpsURLConnection.setConnectTimeout(5000)
                        // Throws ClassCastException if headers() does not return a HashMap; each
                        // entry becomes one request property.
                        val iterator = (request.headers() as HashMap<*, *>).entries.iterator()
                        while (iterator.hasNext()) {
                            val next = iterator.next()
                            httpsURLConnection.setRequestProperty(next.key as String?, next.value as String?)
                        }
                        // Only method number 1 writes a body, encoded as UTF-8; closing the
                        // BufferedWriter also closes the stream beneath it.
                        if (number == 1) {
                            httpsURLConnection.setDoOutput(true)
                            val requestStream = httpsURLConnection.getOutputStream()
                            outputStream = requestStream
                            val outputStreamWriter = BufferedWriter(OutputStreamWriter(requestStream, "UTF-8"))
                            outputStreamWriter.write(request.body())
                            outputStreamWriter.flush()
                            outputStreamWriter.close()
                            requestStream.flush()
                        }
                        // Getting the response code sends the request if it has not been sent yet,
                        // so connection errors usually surface here.
                        val responseCode = httpsURLConnection.getResponseCode()
                        val headerFields = httpsURLConnection.getHeaderFields()
                        val contentEncoding = httpsURLConnection.getContentEncoding()
                        val str2 = request.keys as String?
                        if (responseCode >= 200 && responseCode < 300) {
                            // Each wrapper is stored back into inputStream, so cleanup always sees
                            // the outermost stream that was opened.
                            var inflaterInputStream: InputStream? = httpsURLConnection.getInputStream()
                            inputStream = inflaterInputStream
                            // Content-Encoding is compared ignoring case, so gzip and GZIP both
                            // get decompressed; any other encoding is read as is.
                            if ("gzip".equals(contentEncoding, ignoreCase = true)) {
                                inflaterInputStream = GZIPInputStream(inflaterInputStream)
                                inputStream = inflaterInputStream
                            }
                            val bufferedInputStream = BufferedInputStream(inflaterInputStream)
                            inputStream = bufferedInputStream
                            val readStream = readStream(bufferedInputStream)
                            Logger.debug(
                                "HttpTransprt",
                                "Response Success for network request - Url:$str2 \n method:" + RequestMethods.methodLabel(number) + " status:" + responseCode + " encoding:" + contentEncoding,
                                null,
                            )
                            HttpResponse(responseCode, readStream, headerFields)
                        } else {
                            Logger.warn(
                                "Response Error for network request - Url:" + str2 + " \n method:" + RequestMethods.methodLabel(number) + " status:" + responseCode + " encoding:" + contentEncoding,
                            )
                            // getErrorStream can return null, for example when there is no error
                            // body, and then readStream yields a null body.
                            errorStream = httpsURLConnection.getErrorStream()
                            val readStream2 = readStream(errorStream)
                            Logger.debug("HttpTransprt", "Error response: $readStream2", null)
                            HttpResponse(responseCode, readStream2, headerFields)
                        }
                    } catch (e: UnknownHostException) {
                        // Catch order matters: UnknownHostException, SocketException and the two
                        // SSL exceptions all extend IOException, so each must come before the
                        // IOException branch or it would be reported as GENERIC.
                        throw NetworkException.create(e, NetworkErrorType.UNKNOWN_HOST, "Network error: " + e.message)
                    } catch (e: SocketException) {
                        throw NetworkException.create(e, NetworkErrorType.NO_CONNECTION, "Network error : " + e.message)
                    } catch (e: SecurityException) {
                        throw NetworkException.create(e, NetworkErrorType.NO_CONNECTION, "Network error : " + e.message)
                    } catch (e: SSLPeerUnverifiedException) {
                        throw NetworkException.create(e, NetworkErrorType.SSL_PEER_UNVERIFIED, "Network error : " + e.message)
                    } catch (e: SSLHandshakeException) {
                        throw NetworkException.create(e, NetworkErrorType.SSL_HANDSHAKE, "Network error : " + e.message)
                    } catch (e: IOException) {
                        throw NetworkException.create(e, NetworkErrorType.GENERIC, "Network error : " + e.message)
                    }
                } catch (th: Throwable) {
                    // Runs for any failure, including the NetworkException thrown just above, so
                    // resources are released before the exception is rethrown unchanged.
                    k_2.l(inputStream)
                    k_2.l(errorStream)
                    k_2.l(outputStream)
                    // A failing disconnect is logged and not thrown, so it cannot hide the
                    // original error.
                    if (connection != null) {
                        try {
                            connection.disconnect()
                        } catch (e: Exception) {
                            Logger.error("Network", "Error in finally closing resources", e)
                        }
                    }
                    throw th
                }

            // Cleanup runs only after the response object has been fully built, so the body has
            // already been read into a String.
            k_2.l(inputStream)
            k_2.l(errorStream)
            k_2.l(outputStream)
            // An error while disconnecting is logged, and the response is still returned.
            try {
                connection?.disconnect()
                return response
            } catch (e: Exception) {
                Logger.error("Network", "Error in finally closing resources", e)
                return response
            }
        }

        @JvmStatic
        @Throws(IOException::class)
        fun readStream(inputStream: InputStream?): String? {
            if (inputStream == null) {
                return null
            }
            val sb = StringBuilder()
            var bufferedReader: BufferedReader? = null
            val inputStreamReader = InputStreamReader(inputStream)
            try {
                bufferedReader = BufferedReader(inputStreamReader)
                while (true) {
                    // readLine returns null at end of stream, which ends the loop.
                    val readLine: String = bufferedReader.readLine() ?: break
                    sb.append(readLine)
                }
            } finally {
                // The reader and its wrapped stream are passed to k_2.l in the finally, so this
                // happens even when reading throws.
                k_2.l(bufferedReader)
                k_2.l(inputStreamReader)
            }
            return sb.toString()
        }

        @JvmStatic
        fun tabViewBounds(
            tabLayout: TabLayout,
            view: View?,
        ): RectF {
            // A null view gives an empty RectF, so an absent tab yields zero bounds and not an
            // exception.
            if (view == null) {
                return RectF()
            }
            // When tabLayout.A is set, or the view is not a TabContentView, the whole view's frame
            // is used; otherwise a box around its content is centred in the view.
            return if (tabLayout.A || view !is TabContentView) {
                RectF(
                    view.getLeft().toFloat(),
                    view.getTop().toFloat(),
                    view.getRight().toFloat(),
                    view.getBottom().toFloat(),
                )
            } else {
                val contentWidth = view.getContentWidth()
                val contentHeight = view.getContentHeight()
                // The box is at least 24dp wide. Example: if dpToPx returns 48 and the content is
                // 10 px wide, the width becomes 48.
                val minWidth = Dimensions.dpToPx(
                    view.getContext(),
                    24,
                ).toInt()
                var max = contentWidth
                if (max < minWidth) {
                    max = minWidth
                }
                // Integer division truncates. Example: left 100 and right 200 give centerX 150,
                // and halfWidth 24 gives bounds from 126 to 174.
                val centerX = (view.getLeft() + view.getRight()) / 2
                val centerY = (view.getTop() + view.getBottom()) / 2
                val halfWidth = max / 2
                val halfHeight = contentHeight / 2
                RectF(
                    (centerX - halfWidth).toFloat(),
                    (centerY - halfHeight).toFloat(),
                    (halfWidth + centerX).toFloat(),
                    (centerY + halfHeight).toFloat(),
                )
            }
        }
    }

    /**
     * The background is updated and invalidated only when the padding value or either CardView
     * flag has changed, which avoids needless redraws.
     */
    fun setCardRadius(
        materialCardView: CardDelegate,
        f: Float,
    ) {
        val background = materialCardView.background as RoundedBackground
        val view = materialCardView.cardView as CardView
        val useCompatPadding = view.getUseCompatPadding()
        val preventCornerOverlap = view.getPreventCornerOverlap()
        if (f != background.padding || background.compatPadding != useCompatPadding || background.preventCornerOverlap != preventCornerOverlap) {
            background.padding = f
            background.compatPadding = useCompatPadding
            background.preventCornerOverlap = preventCornerOverlap
            background.updateBounds(null)
            background.invalidateSelf()
        }
        // Without compat padding the card gets no shadow padding at all.
        if (!view.getUseCompatPadding()) {
            materialCardView.setShadowPadding(0, 0, 0, 0)
            return
        }
        val currentBackground = materialCardView.background as RoundedBackground
        val padding = currentBackground.padding
        val radius = currentBackground.radius
        // Rounding up means fractional padding never clips the shadow. Example: a horizontal
        // padding of 3.2 becomes 4.
        val ceil = Math.ceil(
            ShadowPadding.horizontalPadding(
                padding,
                radius,
                view.getPreventCornerOverlap(),
            ).toDouble(),
        ).toInt()
        val ceil2 = Math.ceil(
            ShadowPadding.verticalPadding(
                padding,
                radius,
                view.getPreventCornerOverlap(),
            ).toDouble(),
        ).toInt()
        // The horizontal value goes on the left and right sides and the vertical value on the top
        // and bottom.
        materialCardView.setShadowPadding(ceil, ceil2, ceil, ceil2)
    }

    fun setIndicatorBounds(
        tabLayout: TabLayout,
        view: View?,
        view2: View?,
        f: Float,
        drawable: Drawable,
    ) {
        // Each tab's bounds come from tabViewBounds, so a null view contributes an empty rectangle
        // at the origin.
        val tabViewBounds: RectF = tabViewBounds(tabLayout, view)
        val tabViewBounds2: RectF = tabViewBounds(tabLayout, view2)
        // Only left and right are blended by f between the two tabs; the drawable's current top
        // and bottom are kept.
        drawable.setBounds(
            Interpolation.lerp(tabViewBounds.left.toInt(), f, tabViewBounds2.left.toInt()),
            drawable.getBounds().top,
            Interpolation.lerp(tabViewBounds.right.toInt(), f, tabViewBounds2.right.toInt()),
            drawable.getBounds().bottom,
        )
    }
}
