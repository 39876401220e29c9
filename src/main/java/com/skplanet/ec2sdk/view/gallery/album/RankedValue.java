/*
 * Supplies a numeric rank, and MediaItem sorts higher ranks first when both items have one.
 */
package com.skplanet.ec2sdk.view.gallery.album;

public abstract class RankedValue {
	public abstract long getRank();
}
