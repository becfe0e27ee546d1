/*
 * Packs many unrelated roles into one class with two untyped slots, primary and secondary, whose
 * contents are fixed by the integer kind passed at construction. Each secondary constructor fills
 * the slots for one role, and each method casts the slots to the types its role needs, so a method
 * called on an instance built for another role fails with a cast or null error. Roles here include
 * process exit reasons, AES key parameters, a size-bounded bitmap cache, a persisted installation
 * JSON file with a cross-process file lock, and ad callback forwarding. Others are messenger IPC
 * replies, action mode handling and tag group and subscription list HTTP requests. Some roles need
 * a call order: setKeySize before createKeyParams, and acquireFileLock before releaseFileLock.
 */
package com.moloco.sdk.internal.error.crash.anr

import android.app.ActivityManager
import android.content.ComponentCallbacks2
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Rect
import android.os.Bundle
import android.os.IBinder
import android.os.Messenger
import android.os.RemoteException
import android.util.Log
import android.view.ActionMode
import android.view.Menu

import coil.memory.MemoryCache.Key

import com.google.android.gms.cloudmessaging.zzd
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.google.firebase.messaging.p_2
import com.ironsource.fi
import com.moloco.sdk.internal.MolocoLogger
import com.moloco.sdk.internal.o0_2
import com.moloco.sdk.internal.publisher.k1_2
import com.moloco.sdk.internal.publisher.q0_2
import com.moloco.sdk.publisher.AdFormatType
import com.moloco.sdk.publisher.AdShowListener
import com.moloco.sdk.publisher.BannerAdShowListener
import com.moloco.sdk.publisher.MolocoAd
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.h_2
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.a0_2
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.b1_2
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.b2_2
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.c2_2
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.j1_2
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.l1_2
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.media.o_2
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.templates.renderer.k_2
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.templates.renderer.l_2
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.ad.c0_2
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.ad.d0_2
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.ad.f0_2
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.ad.g0_2
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.ad.q_2
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.t_2
import com.urbanairship.json.JsonValue
import com.urbanairship.n_2

import gd.u_2

import i.w_2

import `in`.c1_2
import `in`.s1_2
import `in`.u1_2

import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.RandomAccessFile
import java.lang.ref.WeakReference
import java.nio.channels.FileChannel
import java.nio.channels.FileLock
import java.nio.channels.OverlappingFileLockException
import java.security.GeneralSecurityException
import java.security.InvalidAlgorithmParameterException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import m.z_2

import org.json.JSONException
import org.json.JSONObject

import s6.i_2

/**
 * Holds two references and selects the behavior of every call by [kind].
 */
public class a_2 public constructor(
    @JvmField public val kind: Int,
    @JvmField public var primary: Any?,
    @JvmField public var secondary: Any?
) : t_2, h_2, com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.g_2,
    e5.f_2, a8.b_2<Any>, fg.b_2<Any>, Continuation<Bundle, Any> {

    /**
     * The flag is not stored, and both slots stay null until the caller assigns them.
     */
    public constructor(kind: Int, flag: Boolean) : this(kind, null, null)

    /**
     * Only secondary is set; primary stays null.
     */
    public constructor(secondary: Any?, kind: Int) : this(kind, null, secondary)

    /**
     * Kind 27: the binder's interface descriptor decides which slot is filled, and the other slot
     * stays null, so users must check which one is present.
     */
    @Throws(RemoteException::class)
    public constructor(binder: IBinder) : this(27, null, null) {
        // Reading the descriptor is a remote call and can itself throw RemoteException.
        val descriptor = binder.interfaceDescriptor
        if ("android.os.IMessenger" == descriptor) {
            this.primary = Messenger(binder)
        } else if ("com.google.android.gms.iid.IMessengerCompat" == descriptor) {
            this.secondary = zzd(binder)
        } else {
            Log.w(
                "MessengerIpcClient",
                "Invalid interface descriptor: $descriptor"
            )
            // An unknown descriptor aborts construction, so no kind-27 instance exists with both
            // slots null.
            throw RemoteException()
        }
    }

    /**
     * Kind 3: primary holds the object built by y6.f_2.c from the listener, services and handlers,
     * and secondary keeps the raw listener; the onAd* methods below cast primary to
     * com.moloco.sdk.internal.publisher.b_2.
     */
    public constructor(
        adShowListener: AdShowListener,
        appLifecycleTrackerService: com.moloco.sdk.internal.services.t_2?,
        customUserEventBuilderService: com.moloco.sdk.internal.services.events.c_2?,
        firstHandler: k1_2?,
        secondHandler: k1_2?,
        adFormatType: AdFormatType,
        metricsRecorder: com.moloco.sdk.acm.recorder.c_2?,
        thirdHandler: k1_2?
    ) : this(
        3,
        y6.f_2.c(
            adShowListener,
            appLifecycleTrackerService,
            customUserEventBuilderService,
            firstHandler,
            secondHandler,
            adFormatType,
            metricsRecorder,
            thirdHandler,
            608
        ),
        adShowListener
    )

    /**
     * Kind 2 is the banner variant with the same slot layout as kind 3; it is the only kind for
     * which onAdShowFailed forwards the failure message.
     */
    public constructor(
        bannerAdShowListener: BannerAdShowListener?,
        appLifecycleTrackerService: com.moloco.sdk.internal.services.t_2,
        customUserEventBuilderService: com.moloco.sdk.internal.services.events.c_2,
        firstHandler: q0_2?,
        secondHandler: q0_2?,
        adType: AdFormatType,
        metricsRecorder: com.moloco.sdk.acm.recorder.c_2,
        thirdHandler: q0_2?
    ) : this(
        2,
        y6.f_2.c(
            bannerAdShowListener,
            appLifecycleTrackerService,
            customUserEventBuilderService,
            firstHandler,
            secondHandler,
            adType,
            metricsRecorder,
            thirdHandler,
            608
        ),
        bannerAdShowListener
    )

    /**
     * Kind 11: primary is the ad state flow that l() reads, and secondary becomes the fallback
     * flow l() returns while the state value is null.
     */
    public constructor(adState: u1_2<*>?, scope: ql.a_2?) : this(11, adState, null) {
        val transform =
            com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.ad.e_2(2, null)
        // Starts a q_2 job over adState in the given scope, built with the transform above.
        `in`.m_2.z(q_2(adState, transform, 6), scope, `in`.k1_2.a, null)
        secondary = `in`.m_2.c(com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.e_2.a)
    }

    /**
     * Kind 1: primary is the reporting URL string and secondary is the crash model.
     */
    public constructor(
        reportingUrl: String,
        model: com.moloco.sdk.internal.error.crash.model.e_2?
    ) : this(1, reportingUrl, model)

    /**
     * Kind 0: primary must be a Context for getProcessExitReasons to work.
     */
    public constructor(context: Context?) : this(0, context, fi(25))

    /**
     * Kind 13: the listener is held through a WeakReference, so this instance does not keep it
     * reachable.
     */
    public constructor(listener: dh.b_2?, handler: p_2?) : this(13, WeakReference(listener), handler)

    /**
     * Kind 22 gets two empty Rects. Any other kind gets a growable byte buffer in primary with a
     * DataOutputStream over it in secondary, so bytes written through secondary accumulate in
     * primary.
     */
    public constructor(kind: Int) : this(kind, null, null) {
        when (kind) {
            22 -> {
                primary = Rect()
                secondary = Rect()
            }

            else -> {
                // 512 is only the initial capacity; the buffer grows as data is written.
                val stream = ByteArrayOutputStream(512)
                primary = stream
                secondary = DataOutputStream(stream)
            }
        }
    }

    /**
     * Kind 14: the memory cache is created after the primary constructor so it can be given this
     * instance; h, b and r all cast secondary to this cache, and primary is the store for
     * oversized entries.
     */
    public constructor(maxSize: Int, weakCache: a9.c0_2?) : this(14, weakCache, null) {
        secondary = e5.d_2(maxSize, this)
    }

    /**
     * Kind 29: the callback goes to primary and the delegate to secondary, the layout
     * prepareActionMode and finishActionMode rely on.
     */
    public constructor(delegate: w_2?, callback: p_2?) : this(29, callback, delegate)

    /**
     * Maps each historical exit record of the calling package into g_2. A null package name means
     * the caller's own package, pid 0 means all processes and maxNum 0 means no limit. An absent
     * ActivityManager yields an empty list.
     */
    public fun getProcessExitReasons(): List<g_2> {
        val context = primary as Context
        val activityManager =
            context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager ?: return emptyList()
        return activityManager.getHistoricalProcessExitReasons(null, 0, 0).map {
            g_2(
                it.reason,
                it.timestamp,
                it.importance,
                it.description,
                runCatching { it.traceInputStream }.getOrNull()
            )
        }
    }

    /**
     * Kind 19 builds f8.i_2 from two new providers created with 20, the shared f8.a_2.f, the value
     * taken from the primary provider and secondary. Every other kind builds gg.g_2 from the
     * primary provider's value and the b field of secondary.
     */
    override fun get(): Any {
        when (kind) {
            19 -> {
                val providerTwo = of.b_2(20)
                val providerSix = bf.f_2(20)
                val providerSeven = f8.a_2.f

                return f8.i_2(
                    providerTwo,
                    providerSix,
                    providerSeven,
                    (primary as f8.e_2<*>).get() as f8.k_2,
                    secondary as dm.a_2
                )
            }

            else -> {
                return gg.g_2(
                    (primary as fg.c_2<*>).get() as dg.b_2,
                    (secondary as a2.c_2).b as jm.i_2,
                )
            }
        }
    }

    /**
     * Both slots must be set first: primary by setKeySize and secondary by the caller. A missing
     * one throws GeneralSecurityException with a message naming it.
     */
    @Throws(GeneralSecurityException::class)
    public fun createKeyParams(): u_2 {
        val keySize = primary as Int?
            ?: throw GeneralSecurityException("Key size is not set")

        val secret = secondary as gd.k_2?
            ?: throw GeneralSecurityException("Variant is not set")

        return u_2(keySize, secret)
    }

    /**
     * TRIM_MEMORY_BACKGROUND (40) and above clears the whole cache. Levels from
     * TRIM_MEMORY_RUNNING_LOW (10) up to just below TRIM_MEMORY_UI_HIDDEN (20) halve it: at level
     * 15 with size 800 the cache trims to 400. Levels 5 and 20 leave it untouched.
     */
    override fun h(level: Int) {
        val memoryCache = secondary as e5.d_2

        if (level >= ComponentCallbacks2.TRIM_MEMORY_BACKGROUND) {
            memoryCache.evictAll()
            return
        }
        if (level >= ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW && level < ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
            memoryCache.trimToSize(memoryCache.size() / 2)
        }
    }

    /**
     * A failed task, or a result without the messenger reply key, is returned unchanged. Otherwise
     * the stored bundle in secondary is passed to the client's a, and a success continuation is
     * chained onto that new task.
     */
    override fun then(task: Task<Bundle>): Any {
        val messengerIpcClient = primary as ha.a_2
        // If the task failed, fail immediately with the exception.
        if (!task.isSuccessful) {
            return task
        }

        val result = task.result
        // A null result is treated like a missing key.
        return if (result != null && result.containsKey(MESSENGER_REPLY)) {
            messengerIpcClient.a(secondary as Bundle).onSuccessTask(ha.f_2.c, ha.c_2.d)
        } else {
            task
        }
    }

    /**
     * Only 16 or 32 are accepted; 24 throws with the size in the message, and the slot keeps its
     * old value.
     */
    @Throws(InvalidAlgorithmParameterException::class)
    public fun setKeySize(keySize: Int) {
        if (!(keySize == 16 || keySize == 32)) {
            throw InvalidAlgorithmParameterException(
                java.lang.String.format(
                    "Invalid key size %d; only 16-byte and 32-byte AES keys are supported",
                    keySize
                )
            )
        }
        primary = keySize
    }

    /**
     * Lazily builds the file path once with double-checked locking and caches it in primary. The
     * name is PERSISTED_INSTALLATION, a dot, the value of the app object's f() and ".json".
     */
    public fun getPersistedInstallationFile(): File {
        if (primary == null) {
            synchronized(this) {
                if (primary == null) {
                    val firebaseApp = secondary as vd.f_2
                    firebaseApp.a()
                    val directory = firebaseApp.a.filesDir
                    val fileName =
                        PERSISTED_INSTALLATION + "." + (secondary as vd.f_2).f() + ".json"
                    primary = java.io.File(directory, fileName)
                }
            }
        }
        return primary as File
    }

    /**
     * Writes the JSON to a temp file in the same directory and renames it over the target, so the
     * target is replaced only after the full content is written. A JSON or IO failure, including a
     * failed rename, is swallowed, and the caller gets no signal.
     */
    public fun writePersistedInstallation(installationEntry: ff.b_2) {
        try {
            val json = JSONObject()
            json.put("Fid", installationEntry.a)
            // Status is stored as an integer produced by b.c_2.z; readPersistedInstallation turns
            // it back through the table from b.c_2.A(5).
            json.put("Status", b.c_2.z(installationEntry.b_4))
            json.put(AUTH_TOKEN, installationEntry.c)
            json.put(REFRESH_TOKEN, installationEntry.d)
            json.put(TOKEN_CREATION_TIME, installationEntry.f)
            json.put(EXPIRES_IN, installationEntry.e)
            json.put(FIS_ERROR, installationEntry.g)

            val firebaseApp = secondary as vd.f_2
            firebaseApp.a()

            val directory = firebaseApp.a.filesDir
            // Creating the temp file in the target's own directory lets renameTo move it without
            // crossing file systems.
            val tempFile = File.createTempFile("PersistedInstallation", "tmp", directory)
            val out = FileOutputStream(tempFile)
            out.write(json.toString().toByteArray(Charsets.UTF_8))
            out.close()
            if (!tempFile.renameTo(getPersistedInstallationFile())) {
                throw IOException("unable to rename the tmpfile to PersistedInstallation")
            }
        } catch (e: JSONException) {
            // ignore
        } catch (e: IOException) {
            // ignore
        }
    }

    /**
     * Reads the whole file in 16 KB chunks. A missing, unreadable or malformed file gives an empty
     * JSONObject, so every field falls back to its default: null strings, status 0 and times 0.
     */
    public fun readPersistedInstallation(): ff.b_2 {
        val contents = ByteArrayOutputStream()
        val bytes = ByteArray(16384)
        // JSONObject defaults to "{}" when no contents exist.
        val json: JSONObject = try {
            FileInputStream(getPersistedInstallationFile()).use { inputStream ->
                while (true) {
                    val read = inputStream.read(bytes, 0, bytes.size)
                    if (read < 0) break
                    contents.write(bytes, 0, read)
                }
            }
            JSONObject(contents.toString())
        } catch (e: IOException) {
            JSONObject()
        } catch (ex: JSONException) {
            JSONObject()
        }

        // optString with a null fallback returns null for an absent key rather than an empty
        // string.
        val authToken = json.optString(AUTH_TOKEN, null)
        val registrationStateValue = json.optInt("Status", 0)
        val fid = json.optString("Fid", null)
        val refreshToken = json.optString(REFRESH_TOKEN, null)
        val creationTime = json.optLong(TOKEN_CREATION_TIME, 0L)
        val expiresIn = json.optLong(EXPIRES_IN, 0L)
        val fisError = json.optString(FIS_ERROR, null)

        // The stored integer indexes the table from b.c_2.A(5). An entry of 0 is rejected with
        // NullPointerException, and an index outside the table throws as well.
        val registrationStatus = b.c_2.A(5)[registrationStateValue]
        if (registrationStatus == 0) {
            throw NullPointerException("Null registrationStatus")
        }
        return ff.b_2(fid, registrationStatus, authToken, refreshToken, expiresIn, creationTime, fisError)
    }

    /**
     * Kinds 5 and 6 ignore the incoming error. They map the creative type through a switch map and
     * report the matching format-specific timeout error, so VAST, MRAID and static banners each
     * get their own error. All other kinds pass the error to secondary unchanged.
     */
    override fun c(error: com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.errors.a_2) {
        when (kind) {
            5 -> {
                val template = secondary as j1_2
                val creativeType = template.creativeType
                // A null creative type becomes -1 so it takes the logging branch instead of
                // failing on ordinal.
                val nullSafeCreativeTypeOrdinal =
                    if (creativeType == null) -1
                    else b1_2.`$SwitchMap$com$moloco$sdk$xenoss$sdkdevkit$android$adrenderer$p_2`[creativeType.ordinal]
                val callback = primary as h_2

                when (nullSafeCreativeTypeOrdinal) {
                    -1 -> {
                        MolocoLogger.error(template.p, "creativeType is null", Throwable())
                    }

                    1 -> {
                        callback.c(com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.errors.a_2.VAST_BANNER_AD_LOAD_INTERNAL_TIMEOUT_ERROR)
                    }

                    2 -> {
                        callback.c(com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.errors.a_2.MRAID_BANNER_AD_LOAD_INTERNAL_TIMEOUT_ERROR)
                    }

                    3 -> {
                        callback.c(com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.errors.a_2.STATIC_BANNER_AD_LOAD_INTERNAL_TIMEOUT_ERROR)
                    }

                    4, 5, 6 -> {
                        MolocoLogger.error(
                            template.p,
                            "Template creative types should not be used with AggregatedBanner. Use TemplateBannerView instead."
                        )
                    }

                    7 -> {
                        // Unknown creative type
                        MolocoLogger.error(template.p, "Unknown creative type for timeout error")
                    }

                    else -> {
                        // Any other mapped value, including 0 for a type absent from the switch
                        // map, throws ah.m_2.
                        throw ah.m_2()
                    }
                }
            }

            6 -> {
                // Kind 6 reads the creative type from field g of the fullscreen ad in secondary
                // rather than from a template.
                val creativeType =
                    (secondary as com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.s1_2).g
                val nullSafeCreativeTypeOrdinal =
                    if (creativeType == null) -1
                    else l1_2.`$SwitchMap$com$moloco$sdk$xenoss$sdkdevkit$android$adrenderer$p_2`[creativeType.ordinal]
                val callback = primary as h_2

                when (nullSafeCreativeTypeOrdinal) {
                    -1 -> {
                        MolocoLogger.error("AggregatedFullscreenAd", "creativeType is null")
                    }

                    1 -> {
                        callback.c(com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.errors.a_2.VAST_FULLSCREEN_AD_LOAD_INTERNAL_TIMEOUT_ERROR)
                    }

                    2 -> {
                        callback.c(com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.errors.a_2.MRAID_FULLSCREEN_AD_LOAD_INTERNAL_TIMEOUT_ERROR)
                    }

                    3 -> {
                        callback.c(com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.errors.a_2.STATIC_FULLSCREEN_AD_LOAD_INTERNAL_TIMEOUT_ERROR)
                    }

                    4, 5, 6 -> {
                        MolocoLogger.error(
                            "AggregatedFullscreenAd",
                            "Template creative types should not be used with AggregatedFullscreenAd. Use TemplateFullscreenAd instead."
                        )
                    }

                    7 -> {
                        MolocoLogger.error(
                            "AggregatedFullscreenAd",
                            "Failed to resolve creative type for the ad. Please check the ad markup and ensure it follows the expected format."
                        )
                    }

                    else -> {
                        throw ah.m_2()
                    }
                }
            }

            else -> {
                (secondary as h_2).c(error)
            }
        }
    }

    /**
     * Kinds 4, 5 and 6 only forward to primary and skip a null primary. Other kinds first start
     * playlist event collection in the renderer's coroutine scope, then notify secondary.
     */
    override fun a() {
        when (kind) {
            4 -> (primary as t_2?)?.a()
            5 -> (primary as h_2?)?.a()
            6 -> (primary as h_2?)?.a()
            else -> {
                MolocoLogger.info("WebviewAd", "Ad load successful, start collecting playlist item displaying events")
                val template =
                    primary as com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.templates.ad.c_2
                val renderer = template.d
                val communicationHub = template.c
                // Runs the renderer's playlist event collection in the renderer's own scope.
                renderer.d.launch(
                    block = k_2(renderer, communicationHub, template.a, null) as suspend CoroutineScope.() -> Unit
                )
                (secondary as h_2).a()
            }
        }
    }

    /**
     * Downloads the app icon on the IO dispatcher and returns a copy of the asset whose icon
     * points to the local file. A missing icon URI or a failed download is reported to the error
     * reporter in secondary, with UNKNOWN_MTID when no markup id is given, and the original asset
     * is returned.
     */
    public suspend fun precacheDecAsset(
        asset: b2_2,
        markupMTIDOrEi: String?,
    ): b2_2 {
        val appIconUri = asset.h?.b
        if (appIconUri == null) {
            (secondary as com.moloco.sdk.internal.error.b_2).a(
                "DEC_LOADED_WITH_NO_APP_ICON",
                markupMTIDOrEi?.let { com.moloco.sdk.internal.error.a_2(markupMTIDOrEi) }
                    ?: com.moloco.sdk.internal.error.a_2("UNKNOWN_MTID")
            )
            MolocoLogger.debug("DECLoaderImpl", "can't precache DEC: appIconUri is null")
            return asset
        }
        // The download runs in media.j with the media store from primary; an h_2 result carries
        // the downloaded file.
        val either = withContext(
            Dispatchers.IO,
            com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.media.j(
                appIconUri,
                primary as o_2,
                null
            ) as suspend CoroutineScope.() -> com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.media.i_2
        )
        var updatedAsset: b2_2? = null
        if (either is com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.media.h_2) {
            // asset.h was non-null when appIconUri was read above, which the !! relies on.
            val appIcon = asset.h!!
            updatedAsset = b2_2(
                asset.a,
                asset.b,
                asset.c,
                asset.d,
                asset.e,
                asset.f,
                asset.g,
                c2_2(appIcon.a, either.a.absolutePath, appIcon.c),
                asset.i
            )
        } else {
            (secondary as com.moloco.sdk.internal.error.b_2).a(
                "DEC_FAILED_TO_LOAD",
                markupMTIDOrEi?.let { com.moloco.sdk.internal.error.a_2(markupMTIDOrEi) }
                    ?: com.moloco.sdk.internal.error.a_2("UNKNOWN_MTID")
            )
            MolocoLogger.debug(
                "DECLoaderImpl",
                "dec loading error: ${either}: `Not found` for $appIconUri"
            )
        }
        return updatedAsset ?: asset
    }

    /**
     * Picks the flow to expose from the current markup source type in the primary state. A null
     * value falls back to the secondary flow set in the kind-11 constructor, and an unknown
     * subtype throws ah.m_2.
     */
    override fun l(): s1_2<*> {
        val markupSource = (primary as u1_2<*>).value as g0_2?
        return when (markupSource) {
            is c0_2 -> markupSource.a.h.d as c1_2<*>
            is d0_2 -> markupSource.a.d.d as c1_2<*>
            is com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.ad.e0_2 -> markupSource.a.E.f as u1_2<*>
            is f0_2 -> markupSource.a.l()
            null -> secondary as u1_2<*>
            else -> throw ah.m_2()
        }
    }

    /**
     * Stores the bitmap in the memory cache only when its computed size fits the cache's maxSize.
     * Otherwise any stale entry for the key is removed and the bitmap goes to the primary store.
     * With maxSize 1000 and size 1200, the bitmap lands only in primary.
     */
    override fun b(key: Key, bitmap: Bitmap, extras: Map<String, Any>) {
        val size = i_2.l(bitmap)
        val memoryCache = secondary as e5.d_2
        if (size <= memoryCache.maxSize()) {
            memoryCache.put(key, e5.c_2(bitmap, extras, size))
            return
        }
        memoryCache.remove(key)
        (primary as a9.c0_2).w(key, bitmap, extras, size)
    }

    /**
     * A miss returns null; a hit returns the bitmap and extras without the size.
     */
    override fun r(key: Key): e5.a_2? {
        val cachedImage = (secondary as e5.d_2).get(key) as e5.c_2?
        return if (cachedImage != null) e5.a_2(cachedImage.a, cachedImage.b) else null
    }

    /**
     * Kind 2 forwards the message; every other kind forwards null in its place.
     */
    public fun onAdShowFailed(ad: MolocoAd, message: String?) {
        when (kind) {
            2 -> (primary as com.moloco.sdk.internal.publisher.b_2).b(ad, message)
            else -> (primary as com.moloco.sdk.internal.publisher.b_2).b(ad, null)
        }
    }

    /**
     * Both branches make the same call, so the kind makes no difference here.
     */
    public fun onAdEvent(ad: MolocoAd) {
        when (kind) {
            2 -> (primary as com.moloco.sdk.internal.publisher.b_2).c(ad)
            else -> (primary as com.moloco.sdk.internal.publisher.b_2).c(ad)
        }
    }

    /**
     * Both branches make the same call, so the kind makes no difference here.
     */
    public fun onAdClosed(ad: MolocoAd) {
        when (kind) {
            2 -> (primary as com.moloco.sdk.internal.publisher.b_2).d(ad)
            else -> (primary as com.moloco.sdk.internal.publisher.b_2).d(ad)
        }
    }

    /**
     * Both branches make the same call, so the kind makes no difference here.
     */
    public fun onInternalError(error: o0_2) {
        when (kind) {
            2 -> (primary as com.moloco.sdk.internal.publisher.b_2).a(error)
            else -> (primary as com.moloco.sdk.internal.publisher.b_2).a(error)
        }
    }

    public companion object {
        /**
         * Opens generatefid.lock in the app files directory and blocks until an exclusive lock is
         * held, returning a kind-16 instance that owns the channel and lock. IO errors, Errors and
         * overlapping locks release whatever was obtained and return null. Any other throwable,
         * such as the NullPointerException from a null context, is rethrown.
         */
        @JvmStatic
        public fun acquireFileLock(context: Context?): a_2? {
            var channel: FileChannel? = null
            var lock: FileLock? = null
            try {
                val lockFile: File = File(context!!.filesDir, "generatefid.lock")
                channel =
                    RandomAccessFile(lockFile, "rw").getChannel()
                // FileChannel.lock() blocks the calling thread while another process holds the
                // lock.
                lock = channel!!.lock()
            } catch (e: Throwable) {
                if (e is IOException || e is Error || e is OverlappingFileLockException) {
                    Log.e(
                        "CrossProcessLock",
                        "encountered error while creating and acquiring the lock, ignoring",
                        e
                    )
                    if (lock != null) {
                        try {
                            lock!!.release()
                        } catch (ignored: IOException) {
                        }
                    }
                    if (channel != null) {
                        try {
                            channel!!.close()
                        } catch (ignored: IOException) {
                        }
                    }
                    return null
                }
                throw e
            }

            // The channel goes to primary and the lock to secondary, the layout releaseFileLock
            // expects.
            return a_2(16, channel, lock)
        }
    }

    /**
     * Releases the lock before closing its channel. An IOException is logged and not rethrown, so
     * callers cannot tell a failed release from a successful one.
     */
    public fun releaseFileLock() {
        try {
            (secondary as FileLock).release()
            (primary as FileChannel).close()
        } catch (e: IOException) {
            Log.e("CrossProcessLock", "encountered error while releasing, ignoring", e)
        }
    }

    /**
     * Events without a name are ignored. The params bundle, or an empty one when absent, goes to
     * primary when its "_o" value is "clx" and otherwise to secondary. A null target skips
     * delivery.
     */
    public fun onAnalyticsEvent(origin: Int, event: Bundle) {
        val message = "Analytics listener received message. ID: $origin, Extras: $event"
        // The message is built even when verbose logging is off, and only the Log.v call is gated.
        if (Log.isLoggable("FirebaseCrashlytics", Log.VERBOSE)) {
            Log.v(
                "FirebaseCrashlytics",
                message,
                null,
            )
        }
        val name: String? = event.getString("name")
        if (name != null) {
            val params: Bundle = event.getBundle("params") ?: Bundle()
            val currentDelegate: ge.b_2? =
                if ("clx" == params.getString("_o")) {
                    this.primary as f5.g_2?
                } else {
                    this.secondary as com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.linear.freeze.b_2?
                }
            currentDelegate?.p(params, name)
        }
    }

    /**
     * Logs the cause, then posts an ah.d_2 built from this instance and the cause to secondary's
     * Q.
     */
    public fun onAuthFailure(cause: String) {
        ta.e_2.m("HSEvntPrxy", "Authentication failure, reason: $cause", null)
        (secondary as p_2).Q(ah.d_2(this, false, cause, 14))
    }

    /**
     * Logs the event type, then posts an ah.g_2 carrying the type and properties to secondary's Q.
     */
    public fun onEventOccurred(eventType: String?, properties: HashMap<String, Any>) {
        ta.e_2.m("HSEvntPrxy", "Event occurred: $eventType", null)
        (secondary as p_2).Q(ah.g_2(this, eventType, properties))
    }

    /**
     * Posts tag group changes with the contact id from the secondary callable. The response is
     * returned whether its body is missing, unparseable, has warnings or reports an error, so
     * callers must check it themselves.
     */
    public fun updateTagGroups(channelId: String, request: gj.p_2): kj.c_2 {
        val config = primary as hj.a_2
        val builder = config.b().a()
        builder.y(TAG_GROUP_PATH)
        val url = builder.A()

        val payloadBuilder = com.facebook.appevents.g_2(2)
        payloadBuilder.m(request.i().k())
        val audienceBuilder = com.facebook.appevents.g_2(2)
        // Any exception from the contact lookup is wrapped in kj.b_2, which aborts the request
        // before anything is sent.
        val contactId: String? = try {
            (secondary as gj.n_2).call() as String?
        } catch (e: Exception) {
            throw kj.b_2("Audience exception", e)
        }
        audienceBuilder.l(contactId, channelId)
        payloadBuilder.j(AUDIENCE_KEY, audienceBuilder.b())
        val payload: nj.c_2 = payloadBuilder.b()

        n_2.g(
            "Updating tag groups with path: %s, payload: %s",
            TAG_GROUP_PATH,
            payload
        )

        val apiRequest = kj.a_2()
        apiRequest.d = POST
        apiRequest.a = url
        val airshipConfig = config.b
        apiRequest.b_4 = airshipConfig.a
        apiRequest.c = airshipConfig.b
        apiRequest.e(payload)
        apiRequest.c()
        apiRequest.d(config)
        val response = apiRequest.a(kj.a_2.j)

        val body = response.b
        if (body != null) {
            val responseValue: JsonValue

            try {
                responseValue = JsonValue.m(body)
            } catch (e: nj.a_2) {
                n_2.c(e, "Unable to parse tag group response")
                return response
            }

            // Warnings and errors are only looked for when the body parses to a JSON map; other
            // JSON values go straight to the return.
            if (responseValue.a is nj.c_2) {
                if (responseValue.k().a.containsKey("warnings")) {
                    for (warning in responseValue.k().d("warnings").j().a) {
                        n_2.h("Tag Groups warnings: %s", warning)
                    }
                }

                if (responseValue.k().a.containsKey("error")) {
                    n_2.d(
                        "Tag Groups error: %s",
                        responseValue.k().a("error")
                    )
                    return response
                }
            }
        }
        return response
    }

    /**
     * Sends the subscription list operations plus an audience object with the contact id. A
     * failing contact lookup throws kj.b_2 before the request is built, and the response is
     * returned without inspecting its body.
     */
    @Throws(kj.b_2::class)
    public fun updateSubscriptionLists(
        channelId: String, operations: List<gj.o_2>
    ): kj.c_2 {
        val config = primary as hj.a_2
        val builder = config.b().a()
        builder.y(SUBSCRIPTION_PATH)
        val url = builder.A()

        val subscriptionListsPayload: nj.f_2 = nj.b_2(
            operations.map { it.i() })

        val audienceBuilder = com.facebook.appevents.g_2(2)
        val contactId: String? = try {
            (secondary as gj.n_2).call() as String?
        } catch (e: Exception) {
            throw kj.b_2("Audience exception", e)
        }
        audienceBuilder.l(contactId, channelId)
        val subscriptionPayload: nj.f_2 = audienceBuilder.b()

        // The map starts empty, so the remove calls change nothing. Only non-empty sections are
        // added, and an empty operations list yields a body without subscription_lists.
        val payload = HashMap<String, JsonValue>().apply {
            val listPayload = subscriptionListsPayload.i()
            if (listPayload.h()) {
                remove("subscription_lists")
            } else {
                put("subscription_lists", listPayload)
            }

            val subscriptions = subscriptionPayload.i()
            if (subscriptions.h()) {
                remove("audience")
            } else {
                put("audience", subscriptions)
            }
        }

        val body = nj.c_2(payload)
        n_2.g(
            "Updating subscription lists for ID: %s with payload: %s", channelId, body
        )

        val apiRequest = kj.a_2()
        apiRequest.d = POST
        apiRequest.a = url
        apiRequest.d(config)
        val airshipConfig = config.b
        apiRequest.b_4 = airshipConfig.a
        apiRequest.c = airshipConfig.b
        apiRequest.e(body)
        apiRequest.c()
        return apiRequest.a(kj.a_2.j)
    }

    /**
     * Reuses one native Menu per menu through the cache in callback.e, creating and storing a z_2
     * only on the first call. Then returns what the wrapped ActionMode.Callback answers for the
     * prepared mode.
     */
    public fun prepareActionMode(mode: l.a_2, menu: m.k_2): Boolean {
        val self = secondary as w_2
        c3.o0_2.c(self.A)

        val callback = primary as p_2
        val wrappedMode = callback.z(mode)
        val menuCache = callback.e as u.j<Any?, Any?>

        // Try to find this menu in our cache.
        var nativeMenu = menuCache.get(menu) as Menu?
        if (nativeMenu == null) {
            // Create a new menu for this.
            nativeMenu = z_2(callback.c as Context, menu)
            // Add it to our cache.
            menuCache.put(menu, nativeMenu)
        }
        return (callback.b_4 as ActionMode.Callback).onPrepareActionMode(wrappedMode, nativeMenu)
    }

    /**
     * Kind 3 only logs; the javaClass access has no effect beyond a null check on primary. Other
     * kinds log and forward to primary when it is non-null.
     */
    override fun b() {
        when (kind) {
            3 -> {
                (primary as com.moloco.sdk.internal.publisher.b_2).javaClass
                MolocoLogger.debug("InternalAdShowListenerImpl", "onCloseOrSkipButtonShown triggered in InternalAdShowListenerImpl")
            }

            else -> {
                MolocoLogger.info("TemplateFullscreenAd", "Skip button shown, triggering listener callback")
                (primary as t_2?)?.b()
            }
        }
    }

    /**
     * Forwards to primary and does nothing when primary is null.
     */
    override fun c() {
        (primary as t_2?)?.c()
    }

    /**
     * Writes unconditionally; it performs no check of its own before delegating.
     */
    public fun writePersistedInstallationIfNeeded(installationEntry: ff.b_2): Unit = writePersistedInstallation(installationEntry)

    /**
     * Kind 4 forwards the error to primary and then destroys the ad held in secondary, so that ad
     * cannot be used afterwards. Kinds 5 and 6 forward to primary, and others forward to
     * secondary.
     */
    override fun a(error: com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.errors.c_2) {
        when (kind) {
            4 -> {
                (primary as t_2).a(error)
                (secondary as a0_2).destroy()
            }

            5 -> (primary as h_2).a(error)
            6 -> (primary as h_2).a(error)
            else -> (secondary as h_2).a(error)
        }
    }

    /**
     * Tells the wrapped callback the mode is destroyed, then cleans up the delegate in secondary.
     * This means removing the pending runnable x when w is set, and replacing any running
     * animation on v with a new one that targets 0.0f.
     */
    public fun finishActionMode(mode: l.a_2) {
        val callback = primary as p_2
        val wrappedCallback = callback.z(mode)
        val modeCallback = callback.b_4 as ActionMode.Callback
        modeCallback.onDestroyActionMode(wrappedCallback)

        val self = secondary as w_2
        if (self.w != null) {
            self.l.decorView.removeCallbacks(self.x)
        }
        if (self.v != null) {
            // Stopping the previous animator first keeps two animations from driving v at once.
            self.y?.b()
            val animator = c3.c1_2.a(self.v)
            animator.a(0.0f)
            // Keeping the new animator in y lets a later call stop it the same way.
            self.y = animator
            animator.d(i.o_2(this, 2))
        }
        // u is cleared before K() runs, so K() sees no active mode.
        self.u = null
        c3.o0_2.c(self.A)
        self.K()
    }

    /**
     * Records an event with the viewable flag and whether the WebView in primary is attached, then
     * runs setIsViewable in it. Passing false evaluates "setIsViewable(false)", and the result
     * goes to a bridge callback built from this instance and the flag.
     */
    public fun setViewable(viewable: Boolean) {
        MolocoLogger.info(
            "TemplateBridgeImpl",
            "viewVisible: $viewable called, invoking setIsViewable in WebView"
        )
        val acmEvent = com.moloco.sdk.acm.h_2("template_bridge_view_visible_invoked").apply {
            a("viewable", "$viewable")
            a("attached", "${(primary as l_2).isAttachedToWindow}")
        }
        (secondary as com.moloco.sdk.acm.recorder.c_2).a(acmEvent)

        (primary as l_2).evaluateJavascript(
            "setIsViewable($viewable)",
            com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.templates.bridge.a_2(this, viewable)
        )
    }
}

/**
 * Prefix of the persisted installation file name, followed by a dot, the app object's f() value
 * and ".json".
 */
private const val PERSISTED_INSTALLATION: String = "PersistedInstallation"

/**
 * JSON keys shared by writePersistedInstallation and readPersistedInstallation; renaming one
 * leaves already stored values unreadable under the new key.
 */
private const val AUTH_TOKEN: String = "AuthToken"

private const val REFRESH_TOKEN: String = "RefreshToken"

private const val TOKEN_CREATION_TIME: String = "TokenCreationEpochInSecs"

private const val EXPIRES_IN: String = "ExpiresInSecs"

private const val FIS_ERROR: String = "FisError"

private const val POST: String = "POST"

/**
 * Key whose presence in a reply bundle makes then send the stored bundle onward.
 */
private const val MESSENGER_REPLY: String = "google.messenger"

/**
 * Relative path appended to the configured base URL for tag group updates.
 */
private const val TAG_GROUP_PATH: String = "api/channels/tags/"

/**
 * Relative path appended to the configured base URL for subscription list updates.
 */
private const val SUBSCRIPTION_PATH: String = "api/channels/subscription_lists"

/**
 * Top-level key under which updateTagGroups places the contact and channel audience object.
 */
private const val AUDIENCE_KEY: String = "audience"
