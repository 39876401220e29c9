/*
 * Shows a seller's profile with background, name, message, coupon, favorite toggle and up to ten
 * product thumbnails, and actions that dial, open store pages or return to the caller. It starts
 * from the SellerInfo in the "seller_info" extra and binds it at once. It then fetches details
 * through SellerManager and, when they arrive, binds them again and builds the product strip.
 * showMode ("list" or "chat") decides what the talk button does and which tracking action name is
 * used. seller is replaced by the fetch and changed by the favorite toggle. On back it is returned
 * with code 201 and a flag saying whether its favorite state differs from wasFavorite.
 */
package com.skplanet.ec2sdk.activity;

import app.res.ChatConfig;
import app.res.DrawableRes2;
import app.res.LayoutRes2;
import app.res.ResourceIds;
import app.res.ViewIds;
import app.chat.room2.SellerManager;
import app.chat.room2.UrlLauncher;
import app.ui.dialog.LoadingDialog;
import app.util.PermissionDialogs;
import app.util.TextHelper;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.skplanet.ec2sdk.data.ChatData.ProductInfo;
import com.skplanet.ec2sdk.data.TrackingEvent;
import com.skplanet.ec2sdk.data.seller.SellerInfo;
import com.skplanet.ec2sdk.view.TalkPlusVerticalImageButton;
import com.skplanet.ec2sdk.view.profile.ProfileImageView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SellerProfileActivity extends TalkPlusActivity implements View.OnClickListener {

    /**
     * Replaced in readIntent by the "show_mode" extra.
     */
    String showMode = "list";
    /**
     * Favorite state when the screen opened; onBackPressed compares it with the current state to
     * set "seller_info_change".
     */
    boolean wasFavorite;
    /**
     * Set in onDestroy so the late seller-detail callback does not touch views after destruction.
     */
    boolean destroyed;

    TextView shopNameText;
    TextView subInfoText;
    TextView productTitleText;

    ProfileImageView profileImage;
    TalkPlusVerticalImageButton favoriteButton;
    TalkPlusVerticalImageButton talkButton;
    TalkPlusVerticalImageButton minimallButton;
    TalkPlusVerticalImageButton couponButton;

    ImageButton closeButton;

    HorizontalScrollView productScrollView;
    ImageView loadingIcon;

    ImageView backgroundImage;

    LinearLayout moreLayout;

    View couponMargin;

    SellerInfo seller;
    /**
     * Built by parseProducts; it stays null unless the fetched product list is non-empty.
     */
    List<ProductInfo> products;

    /**
     * Created on first use in showLoading and reused afterwards.
     */
    LoadingDialog loadingDialog;

    /**
     * Dismisses only while the fragment manager is not destroyed; any exception is swallowed so a
     * late callback cannot crash the screen.
     */
    private void dismissLoading() {
        try {
            if (loadingDialog == null) {
                return;
            }

            if (getSupportFragmentManager() != null && getSupportFragmentManager().isDestroyed() == false) {
                loadingDialog.dismiss();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Requires the "seller_info" extra; wasFavorite is a copy of its favorite flag taken before
     * any toggle.
     */
    private void readIntent() {
        Intent intent = getIntent();
        seller = (SellerInfo) intent.getSerializableExtra("seller_info");
        wasFavorite = seller.getFavorite();
        showMode = intent.getStringExtra("show_mode");
    }

    /**
     * Replaces the loading icon with a horizontal strip of product items, capped at ten: 14
     * products give 10 items, 3 give 3.
     */
    private void populateProducts() {

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        productScrollView = (HorizontalScrollView) findViewById(ViewIds.product_scrollview);
        productScrollView.setVisibility(View.VISIBLE);

        if (loadingIcon != null) {
            loadingIcon.setVisibility(View.GONE);
        }

        int count = 10;

        if (products.size() < 10) {
            count = products.size();
        }

        LinearLayout linearLayout = new LinearLayout(getApplicationContext());
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);

        for (int i = 0; i < count; i++) {

            ProductInfo info = products.get(i);

            View retView = inflater.inflate(LayoutRes2.profile_dialog_product_item, null);

            ImageView productImage = (ImageView) retView.findViewById(ViewIds.prd_image);
            TextView priceText = (TextView) retView.findViewById(ViewIds.price_textview);

            // Only items that contain an image view get the tag and click listener and are added
            // to the strip.
            if (productImage != null) {

                retView.setTag(info);

                RequestCreator requestCreator = Picasso.with(this).load(info.getProductThumb());
                requestCreator.placeholder(DrawableRes2.tp_img_no_ec2);
                requestCreator.into(productImage);
                // onClick reads the ProductInfo from this tag in its item_root branch.
                retView.setOnClickListener(this);
                linearLayout.addView(retView);
            }

            if (priceText != null) {

                String pattern = getString(ResourceIds.tp_price_format);
                // The price text is parsed as an int before formatting, so a non-numeric price
                // throws NumberFormatException.
                String priceformat = String.format(pattern,
                        Integer.parseInt(info.getProductPrice()));

                priceText.setText(priceformat);
            }
        }

        productScrollView.addView(linearLayout);
    }

    /**
     * Must run after readIntent because it reads showMode and seller. Besides finding views, it
     * adjusts the talk and favorite buttons and starts the loading icon.
     */
    private void initViews() {
        backgroundImage = (ImageView) findViewById(ViewIds.imageview_background);
        shopNameText = (TextView) findViewById(ViewIds.textview_shopname);
        subInfoText = (TextView) findViewById(ViewIds.textview_subinfo);
        productTitleText = (TextView) findViewById(ViewIds.textview_product_title);
        profileImage = (ProfileImageView) findViewById(ViewIds.imageview_profile);
        talkButton = (TalkPlusVerticalImageButton) findViewById(ViewIds.button_talk);
        couponButton = (TalkPlusVerticalImageButton) findViewById(ViewIds.button_coupon);
        favoriteButton = (TalkPlusVerticalImageButton) findViewById(ViewIds.button_favorite);
        minimallButton = (TalkPlusVerticalImageButton) findViewById(ViewIds.button_minimall);

        loadingIcon = (ImageView) findViewById(ViewIds.loadingIcon);

        moreLayout = (LinearLayout) findViewById(ViewIds.layout_more);

        couponMargin = findViewById(ViewIds.coupon_margin);

        closeButton = (ImageButton) findViewById(ViewIds.button_close);

        talkButton.setOnClickListener(this);
        couponButton.setOnClickListener(this);
        favoriteButton.setOnClickListener(this);
        minimallButton.setOnClickListener(this);
        moreLayout.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        // In chat mode the talk button becomes a call button; in list mode it keeps its layout
        // look.
        if (showMode.equals("chat")) {

            talkButton.setIconImage(DrawableRes2.tp_border_ic_seller_phone);
            talkButton.setButtonText(getString(ResourceIds.tp_call));
        }

        // Only the favorited state is set here; the layout's own look is used when the seller is
        // not a favorite.
        if (seller.getFavorite()) {
            favoriteButton.setIconImage(DrawableRes2.tp_border_ic_seller_heart_on);
            favoriteButton.setButtonText(getString(ResourceIds.tp_remove_favorite));
        }

        String pattern = TextHelper.getAppString(ResourceIds.tp_favorite_product_format);
        String title = String.format(pattern, seller.name);
        productTitleText.setText(title);

        startLoadingAnimation();
    }

    /**
     * The tracking action depends on the mode: "seller_profile" in chat mode, "seller_info"
     * otherwise.
     */
    private void logClick(String label) {
        if ("chat".equals(showMode)) {
            logEvent("seller_profile", label);
        } else {
            logEvent("seller_info", label);
        }
    }

    /**
     * Builds a click-category tracking event with the given action and label.
     */
    private void logEvent(String action, String label) {
        TrackingEvent.Builder builder = new TrackingEvent.Builder();
        builder.setCategory("click");
        builder.setAction(action);
        builder.setLabel(label);
        builder.build();
    }

    /**
     * Asks for the seller's details by usn and the current user identifier; the result arrives in
     * a callback, which is ignored once the activity is destroyed.
     */
    private void loadSellerInfo() {

        SellerManager manager = SellerManager.getInstance(getApplicationContext());
        String userIdentifier = ChatConfig.getIdentifier();

        manager.fetchSellerDetailAndCallback(seller.usn, userIdentifier, "Y",
                0L, 10L, new SellerManager.SellerCallback() {

                    @Override
                    public void onResult(SellerInfo info) {

                        if (destroyed) {
                            return;
                        }

                        // Later clicks and the back result use the fetched object, while
                        // wasFavorite keeps the value from the intent.
                        seller = info;
                        bindSeller(info);
                        parseProducts(info);
                    }
                });
    }

    /**
     * prodList is a JSON array string; if it is empty nothing is built and the loading icon stays.
     * A JSONException stops parsing before populateProducts, so no strip is shown.
     */
    private void parseProducts(SellerInfo info) {

        if (TextUtils.isEmpty(info.prodList)) {
            return;
        }

        products = new ArrayList<ProductInfo>();

        try {
            JSONArray array = new JSONArray(info.prodList);

            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);

                ProductInfo product = new ProductInfo();
                product.parseJson(object);
                products.add(product);
            }

            populateProducts();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A null info is ignored; a background image is loaded only when a URL is given, with the
     * default background as placeholder and error image.
     */
    private void bindSeller(SellerInfo info) {

        if (info == null) {
            return;
        }

        if (TextUtils.isEmpty(info.profileBackground) == false) {
            RequestCreator requestCreator = Picasso.with(getApplicationContext()).load(info.profileBackground);
            requestCreator.error(DrawableRes2.tp_seller_profile_background);
            requestCreator.placeholder(DrawableRes2.tp_seller_profile_background);
            requestCreator.into(backgroundImage);
        }

        // Uses the field seller.usn; both callers have already made seller the same object as
        // info.
        profileImage.loadProfileImage("SB", seller.usn, info.profileImage, ProfileImageView.ImageShape.round);

        shopNameText.setText(info.name);

        subInfoText.setText(info.profileMessage);

        // The coupon button is filled and shown only when isCoupon is "Y".
        if ("Y".equals(info.isCoupon)) {

            // The button label shows the coupon text computed below.
            String rateText = "";

            // Type "01" formats the discount as an amount with the price pattern, and type "02"
            // appends a percent sign, so "10" becomes "10%". Any other type leaves the label empty
            // but still shows the button.
            if ("01".equals(info.couponType)) {
                String rateFormat = getString(ResourceIds.tp_price_format1);
                int disc = TextHelper.parseIntSafe(info.couponDisc);
                int discount = disc;
                rateText = String.format(rateFormat, discount);

            } else if ("02".equals(info.couponType)) {
                String percentage = "%";
                rateText = info.couponDisc + percentage;
            }

            couponButton.setButtonText(rateText);
            showCouponButton();
        }
    }

    /**
     * The margin view is shown together with the button so the spacing appears only when the
     * coupon does.
     */
    private void showCouponButton() {
        couponButton.setVisibility(View.VISIBLE);
        couponMargin.setVisibility(View.VISIBLE);
    }

    /**
     * Reuses one dialog instance and skips show when it is already visible or the fragment manager
     * is destroyed; exceptions are swallowed.
     */
    private void showLoading() {
        try {
            if (loadingDialog == null) {
                loadingDialog = LoadingDialog.newInstance();
            }
            if (getSupportFragmentManager() != null && !getSupportFragmentManager().isDestroyed()) {
                if (loadingDialog.isVisible()) {
                    return;
                }
                loadingDialog.show(getSupportFragmentManager(), "loading");
            }

        } catch (Exception ignored) {
        }
    }

    /**
     * Looks up the text and shows it as an app toast, ignoring any failure.
     */
    private void showToast(int textId) {

        if (getApplicationContext() == null) {
            return;
        }

        try {
            String msg = getString(textId);
            PermissionDialogs.showAppToast(msg);
        } catch (Exception ignored) {
        }
    }

    /**
     * Six frames of 100 ms each loop forever, one cycle every 600 ms, until populateProducts hides
     * the icon.
     */
    private void startLoadingAnimation() {

        AnimationDrawable animationDrawable = new AnimationDrawable();

        animationDrawable.addFrame(getResources().getDrawable(DrawableRes2.tp_pageloading_01_ec2), 100);
        animationDrawable.addFrame(getResources().getDrawable(DrawableRes2.tp_pageloading_02_ec2), 100);
        animationDrawable.addFrame(getResources().getDrawable(DrawableRes2.tp_pageloading_03_ec2), 100);
        animationDrawable.addFrame(getResources().getDrawable(DrawableRes2.tp_pageloading_04_ec2), 100);
        animationDrawable.addFrame(getResources().getDrawable(DrawableRes2.tp_pageloading_05_ec2), 100);
        animationDrawable.addFrame(getResources().getDrawable(DrawableRes2.tp_pageloading_06_ec2), 100);

        animationDrawable.setOneShot(false);
        loadingIcon.setImageDrawable(animationDrawable);
        animationDrawable.start();
    }

    /**
     * Always returns code 201 with the current seller; opening as a favorite and then removing it
     * gives true for "seller_info_change".
     */
    @Override
    public void onBackPressed() {

        Intent intent = new Intent();

        boolean changed = wasFavorite != seller.getFavorite();

        intent.putExtra("seller_info_change", changed);
        intent.putExtra("seller_info", seller);
        setResult(201, intent);

        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {

        int id = view.getId();

        if (id == ViewIds.button_talk) {

            // In list mode the talk button returns the seller with code 200 and closes the screen;
            // in chat mode it dials.
            if (showMode.equals("list")) {

                logClick("chat");

                Intent intent = new Intent();
                intent.putExtra("seller_info", seller);
                setResult(200, intent);
                finish();
            } else {

                logClick("phonecall");

                // The number is trimmed only for the empty check; ACTION_DIAL opens the dialer
                // with it filled in and does not place the call.
                if (!TextUtils.isEmpty(seller.tel.trim())) {
                    startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + seller.tel)));
                } else {
                    String message = getString(ResourceIds.tp_no_phone_number);
                    PermissionDialogs.showAppToast(message);
                }
            }

        } else if (id == ViewIds.button_coupon) {

            // A coupon opens only for a favorited seller; otherwise an alert is shown instead.
            if (!seller.getFavorite()) {
                String message = getString(ResourceIds.tp_favorite_coupon_alert);
                PermissionDialogs.showAlert(message, getSupportFragmentManager());
            } else {
                UrlLauncher.getInstance().openStoreMain(this, seller.id, seller.usn, seller.shopNo);
            }

        } else if (id == ViewIds.button_favorite) {

            logClick("like");

            // The loading dialog is shown before either request and dismissed first thing in both
            // callbacks.
            showLoading();

            // The button toggles: a favorite is removed, otherwise the seller is added. On success
            // the local flag, icon and label are updated to match.
            if (seller.getFavorite()) {

                SellerManager manager = SellerManager.getInstance(getApplicationContext());

                manager.unfavoriteSeller(seller.usn, new SellerManager.BooleanCallback() {

                    @Override
                    public void onResult(boolean success) {
                        dismissLoading();
                        if (success) {

                            showToast(ResourceIds.tp_chatfragment_clear_favor);

                            seller.setFavorite(false);
                            favoriteButton.setIconImage(DrawableRes2.tp_border_ic_seller_heart_off);
                            favoriteButton.setButtonText(getString(ResourceIds.tp_register_favorite));

                        } else {

                            showToast(ResourceIds.tp_chatfragment_clear_favor_fail);
                        }
                    }
                });

            } else {

                SellerManager sellerManager = SellerManager.getInstance(getApplicationContext());

                sellerManager.favoriteSeller(seller.usn, "N", new SellerManager.BooleanCallback() {

                    @Override
                    public void onResult(boolean success) {

                        dismissLoading();

                        if (success) {

                            seller.setFavorite(true);
                            favoriteButton.setIconImage(DrawableRes2.tp_border_ic_seller_heart_on);
                            favoriteButton.setButtonText(getString(ResourceIds.tp_remove_favorite));
                            showToast(ResourceIds.tp_chatfragment_regist_favor_complete);
                        } else {
                            showToast(ResourceIds.tp_chatfragment_regist_favor_fail);
                        }
                    }
                });
            }

        } else if (id == ViewIds.button_minimall) {

            if ("chat".equals(showMode)) {
                logClick("home");
            } else {
                logClick("minimall_home");
            }

            // Opens the seller's zone with an empty final argument; the more layout does the same
            // without logging.
            UrlLauncher.getInstance().openSellerZone(this, seller.id, seller.usn, "");

        } else if (id == ViewIds.item_root) {

            if ("chat".equals(showMode)) {
                logClick("product_no");
            } else {
                logClick("product");
            }

            // A product item without a tag is ignored.
            ProductInfo product = (ProductInfo) view.getTag();
            if (product != null) {
                UrlLauncher.getInstance().openProduct(this, product.getProductId());
            }
        } else if (id == ViewIds.layout_more) {
            UrlLauncher.getInstance().openSellerZone(this, seller.id, seller.usn,
                    "");
        } else if (id == ViewIds.button_close) {
            // Close goes through onBackPressed so the 201 result is set the same way as the back
            // key.
            onBackPressed();
        }
    }

    /**
     * readIntent must come first because initViews and bindSeller read seller and showMode; the
     * network fetch starts last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes2.activity_seller_profile);

        readIntent();
        initViews();
        bindSeller(seller);
        loadSellerInfo();

    }

    @Override
    protected void onDestroy() {
        // Set before super so any seller callback that arrives later returns at once.
        destroyed = true;
        super.onDestroy();
    }
}
