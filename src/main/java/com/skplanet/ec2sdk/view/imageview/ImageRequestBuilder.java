/*
 * Collects options for one image URL and delivers the image into a TalkPlusImageView or an
 * ImageTarget. The into methods check for the cached file first and play it at once if it exists.
 * Otherwise they clear the target, show the placeholder and submit a download, and the loader
 * later applies the cached file to that target. Options must be set before intoView or intoTarget,
 * which read them immediately.
 */
package com.skplanet.ec2sdk.view.imageview;

import com.skplanet.ec2sdk.cux.component.basic.ImageTarget;

import java.io.File;

public class ImageRequestBuilder {
    TalkPlusImageView view;
    ImageTarget imageTarget;
    private ImageLoader2 loader;
    private String url;
    /**
     * Stays -1 unless withPlaceholder is called, and is passed to setImageResource unchanged.
     */
    private int placeholderRes = -1;
    private Boolean keepAspect = false;

    public ImageRequestBuilder(ImageLoader2 loader, String url) {
        this.loader = loader;
        this.url = url;
    }

    private void fetchImage() {
        // Without a loader no download starts and the placeholder stays.
        if (this.loader == null) return;

        ImageRequest request = new ImageRequest(loader, this.url);
        // Registered under whichever of the two targets this request was given.
        this.loader.submit(this.view != null ? this.view : this.imageTarget, request);
    }

    public ImageRequestBuilder withPlaceholder(int resId) {
        this.placeholderRes = resId;
        return this;
    }

    public ImageRequestBuilder withKeepAspect() {
        this.keepAspect = true;
        return this;
    }

    public void intoTarget(ImageTarget imageTarget) {
        this.imageTarget = imageTarget;
        this.imageTarget.setMatchWidth(this.keepAspect);
        String cachePath = ImageLoader2.getCachePath(this.url);
        // The cache file name is derived from the URL hash, so the same URL always maps to the
        // same file.
        File file = new File(cachePath);

        if (file.exists()) {
            this.imageTarget.setAnimatedDrawable(cachePath);
        } else {
            this.imageTarget.reset();
            this.imageTarget.setImageResource(this.placeholderRes);
            this.fetchImage();
        }
    }

    public void intoView(TalkPlusImageView view) {
        this.view = view;
        this.view.setKeepAspect(this.keepAspect);

        String cachePath = ImageLoader2.getCachePath(this.url);
        File file = new File(cachePath);

        if (file.exists()) {
            this.view.setAnimatedDrawable(cachePath);
        } else {
            this.view.reset();
            this.view.setImageResource(this.placeholderRes);
            this.fetchImage();
        }
    }
}
