/*
 * Renders a feed message as a card that slides into a parent ViewGroup, stays for seven seconds,
 * then slides back out. setFeedMessageData fills the views built by setLayout and installs the tap
 * handler. setFeedMessageViewGroup must run before present or dismiss, because both add to or
 * remove from that group. present positions and adds the view, starts the slide-in and arms a
 * Timer. dismiss cancels the timer and removes the view, either after an animation or at once.
 */
package com.obvefen.api.mmc.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.obvefen.api.mmc.data.MessageData;
import com.obvefen.core.a.d;
import com.obvefen.core.a.f;
import com.obvefen.core.h;

import java.util.Timer;
import java.util.TimerTask;

public class MessageFeedView extends MessageView {
    private static final String TAG = "MessageFeedView";
    /**
     * Milliseconds before DismissTask runs, counted from present rather than from the end of the
     * 800 ms slide-in.
     */
    private static final int DEFAULT_DISMISS_TIME = 7000;
    /**
     * Non-null only between scheduleDismissTimer and cancelDismissTimer; each present creates a
     * new Timer.
     */
    private Timer dismissTimer;

    public enum feedMessagePresentationStyle {FROM_BOTTOM, FROM_TOP, FROM_LEFT}

    /**
     * Starts as FROM_BOTTOM; the layout alignment and both slide animations branch on this value.
     */
    private feedMessagePresentationStyle presentationStyle = feedMessagePresentationStyle.FROM_BOTTOM;

    public LinearLayout layoutBg;
    public TextView headerTextView;
    public TextView subHeaderTextView;
    public TextView descriptionTextView;
    public NetworkImageView iconImageView;
    public d messageImageView;
    /**
     * Taken from f.t(context).bb() in each constructor and shared by the icon and image views when
     * loading URLs.
     */
    ImageLoader imageLoader;

    /**
     * The parent this view is added to and removed from; it must be set before present, dismiss or
     * finishDismissal run.
     */
    protected ViewGroup feedMessageViewGroup;

    public MessageFeedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageLoader = f.t(context).bb();

        setLayout(context);
    }

    public MessageFeedView(Context context) {
        super(context);
        imageLoader = f.t(context).bb();

        setLayout(context);
    }

    @Override
    public void setFeedMessageData(final MessageData message) {
        super.setFeedMessageData(message);

        headerTextView.setText(message.getHeader());
        subHeaderTextView.setText(message.getSubHeader());

        // A null or empty description hides the view with GONE, so it takes no space in the card.
        if (!TextUtils.isEmpty(message.getDescription())) {
            descriptionTextView.setText(message.getDescription());
            descriptionTextView.setVisibility(View.VISIBLE);
        } else {
            descriptionTextView.setVisibility(View.GONE);
        }

        iconImageView.setImageUrl(message.getIconURL(), imageLoader);

        // The literal text "null" counts as no image, the same as a null URL. In that case the
        // image view is taken out of the layout with GONE.
        if (message.getImageURL() != null && !message.getImageURL().equals("null")) {
            messageImageView.setImageUrl(message.getImageURL(), imageLoader);
            messageImageView.setVisibility(View.VISIBLE);

            messageImageView.a(new d.a_2() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onError() {

                }
            });
        } else {
            messageImageView.setVisibility(View.GONE);
        }

        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap does nothing unless the action URL is set and is not the text "null".
                if (message.getActionURL() != null && !message.getActionURL().equals("null")) {
                    // url must be set before tap(), which passes it to the portal activity and
                    // then dismisses this view without animation.
                    url = message.getActionURL();

                    tap();
                    // Runs after tap(), so the Session calls happen once the view has already left
                    // the group.
                    message.notifyTapped();
                }
            }
        });
    }

    /**
     * Builds RelativeLayout parameters that fill the width. FROM_TOP pins the view to the parent's
     * top, while FROM_BOTTOM and FROM_LEFT both pin it to the bottom. The alignment rules take
     * effect only when the parent group is a RelativeLayout.
     */
    private void setLayoutParams() {
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        if (presentationStyle == feedMessagePresentationStyle.FROM_TOP) {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        } else {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }

        this.setLayoutParams(layoutParams);
    }

    /**
     * Builds a gray background that holds a white padded card. Inside the card come a row with the
     * icon beside a header and subheader column, then the description, then the message image. The
     * card's top and bottom margins let the gray show above and below it. All sizes go through h.a
     * with the context.
     */
    private void setLayout(Context context) {
        layoutBg = new LinearLayout(context);
        android.view.ViewGroup.LayoutParams bgLayoutParams = new android.view.ViewGroup.LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.MATCH_PARENT
        );
        layoutBg.setLayoutParams(bgLayoutParams);
        layoutBg.setBackgroundColor(Color.parseColor("#d3d6db"));
        layoutBg.setOrientation(LinearLayout.VERTICAL);

        LinearLayout contentLayout = new LinearLayout(context);
        LinearLayout.LayoutParams contentLayoutParams = new LinearLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.MATCH_PARENT
        );
        contentLayout.setPadding(h.a(12, context), h.a(12, context), h.a(12, context), h.a(12, context));
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setBackgroundColor(Color.parseColor("#ffffff"));

        contentLayoutParams.bottomMargin = h.a(10, context);
        contentLayoutParams.topMargin = h.a(10, context);
        contentLayout.setLayoutParams(contentLayoutParams);

        LinearLayout iconContentLayout = new LinearLayout(context);
        LinearLayout.LayoutParams iconCntentLayoutParams = new LinearLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT
        );
        iconContentLayout.setOrientation(LinearLayout.HORIZONTAL);
        iconContentLayout.setLayoutParams(iconCntentLayoutParams);

        iconImageView = new NetworkImageView(context);
        android.view.ViewGroup.LayoutParams imageViewLayoutParams = new android.view.ViewGroup.LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT
        );
        // Replaces the MATCH_PARENT and WRAP_CONTENT values set just above with a fixed square of
        // h.a(40, context) on each side.
        imageViewLayoutParams.width = h.a(40, context);
        imageViewLayoutParams.height = h.a(40, context);
        iconImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        iconImageView.setLayoutParams(imageViewLayoutParams);

        LinearLayout headerSubHeaderContentViewLayout = new LinearLayout(context);
        LinearLayout.LayoutParams headerSubHeaderContentViewLayoutParams = new LinearLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT
        );
        headerSubHeaderContentViewLayout.setOrientation(LinearLayout.VERTICAL);
        headerSubHeaderContentViewLayout.setPadding(h.a(10, context), 0, 0, 0);
        headerSubHeaderContentViewLayout.setLayoutParams(headerSubHeaderContentViewLayoutParams);

        headerTextView = new TextView(context);
        // This one params object is shared by the header, subheader and description views, so a
        // change to it affects all three.
        android.view.ViewGroup.LayoutParams headerViewLayoutParams = new android.view.ViewGroup.LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT
        );
        headerTextView.setTextSize(14);
        headerTextView.setTypeface(Typeface.DEFAULT_BOLD);
        headerTextView.setTextColor(Color.parseColor("#000000"));
        headerTextView.setLayoutParams(headerViewLayoutParams);

        subHeaderTextView = new TextView(context);
        subHeaderTextView.setTextSize(12);
        subHeaderTextView.setTextColor(Color.parseColor("#8c909b"));
        subHeaderTextView.setLayoutParams(headerViewLayoutParams);

        headerSubHeaderContentViewLayout.addView(headerTextView);
        headerSubHeaderContentViewLayout.addView(subHeaderTextView);

        iconContentLayout.addView(iconImageView);
        iconContentLayout.addView(headerSubHeaderContentViewLayout);

        descriptionTextView = new TextView(context);
        descriptionTextView.setTextSize(14);
        descriptionTextView.setTextColor(Color.parseColor("#000000"));
        descriptionTextView.setPadding(0, 0, h.a(13, context), h.a(5, context));
        descriptionTextView.setLayoutParams(headerViewLayoutParams);

        messageImageView = new d(context);
        MarginLayoutParams messageImageViewLayoutParams = new MarginLayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT
        );
        messageImageViewLayoutParams.topMargin = h.a(12, context);
        messageImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        messageImageView.setLayoutParams(messageImageViewLayoutParams);

        contentLayout.addView(iconContentLayout);
        contentLayout.addView(descriptionTextView);
        contentLayout.addView(messageImageView);

        layoutBg.addView(contentLayout);

        this.addView(layoutBg);
    }

    public void setFeedMessageViewGroup(ViewGroup vg) {
        feedMessageViewGroup = vg;
    }

    @Override
    public void present() {
        // super.present fires onPresented only while getParent() is null, so it must run before
        // the addView below. Setting the layout params first lets addView use the alignment rule.
        super.present();
        //set position
        setLayoutParams();

        //add item to view group
        feedMessageViewGroup.addView(MessageFeedView.this, this.getLayoutParams());

        //animate into position
        this.startAnimation(createPresentAnimation());

        // The timer is armed only after the view is added; DismissTask fires DEFAULT_DISMISS_TIME
        // ms later.
        scheduleDismissTimer();
    }

    @Override
    public void dismiss(boolean animated) {
        // super.dismiss notifies onDismissed at the start, before any animation runs.
        super.dismiss(animated);
        // Cancelling first stops the pending automatic dismissal from calling dismiss again after
        // a manual or tap dismissal.
        cancelDismissTimer();

        if (animated) {
            //animate out of position
            Animation dismissAnimation = createDismissAnimation();
            this.startAnimation(dismissAnimation);
            dismissAnimation.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationEnd(Animation animation) {
                    // Posting finishDismissal to the view's message queue makes the removal from
                    // the group happen after the animation callback has returned.
                    MessageFeedView.this.post(new Runnable() {
                        public void run() {
                            finishDismissal();
                        }
                    });
                }

                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationStart(Animation animation) {
                }
            });
        } else {
            // Without animation the view leaves the group at once, as happens when tap() calls
            // dismiss(false).
            finishDismissal();
        }
    }

    @Override
    protected void finishDismissal() {
        super.finishDismissal();
        //remove from view group
        feedMessageViewGroup.removeView(MessageFeedView.this);
    }

    /**
     * Runs on the Timer's background thread, so it moves to the UI thread before touching views.
     * getContext() must be an Activity, or the cast throws ClassCastException.
     */
    private class DismissTask extends TimerTask {
        @Override
        public void run() {
            ((Activity) getContext()).runOnUiThread(new Runnable() {
                public void run() {
                    dismiss(true);
                }
            });
        }
    }

    private void scheduleDismissTimer() {
        dismissTimer = new Timer();
        dismissTimer.schedule(new DismissTask(), DEFAULT_DISMISS_TIME);
    }

    private void cancelDismissTimer() {
        if (dismissTimer != null) {
            dismissTimer.cancel();
            dismissTimer = null;
        }
    }

    /**
     * Offsets are fractions of the view's own size. The default FROM_BOTTOM case moves the Y
     * offset from 1 to 0, starting one full height below the final place. FROM_TOP starts at -1
     * height and FROM_LEFT at -1 width.
     */
    private Animation createPresentAnimation() {
        Animation slideAnimation;

        if (presentationStyle == feedMessagePresentationStyle.FROM_LEFT) {
            slideAnimation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f
            );
        } else if (presentationStyle == feedMessagePresentationStyle.FROM_TOP) {
            slideAnimation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0f
            );
        } else {
            slideAnimation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f
            );
        }

        // A 400 ms start offset plus a 400 ms duration puts the view in place about 800 ms after
        // present.
        slideAnimation.setDuration(400);
        slideAnimation.setStartOffset(400);

        return slideAnimation;
    }

    /**
     * Mirrors the present animation, moving from 0 to the same off-screen offset, so the view
     * leaves toward the side it came from. With the same timing, finishDismissal runs about 800 ms
     * after dismiss(true).
     */
    private Animation createDismissAnimation() {
        Animation slideAnimation;

        if (presentationStyle == feedMessagePresentationStyle.FROM_LEFT) {
            slideAnimation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -1f,
                    Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f
            );
        } else if (presentationStyle == feedMessagePresentationStyle.FROM_TOP) {
            slideAnimation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -1f
            );
        } else {
            slideAnimation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f
            );
        }

        slideAnimation.setDuration(400);
        slideAnimation.setStartOffset(400);

        return slideAnimation;
    }
}
