/*
 * Renders one seller card row: initViews looks up the child views once and wires the click
 * targets, and bind then fills them from a SellerInfo each time the row is shown. initViews must
 * run before bind, because bind writes to every view field and, when the product list is enabled,
 * relies on the adapter that initViews creates. The two flags passed to initViews are kept and
 * checked again on each bind, so a card set up without a product strip never touches those views.
 * Clicks on the favorite button and the two profile areas go to one external listener.
 */
package app.seller.ui;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.res.DrawableRes2;
import app.res.ViewIds;
import app.chat.room2.EventBus;
import app.ui.adapter.product.ProductAdapter;

import com.skplanet.ec2sdk.data.ChatData.ProductInfo;
import com.skplanet.ec2sdk.data.seller.SellerInfo;
import com.skplanet.ec2sdk.view.HorizontalListView;
import com.skplanet.ec2sdk.view.ProductImageView;
import com.skplanet.ec2sdk.view.profile.ProfileImageView;

import java.util.List;

/**
 * 셀러카드를 표시하기 위한 view
 */
public class SellerCardView implements View.OnClickListener {
    /**
     * Child views are resolved once in initViews and reused on every bind of a recycled row.
     */
    private TextView sellerNameView;
    private TextView sellerProfileText;
    private ProfileImageView profileImage;
    private ImageView couponBadge;
    private ImageView favoriteButton;
    private ProductImageView productImage;

    private FrameLayout profileLayout;
    private FrameLayout profileTextLayout;

    /**
     * The seller bound most recently; the product-list click handler reads this field when a click
     * happens, so it always refers to the current row.
     */
    private SellerInfo seller;
    /**
     * Receives every click from the favorite button and both profile areas; it stays null until
     * setClickListener is called.
     */
    private View.OnClickListener clickListener;

    /**
     * Saved from initViews so that bind knows which optional parts were set up.
     */
    private boolean showProduct;
    private boolean showProductList;

    private HorizontalListView productList;
    private TextView emptyText;
    private ProductAdapter productAdapter;

    public void initViews(View convertView, boolean showProduct, boolean showProductList) {
        sellerNameView = (TextView) convertView.findViewById(ViewIds.seller_name_textview);
        sellerProfileText = (TextView) convertView.findViewById(ViewIds.seller_profile_textview);

        profileImage = (ProfileImageView) convertView.findViewById(ViewIds.seller_profile_image);
        favoriteButton = (ImageView) convertView.findViewById(ViewIds.btn_favorite);
        couponBadge = (ImageView) convertView.findViewById(ViewIds.badge_coupon);

        productImage = (ProductImageView) convertView.findViewById(ViewIds.imageview_product);

        profileLayout = (FrameLayout) convertView.findViewById(ViewIds.layout_profile);
        profileTextLayout = (FrameLayout) convertView.findViewById(ViewIds.layout_profile_text);
        // The product image is only made visible here; bind may hide it again when the seller has
        // no thumbnail.
        if (showProduct) {
            productImage.setVisibility(View.VISIBLE);
        }

        favoriteButton.setOnClickListener(this);
        profileLayout.setOnClickListener(this);
        profileTextLayout.setOnClickListener(this);

        // The product strip views and adapter exist only when this flag is set; otherwise
        // productList, emptyText and productAdapter stay null.
        if (showProductList) {
            setupProductList(convertView);
        }

        this.showProduct = showProduct;
        this.showProductList = showProductList;
    }

    /**
     * Can be set before or after initViews, because onClick reads the field at click time.
     */
    public void setClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }

    public void bind(SellerInfo seller) {
        this.seller = seller;
        // Each click target carries the seller under the tp_seller_info key, so a shared listener
        // can tell which card was clicked from the view alone.
        favoriteButton.setTag(ViewIds.tp_seller_info, seller);
        profileLayout.setTag(ViewIds.tp_seller_info, seller);
        profileTextLayout.setTag(ViewIds.tp_seller_info, seller);


        sellerNameView.setText(seller.name);

        // With a profile message the name is pinned to the top, above the message; without one the
        // message is hidden and the name is centered vertically.
        if (!TextUtils.isEmpty(seller.profileMessage)) {
            sellerProfileText.setText(seller.profileMessage);
            sellerProfileText.setVisibility(View.VISIBLE);
            setNameAlignment(sellerNameView, false);
        } else {
            sellerProfileText.setVisibility(View.GONE);
            setNameAlignment(sellerNameView, true);
        }

        loadProfileImage(seller);

        // Only the exact string "Y" shows a badge, so a null or any other value hides it. Both
        // branches set visibility so that a recycled row does not keep the previous seller's
        // badge.
        if ("Y".equals(seller.isCoupon)) {
            // Sellers with an issuable coupon get the tp_coupon_new drawable; the others get
            // tp_coupon.
            if (seller.isIssuable()) {
                couponBadge.setImageResource(DrawableRes2.tp_coupon_new);
            } else {
                couponBadge.setImageResource(DrawableRes2.tp_coupon);
            }
            couponBadge.setVisibility(View.VISIBLE);
        } else {
            couponBadge.setVisibility(View.GONE);
        }
        // An empty thumbnail hides the product image for this bind.
        if (showProduct && !TextUtils.isEmpty(seller.prodThumb)) {
            productImage.setVisibility(View.VISIBLE);
            productImage.loadImageSized(seller.prodThumb, 1, ProductImageView.ImageShape.oval);
        } else if (showProduct) {
            productImage.setVisibility(View.GONE);
        }

        if (showProductList) {
            bindProductList(seller);
        }
    }

    /**
     * Puts the seller's products into the adapter and swaps between the list and the empty text.
     * For example, zero products shows the empty text and hides the list, while three products do
     * the reverse.
     */
    private void bindProductList(SellerInfo seller) {
        List<ProductInfo> list = seller.getProducts();
        productAdapter.setItems(seller.getProducts());
        emptyText.setVisibility(list.size() > 0 ? View.GONE : View.VISIBLE);
        productList.setVisibility(list.size() > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Creates the adapter, attaches it to the horizontal list and shows the product area; runs
     * once per card, from initViews.
     */
    private void setupProductList(View convertView) {
        FrameLayout productLayout = (FrameLayout) convertView.findViewById(ViewIds.layout_product);
        productList = (HorizontalListView) convertView.findViewById(ViewIds.product_list);
        emptyText = (TextView) convertView.findViewById(ViewIds.textview_empty);

        // The adapter starts with no items; bindProductList fills it on each bind.
        productAdapter = new ProductAdapter(convertView.getContext(), null);
        productList.setAdapter(productAdapter);
        productList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final ProductInfo item = productAdapter.getItem(position);

                // view type 0 passes the clicked product, any other type passes the seller
                if (productAdapter.getItemViewType(position) == 0) {
                    EventBus.getInstance().fire(228, item);
                } else {
                    // seller here is the card's field, so the event carries whichever seller is
                    // bound when the click happens.
                    EventBus.getInstance().fire(229, seller);
                }
            }
        });

        productLayout.setVisibility(View.VISIBLE);

    }

    private void loadProfileImage(SellerInfo seller) {
        profileImage.load("SB"
                , seller.usn
                , seller.profileImage
                , ProfileImageView.ImageShape.round);
    }

    /**
     * Forwards the click unchanged; a null listener makes clicks do nothing.
     */
    @Override
    public void onClick(View v) {
        if (clickListener != null) {
            clickListener.onClick(v);
        }
    }

    /**
     * Sets two mutually exclusive RelativeLayout rules. A value of 0 removes a rule, so switching
     * modes clears the other rule. The cast requires the view's parent to be a RelativeLayout.
     */
    private void setNameAlignment(View targetView, boolean centerVertical) {
        if (targetView == null) return;

        ViewGroup.LayoutParams layoutParams = targetView.getLayoutParams();
        if (layoutParams != null) {
            ((RelativeLayout.LayoutParams) layoutParams)
                    .addRule(RelativeLayout.CENTER_VERTICAL, centerVertical ? RelativeLayout.TRUE : 0);
            ((RelativeLayout.LayoutParams) layoutParams)
                    .addRule(RelativeLayout.ALIGN_PARENT_TOP, centerVertical ? 0 : RelativeLayout.TRUE);

            // Setting the params again makes the view lay out with the changed rules.
            targetView.setLayoutParams(layoutParams);
        }
    }
}
