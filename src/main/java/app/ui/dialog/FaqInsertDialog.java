/*
 * Dialog fragment for entering or editing an FAQ entry as a keyword, a question and an answer
 * message. newInstance stores an existing Faq's fields in the arguments, or nulls and -1 for a new
 * entry. onCreateDialog builds the dialog, and bindViews pre-fills the three fields, keeps a live
 * character counter beside each and wires the OK and close buttons. On OK, isInputValid gates the
 * submit, which goes to the listener from setSubmitListener or, failing that, to a target fragment
 * implementing FaqSubmitListener. A short delayed task then focuses the keyword field and raises
 * the keyboard.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import app.res.ChatConfig;
import app.res.LayoutRes2;
import app.res.ResourceIds;
import app.res.StyleRes;
import app.res.ViewIds;
import app.util.TextHelper;
import app.util.ViewUtils;

import com.skplanet.ec2sdk.data.Faq;

public class FaqInsertDialog extends DialogFragment {


    public interface FaqSubmitListener {
        /**
         * entryNo is the entry's number from the arguments, -1 for a new entry; the three strings
         * are the raw field text, not trimmed.
         */
        public void onSubmit(Integer entryNo, String keyword, String question, String message);
    }



    EditText keywordEdit;
    TextView keywordCountView;

    EditText questionEdit;
    TextView questionCountView;

    EditText messageEdit;
    TextView messageCountView;

    TextView okButton;
    ImageButton closeButton;

    FaqSubmitListener submitListener;

    /**
     * Read from the "no" argument in bindViews; -1 when the dialog was built for a new entry.
     */
    Integer entryNo;

    private void bindViews(Dialog dialog) {
        Bundle args = getArguments();

        String keyword = args.getString("keyword");
        String question = args.getString("question");
        String message = args.getString("message");
        // getInt returns 0 if "no" is absent, but newInstance always stores it.
        entryNo = args.getInt("no");

        keywordEdit = (EditText) dialog.findViewById(ViewIds.keyword_edit);
        keywordCountView =  (TextView)dialog.findViewById(ViewIds.keyword_size_textview);

        questionEdit = (EditText) dialog.findViewById(ViewIds.question_edit);
        questionCountView =  (TextView) dialog.findViewById(ViewIds.question_size_textview);

        messageEdit = (EditText) dialog.findViewById(ViewIds.message_edit);
        messageCountView =  (TextView) dialog.findViewById(ViewIds.message_size_textview);

        okButton = (TextView) dialog.findViewById(ViewIds.ok_btn);
        closeButton = (ImageButton) dialog.findViewById(ViewIds.close_btn);

        // Counters are set here only for pre-filled text; an empty field keeps the layout's
        // counter text until the first edit fires the watcher.
        if(!TextUtils.isEmpty(keyword)) {
            keywordEdit.setText(keyword);
            // The count is the field length in chars; for example, a 7-character keyword formats 7
            // into the string from tp_string_count_format_15.
            keywordCountView.setText(String.format(TextHelper.getAppString(ResourceIds.tp_string_count_format_15),keywordEdit.getText().length()));
        }

        // Registered after the pre-fill setText, so the initial text does not trigger it; every
        // later change, typed or pasted, refreshes the count.
        keywordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                keywordCountView.setText(String.format(TextHelper.getAppString(ResourceIds.tp_string_count_format_15),keywordEdit.getText().length()));
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        if(!TextUtils.isEmpty(question)) {
            questionEdit.setText(question);
            questionCountView.setText(String.format(TextHelper.getAppString(ResourceIds.tp_string_count_format_80),questionEdit.getText().length()));
        }

        questionEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                questionCountView.setText(String.format(TextHelper.getAppString(ResourceIds.tp_string_count_format_80),questionEdit.getText().length()));
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        if(!TextUtils.isEmpty(message)) {
            messageEdit.setText(message);
            messageCountView.setText(String.format(TextHelper.getAppString(ResourceIds.tp_string_count_format_150),messageEdit.getText().length()));
        }

        messageEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                messageCountView.setText(String.format(TextHelper.getAppString(ResourceIds.tp_string_count_format_150),messageEdit.getText().length()));
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Blank or whitespace-only fields stop the submit silently, leaving the dialog
                // open.
                if(!isInputValid()) {
                    return;
                }

                // With a listener the dialog is not dismissed here, so closing after a submit is
                // up to the listener.
                if(submitListener != null) {
                    submitListener.onSubmit(entryNo, keywordEdit.getText().toString(),
                            questionEdit.getText().toString(), messageEdit.getText().toString());
                } else if(getTargetFragment() instanceof FaqSubmitListener) {
                    // Re-created with the screen, the dialog has no listener: the page that showed
                    // it takes the submit, and the dialog closes itself.
                    ((FaqSubmitListener) getTargetFragment()).onSubmit(entryNo, keywordEdit.getText().toString(),
                            questionEdit.getText().toString(), messageEdit.getText().toString());
                    dismiss();
                }
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dismiss();
            }
        });

        // Runs 100 ms later, after onCreateDialog has returned, on the thread that created the
        // Handler. It moves the cursor to the end of any pre-filled keyword and asks for the
        // keyboard.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                keywordEdit.setSelection(keywordEdit.length());
                ViewUtils.showKeyboard(keywordEdit, ChatConfig.getContext());
            }
        },100);
    }

    /**
     * True only when all three fields have something besides whitespace. For example, keyword "
     * ", question "Q" and message "A" fails, because the keyword trims to length 0.
     */
    private boolean isInputValid() {
        String keyword = keywordEdit.getText().toString();
        String question = questionEdit.getText().toString();
        String message = messageEdit.getText().toString();

        if(keyword.trim().length() > 0 && message.trim().length() > 0 && question.trim().length() > 0) {
            return true;
        }
        return false;
    }

    public FaqInsertDialog() {
    }

    /**
     * A null faq opens an empty form: all three strings are null, which bindViews treats as empty,
     * and "no" is -1.
     */
    public static FaqInsertDialog newInstance(Faq faq) {

        FaqInsertDialog frag = new FaqInsertDialog();
        Bundle args = new Bundle();
        args.putString("keyword", faq != null? faq.title : null);
        args.putString("question", faq != null? faq.question : null);
        args.putString("message", faq != null? faq.content : null);
        args.putInt("no", faq != null? faq.number.intValue() : -1);
        frag.setArguments(args);
        return frag;
    }

    /**
     * Held only in a field; when it is null, the OK tap falls back to the target fragment.
     */
    public void setSubmitListener(FaqSubmitListener l) {
        this.submitListener = l;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), StyleRes.CustomDialogTheme);
        dialog.setContentView(LayoutRes2.dialog_insert_faq);
        // Touching outside closes the dialog without submitting.
        dialog.setCanceledOnTouchOutside(true);
        bindViews(dialog);
        return dialog;

    }
}
