/*
 * Shows a product card with a thumbnail, product name, an optional price, and the message text as
 * the title. init inflates the stub and picks the tail and bubble background by comparing the
 * writer with ChatConfig.getIdentifier(). bind fills the views, tags the image and name with the
 * chat, and makes both clickable. A tap on either goes to the adapter listener as a CLICK event.
 * init must run before bind.
 */
package app.chat.holder.basic;

import app.chat.adapter.ChatAdapter;
import app.chat.item.ChatItemListener;
import app.chat.item.stub.ChatBaseHolder;
import app.res.ChatConfig;
import app.res.DrawableRes2;
import app.res.ResourceIds;
import app.res.ViewIds;
import app.util.TextHelper;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.skplanet.ec2sdk.data.ChatData.Chat;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class ProductViewHolder extends ChatBaseHolder implements View.OnClickListener{

    ChatItemListener delegate;
    private ChatAdapter.ChatEventListener clickListener;
    private ImageView productImage;
    private LinearLayout contentLayout;
    private TextView titleView;
    private TextView productNameView;
    private TextView priceView;
    private ImageView rightTail;
    private ImageView leftTail;

    public ProductViewHolder(ChatItemListener delegate, ChatAdapter.ChatEventListener clickListener) {
        this.delegate = delegate;
        this.clickListener = clickListener;
    }

    @Override
    public void bind(Chat chat, boolean receipted, int viewType) {
        delegate.bind(chat, receipted, viewType);

        // Both clickable views carry the chat, so either tap's view leads back to the message.
        productImage.setTag(chat);
        productNameView.setTag(chat);
        productNameView.setText(chat.prodName);

        // The listeners are set again on every bind, and assigning the same listener again changes
        // nothing.
        productNameView.setOnClickListener(this);
        productImage.setOnClickListener(this);

        // prodPrice must be plain integer text. Input like "12,000" makes Integer.parseInt throw,
        // and the exception leaves bind. For "12000" the HTML is <b>12,000</b> followed by the
        // tp_price string.
        if(!TextUtils.isEmpty(chat.prodPrice)){
            String format = "<b>%,d</b>"+ TextHelper.getAppString(ResourceIds.tp_price);
            String price = String.format(format, Integer.parseInt(chat.prodPrice));
            priceView.setText(TextHelper.fromHtml(price));

            // Visibility is written only when it changes. An empty price hides the view with GONE,
            // so it takes no space.
            if(priceView.getVisibility() != View.VISIBLE){
                priceView.setVisibility(View.VISIBLE);
            }

        }else{
            if(priceView.getVisibility() == View.VISIBLE){
                priceView.setVisibility(View.GONE);
            }
        }

        if(!TextUtils.isEmpty(chat.prodThumb)){
            int lastSlash = chat.prodThumb.lastIndexOf("/");
            String picName = chat.prodThumb.substring(lastSlash+1);
        }

        // Picasso gets the application context. With no thumbnail, any pending request for this
        // view is cancelled so an earlier product's image cannot land on a recycled row, and the
        // image is cleared.
        if(!TextUtils.isEmpty(chat.prodThumb)) {
            RequestCreator creator = Picasso.with(ChatConfig.getContext().getApplicationContext()).load(chat.prodThumb);
            creator.placeholder(DrawableRes2.sample_profile);
            creator.into(productImage);
        } else {
            Picasso.with(ChatConfig.getContext().getApplicationContext()).cancelRequest(productImage);
            productImage.setImageDrawable(null);
        }

        titleView.setText(chat.content);

    }

    @Override
    public void init(View parentView, Chat chat, int viewType) {

        delegate.init(parentView, chat, viewType);

        ViewStub viewStub = parentView.findViewById(ViewIds.product_viewstup);
        View productView = viewStub.inflate();

        delegate.init(parentView, chat, viewType);

        contentLayout = productView.findViewById(ViewIds.content_layout);
        productImage = productView.findViewById(ViewIds.imageview_product);
        titleView = productView.findViewById(ViewIds.textview_title);
        productNameView = productView.findViewById(ViewIds.textview_product);
        priceView = productView.findViewById(ViewIds.textview_price);

        rightTail = productView.findViewById(ViewIds.imageView_right_tail);
        leftTail = productView.findViewById(ViewIds.imageView_left_tail);

        // The side is decided once in init from the writer. Only one tail is made visible, and the
        // other keeps its layout default.
        if(ChatConfig.getIdentifier().equals(chat.writer)){
            rightTail.setVisibility(View.VISIBLE);
            contentLayout.setBackgroundResource(DrawableRes2.bg_bubble_in_etc_send);
        }else {
            leftTail.setVisibility(View.VISIBLE);
            contentLayout.setBackgroundResource(DrawableRes2.bg_bubble_in_etc_receive);
        }

    }

    @Override
    public void onClick(View view) {
        // Both the image and the name route here, and the event carries whichever view was tapped.
        clickListener.onEvent(ChatAdapter.ChatAction.CLICK, view);
    }


}
