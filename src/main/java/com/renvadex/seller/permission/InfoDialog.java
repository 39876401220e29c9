/*
 * Custom confirmation dialog. The setters store the title, messages, button texts and listeners in
 * fields, and onCreate reads them once to fill the info_dialog layout, hiding the title and
 * sub-message when they are empty. All setup must therefore happen before the dialog is first
 * shown, because later setter calls do not update views that are already built. A button click
 * reports BUTTON_POSITIVE or BUTTON_NEGATIVE to its listener and then dismisses the dialog; with
 * no positive listener the OK button still dismisses through dismissListener.
 */
package com.renvadex.seller.permission;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvadex.seller.R;

public class InfoDialog extends Dialog {

	private String titleText;
	private String messageText;
	private String subMessageText;
	private String okText;
	private String cancelText;
	private android.content.DialogInterface.OnClickListener positiveListener;
	private android.content.DialogInterface.OnClickListener negativeListener;
	private TextView titleView;
	private TextView messageView;
	private TextView subMessageView;
	private TextView okButton;
	private TextView cancelButton;
	/**
	 * These weights are applied only when both buttons are shown and at least one of them differs
	 * from 1.
	 */
	private int okWeight = 1;
	private int cancelWeight = 1;
	private boolean okBold = false;
	private int messageGravity = Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL;
	private int subMessageGravity = Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL;
	/**
	 * Lets the anonymous View listeners pass this dialog to DialogInterface listeners, since
	 * inside them "this" means the listener.
	 */
	private InfoDialog self;
	
	public void setMessage(String message) {
		messageText = message;	
	}
    
    public void setMessageGravity(int gravity) {
        messageGravity = gravity;    
    }


	public void setNegativeButton(String text, android.content.DialogInterface.OnClickListener listener) {
		cancelText = text;
		negativeListener = listener;
	}
		
	public void setOkBold(boolean okBold) {
		this.okBold = okBold;
	}
	
	/**
	 * The listener receives this dialog and BUTTON_POSITIVE before the dialog is dismissed. A null
	 * listener makes onCreate put dismissListener in its place.
	 */
	public void setPositiveButton(String text, android.content.DialogInterface.OnClickListener listener) {
		okText = text;
		positiveListener = listener;
	}
	
	public void setSubMessage(String subMessage) {
		this.subMessageText = subMessage;	
	}
    
    public void setSubMessageGravity(int gravity) {
        subMessageGravity = gravity;    
    }

	
	public void setTitleText(String title) {
		titleText = title;	
	}
		
	public InfoDialog(Context context) {
		super(context);
		// Window features must be requested before setContentView, so this runs in the constructor
		// rather than in onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		self = this;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window attributes are changed in place to use the standard dialog animation and dim
		// the background to half.
		getWindow().getAttributes().windowAnimations = android.R.style.Animation_Dialog;
		getWindow().getAttributes().dimAmount = 0.5f;
		
		setContentView(R.layout.info_dialog);
		titleView = (TextView) findViewById(R.id.title);
		messageView = (TextView) findViewById(R.id.text1);
		subMessageView = (TextView) findViewById(R.id.text2);
		cancelButton = (TextView) findViewById(R.id.cancel);
		okButton = (TextView) findViewById(R.id.ok);
		
		if(titleText != null && "".equals(titleText) == false){
			titleView.setVisibility(View.VISIBLE);
			findViewById(R.id.title_divider).setVisibility(View.VISIBLE);
			titleView.setText(titleText);
		} else {
			titleView.setVisibility(View.GONE);
			findViewById(R.id.title_divider).setVisibility(View.GONE);
		}

		// The message is set unconditionally; a null message leaves the text view empty.
		messageView.setText(messageText);
		messageView.setGravity(messageGravity);

		if(subMessageText != null && "".equals(subMessageText) == false){
			subMessageView.setVisibility(View.VISIBLE);
			subMessageView.setText(subMessageText);
			subMessageView.setGravity(subMessageGravity);
		} else{
			subMessageView.setVisibility(View.GONE);
		}
		
		View.OnClickListener positiveClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// BUTTON_POSITIVE and BUTTON_NEGATIVE tell the listener which button was pressed. The
				// listener runs before the dialog is dismissed.
				positiveListener.onClick(self, DialogInterface.BUTTON_POSITIVE);
				dismiss();	
			}
		};
		
		View.OnClickListener negativeClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				negativeListener.onClick(self, DialogInterface.BUTTON_NEGATIVE);
				dismiss();	
			}
		};
		
		// Both buttons are wired together when both listeners are set. With only a negative listener,
		// the cancel button is wired in the branch below.
		if (positiveListener != null && negativeListener != null) {
			okButton.setOnClickListener(positiveClickListener);
			okButton.setText(okText);
			cancelButton.setText(cancelText);
			cancelButton.setOnClickListener(negativeClickListener);
			cancelButton.setVisibility(View.VISIBLE);
			findViewById(R.id.btn_divider).setVisibility(View.VISIBLE);
			
			// For example, okWeight 2 and cancelWeight 1 give the OK button two thirds of the row
			// width.
			if (okWeight != 1 || cancelWeight != 1) {
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) okButton.getLayoutParams();
				lp.weight = okWeight;
				okButton.setLayoutParams(lp);
				
				lp = (LinearLayout.LayoutParams) cancelButton.getLayoutParams();
				lp.weight = cancelWeight;
				cancelButton.setLayoutParams(lp);
			}
		} else {
			// With only a positive listener, a single OK button is shown, and the cancel button
			// and its divider are hidden.
			if (positiveListener != null) {
				okButton.setText(okText);
				okButton.setOnClickListener(positiveClickListener);
				cancelButton.setVisibility(View.GONE);
				findViewById(R.id.btn_divider).setVisibility(View.GONE);
			} else {
				// This overwrites positiveListener, so the field is no longer null after onCreate.
				// okText is not applied in this branch, so the OK button keeps the text it already
				// has from the layout.
				positiveListener = dismissListener;
				okButton.setOnClickListener(positiveClickListener);
				if (negativeListener != null) {
					cancelButton.setText(cancelText);
					cancelButton.setOnClickListener(negativeClickListener);
					cancelButton.setVisibility(View.VISIBLE);
					findViewById(R.id.btn_divider).setVisibility(View.VISIBLE);
				}
			}
		}
		
		if (okBold) {
			okButton.setTypeface(null, Typeface.BOLD);
		}
	}
	
	@Override
	public void setCancelable(boolean flag) {
		super.setCancelable(flag);
	}

	@Override
	public void setTitle(int titleId) {
		// This only stores the resolved string, so it takes effect only when called before
		// onCreate.
		titleText = getContext().getResources().getString(titleId);
	}
	
	/**
	 * A field initializer, so it is already set when the constructor body runs and before onCreate
	 * can use it as the fallback.
	 */
	DialogInterface.OnClickListener dismissListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dismiss();
		}
	};
}
