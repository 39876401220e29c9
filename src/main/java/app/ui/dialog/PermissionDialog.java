/*
 * Asks about a permission with a title, permission text, sub-message and OK and cancel buttons.
 * The constructors drop the window title, block cancelling and store the three texts. onCreate
 * sets the animation and dim, fills the layout and routes both buttons to onClick.
 */
package app.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.res.LayoutRes2;
import app.res.ViewIds;
import app.util.DebugLog;

public class PermissionDialog extends AlertDialog implements
		android.view.View.OnClickListener {

	public interface OnButtonClickListener {
		public abstract void onClick(View v);
	}

	OnButtonClickListener listener;

	private String titleText;
	private String permissionText;
	private String subMessageText;

	/**
	 * With no listener either button just dismisses; with one, the listener gets the view, must
	 * tell OK from cancel by its id and has to close the dialog itself.
	 */
	public void onClick(View view) {

		if (listener == null) {
			this.dismiss();
			return;
		}

		listener.onClick(view);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Any failure while building the view is logged and swallowed, so the dialog stays up with
		// whatever was set before the failure.
		try {
			getWindow().getAttributes().windowAnimations = android.R.style.Animation_Dialog;
			getWindow().getAttributes().dimAmount = 0.5f;

			setContentView(LayoutRes2.permission_dialog);

			((TextView)findViewById(ViewIds.textview_title)).setText(this.titleText);
			((TextView)findViewById(ViewIds.textview_permission)).setText(this.permissionText);
			((TextView)findViewById(ViewIds.textview_submessage)).setText(this.subMessageText);

			((Button) findViewById(ViewIds.ok)).setOnClickListener(this);
			((Button) findViewById(ViewIds.cancel)).setOnClickListener(this);

		} catch (Exception e) {
			DebugLog.log(e);
		}

	}

	public PermissionDialog(Activity context) {
		super(context);

		requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		// Not cancelable, so only the buttons can close it.
		setCancelable(false);
	}

	public PermissionDialog(Activity context, String titleText,
			String permissionText, String subMessageText) {
		this(context);
		this.titleText = titleText;
		this.permissionText = permissionText;
		this.subMessageText = subMessageText;
	}

	public void setOnButtonClickListener(OnButtonClickListener listener) {
		this.listener = listener;
	}

}
