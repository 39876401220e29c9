/*
 * Shows a memo entry dialog and reports each button press to one listener. onCreateDialog builds
 * the full-screen dialog and keeps its views in fields. onClick stores the result in the pressed
 * view's tag before forwarding the view, so the listener reads the memo from view.getTag().
 */
package app.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import app.res.StyleRes;
import app.res.LayoutRes2;
import app.res.ViewIds;

public class MemoDialogFragment extends DialogFragment implements View.OnClickListener
{
	public interface OnMemoActionListener
	{
		void onClick(View view);
	}

	private ImageButton closeButton;
	private EditText memoEdit;
	private Button cancelButton;
	private Button okButton;
	/**
	 * May stay null, in which case presses are only tagged and nothing else happens.
	 */
	OnMemoActionListener listener;

	public static MemoDialogFragment newInstance()
	{
		MemoDialogFragment fragment = new MemoDialogFragment();
		return fragment;
	}

	public void setOnMemoActionListener(OnMemoActionListener listener)
	{
		this.listener = listener;
	}

	@Override
	public void onClick(View view)
	{
		// OK tags the view with the typed text, while close and cancel tag it with an empty
		// string, so an empty tag alone cannot tell cancel from an empty memo. Nothing here
		// dismisses the dialog; among the shown paths only an outside touch does.
		if (view.getId() == okButton.getId())
		{
			view.setTag(memoEdit.getText().toString());
		}
		else
		{
			view.setTag("");
		}

		if (listener != null)
		{
			listener.onClick(view);
		}
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		Dialog dialog = new Dialog(getActivity(), StyleRes.CustomFullDialogTheme);
		dialog.setContentView(LayoutRes2.dialog_tp_memo);
		dialog.setCanceledOnTouchOutside(true);

		closeButton = (ImageButton)dialog.findViewById(ViewIds.button_close);
		memoEdit = (EditText)dialog.findViewById(ViewIds.edittext_memo);
		cancelButton = (Button)dialog.findViewById(ViewIds.button_cancel);
		okButton = (Button)dialog.findViewById(ViewIds.button_ok);

		closeButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		okButton.setOnClickListener(this);

		return dialog;
	}
}
