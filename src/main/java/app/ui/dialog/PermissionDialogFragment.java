/*
 * Fragment form of a permission prompt. newInstance stores the title, permission and sub-message
 * under fixed argument keys. onCreateDialog builds a full-screen dialog from the permission
 * layout, fills the three texts and sends OK and cancel presses to onClick, which hands them to
 * the listener or dismisses when none is set.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import app.res.LayoutRes2;
import app.res.StyleRes;
import app.res.ViewIds;

public class PermissionDialogFragment extends DialogFragment implements View.OnClickListener
{
	public interface OnButtonClickListener
	{
		public void onClick(View v);
	}

	/**
	 * Not kept in the arguments, so it must be set again if the fragment is recreated.
	 */
	OnButtonClickListener listener;

	public static PermissionDialogFragment newInstance(String title, String permission, String subMessage)
	{
		PermissionDialogFragment fragment = new PermissionDialogFragment();

		Bundle args = new Bundle();
		args.putString("title", title);
		args.putString("permission", permission);
		args.putString("sub_message", subMessage);

		fragment.setArguments(args);
		return fragment;
	}

	public void setOnButtonClickListener(OnButtonClickListener listener)
	{
		this.listener = listener;
	}

	@Override
	public void onClick(View v)
	{
		// Without a listener any button dismisses; with one, the listener decides what happens,
		// dismissing included.
		if (listener == null)
		{
			this.dismiss();
			return;
		}

		listener.onClick(v);
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		Dialog dialog = new Dialog(getActivity(), StyleRes.CustomFullDialogTheme);
		dialog.setContentView(LayoutRes2.permission_dialog);

		// Set on the fragment, so back presses and outside touches do not close it.
		setCancelable(false);

		String title = "";
		String permission = "";
		String subMessage = "";
		// A missing key leaves the matching view with an empty string.
		if (getArguments().containsKey("title"))
		{
			title = getArguments().getString("title");
		}

		if (getArguments().containsKey("permission"))
		{
			permission = getArguments().getString("permission");
		}

		if (getArguments().containsKey("sub_message"))
		{
			subMessage = getArguments().getString("sub_message");
		}

		((TextView)dialog.findViewById(ViewIds.textview_title)).setText(title);
		((TextView)dialog.findViewById(ViewIds.textview_permission)).setText(permission);
		((TextView)dialog.findViewById(ViewIds.textview_submessage)).setText(subMessage);

		((Button) dialog.findViewById(ViewIds.ok)).setOnClickListener(this);
		((Button) dialog.findViewById(ViewIds.cancel)).setOnClickListener(this);

		return dialog;
	}

}
