package app.chat.item.stub;

import app.res.ChatConfig;
import app.res.DrawableRes2;
import app.res.ViewIds;
import app.chat.room2.RoomManager;
import app.util.DateUtil;
import app.util.ViewUtils;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.skplanet.ec2sdk.data.ChatData.Chat;
import com.skplanet.ec2sdk.data.ChatData.ChatType;

/**
 * Holder that inflates a ViewStub chosen by message type and arranges its content in init.
 */
public class ChatStubHolder extends ChatBaseHolder {
    protected View stubView;
    private TextView readText;
    private TextView timeText;
    protected TextView titleText;

    /**
     * Content layout inside the inflated stub for each type. Types without one give -1.
     */
    private int layoutIdFor(String type) {
        switch (ChatType.fromCode(type)) {
            case PRODUCT:
            case RECOM_PRODUCT:
                return ViewIds.layout_product;
            case SHARE:
                return ViewIds.layout_share;
            case ORDER:
                return ViewIds.layout_order;
            case TEXT:
                return ViewIds.view_opengraph;
        }
        return -1;
    }

    /**
     * Stub to inflate for each type. init needs a type listed here, because -1 matches no view.
     */
    private int stubIdFor(String type) {
        switch (ChatType.fromCode(type)) {
            case PRODUCT:
            case RECOM_PRODUCT:
                return ViewIds.product_viewstup;
            case SHARE:
                return ViewIds.share_viewstup;
            case ORDER:
                return ViewIds.order_viewstub;
            case COUPON:
                return ViewIds.coupon_viewstub;
            case TEXT:
                return ViewIds.text_viewstub;
        }
        return -1;
    }

    @Override
    public void bind(Chat chatData, boolean showTime, int position) {
        // The time is formatted even when it ends up hidden.
        String timeString = DateUtil.formatAmPm(DateUtil.toDate(chatData.createTime));

        if (showTime) {
            timeText.setText(timeString);
            timeText.setVisibility(View.VISIBLE);
        } else {
            timeText.setVisibility(View.GONE);
        }

        long chatCreateTime = TextUtils.isEmpty(chatData.createTime) ? 0 : Long.parseLong(chatData.createTime);
        int count = RoomManager.getInstance(ChatConfig.getContext()).countUnreadMembers(chatData.room, chatCreateTime);

        // The count shows only when it is positive and the send did not fail.
        if (count > 0 && !chatData.sendState.equals(Chat.SEND_FAILED)) {
            readText.setText(String.valueOf(count));
            readText.setVisibility(View.VISIBLE);
        } else {
            readText.setVisibility(View.GONE);
        }

        titleText.setText(chatData.content);
    }

    @Override
    public void init(View view, Chat chatData, int position) {
        ViewStub viewStub = (ViewStub) view.findViewById(stubIdFor(chatData.type));
        // Inflating replaces the stub in the view tree, so init can inflate it only once per row
        // view.
        stubView = viewStub.inflate();
        titleText = (TextView) stubView.findViewById(ViewIds.textview_title);
        readText = (TextView) stubView.findViewById(ViewIds.textview_read);
        timeText = (TextView) stubView.findViewById(ViewIds.textview_time);

        LinearLayout contentLayout = (LinearLayout) stubView.findViewById(layoutIdFor(chatData.type));
        LinearLayout bottomLayout = (LinearLayout) stubView.findViewById(ViewIds.layout_info);

        // Align the bubble to the right side
        boolean isInRange = ChatType.isInRange(position);
        if (isInRange) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) titleText.getLayoutParams();
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            titleText.setLayoutParams(params);
            titleText.setBackgroundResource(DrawableRes2.android_bubblesendblue);
            titleText.setTextColor(0xff111111);

            // The info block gets fresh params rather than edited ones, so its earlier rules are
            // dropped. It sits left of the title, 4dp away, at the bottom.
            RelativeLayout.LayoutParams ttp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            ttp.setMargins(0, 0, (int) ViewUtils.dpToPx(ChatConfig.getContext(), 4f), 0);
            ttp.addRule(RelativeLayout.LEFT_OF, ViewIds.textview_title);
            ttp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            bottomLayout.setLayoutParams(ttp);

            if (contentLayout != null) {
                LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) contentLayout.getLayoutParams();
                // Pushes the type-specific content to the end edge, matching the right-aligned title.
                p.gravity = Gravity.END;
                contentLayout.setLayoutParams(p);
            }
        }
    }
}
