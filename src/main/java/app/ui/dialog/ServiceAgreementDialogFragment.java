/*
 * Shows a non-cancelable service agreement dialog whose two buttons report a choice.
 * onCreateDialog builds the full-screen dialog, and setupButtons maps the first button to
 * e_non_agree and the second to e_agree, each passed to OnAgreementListener.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

import app.res.LayoutRes2;
import app.res.StyleRes;
import app.res.ViewIds;

public class ServiceAgreementDialogFragment extends DialogFragment
{
	public interface OnAgreementListener
	{
		public void onAgreementChosen(AgreementChoice choice);
	}

	public enum AgreementChoice
	{
		e_agree, e_non_agree
	}

	/**
	 * Must be set before either button is pressed, since both handlers call it directly.
	 */
	public OnAgreementListener listener;

	private void setupButtons(Dialog dialog)
	{
		Button nonAgree = (Button)dialog.findViewById(ViewIds.first_button);
		Button agree = (Button)dialog.findViewById(ViewIds.second_button);

		nonAgree.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Neither handler dismisses the dialog; the listener decides what follows each
				// choice.
				listener.onAgreementChosen(AgreementChoice.e_non_agree);
			}
		});

		agree.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				listener.onAgreementChosen(AgreementChoice.e_agree);
			}
		});
	}

	public static ServiceAgreementDialogFragment newInstance()
	{
		ServiceAgreementDialogFragment fragment = new ServiceAgreementDialogFragment();
		return fragment;
	}

	public void setOnAgreementListener(OnAgreementListener listener)
	{
		this.listener = listener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		Dialog dialog = new Dialog(getActivity(), StyleRes.CustomFullDialogTheme);
		dialog.setContentView(LayoutRes2.talk_service_dialog);
		// Back presses cannot close it, so the buttons are the only way out.
		setCancelable(false);
		setupButtons(dialog);

		return dialog;
	}

}
