/*
 * Single-method callback that hands back a load state plus an untyped bitmap and path.
 */
package com.skplanet.ec2sdk.view.PhotoViewer;

public interface LoadCallback {
	void onLoaded(int loadState, Object bitmap, Object path);
}
