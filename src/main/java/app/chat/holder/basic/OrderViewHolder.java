/*
 * Displays an order card with a title, the order date, product name and thumbnail, and one
 * inflated row per order option. init inflates the stub, finds the views, and picks the tail,
 * bubble background and title by comparing the writer with ChatConfig.getIdentifier(). bind parses
 * the etc JSON into an Order and fills the views. Clicks on the detail area, which bind tags with
 * the chat, go to the adapter listener as CLICK events. init must run before bind.
 */
package app.chat.holder.basic;

import app.chat.adapter.ChatAdapter;
import app.chat.item.ChatItemListener;
import app.chat.item.stub.ChatBaseHolder;
import app.res.ChatConfig;
import app.res.DrawableRes2;
import app.res.LayoutRes2;
import app.res.ResourceIds;
import app.res.ViewIds;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.skplanet.ec2sdk.data.ChatData.Chat;
import com.skplanet.ec2sdk.data.order.Order;
import com.skplanet.ec2sdk.data.order.OrderOption;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import org.json.JSONObject;

public class OrderViewHolder extends ChatBaseHolder implements View.OnClickListener{

    private ChatItemListener delegate;

    private ChatAdapter.ChatEventListener clickListener;

    private View orderView;

    private TextView dateView;
    private TextView nameView;
    private TextView titleView;
    private ImageView thumbView;
    private ConstraintLayout orderDetailLayout;
    private LinearLayout optionLayout;

    private ImageView rightTail;
    private ImageView leftTail;
    private LinearLayout contentLayout;

    public OrderViewHolder(ChatItemListener delegate, ChatAdapter.ChatEventListener clickListener) {
        this.delegate = delegate;
        this.clickListener = clickListener;
    }

    @Override
    public void bind(Chat chat, boolean receipted, int viewType) {
        delegate.bind(chat, receipted, viewType); // View bind

        // The clickable detail area carries the chat, so the view passed with the CLICK event
        // leads back to the message.
        orderDetailLayout.setTag(chat);

        // An empty etc clears the filled views and removes the option rows. It also cancels any
        // pending thumbnail load, so a request started for an earlier message cannot fill this row
        // later. The title keeps the value init set.
        if (TextUtils.isEmpty(chat.etc)) {
            dateView.setText(null);
            nameView.setText(null);
            Picasso.with(ChatConfig.getContext()).cancelRequest(thumbView);
            thumbView.setImageDrawable(null);
            optionLayout.removeAllViews();
            return;
        }

        try {
            // If parsing fails here, the catch below only logs. Nothing after the failure runs,
            // and the views keep what the previous bind showed.
            JSONObject etcObj = new JSONObject(chat.etc);
            Order order = new Order();
            order.parseJson(etcObj);

            dateView.setText(order.getOrderDate());
            nameView.setText(order.getProductName());
            RequestCreator creator = Picasso.with(ChatConfig.getContext()).load(order.getProductThumb());
            // The placeholder shows while the thumbnail loads. into() ties the request to
            // thumbView and replaces any earlier Picasso request for that view.
            creator.placeholder(DrawableRes2.tp_profile_seller_photo_02);
            creator.into(thumbView);


            // Rows from an earlier order are removed first, so a rebound holder does not stack
            // them.
            optionLayout.removeAllViews();
            for (OrderOption option : order.getOptions()) {
                LayoutInflater inflater = (LayoutInflater) ChatConfig.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Each option gets its own row inflated with a null parent, so layout_ attributes
                // on the row's root are not applied when it is added to optionLayout.
                View itemView = inflater.inflate(LayoutRes2.fragment_chat_item_child_order_option, null);

                TextView firstLineText = itemView.findViewById(ViewIds.first_line_textview);
                TextView secondLineText = itemView.findViewById(ViewIds.second_line_textview);
                TextView deliveryStateText = itemView.findViewById(ViewIds.delivery_state_textview);

                // An empty option name hides the first line instead of leaving a blank one.
                if (!TextUtils.isEmpty(option.getOptName())) {
                    firstLineText.setText(option.getOptName());
                    firstLineText.setVisibility(View.VISIBLE);
                } else {
                    firstLineText.setVisibility(View.GONE);
                }

                // The price is bold and grouped by the default locale, followed by the 원 unit and
                // the quantity in parentheses. For example, "12000" and a quantity of 2 give
                // <b>12,000</b> 원 (2개).
                String format = "<b>%,d</b> <font size=\"11dp\">원</font> " + "<font size=\"11dp\">" + "(%s개)" +"</font>";
                // getOrdPrice must be plain integer text. Anything else throws, and the catch below
                // ends the loop, so later options are not added.
                String orderedStr = String.format(format, Integer.parseInt(option.getOrdPrice()), option.getSellQty());

                // From API 24 the overload with flags is used, and older versions have only the
                // one-argument fromHtml.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    secondLineText.setText(Html.fromHtml(orderedStr, Html.FROM_HTML_MODE_LEGACY));
                } else {
                    secondLineText.setText(Html.fromHtml(orderedStr));
                }


                deliveryStateText.setText(option.getOrdState());
                optionLayout.addView(itemView);

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void init(View parentView, Chat chat, int viewType) {
        delegate.init(parentView, chat, viewType);   // View init

        ViewStub viewStub = parentView.findViewById(ViewIds.order_viewstub);
        orderView = viewStub.inflate();
        titleView = orderView.findViewById(ViewIds.textview_title);
        dateView = orderView.findViewById(ViewIds.order_date_textview);
        thumbView = orderView.findViewById(ViewIds.order_thumb_imageview);
        nameView = orderView.findViewById(ViewIds.order_name_textview);
        optionLayout =  orderView.findViewById(ViewIds.order_option_layout);
        rightTail = orderView.findViewById(ViewIds.imageView_right_tail);
        leftTail = orderView.findViewById(ViewIds.imageView_left_tail);
        contentLayout = orderView.findViewById(ViewIds.layout_content);
        orderDetailLayout = orderView.findViewById(ViewIds.layout_order_detail);

        // Messages written by the current identifier get the right tail, the send background and
        // the tp_chat_item_order_title text. Other messages get the left tail, the receive
        // background and the _buyer variant. This runs only in init, and bind never revisits it.
        if(ChatConfig.getIdentifier().equals(chat.writer)){
            rightTail.setVisibility(View.VISIBLE);
            contentLayout.setBackgroundResource(DrawableRes2.bg_bubble_in_etc_send);
            titleView.setText(ResourceIds.tp_chat_item_order_title);
        }else {
            leftTail.setVisibility(View.VISIBLE);
            contentLayout.setBackgroundResource(DrawableRes2.bg_bubble_in_etc_receive);
            titleView.setText(ResourceIds.tp_chat_item_order_title_buyer);
        }

        orderDetailLayout.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        // Only orderDetailLayout is registered here, so the view passed on is that layout,
        // carrying the chat tag from bind.
        clickListener.onEvent(ChatAdapter.ChatAction.CLICK, view);
    }


}
