/*
 * Plain holder of a label and maximum width and height values.
 */
package com.skplanet.ec2sdk.cux;

public class CuxViewData {
    public String label;
    public int maxWidth;
    public int maxHeight;
}
