/*
 * Fills an inflated container with one ChatBotProfileItemView per seller, in list order, with a
 * divider between neighbouring rows. Each row carries its SellerInfo as a tag and routes its
 * clicks through this view to the listener set by setOnSellerListItemClickListener. That lets the
 * listener read the seller from the clicked view.
 */
package com.skplanet.ec2sdk.view.fragment.seller.chatbot;

import app.res.LayoutRes2;
import app.res.ViewIds;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.skplanet.ec2sdk.data.seller.SellerInfo;
import com.skplanet.ec2sdk.view.listener.ViewClickListener;

import java.util.List;
import java.util.ListIterator;

public class ChatBotScrollView extends LinearLayout implements View.OnClickListener {
    ViewClickListener listener;
    Context context;
    LinearLayout container;

    public ChatBotScrollView(Context context) {
        this(context, null);
    }

    public ChatBotScrollView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(LayoutRes2.seller_list_item_chat_bot_scroll, this);
        container = findViewById(ViewIds.layout_scroll_parent);
    }

    private View createDivider() {
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null root, so the layout's own params are not applied; the container
        // gives the divider default params when it is added.
        return inflater.inflate(LayoutRes2.seller_list_item_chat_bot_divider, null);
    }

    @Override
    public void onClick(View v) {
        // Clicks that arrive before a listener is set are dropped.
        if (listener != null) {
            listener.onClick(v);
        }
    }

    public void setData(List<SellerInfo> items) {
        // Cleared first so that a second setData replaces the rows instead of appending to them.
        container.removeAllViews();
        ListIterator<SellerInfo> iterator = items.listIterator();

        while (iterator.hasNext()) {
            SellerInfo item = iterator.next();
            ChatBotProfileItemView view = new ChatBotProfileItemView(context);

            view.setData(item);
            view.setTag(ViewIds.tp_seller_info, item);
            // Every row gets the same id, so rows differ only by the SellerInfo tag set above.
            view.setId(ViewIds.tp_seller_list_chatbot);
            view.setOnClickListener(this);
            container.addView(view);

            // Checked after next(), so dividers go only between rows: 3 sellers give row, divider,
            // row, divider, row, and an empty list leaves the container empty.
            if (iterator.hasNext()) {
                container.addView(createDivider());
            }
        }
    }

    public void setOnSellerListItemClickListener(ViewClickListener listener) {
        this.listener = listener;
    }
}
