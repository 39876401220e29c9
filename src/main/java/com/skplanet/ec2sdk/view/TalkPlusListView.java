/*
 * ListView with one helper that scrolls so a given row ends up a set margin above the bottom of
 * the list.
 */
package com.skplanet.ec2sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.Keep;

public class TalkPlusListView extends ListView {

	@Keep
	public TalkPlusListView(Context context) {
		this(context, null);
	}

	@Keep
	public TalkPlusListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void scrollToPositionAtBottom(int position, int bottomMargin) {
		// Builds a fresh row from the adapter, with no recycled view, and measures it
		// unconstrained to get its height. The row's top offset is the list height minus the row
		// height minus the margin. Example: list 1000, row 120 and margin 20 put the row top at
		// 860.
		View view = getAdapter().getView(position, null, this);
		if (view != null) {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			view.setLayoutParams(params);
			view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			setSelectionFromTop(position, getMeasuredHeight() - view.getMeasuredHeight() - bottomMargin);
		}
	}
	
}
