/*
 * Shows an alert with an optional title, a message and up to two buttons. Callers set the texts
 * and button resources through the setters before the dialog is shown, because onCreate reads
 * those fields once to build the view. Both buttons use this dialog as their click listener, which
 * forwards each press to the one outside listener; no button dismisses the dialog here.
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

public class MessageDialog2 extends Dialog implements View.OnClickListener
{
	/**
	 * Zero, the default, means the button is not set up; onCreate only shows a button whose
	 * resource id is above zero.
	 */
	private int positiveTextRes;
	private int negativeTextRes;
	private String titleText;
	private String messageText;
	private Button positiveButton;
	private Button negativeButton;
	private View dividerView;
	private View.OnClickListener buttonClickListener;

	public MessageDialog2(@NonNull Context context)
	{
		this(context, android.R.style.Theme_Translucent_NoTitleBar);
	}

	public MessageDialog2(@NonNull Context context, int themeResId)
	{
		super(context, themeResId);
	}

	/**
	 * The divider is made visible only together with the negative button.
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
		// Without a listener, presses are ignored and the dialog stays open.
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

		// A fresh params object replaces the window attributes, leaving the dim-behind flag and a
		// 50 percent dim.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		params.dimAmount = 0.5f;
		getWindow().setAttributes(params);

		setContentView(LayoutRes2.dialog_tp_alert);

		TextView textViewTitle = (TextView)this.findViewById(ViewIds.textview_title);
		// A null or empty title removes the title view from the layout.
		if (!TextUtils.isEmpty(this.titleText))
		{
			textViewTitle.setText(this.titleText);
		}
		else
		{
			textViewTitle.setVisibility(View.GONE);
		}

		TextView textViewMessage = (TextView)this.findViewById(ViewIds.textview_message);
		// With no message, the text view keeps whatever text the layout defines.
		if (!TextUtils.isEmpty(this.messageText))
		{
			textViewMessage.setText(this.messageText);
		}

		this.positiveButton = (Button)this.findViewById(ViewIds.button_positive);
		this.negativeButton = (Button)this.findViewById(ViewIds.button_negative);
		this.dividerView = this.findViewById(ViewIds.divider_button);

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
