/*
 * Base RelativeLayout for message displays that reports presented, dismissed and tapped events to
 * one optional listener and opens the portal activity on tap. Subclasses override present, dismiss
 * and finishDismissal and call super so the listener still fires.
 */
package com.obvefen.api.mmc.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.obvefen.api.ObveFen;
import com.obvefen.api.mmc.data.MessageData;

public class MessageView extends RelativeLayout {
	protected static final String TAG = "ObveFen.MessageView";

    public interface MessageViewListener {
        void onPresented(MessageView view);
        void onDismissed(MessageView view);
        void onTapped(MessageView view);
    }

    protected MessageViewListener feedMessageListener;
    protected MessageData messageData;

    protected String url = "";

	public MessageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MessageView(Context context) {
		super(context);
	}

    public void setFeedMessageListener(MessageViewListener listener) {
        feedMessageListener = listener;
    }

    public void setFeedMessageData(MessageData data) {
        messageData = data;
    }
    
    public void present() {
    	// Fires onPresented only while the view has no parent, so a subclass must call this before
    	// attaching the view.
    	if (getParent() == null && feedMessageListener != null) {
           feedMessageListener.onPresented(this);
    	}
    }
    
    public void dismiss(boolean animate) {
    	if (feedMessageListener != null) {
    		feedMessageListener.onDismissed(this);
    	}
    }
    
    protected void finishDismissal() {
    	// for overriding, do not remove
    }

    /**
     * Notifies the listener, calls presentActivity for PORTAL with the current url, then dismisses
     * without animation. url must be set beforehand.
     */
    protected void tap() {
        if (feedMessageListener != null) {
            feedMessageListener.onTapped(this);
        }

        ObveFen.getInstance().presentActivity(ObveFen.ActivityType.PORTAL, url);
        dismiss(false);
    }
}
