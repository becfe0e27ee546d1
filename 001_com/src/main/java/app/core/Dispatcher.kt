/*
 * Turns an integer kind and one shared label string into several unrelated roles, where each
 * method reads the label in its own way. The companion functions build settings-request parameters
 * and headers from a SettingsRequest, and decode a codec string from a byte reader. Instance
 * methods use the label as a handler-thread name, a watermark bitmap key, an expected push token,
 * an emoji text match, a toString body for kinds 5 and 9, and a URL in settings log messages. The
 * secondary constructors set the label, and every method that reads it assumes this has happened.
 */
package app.core

import android.graphics.Bitmap
import android.graphics.Shader
import android.graphics.drawable.BitmapDrawable
import android.os.Handler
import android.os.HandlerThread
import android.text.TextUtils
import android.util.Log
import android.view.View

import com.google.android.gms.internal.playcore_hsdp.zzg
import com.urbanairship.UAirship
import com.urbanairship.f0_2
import com.urbanairship.push.PushProvider
import com.urbanairship.push.fcm.FcmPushProvider

import java.util.HashMap

import composables.ComposableLambdas
import install.InstallIdProvider
import job.JobRequest
import lambdas.ContentLambda
import logging.Logger
import platform.AppContext
import push.PushRegistrar
import request.HttpRequest
import response.HttpResponse
import runtime.Composer
import runtime.UpdateScope
import settings.SettingsRequest
import url.UrlSource

import org.json.JSONObject

class Dispatcher(val kind: Int) : zzg, f0_2, androidx.emoji2.text.p_2,
	com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.w_2
{
	constructor(s: String?, i: Int) : this(i) {
		label = s
	}

	// Fixes kind at 7 and stores the url as the label. A null url throws IllegalArgumentException
	// instead of leaving the label unset.
	constructor(url: String?, source: UrlSource?) : this(7) {
		if (url == null) {
			throw IllegalArgumentException("url must not be null.")
		} else {
			this.label = url
		}
	}

	companion object {
		@JvmStatic
		fun createMetadata(metadata: SettingsRequest): HashMap<String, String?> {
			// Null values are kept as map entries. The instance entry is added only when
			// instanceId is non-null and non-empty.
			val _metadata = metadata.buildVersion
			val displayVersion = metadata.displayVersion
			val eventCode = metadata.source.toString()
			val intentAction = metadata.instanceId as String?
			val map = HashMap<String, String?>()
			map["build_version"] = _metadata as String?
			map["display_version"] = displayVersion as String?
			map["source"] = eventCode
			if (!TextUtils.isEmpty(intentAction)) {
				map["instance"] = intentAction
			}
			return map
		}

		@JvmStatic
		fun addCrashlyticsHeaders(request: HttpRequest, metadata: SettingsRequest) {
			val str = metadata.googleAppId as String?
			if (str != null) {
				request.header("X-CRASHLYTICS-GOOGLE-APP-ID", str)
			}
			request.header("X-CRASHLYTICS-API-CLIENT-TYPE", "android")
			request.header("X-CRASHLYTICS-API-CLIENT-VERSION", "20.0.3")
			request.header("Accept", "application/json")
			val str2 = metadata.deviceModel as String?
			if (str2 != null) {
				request.header("X-CRASHLYTICS-DEVICE-MODEL", str2)
			}
			val str3 = metadata.osBuildVersion as String?
			if (str3 != null) {
				request.header("X-CRASHLYTICS-OS-BUILD-VERSION", str3)
			}
			val str4 = metadata.osDisplayVersion as String?
			if (str4 != null) {
				request.header("X-CRASHLYTICS-OS-DISPLAY-VERSION", str4)
			}
			val str5 = (metadata.installIdProvider as InstallIdProvider).installIds().installationId
			if (str5 != null) {
				request.header("X-CRASHLYTICS-INSTALLATION-ID", str5)
			}
		}

		@JvmStatic
		fun parseCodec(n: com.google.android.material.datepicker.n_2): Dispatcher? {
			val str: String
			n.I(2)
			// Profile and level are packed into the next two bytes.
			val v = n.v()
			// The value i is the top seven bits of the first byte. The value i2 takes the first
			// byte's low bit as bit 5 and the second byte's top five bits below it. For example,
			// bytes 16 and 40 give i=8 and i2=5, which produce "hev1.08.05".
			val i = v shr 1
			val i2 = ((n.v() shr 3) and 31) or ((v and 1) shl 5)
			when (i) {
				4, 5, 7 -> str = "dvhe"
				8 -> str = "hev1"
				9 -> str = "avc3"
				else -> return null
			}
			// Both numbers are zero-padded to two digits, and the result is wrapped as a kind-0
			// Dispatcher.
			return Dispatcher(StringBuilder().append(str).append(".0").append(i).append(if (i2 >= 10) "." else ".0").append(i2).toString(), 0)
		}
	}

	var label: String? = null

	override fun getResult(): Any {
		return this
	}

	override fun zza(): Any {
		// Each call starts a new thread named by the label, with priority 10. The thread must be
		// started before getLooper can return its looper.
		val handlerThread = HandlerThread(this.label, 10)
		handlerThread.start()
		return Handler(handlerThread.getLooper())
	}

	fun applyWatermark(view: View) {
		val bitmap: Bitmap? = com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.linear.freeze.f_2.b(label)

		// With no bitmap for the label, the view is left untouched.
		if (bitmap == null) {
			return
		}

		val drawable = BitmapDrawable(AppContext.get(null).getResources(), bitmap)
		val mode = Shader.TileMode.REPEAT
		// REPEAT on both axes tiles the bitmap across the whole view instead of stretching it.
		drawable.setTileModeXY(mode, mode)
		drawable.setTargetDensity(AppContext.get(null).getResources().getDisplayMetrics())

		view.foreground = drawable
		view.setClickable(false)
		view.setFocusable(false)
		view.contentDescription = "Watermark Overlay"
		view.tag = "Watermark Overlay"
	}

	override fun onAirshipReady(airship: UAirship) {

		val analytics: PushRegistrar = airship.f
		val intArray = intArrayOf(4)
		val permissionDelegates =
			analytics.permissionDelegates
		// Nothing happens unless the delegate reports enabled for {4} and a push provider exists.
		if (permissionDelegates.isEnabled(intArray)) {
			val pushProvider: PushProvider? = analytics.pushProvider

			if (pushProvider != null) {
				if (pushProvider.javaClass == FcmPushProvider::class.java) {
					val str2 = analytics.preferences.getString("com.urbanairship.push.REGISTRATION_TOKEN_KEY")
					val string: String? = label
					// The stored token is reset only for the FCM provider, and only when the label
					// is non-null and differs from it. The update job is dispatched for any
					// provider.
					if (string != null && string != str2) {
						analytics.resetRegistrationToken()
					}
				}

				val builder = JobRequest.newBuilder()
				builder.action = "ACTION_UPDATE_PUSH_REGISTRATION"
				builder.componentName = PushRegistrar::class.java.name
				builder.networkType = 0
				val job = builder.build()
				analytics.jobDispatcher.dispatch(job)
			}
		}
	}

	override fun toString(): String {
		val sb: StringBuilder
		when (kind) {
			5 -> {
				sb = StringBuilder("<")
				sb.append(label)
				sb.append('>')
				return sb.toString()
			}

			9 -> {
				sb = StringBuilder("Phase('")
				sb.append(label)
				sb.append("')")
				return sb.toString()
			}

			else -> return super.toString()
		}
	}

	override fun b(
		charSequence: CharSequence,
		start: Int,
		end: Int,
		metadata: androidx.emoji2.text.w_2
	): Boolean {
		if (TextUtils.equals(charSequence.subSequence(start, end), label)) {
			// This keeps bits 0 and 1 of c, clears the higher bits and sets bit 2. For example, 9
			// becomes 5.
			metadata.c = metadata.c and 3 or 4
			return false
		}
		return true
	}

    fun renderWatermark(
        content: ContentLambda,
        composer: Composer,
        flags: Int
    ) {
        composer.startGroup(412679763)
        var i2 = flags
        // Bits 1 and 2 record whether content changed, and bits 4 and 5 do the same for this.
        // Unchanged values give 2 and 16, so flags 0 becomes 18.
        if (flags and 6 == 0) {
            i2 = flags or if (composer.changed(content)) 4 else 2
        }
        if ((i2 and 48) == 0) {
            i2 = i2 or if (composer.changed(this)) 32 else 16
        }
        // A value of 18 here means both values are unchanged and bit 0 is clear, so the body is
        // skipped when the composer allows it.
        if ((i2 and 19) == 18 && composer.isSkipping()) {
            composer.skipToGroupEnd()
        } else {
            val wrapped = ComposableLambdas.create(composer, 586795374,
				com.moloco.sdk.internal.publisher.nativead.ui.d_2(
					content, 2
				)
			)
            com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.linear.freeze.f_2.f(label, wrapped, composer, 48)
        }
        val update_scope: UpdateScope? = composer.endGroup()
        if (update_scope != null) {
            // The group is re-run later with the same content and flags.
            update_scope.block = com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.a_2(this, content, flags)
        }
    }

	fun parseSettings(response: HttpResponse): JSONObject? {

		val sb: StringBuilder = StringBuilder().append("Settings response code was: ")
		val i = response.code
		Logger.instance.debug(
			sb.append(i)
		.toString())

		val url = this.label

		var result: JSONObject? = null

		// Only codes 200 to 203 are parsed. Any other code returns null and is logged at level 6
		// when that level is loggable.
		if (i == 200 || i == 201 || i == 202 || i == 203) {
			val body = response.body

			try {
				result = JSONObject(body)
			} catch (e: Exception) {
				Logger.instance.warn("Failed to parse settings JSON from $url", e)
				Logger.instance.warn("Settings response $body", null)
				result = null
			}
		} else {
			val message = "Settings request failed; (status: $i) from $url"
			if (Logger.instance.isLoggable(6)) {
				Log.e("FirebaseCrashlytics", message, null)
			}
		}
		return result
	}
}
