/*
 * Builds a notification message from one of two sources. An a_2 record supplies the id and the
 * action type and URL under data. A push Bundle supplies texts, actions, image URLs and a tracking
 * URL list. The message can also cross a Parcel. The Bundle constructor uses Session.D().aF() to
 * choose which tracking list to parse.
 */
package com.obvefen.api.mmc.data;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.obvefen.b.a_2;
import com.obvefen.core.Session;

public class NotificationMessageData extends MessageData implements Parcelable {
    /**
     * Android uses this creator to rebuild instances from a Parcel through the protected Parcel
     * constructor.
     */
    public static final Creator<NotificationMessageData> CREATOR = new Creator<NotificationMessageData>() {
        @Override
        public NotificationMessageData createFromParcel(Parcel in) {
            return new NotificationMessageData(in);
        }

        @Override
        public NotificationMessageData[] newArray(int size) {
            return new NotificationMessageData[size];
        }
    };

    public NotificationMessageData(a_2 data) {
        super(data);
        this.id = data.getString(MESSAGE_ID);
        a_2 dataBlob = data.G(MESSAGE_DATA);
        this.actionType = convertStringToActionType(dataBlob.getString(MESSAGE_TYPE));
        this.actionURL = dataBlob.getString(MESSAGE_ACTION_URL);
    }

    public NotificationMessageData(Bundle data, Context context) {
        super(data);
        this.header = data.getString(PUSH_MESSAGE_TITLE);
        this.subheader = data.getString(MESSAGE_SUBHEADER);
        this.description = data.getString(PUSH_MESSAGE_BODY);
        this.action = data.getString(MESSAGE_ACTION);
        this.action1 = data.getString(PUSH_ACTION1);
        this.actionType = convertStringToActionType(data.getString(MESSAGE_ACTION_TYPE));
        this.actionURL = data.getString(MESSAGE_ACTION_URL);
        this.iconURL = data.getString(MESSAGE_ICON_URL);
        this.imageURL = data.getString(MESSAGE_IMAGE_URL);

        // When aF() is false, the in-app tracking list is parsed and passed to Session.D().a. When
        // it is true, the tapped list is parsed and kept only on the object.
        if (!Session.D().aF()) {
            createTrackingURLs(data.getString(PUSH_IN_APP_TRACKING_URLS));
            Session.D().a(trackingURLs);
        } else {
            createTrackingURLs(data.getString(PUSH_TAPPED_TRACKING_URLS));
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in a fixed order, and the Parcel constructor reads them back in the
        // same order; adding or reordering a field must change both. A null actionType is stored
        // as -1, otherwise as its ordinal, so EXTERNAL_LINK becomes 2.
        dest.writeInt(this.actionType == null ? -1 : this.actionType.ordinal());
        dest.writeString(this.action);
        dest.writeString(this.action1);
        dest.writeString(this.actionURL);
        dest.writeString(this.id);
        dest.writeString(this.header);
        dest.writeString(this.description);
        dest.writeStringArray(this.trackingURLs);
    }

    protected NotificationMessageData(Parcel in) {
        super(in);
        int tmpActionType = in.readInt();
        // The ordinal lookup depends on MessageActionType having the same order on the writing and
        // reading sides.
        this.actionType = tmpActionType == -1 ? null : MessageActionType.values()[tmpActionType];
        this.action = in.readString();
        this.action1 = in.readString();
        this.actionURL = in.readString();
        this.id = in.readString();
        this.header = in.readString();
        this.description = in.readString();
        this.trackingURLs = in.createStringArray();
        Session.D().a(this.trackingURLs);
    }

    /**
     * Takes the text between the first "[" and the last "]", strips all quotes and backslashes,
     * and splits on commas, so ["a","b"] gives {a, b}. Null, empty or bracketless input leaves
     * trackingURLs unchanged, and "[]" gives one empty string.
     */
    private void createTrackingURLs(String pushTrackingURLs) {
        if (pushTrackingURLs == null || pushTrackingURLs.isEmpty()) {
            return;
        }
        int startOfArray = pushTrackingURLs.indexOf("[");
        int endOfArray = pushTrackingURLs.lastIndexOf("]");

        if (startOfArray != -1 && endOfArray != -1) {
            trackingURLs = pushTrackingURLs.substring(startOfArray + 1, endOfArray).replace("\"", "").replace("\\", "").split(",");
        }
    }
}
