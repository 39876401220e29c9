/*
 * Holds a constructor and a page-selection method, both with empty bodies.
 */
package com.skplanet.ec2sdk.view.imageedit;

import android.content.Context;

public class PagerHelper {
    public PagerHelper(Context context) {

    }

    public void onPageSelected(int position) {
        
    }
}
