/*
 * Shared base for feed and notification messages. It defines the JSON and bundle key names, the
 * parsed fields with their getters, and the mapping from an action-type string to
 * MessageActionType. Its constructors set nothing, so each subclass fills the protected fields
 * itself after calling super. Parcel support here is empty; a subclass that must cross a Parcel
 * writes and reads its own fields.
 */
package com.obvefen.api.mmc.data;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.obvefen.b.a_2;
import com.obvefen.core.Session;

import org.json.JSONObject;

public abstract class MessageData implements Parcelable {
    protected static final String MESSAGE_ID = "id";
    protected static final String MESSAGE_TYPE = "type";
    protected static final String MESSAGE_DATA = "data";
    protected static final String MESSAGE_MESSAGE = "message";
    protected static final String MESSAGE_ACTION = "action";
    protected static final String MESSAGE_ACTION_URL = "url";
    protected static final String MESSAGE_ACTION_TYPE = "action_type";
    protected static final String MESSAGE_TRACKING_URLS = "tracking_urls";
    protected static final String MESSAGE_TEMPLATE = "template";
    protected static final String MESSAGE_CAMPAIGN_ID = "campaign_id";

    /* message keys */
    protected static final String MESSAGE_HEADER = "header";
    protected static final String MESSAGE_SUBHEADER = "subheader";
    protected static final String MESSAGE_DESCRIPTION = "description";

    protected static final String MESSAGE_ICON_URL = "icon_url";
    protected static final String MESSAGE_IMAGE_URL = "image_url";

    public static final String OBVEFEN_MESSAGE_DATA_KEY = "com.obvefen.messagedata";

    /* push message tracking keys */
    protected static final String PUSH_MESSAGE_TITLE = "title";
    protected static final String PUSH_MESSAGE_BODY = "body";
    protected static final String PUSH_ACTION1 = "action1";
    protected static final String PUSH_RECEIVED_TRACKING_URLS = "push_received_tracking_urls";
    protected static final String PUSH_IN_APP_TRACKING_URLS = "push_in_app_tracking_urls";
    protected static final String PUSH_TAPPED_TRACKING_URLS = "push_open_tracking_urls";

    /**
     * Every action-type string maps onto one of these three values, with FULL_SCREEN as the
     * fallback.
     */
    public enum MessageActionType {DEEP_LINK, FULL_SCREEN, EXTERNAL_LINK}

    protected String id;
    protected String type;
    protected String name;
    protected String action;
    protected String action1;
    protected String header;
    protected String subheader;
    protected String description;
    /**
     * Raw payload returned by getData; it stays null unless a subclass assigns it.
     */
    protected a_2 data;
    protected MessageActionType actionType;
    protected String iconURL;
    protected String imageURL;
    protected String actionURL;
    protected String[] trackingURLs;

    /**
     * Leaves every field null and does not read its argument, so subclasses must do all the
     * parsing.
     */
    public MessageData(a_2 data) {
    }

    public MessageData(Bundle data) {
    }


    public String getID() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getAction() {
        return action;
    }

    public String getAction1() {
        return action1;
    }

    public String getHeader() {
        return header;
    }

    public String getSubHeader() {
        return subheader;
    }

    public String getDescription() {
        return description;
    }

    public String getIconURL() {
        return iconURL;
    }

    public String getImageURL() {
        return imageURL;
    }

    public MessageActionType getActionType() {
        return actionType;
    }

    public String getActionURL() {
        return actionURL;
    }

    /**
     * Calls bh() on data, so data must be non-null by the time this runs.
     */
    public JSONObject getData() {
        return this.data.bh();
    }

    /**
     * Matches the string exactly and is case-sensitive. "deep_link" gives DEEP_LINK and
     * "external_link" gives EXTERNAL_LINK. A null value, "open_ad" or any other text, such as
     * "Deep_Link", gives FULL_SCREEN.
     */
    protected MessageActionType convertStringToActionType(String actionTypeString) {
        MessageActionType actionType = MessageActionType.FULL_SCREEN;

        if (actionTypeString != null) {
            switch (actionTypeString) {
                case "deep_link":
                    actionType = MessageActionType.DEEP_LINK;
                    break;
                case "external_link":
                    actionType = MessageActionType.EXTERNAL_LINK;
                    break;
                case "open_ad":
                default:
                    actionType = MessageActionType.FULL_SCREEN;
                    break;
            }
        }
        return actionType;
    }

    public String[] getTrackingURLs() {
        return trackingURLs;
    }

    /**
     * Calls Session.D().c with this message, then Session.D().ay(). MessageFeedView calls this
     * after its own tap handling has dismissed the view.
     */
    public void notifyTapped() {
        Session.D().c(this);
        Session.D().ay();
    }

    public void notifyPresented() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes nothing. NotificationMessageData overrides this method and its Parcel constructor as
     * a matched pair.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    protected MessageData(Parcel in) {

    }
}
