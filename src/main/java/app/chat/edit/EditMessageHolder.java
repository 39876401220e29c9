package app.chat.edit;

import app.res.ChatConfig;
import app.res.ViewIds;
import app.util.ViewUtils;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.skplanet.ec2sdk.data.ChatData.FaqEntry;

/**
 * Row for editing an FAQ answer. The text field writes straight back into the bound entry.
 */
public class EditMessageHolder extends MessageHolder {
    private FaqEntry chatData;
    private EditText editText;
    private ImageView checkImage;

    @Override
    public void setupViews(View view, final OnClickListener listener) {
        editText = (EditText) view.findViewById(ViewIds.edittext_content);
        checkImage = (ImageView) view.findViewById(ViewIds.imageview_check);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every keystroke replaces the entry's answer, so the bound entry always holds the
                // edited text. chatData is null until bindData runs, so bindData must come before
                // any typing.
                chatData.answer = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        Button completeButton = (Button) view.findViewById(ViewIds.button_complete);
        completeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The entry travels as the clicked view's tag, so the shared listener can tell
                // which entry was completed.
                v.setTag(chatData);
                listener.onClick(v);
            }
        });

    }

    @Override
    public void bindData(FaqEntry chatData) {
        this.chatData = chatData;
        // setText fires onTextChanged, which writes the answer back into chatData. The entry must
        // therefore be assigned first.
        editText.setText(chatData.answer);
        editText.requestFocus();
        // Show the keyboard once the edit text has taken focus
        editText.postDelayed(new Runnable() {
            @Override
            public void run() {
                ViewUtils.showKeyboard(editText, ChatConfig.getContext());
            }
        }, 100L);
        // The check mark is always hidden while editing.
        checkImage.setVisibility(View.GONE);
    }
}
