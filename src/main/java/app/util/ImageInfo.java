/*
 * Package-private holder pairing an image path with its width and height.
 */
package app.util;

class ImageInfo {
    String path;
    int width;
    int height;
}
