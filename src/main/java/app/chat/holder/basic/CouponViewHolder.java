/*
 * Shows a coupon chat bubble. init must run first: it lets the shared item listener set up the
 * common row, inflates the coupon stub and caches its views. It also picks the sent or received
 * tail and background by comparing the writer with the local identifier, and wires the action
 * button. bind then fills the cached views from the coupon JSON in the message's etc field. Button
 * taps reach the chat event listener as CLICK events, with the bound message stored as the
 * button's tag.
 */
package app.chat.holder.basic;

import app.res.ChatConfig;
import app.res.DrawableRes2;
import app.res.ViewIds;
import app.chat.adapter.ChatAdapter;
import app.chat.item.ChatItemListener;
import app.chat.item.stub.ChatBaseHolder;

import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.skplanet.ec2sdk.data.ChatData.Chat;
import com.skplanet.ec2sdk.data.Coupon;

import org.json.JSONObject;

public class CouponViewHolder extends ChatBaseHolder implements View.OnClickListener, View.OnTouchListener {
    ChatItemListener parentAdapter;
    private ChatAdapter.ChatEventListener listener;
    private LinearLayout contentLayout;
    private TextView nameText;
    private TextView infoText;
    private Button actionButton;
    private TextView firstText;
    private TextView secondText;
    private ImageView rightTail;
    private ImageView leftTail;
    
    public CouponViewHolder(ChatItemListener parentAdapter, ChatAdapter.ChatEventListener listener) {
        this.parentAdapter = parentAdapter;
        this.listener = listener;
    }
    
    @Override
    public void bind(Chat item, boolean slided, int position) {
        parentAdapter.bind(item, slided, position);
        
        // The tag carries the message, so whoever receives the view from onClick can get the bound
        // message from it.
        actionButton.setTag(item);
        try {
            // An empty or null etc leaves every text view as it was, which on a reused holder
            // means the previous coupon's text stays.
            if (!TextUtils.isEmpty(item.etc)) {
                JSONObject etc = new JSONObject(item.etc);
                
                Coupon coupon = new Coupon();
                coupon.fromJson(etc);
                
                // The name is only overwritten when present, so a coupon without one keeps the
                // name already shown.
                if(!TextUtils.isEmpty(coupon.name)) {
                    nameText.setText(coupon.name);
                }
                
                infoText.setText(coupon.getDiscountText());
                firstText.setText(coupon.getMaxDiscountText());
                actionButton.setText("쿠폰받기");
                secondText.setText(coupon.getDateText());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
    }
    
    @Override
    public void init(View itemView, Chat item, int model) {
        parentAdapter.init(itemView, item, model);
        
        ViewStub contentStub = (ViewStub) itemView.findViewById(ViewIds.coupon_viewstub);
        // A ViewStub can be inflated only once, so init is meant to run once per item view; bind
        // only updates the views found here.
        View contentView = contentStub.inflate();
        contentLayout = (LinearLayout) contentView.findViewById(ViewIds.content_layout);
        nameText = (TextView) contentView.findViewById(ViewIds.textview_coupon_name);
        infoText = (TextView) contentView.findViewById(ViewIds.textview_coupon_info);
        actionButton = (Button) contentView.findViewById(ViewIds.coupon_bubble_btn);
        firstText = (TextView) contentView.findViewById(ViewIds.textview_first);
        secondText = (TextView) contentView.findViewById(ViewIds.textview_second);
        rightTail = (ImageView) contentView.findViewById(ViewIds.imageView_right_tail);
        leftTail = (ImageView) contentView.findViewById(ViewIds.imageView_left_tail);
        
        if (ChatConfig.getIdentifier().equals(item.writer)) {
            rightTail.setVisibility(View.VISIBLE);
            // 보낸 메세지 배경 설정
            contentLayout.setBackgroundResource(DrawableRes2.bg_bubble_in_etc_send);
        } else {
            leftTail.setVisibility(View.VISIBLE);
            contentLayout.setBackgroundResource(DrawableRes2.bg_bubble_in_etc_receive);
        }
        
        actionButton.setOnClickListener(this);
        actionButton.setOnTouchListener(this);
    }
    
    @Override
    public void onClick(View v) {
        listener.onEvent(ChatAdapter.ChatAction.CLICK, v);
    }
    
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Dims the button to 30% opacity while the finger is down or moving and restores full
        // opacity on release or cancel, as press feedback.
        if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE)
            v.setAlpha(0.3f);
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
            v.setAlpha(1.0f);
        
        // Returning false leaves the event unconsumed, so the button's normal click handling still
        // runs and onClick fires.
        return false;
    }
}
