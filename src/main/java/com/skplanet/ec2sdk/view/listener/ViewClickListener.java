package com.skplanet.ec2sdk.view.listener;

import android.view.View;

/**
 * 뷰 클릭 이벤트 처리 인터페이스
 *
 */
public interface ViewClickListener {
	/**
	 * 뷰 클릭 이벤트
	 * @param v : 클릭한 뷰
	 */
	public void onClick(View v);
} // end of interface ViewClickListener
