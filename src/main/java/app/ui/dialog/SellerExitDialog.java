/*
 * Builds an alert with an optional title, a message and up to two buttons on the
 * dialog_tp_alert_seller_exit layout. The setters only store values and onCreate applies them
 * once, so they must be called before the dialog is first shown. Each visible button reports to
 * onClick here, which relays the press to the listener set through setButtonClickListener; the
 * caller decides what each button does, closing the dialog included.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.res.LayoutRes2;
import app.res.ViewIds;

public class SellerExitDialog extends Dialog implements View.OnClickListener
{
	/**
	 * Holds a string resource id; zero or below leaves the positive button untouched.
	 */
	private int positiveTextRes;
	private int negativeTextRes;
	private String titleText;
	private String messageText;
	private Button positiveButton;
	private Button negativeButton;
	private View dividerView;
	private View.OnClickListener buttonClickListener;

	public SellerExitDialog(@NonNull Context context)
	{
		this(context, android.R.style.Theme_Translucent_NoTitleBar);
	}

	public SellerExitDialog(@NonNull Context context, int themeResId)
	{
		super(context, themeResId);
	}

	/**
	 * Besides setting the text and listener, reveals the divider, which otherwise stays as the
	 * layout defines it.
	 */
	private void showNegativeButton()
	{
		this.negativeButton.setText(this.negativeTextRes);
		this.negativeButton.setOnClickListener(this);
		this.dividerView.setVisibility(View.VISIBLE);
		this.negativeButton.setVisibility(View.VISIBLE);
	}

	private void showPositiveButton()
	{
		this.positiveButton.setText(this.positiveTextRes);
		this.positiveButton.setOnClickListener(this);
		this.positiveButton.setVisibility(View.VISIBLE);
	}

	public void setMessageText(String messageText)
	{
		this.messageText = messageText;
	}

	public void setNegativeButtonTextRes(int textId)
	{
		this.negativeTextRes = textId;
	}

	public void setButtonClickListener(View.OnClickListener listener)
	{
		this.buttonClickListener = listener;
	}

	public void setPositiveButtonTextRes(int textId)
	{
		this.positiveTextRes = textId;
	}

	public void setTitleText(String titleText)
	{
		this.titleText = titleText;
	}

	@Override
	public void onClick(View v)
	{
		// With no listener set, the click is swallowed.
		if (this.buttonClickListener == null)
		{
			return;
		}

		this.buttonClickListener.onClick(v);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Replaces rather than edits the window attributes: dim behind at half strength.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		params.dimAmount = 0.5f;
		getWindow().setAttributes(params);

		setContentView(LayoutRes2.dialog_tp_alert_seller_exit);

		TextView textViewTitle = (TextView)this.findViewById(ViewIds.textview_title);
		// An empty title hides the title view, while an empty message keeps the layout's text.
		if (!TextUtils.isEmpty(this.titleText))
		{
			textViewTitle.setText(this.titleText);
		}
		else
		{
			textViewTitle.setVisibility(View.GONE);
		}

		TextView textViewMessage = (TextView)this.findViewById(ViewIds.textview_message);
		if (!TextUtils.isEmpty(this.messageText))
		{
			textViewMessage.setText(this.messageText);
		}

		this.positiveButton = (Button)this.findViewById(ViewIds.button_positive);
		this.negativeButton = (Button)this.findViewById(ViewIds.button_negative);
		this.dividerView = this.findViewById(ViewIds.divider_button);

		// Positive then negative; each check stands alone, so either, both or neither button may
		// appear.
		if (this.positiveTextRes > 0)
		{
			showPositiveButton();
		}

		if (this.negativeTextRes > 0)
		{
			showNegativeButton();
		}
	}
}
