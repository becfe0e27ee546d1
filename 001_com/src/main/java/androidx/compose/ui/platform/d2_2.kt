/*
 * Zero-argument callback holding three untyped arguments and a case index taken from the
 * constructor; invoke casts the arguments to the types the chosen case needs and fails at a cast
 * otherwise. Cases 0 to 6 match exact indices, and every other index measures text width. The
 * cases detach listeners from a view, forward a view and state to tracked entries, and produce a
 * cleaned certificate list. Others run or skip a composition group on a recorder, record an event,
 * or compute a text width padded for letter spacing.
 */
package androidx.compose.ui.platform

import ads_mobile_sdk.fs0
import ads_mobile_sdk.gj1
import ads_mobile_sdk.q6_2
import android.text.BoringLayout
import android.text.Layout
import android.text.Spanned
import android.text.TextPaint
import android.view.View
import certs.CertificateCheck
import certs.Endpoint
import certs.SessionInfo
import events.EventRecorder
import java.security.cert.X509Certificate
import kotlin.jvm.internal.Lambda
import lambdas.GroupLambda
import runtime.GroupTable
import runtime.Recorder
import spans.ScaledSpacingSpan
import spans.SpacingSpan
import textlayout.TextLayoutCache
import util.ViewListeners

class d2_2(first: Any?, second: Any?, third: Any?, caseIndex: Int) : Lambda<Any?>(0), () -> Any? {
    @JvmField
    val i: Int = caseIndex

    @JvmField
    val j: Any? = first

    @JvmField
    val k: Any? = second

    @JvmField
    val l: Any? = third

    override fun invoke(): Any? {
        when (i) {
            0 -> {
                // k is removed as the view's attach-state listener, and l is removed from the
                // view's ViewListeners list.
                val view: View = j as b_2
                view.removeOnAttachStateChangeListener(k as s_2)
                val listener = l as e2_2
                ViewListeners.forView(view).listeners.remove(listener)
                return Unit
            }
            1 -> {
                val tracked = j as q6_2
                if (!tracked.f) {
                    val state = l as fs0
                    tracked.b.a(k as View, state)
                }
                return Unit
            }
            2 -> {
                // Entries with f set are skipped, yet owner.f always gets the view and state, even
                // when e is empty.
                val owner = j as gj1
                val view = k as View
                val state = l as fs0
                for (entry in owner.e.values) {
                    val tracked = entry as q6_2
                    if (tracked.f) {
                        continue
                    }
                    tracked.b.a(view, state)
                }
                owner.f.a(view, state)
                return Unit
            }
            3 -> {
                // Without a cleaner the input list is returned as given; each element is then cast
                // to X509Certificate, so any other element type throws ClassCastException.
                val cleaner = (j as CertificateCheck).cleaner
                var certificates: List<*> = k as List<*>
                if (cleaner != null) {
                    certificates = cleaner.clean(certificates, l as String)
                }
                return certificates.map { it as X509Certificate }
            }
            4 -> {
                // Unlike case 3, a cleaner is required here; the !! throws NullPointerException
                // without one.
                val cleaner = (j as CertificateCheck).cleaner!!
                return cleaner.clean((k as SessionInfo).peerCertificates(), (l as Endpoint).address.host)
            }
            5 -> {
                val recorder = k as Recorder
                // With content, it runs inside a group keyed 200, invoked with the recorder and 1.
                // Without content and with no pending changes, the count from skipNodes is added
                // to nodeCount. Otherwise the current group is entered, counts are adjusted and
                // pending work is flushed before the group is skipped and exited with the same
                // key, node and data.
                val content = j as GroupLambda?
                if (content != null) {
                    recorder.startGroup(200, GroupTable.defaultKey)
                    (content as (Any?, Any?) -> Any?).invoke(recorder, 1)
                    recorder.endGroup(false)
                } else {
                    if (recorder.changes.isEmpty()) {
                        val count = recorder.nodeCount
                        recorder.nodeCount = recorder.reader.skipNodes() + count
                    } else {
                        val reader = recorder.reader
                        val key = reader.currentKey()
                        val current = reader.current
                        val end = reader.end
                        val groups = reader.groups
                        // node is null once the reader has reached its end.
                        val node = if (current < end) reader.nodeAt(current, groups) else null
                        val data = reader.groupData()
                        recorder.enterGroup(key, node, data)
                        recorder.adjustCount(GroupTable.nodeCountAt(reader.current, groups), null)
                        recorder.flushPending()
                        reader.skipGroup()
                        recorder.exitGroup(key, node, data)
                    }
                }
                return Unit
            }
            6 -> {
                val eventRecorder = EventRecorder.instance
                // Nothing is recorded while no EventRecorder instance exists.
                if (eventRecorder != null) {
                    eventRecorder.record(j as String, (k as String) + "/" + cn.p_2.G0(l as String, '#'), false)
                }
                return Unit
            }
            else -> {
                // Takes the cached boring-layout width when metrics exist, reading the lazy value;
                // otherwise measures the whole text with the paint.
                val metrics = ((j as TextLayoutCache).metrics as Lazy<*>).value as BoringLayout.Metrics?
                val paint = l as TextPaint
                val text = k as CharSequence
                var width = if (metrics != null) {
                    metrics.width.toFloat()
                } else {
                    Layout.getDesiredWidth(text, 0, text.length, paint)
                }
                // Spans that change letter spacing need a little extra room.
                if (width != 0.0f && text is Spanned) {
                    // Spanned text with non-zero width gets 0.5 extra when the paint has letter
                    // spacing, or when any SpacingSpan or ScaledSpacingSpan occurs.
                    // nextSpanTransition returns the length only when no such span exists.
                    // Example: 40.0 with a SpacingSpan gives 40.5.
                    if (paint.letterSpacing == 0.0f) {
                        if (text.nextSpanTransition(-1, text.length, SpacingSpan::class.java) != text.length ||
                            text.nextSpanTransition(-1, text.length, ScaledSpacingSpan::class.java) != text.length
                        ) {
                            width += 0.5f
                        }
                    } else {
                        width += 0.5f
                    }
                }
                return width
            }
        }
    }
}
