/*
 * Builds a feed message from an a_2 record. The id comes from campaign_id and the type from the
 * nested template. Header, icon, image and action details are read only for types that start with
 * "internal_". Icon and image names are kept here next to the URL fields inherited from
 * MessageData.
 */
package com.obvefen.api.mmc.data;

import com.obvefen.b.a_2;

public class FeedMessageData extends MessageData {
	private static final String INTERNAL_TYPE = "internal_";
	private String icon;
	private String image;

	public final static String FEED_MESSAGE_ICON = "icon";
	public final static String FEED_MESSAGE_IMAGE = "image";

	public FeedMessageData(a_2 data) {
		super(data);
		this.id = data.getString(MESSAGE_CAMPAIGN_ID);
		a_2 templateBlob = data.G(MESSAGE_TEMPLATE);
		this.type = templateBlob.getString(MESSAGE_TYPE);
		// Prefix check: a type such as "internal_card" fills the content fields. A type of "card",
		// or a null type, leaves them unset, so their getters return null.
		if (this.type != null && this.type.startsWith(INTERNAL_TYPE)) {
			this.data = templateBlob.G(MESSAGE_DATA);
			a_2 messageBlob = templateBlob.G(MESSAGE_MESSAGE);
			a_2 actionBlob = templateBlob.G(MESSAGE_ACTION);
			if (messageBlob != null) {
				this.header = messageBlob.getString(MESSAGE_HEADER);
				this.subheader = messageBlob.getString(MESSAGE_SUBHEADER);
				this.description = messageBlob.getString(MESSAGE_DESCRIPTION);
				this.icon = messageBlob.getString(FEED_MESSAGE_ICON);
				this.iconURL = messageBlob.getString(MESSAGE_ICON_URL);
				this.image = messageBlob.getString(FEED_MESSAGE_IMAGE);
				this.imageURL = messageBlob.getString(MESSAGE_IMAGE_URL);
			}
			if (actionBlob != null) {
				this.actionURL = actionBlob.getString(MESSAGE_ACTION_URL);
				this.trackingURLs = actionBlob.a(MESSAGE_TRACKING_URLS, String.class);

				this.actionType = convertStringToActionType(actionBlob
						.getString(MESSAGE_TYPE));
			}
		}
	}

	public String getIcon() {
		return icon;
	}

	public String getImage() {
		return image;
	}
}
