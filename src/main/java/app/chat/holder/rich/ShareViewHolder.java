/*
 * Shows a shared item card with a title, a price and a square thumbnail. bind reads text, imageurl
 * and price from the JSON in the message's etc field and formats an all-digit price with the app's
 * price template. It hides the title or price view when its value is empty and loads the image
 * through Picasso with a cropping transform. init runs after super.init, finds the card views in
 * the stub and registers the holder as the card's click listener.
 */
package app.chat.holder.rich;

import app.res.ChatConfig;
import app.res.ResourceIds;
import app.res.ViewIds;
import app.chat.adapter.ChatAdapter;
import app.chat.item.ChatItemListener;
import app.chat.item.stub.ChatStubHolder;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.skplanet.ec2sdk.data.ChatData.Chat;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 공유된 아이템을 표시하는 공유 template view holder
 */
public class ShareViewHolder extends ChatStubHolder implements View.OnClickListener {
    private ChatItemListener parentAdapter;
    
    private ImageView thumbView;
    private TextView priceText;
    private TextView shareTitleText;
    
    /**
     * One transform instance per holder; its constant key lets Picasso cache the cropped bitmap
     * together with the image URL.
     */
    private SquareTransform squareTransform;
    
    public ShareViewHolder(ChatItemListener parentAdapter, ChatAdapter.ChatEventListener listener) {
        this.parentAdapter = parentAdapter;
        squareTransform = new SquareTransform();
    }
    
    @Override
    public void bind(Chat item, boolean slided, int position) {
        super.bind(item, slided, position);
        parentAdapter.bind(item, slided, position);
    
        // 제목
        String title = "";
        //썸네일
        String imagePath = "";
        // 가격
        String price = "";
    
        // A key missing from item.etc keeps its empty default. A JSON, null or number failure is only
        // logged, and the views below are still updated with whatever was read before it.
        try {
            JSONObject obj = new JSONObject(item.etc);
        
            if (obj.has("text")) {
                title = obj.getString("text");
            }
                
            if (obj.has("imageurl")) {
                imagePath = obj.getString("imageurl");
            }
        
            if (obj.has("linkurl")) {
                obj.getString("linkurl");
            }
            
            if (obj.has("price")) {
                price = obj.getString("price");
            }
        
            // 숫자로만 된 가격은 가격 형식으로 변환
            if (TextUtils.isDigitsOnly(price) && !TextUtils.isEmpty(price)) {
                price = String.format(ChatConfig.getContext().getResources().getString(ResourceIds.tp_price_format1), Integer.parseInt(price));
            }
        } catch (JSONException | NullPointerException | NumberFormatException e) {
            e.printStackTrace();
        }
        
        priceText.setText(price);
        priceText.setVisibility(TextUtils.isEmpty(price) ? View.GONE : View.VISIBLE);
    
        shareTitleText.setText(title);
        shareTitleText.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
    
        // With no image, any pending Picasso request for the view is cancelled and the image
        // cleared, so a reused holder neither shows nor later receives the previous item's
        // picture.
        if (!TextUtils.isEmpty(imagePath)) {
            RequestCreator creator = Picasso.with(ChatConfig.getContext()).load(imagePath);
            creator.transform(squareTransform);
            creator.into(thumbView);
        } else {
            Picasso.with(ChatConfig.getContext()).cancelRequest(thumbView);
            thumbView.setImageDrawable(null);
        }
    }
    
    @Override
    public void init(View itemView, Chat item, int viewType) {
        super.init(itemView, item, viewType);
        parentAdapter.init(itemView, item, viewType);
        
        LinearLayout content = (LinearLayout) stubView.findViewById(ViewIds.layout_share);
        shareTitleText = (TextView) stubView.findViewById(ViewIds.share_text);
        priceText = (TextView) stubView.findViewById(ViewIds.textview_price);
        thumbView = (ImageView) stubView.findViewById(ViewIds.share_thumb_imageView);
        
        content.setOnClickListener(this);
    }
    
    private class SquareTransform implements Transformation {
        @Override
        public Bitmap transform(Bitmap source) {
            // Crops the largest square: a landscape source keeps its right-hand part, and a
            // portrait or square one keeps its top. For 300 by 200, size is 200 and x is 100, so
            // columns 100 to 299 are kept.
            int size = Math.min(source.getWidth(), source.getHeight());
        
            int x = source.getWidth() > source.getHeight() ? source.getWidth() - size : 0;
            int y = 0;
        
            Bitmap squaredBitmap = Bitmap.createBitmap(source, x, y, size, size);
            // Picasso expects a transform to recycle the source when it returns a new bitmap; when
            // createBitmap hands back the source itself, it must not be recycled.
            if(squaredBitmap != source) {
                source.recycle();
            }
        
            return squaredBitmap;
        }
    
        @Override
        public String key() {
            // Picasso puts this string into its cache key, so it must stay the same for the same
            // transform.
            return "square()";
        }
    }
    
    @Override
    public void onClick(View view) {
    
    }
    
}
