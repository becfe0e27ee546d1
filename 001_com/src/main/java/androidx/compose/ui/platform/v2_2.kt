/*
 * A single flow collector routes each emitted value to one of seventeen handlers, chosen by the
 * case index fixed at construction, and casts the target to the type that case expects. Some cases
 * copy values into state flows or forward a bare signal to a listener. Most cases rebuild or
 * animate ad views (countdown and skip buttons, companion views, renderer content, web parts,
 * freeze frames) when the current ad part or resource changes. Target and case index must be
 * paired correctly, or the first emission throws a ClassCastException. Several view cases compare
 * the new value with a stored current value, so a repeated emission leaves the existing views in
 * place.
 */
package androidx.compose.ui.platform

import a0.a_2
import a0.b_2
import a0.e_2
import a0.f_2
import a0.h_2
import a0.j
import a0.k_2
import a0.l_2
import android.transition.Fade
import android.transition.TransitionManager
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import animation.VisibilityAnimator
import com.moloco.sdk.internal.DeferredViewAction
import com.moloco.sdk.internal.MolocoLogger
import com.moloco.sdk.internal.publisher.AdEventForwarder
import com.moloco.sdk.internal.publisher.PublisherEventReceiver
import com.moloco.sdk.service_locator.LocatorCallbacks
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.AdShowListenerHolder
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.ui.AdButtonsLayout
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.ui.ButtonModel
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.ui.ButtonStateProvider
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.ui.CountdownButtonState
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.ui.CountdownButtonView
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.ui.inlineInstall.InlineInstallController
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.ui.inlineInstall.InstallRequest
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.ui.rewardedcountdowntimer.CircularCountdownView
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.ui.rewardedcountdowntimer.TextCountdownView
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.CompanionResource
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.StaticResource
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.WebResource
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.ad.AdPart
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.ad.CompanionPart
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.ad.DecPart
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.ad.LinearPart
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.ad.WebPart
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.compose.CompanionActionCallback
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.compose.CompanionAdView
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.compose.CompanionContentView
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.compose.CompanionOverlayLayout
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.compose.DecAdView
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.compose.LinearAdView
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.compose.VastRendererView
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.linear.freeze.FreezeFrameCapture
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.linear.freeze.FreezeFrameView
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.webview.WebAdCallback
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.webview.WebAdContainerView
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.webview.WebViewEventCallback
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.webview.defaultButtonSize
import dg.e1_2
import dg.i0
import dg.y0_2
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import m3.a1_2
import m3.q0_2
import resourceview.StaticResourceViews
import t0.s_2

/**
 * Flow collector whose body is selected by [caseIndex]; each emitted value is applied to [target].
 */
class v2_2(
    val target: Any,
    val caseIndex: Int,
) : FlowCollector<Any?> {
    /**
     * Each value is handled synchronously and nothing here suspends. Any case index other than 0
     * to 16 falls to the final branch, which treats the target as q0_2.
     */
    override suspend fun emit(value: Any?) {
        when (caseIndex) {
            // Any Number is converted before it is stored, so an emitted Int 3 becomes 3.0f in the
            // target's a.value.
            0 -> { (target as q1).a.value = (value as Number).toFloat() }
            // Cases 1 to 4 ignore the emitted value and use each emission only as a signal to
            // notify the target.
            1 -> { (target as AdEventForwarder).adListener.onEvent() }
            2 -> { (target as AdShowListenerHolder).adShowListener?.onAdShowEvent() }
            3 -> { (target as PublisherEventReceiver).handleEvent() }
            4 -> { (target as WebViewEventCallback).invoke() }
            5 -> {
                val state = value as CountdownButtonState
                val view = target as CountdownButtonView
                // stateApplied is false only before the first state arrives, so the first state is
                // applied instantly and every later one fades. The flag is set before branching so
                // that all later emissions take the animated path.
                val wasAnimating = view.stateApplied
                view.stateApplied = true
                if (wasAnimating) {
                    VisibilityAnimator.animate(view, state.isVisible, view.fadeDuration, view.fadeInterpolator, null)
                } else {
                    // A running fade is cancelled so it cannot overwrite the alpha and visibility
                    // set on the next lines.
                    view.animate().cancel()
                    view.alpha = if (state.isVisible) 1f else 0f
                    view.visibility = if (state.isVisible) View.VISIBLE else View.GONE
                }
                val showBao = state.isSkippable
                val bao = view.skipButton
                // This is the same first-call pattern for the skip button: reset is false for the
                // first state and true for every later one, and it is passed to setSkippable.
                val reset = bao.initialized
                bao.initialized = true
                val baoView = bao.countdownTimer
                // A skippable state hides the countdown timer and enables skipping. Otherwise the
                // timer is shown only when showCountdown is set.
                if (showBao) {
                    baoView?.visibility = View.GONE
                    bao.setSkippable(true, reset)
                } else {
                    bao.setSkippable(false, reset)
                    baoView?.let { it.visibility = if (state.showCountdown) View.VISIBLE else View.GONE; if (state.showCountdown) {
                        // With totalSeconds 30 and secondsLeft 12, the circular label shows "12"
                        // and the text label's template has [SECONDS_LEFT] replaced by "12". Both
                        // progress indicators receive (30, 12).
                        val ft = state.totalSeconds; val s = state.secondsLeft
                        (it.circularCountdown as CircularCountdownView?)?.let { r -> r.label.setText(s.toUInt().toString()); r.progressIndicator.update(ft, s) }
                        (it.textCountdown as TextCountdownView?)?.let { l -> l.label.setText(l.template.replace("[SECONDS_LEFT]", s.toUInt().toString())); l.progressIndicator.update(ft, s) }
                    } }
                }
            }
            6 -> {
                val linearOverlay = value as AdPart?
                val overlay = target as AdButtonsLayout
                // A last part always uses lastPartButtonFactory, whatever its type. A non-last
                // LinearPart uses the linear factory and other non-last parts use the default one.
                // A null part yields no factory.
                val startSkip = linearOverlay?.isLastPart(); val showSkipBtn = when (startSkip) { true -> overlay.lastPartButtonFactory; false -> when (linearOverlay) { is LinearPart -> overlay.linearButtonFactory; is CompanionPart, is DecPart, is WebPart, null -> overlay.defaultButtonFactory }; null -> null }
                val showSkipCountdown = linearOverlay is LinearPart
                // A model is built only for companion, dec or linear parts that have a factory. A
                // non-last WebPart gets the default factory but still no model, so it shows no
                // button.
                val overlayModel = if (showSkipBtn != null && (linearOverlay is CompanionPart || linearOverlay is DecPart || showSkipCountdown)) ButtonModel(linearOverlay!!::class.java, linearOverlay.isLastPart(), showSkipCountdown) else null
                // The button is rebuilt when the model differs from the stored one, or when a
                // model exists but its view is missing. An equal model keeps the current view.
                if (overlayModel != overlay.buttonModel || (overlayModel != null && overlay.buttonView == null)) {
                    overlay.buttonModel = overlayModel
                    // The old button is removed before a new one is created, so the layout holds
                    // at most one button child.
                    overlay.buttonView?.let { overlay.removeView(it) }
                    overlay.buttonView = null
                    if (overlayModel != null && showSkipBtn != null) {
                        val ctx = overlay.context
                        val schedule = Ref.IntRef(); schedule.element = 0
                        val onInfoBtnClick = overlay.adController.countdownState()
                        // Clicks on the new button advance to the next ad part or dismiss the ad.
                        // Render notifications go to the controller's onButtonRendered, and the
                        // schedule counter starts at 0.
                        overlay.buttonView = showSkipBtn(ctx, ButtonStateProvider(onInfoBtnClick, schedule, showSkipCountdown), overlay.adController::goNextAdPartOrDismissAd, { p0 -> overlay.adController.onButtonRendered(p0) }, LocatorCallbacks(16)) as CountdownButtonView
                        overlay.addView(overlay.buttonView, FrameLayout.LayoutParams(-1, -1))
                    }
                }
            }
            // Only a false value acts: it marks any pending install request as cancelled. True
            // values, or the absence of a pending request, do nothing.
            7 -> { if (!(value as Boolean)) { ((target as InlineInstallController).pendingRequest as InstallRequest?)?.let { it.cancelled = true } } }
            // MutableStateFlow drops a value equal to its current one, so repeated identical
            // booleans cause no new emission downstream.
            8 -> { (target as MutableStateFlow<Boolean>).value = value as Boolean }
            9 -> {
                val model = value as CompanionResource?
                val renderer = target as CompanionAdView
                // The resource is stored and all children are cleared on every emission, even when
                // the same resource arrives again. If the web view factory returns null, the
                // renderer stays empty.
                renderer.resource = model
                renderer.removeAllViews()
                when (model) { is WebResource -> com.urbanairship.e_2.L(renderer.context, model)?.let { renderer.addView(it, FrameLayout.LayoutParams(-1, -1)) }
                is StaticResource -> renderer.addView(StaticResourceViews.create(renderer.context, model).apply { layoutParams = FrameLayout.LayoutParams(-2, -2, Gravity.CENTER) })
                null -> Unit }
            }
            10 -> {
                val model = value as CompanionResource?
                val renderer = target as CompanionOverlayLayout
                // Nothing happens unless the resource changed. A null resource fades the layout
                // out and passes the current first child to the deferred action. A new resource
                // replaces the children at once and then fades in.
                if (model != renderer.currentResource) {
                    renderer.currentResource = model
                    val interpolator = renderer.fadeInterpolator
                    if (model == null) {
                        val currentView = if (renderer.childCount > 0) renderer.getChildAt(0) else null
                        VisibilityAnimator.animate(renderer, false, renderer.fadeDuration, interpolator, DeferredViewAction(6, currentView, renderer))
                    } else {
                        renderer.removeAllViews()
                        renderer.addView(CompanionContentView(renderer.context, model, CompanionActionCallback(renderer, 0), CompanionActionCallback(renderer, 1)))
                        VisibilityAnimator.animate(renderer, true, renderer.fadeDuration, interpolator, null)
                    }
                }
            }
            11 -> {
                val newOverlay = value as AdPart?
                val parent = target as VastRendererView
                // An unchanged part skips the rebuild entirely. The visibility of the controls is
                // still updated below.
                val sameOverlay = parent.currentPart == newOverlay
                val controls = parent.controlsView
                run rebuild@{
                    if (!sameOverlay) {
                        val handlers = parent.clickHandlers
                        val newContent: View? = when (newOverlay) { is CompanionPart -> CompanionAdView(parent.context, newOverlay.companion, handlers?.onCompanionClick)
                        is LinearPart -> {
                            val lifecycle = parent.viewLifecycle
                            // A LinearAdView needs the view lifecycle. Returning here skips the
                            // assignment of currentPart, so a later emission of the same part
                            // retries the build.
                            if (lifecycle == null) {
                                MolocoLogger.warn("VastRendererView", "Skipping Linear rebuild: lifecycle not resolved (view detached?)")
                                return@rebuild
                            }
                            LinearAdView(parent.context, newOverlay.linear, handlers?.onLinearClick, parent.playbackConfig, lifecycle, parent.linearEventListener, parent.linearErrorListener, parent.linearProgressListener, parent.buttonRenderedListener, parent.onLinearComplete)
                        }
                        is WebPart -> null
                        is DecPart -> DecAdView(parent.context, newOverlay.dec, handlers?.onDecClick, parent.buttonRenderedListener)
                        null -> null }
                        parent.currentPart = newOverlay
                        // WebPart and null produce no view, so the placeholder is shown instead
                        // and the content slot is never empty.
                        val content = newContent ?: parent.placeholderView
                        if (parent.contentView != content) {
                            val duration = parent.resources.getInteger(2131427383).toLong()
                            // The transition starts before the old view is removed and the new one
                            // is added, so the swap fades over the duration read from resources.
                            TransitionManager.beginDelayedTransition(parent, Fade().also { it.setDuration(duration) })
                            parent.contentView?.let {
                                parent.removeView(it)
                                parent.contentView = null
                            }
                            // Insert below the overlay views that stay on top of the content
                            val overlayCount = (if (parent.overlayView != null) 1 else 0) + (if (parent.progressView != null) 1 else 0) + (if (controls != null) 1 else 0)
                            // With four children left and the overlay, progress and controls views
                            // all present, the index is 1, so new content sits below those three
                            // views. A negative result is clamped to 0.
                            val index = parent.childCount - overlayCount
                            parent.addView(content, if (index < 0) 0 else index, FrameLayout.LayoutParams(-1, -1, Gravity.CENTER_HORIZONTAL))
                            parent.contentView = content
                            // If the parent already has a size, the content is measured and laid
                            // out at that exact size right away, without waiting for the next
                            // layout pass.
                            if (parent.measuredWidth > 0 && parent.measuredHeight > 0) {
                                content.measure(View.MeasureSpec.makeMeasureSpec(parent.measuredWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(parent.measuredHeight, View.MeasureSpec.EXACTLY))
                                content.layout(0, 0, parent.measuredWidth, parent.measuredHeight)
                            }
                        }
                    }
                }
                // Playback controls are visible only for linear and companion parts and are hidden
                // for web, dec and null parts.
                controls?.let { it.visibility = when (newOverlay) { is LinearPart, is CompanionPart -> View.VISIBLE; is WebPart, is DecPart -> View.GONE; null -> View.GONE } }
            }
            12 -> {
                val shouldFreeze = value as Boolean
                val overlay = target as FreezeFrameView
                if (shouldFreeze) {
                    val cached = overlay.frameBitmap
                    // A cached frame is shown immediately. Otherwise capture is launched at most
                    // once, guarded by captureStarted. If captureScope is null, the flag stays
                    // false, so a later true retries the capture.
                    if (cached != null) { overlay.setImageBitmap(cached); overlay.visibility = View.VISIBLE } else if (!overlay.captureStarted) { overlay.captureScope?.let { overlay.captureStarted = true; it.launch(block = FreezeFrameCapture(overlay, null)) } }
                } else { overlay.visibility = View.INVISIBLE }
            }
            13 -> { (target as MutableStateFlow<Boolean>).value = value as Boolean }
            14 -> {
                val newOverlay = value as AdPart?
                val web = target as WebAdContainerView
                // Only a change of part does anything. WebPart builds a web view through the
                // factory, DecPart builds a DecAdView without click or render listeners, and other
                // parts leave no part view.
                if (web.currentPart != newOverlay) {
                    val overlayView: View? = when (newOverlay) { is WebPart -> web.webViewFactory(web.context, web.markup, web.tintColor, web.linkHandler, web.viewScope, WebAdCallback(web, 0), WebAdCallback(web, 1), web.buttonRenderedListener, defaultButtonSize, true) as View?
                    is DecPart -> DecAdView(web.context, newOverlay.dec, null, null)
                    is CompanionPart, is LinearPart, null -> null }
                    web.currentPart = newOverlay
                    if (web.partView != overlayView) {
                        val duration = web.resources.getInteger(2131427383).toLong()
                        TransitionManager.beginDelayedTransition(web, Fade().also { it.setDuration(duration) })
                        web.partView?.let { web.removeView(it) }
                        web.partView = null
                        // The new view is inserted at the anchor's index, which places it beneath
                        // the anchor in drawing order. If the anchor is not a child, the index is
                        // -1, which appends the view at the end.
                        overlayView?.let { web.addView(it, web.indexOfChild(web.anchorView), FrameLayout.LayoutParams(-1, -1)); web.partView = it }
                    }
                }
            }
            // The state is stored in h before a is called with its nested a.a value and
            // y0_2.GENERAL.
            15 -> { val state = value as i0; val view = target as e1_2; view.h = state; view.a(state.a.a, y0_2.GENERAL) }
            16 -> {
                val event = value as h_2
                val set = target as s_2<h_2>
                // e_2, a_2 and k_2 events are added to the set as they are. f_2, b_2, l_2 and j
                // remove the element held in their field a. Any other h_2 subtype leaves the set
                // unchanged.
                if (event is e_2) set.add(event)
                else if (event is f_2) set.remove(event.a)
                else if (event is a_2) set.add(event)
                else if (event is b_2) set.remove(event.a)
                else if (event is k_2) set.add(event)
                else if (event is l_2) set.remove(event.a)
                else if (event is j) set.remove(event.a)
            }
            else -> { (target as q0_2).let { if (it.h.g() !is a1_2) it.e(true) } }
        }
    }
}
