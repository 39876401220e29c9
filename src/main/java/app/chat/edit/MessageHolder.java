package app.chat.edit;

import android.view.View;
import android.view.View.OnClickListener;

import com.skplanet.ec2sdk.data.ChatData.FaqEntry;

/**
 * Row holder: setupViews wires the views and listener, and bindData fills them from an entry.
 */
public abstract class MessageHolder {
    public abstract void setupViews(View view, OnClickListener listener);

    public abstract void bindData(FaqEntry chatData);
}
