package app.chat.edit;

import app.res.ViewIds;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.skplanet.ec2sdk.data.ChatData.FaqEntry;

/**
 * Read-only row. Its delete button hands the bound entry to the listener through the clicked
 * view's tag.
 */
public class DeleteMessageHolder extends MessageHolder {
    private FaqEntry chatData;
    private TextView textView;
    private ImageView checkImage;

    @Override
    public void setupViews(View view, final OnClickListener listener) {
        textView = (TextView) view.findViewById(ViewIds.textview_content);
        checkImage = (ImageView) view.findViewById(ViewIds.imageview_check);

        Button deleteButton = (Button) view.findViewById(ViewIds.button_delete);
        deleteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setTag(chatData);
                listener.onClick(v);
            }
        });
    }

    @Override
    public void bindData(FaqEntry chatData) {
        this.chatData = chatData;
        textView.setText(chatData.answer);
        // The check image shows only for locked entries.
        checkImage.setVisibility(chatData.locked ? View.VISIBLE : View.GONE);
    }
}
