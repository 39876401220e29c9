/*
 * Abstract base for chat entries, each giving a title and a subtitle.
 */
package com.skplanet.ec2sdk.view.chat;

public abstract class ChatItem {
	public abstract String getTitle();
	public abstract String getSubtitle();
}
