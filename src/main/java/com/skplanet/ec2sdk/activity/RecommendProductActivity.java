/*
 * Lets the user pick one of a seller's products and returns it to the caller as intent extras.
 * onCreate builds the views, then fetches the seller's categories; that callback builds the
 * category list and fires the first product request. Every product request goes through
 * buildProductRequest, which encodes the current mode, page and filter into one encrypted
 * parameter, and then through requestProducts, which either replaces or appends the grid contents.
 * The shared fields currentMode, pageIndex, categoryId and requestGeneration must be set before a
 * request is built. The fields selectedProduct and selectedCheckLayout track the single checked
 * grid cell that enables the confirm button.
 */
package com.skplanet.ec2sdk.activity;

import app.res.AnimationIds;
import app.res.ChatConfig;
import app.res.ColorResources;
import app.res.DrawableRes2;
import app.res.LayoutRes2;
import app.res.ResourceIds;
import app.res.ViewIds;
import app.chat.adapter.ProductListAdapter;
import app.core.ModuleProvider;
import app.ui.dialog.LoadingDialog;
import app.util.CryptoUtil;
import app.util.PermissionDialogs;
import app.util.TextHelper;
import app.util.ViewUtils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.skplanet.ec2sdk.data.ChatData.ProductInfo;
import com.skplanet.ec2sdk.data.Option;
import com.skplanet.ec2sdk.data.TrackingEvent;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles category list clicks through onItemClick and the search, clear and back buttons through
 * onClick. It has three listing modes: all products, one category, or a keyword search.
 */
public class RecommendProductActivity extends TalkPlusActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
    /**
     * Display list for the category dropdown; index 0 is always the synthetic "all products"
     * entry, and fetched categories are appended after it.
     */
    private ArrayList<Option> categories;
    ProductListAdapter productAdapter;
    private CategoryAdapter categoryAdapter;

    GridView productGrid;

    private String sellerId = "";

    /**
     * Product currently checked in the grid, or null; the confirm button is enabled only while
     * this is set.
     */
    private ProductInfo selectedProduct = null;
    /**
     * Zero-based page of 30 rows; reset to 0 for every fresh listing and incremented by the scroll
     * listener for each appended page.
     */
    private int pageIndex = 0;
    /**
     * Category id sent only in e_category mode; 0 matches the label of the "all products" entry.
     */
    private int categoryId = 0;

    private LinearLayout productLayout;
    private LinearLayout emptyProductLayout;
    private LinearLayout categoryLayout;
    private LinearLayout categoryContainer;
    private LinearLayout searchLayout;
    private ListView categoryListView;

    private ImageView backButton;
    private ImageView searchOnButton;
    private TextView titleView;

    private EditText searchEdit;
    private ImageButton searchClearButton;
    private ImageButton searchButton;
    private ImageView categoryArrow;
    private TextView selectedCategoryView;
    private Button sendButton;
    /**
     * Check-overlay frame of the grid cell last marked as selected, so its overlay can be switched
     * off when the selection moves or the listing changes.
     */
    private FrameLayout selectedCheckLayout;

    private LinearLayout emptySearchLayout;
    private TextView searchStringView;
    private Button showAllButton;

    private enum ProductMode {
        e_category,
        e_search,
        e_none
    }

    /**
     * Mode used to build the next page request; previousMode remembers the mode active before
     * search was opened, so back can restore it.
     */
    private ProductMode currentMode = ProductMode.e_none;
    private ProductMode previousMode = ProductMode.e_none;
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes2.activity_recommend_product);

        // The seller id must be a numeric string, because buildProductRequest parses it with
        // Long.parseLong.
        sellerId = getIntent().getStringExtra("seller");

        initSearchViews();

        categories = new ArrayList<Option>();
        // The label holds the category id and the value holds the display text; "0" as the label
        // lets onItemClick parse it straight into categoryId.
        Option option = new Option();
        option.label = "0";
        option.value = TextHelper.getAppString(ResourceIds.tp_all_product);
        categories.add(option);

        initProductViews();
        // Asynchronous; no products are requested until its callback runs initCategoryView.
        loadCategories();

        sendButton = (Button) findViewById(ViewIds.send_btn);
        if (ChatConfig.isNotSellerRoom()) {
            sendButton.setText(TextHelper.getAppString(ResourceIds.tp_recommend_select_buyer));
        }
        sendButton.setEnabled(false);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                trackClick("question", "ok");

                // Guards against a click when nothing is checked, although the button is normally
                // disabled in that state.
                if (selectedProduct == null) return;

                Intent intent = new Intent();
                intent.putExtra("prodCode", selectedProduct.getProductId());
                intent.putExtra("prodName", selectedProduct.getProductName());
                intent.putExtra("prodPrice", selectedProduct.getProductPrice());
                intent.putExtra("prodThumb", selectedProduct.getProductThumb());
                // Result code 200 is what the caller receives together with the product id, name,
                // price and thumbnail extras.
                setResult(200, intent);
                finish();
            }
        });

        // Reuses a loading dialog that the fragment manager already holds under this tag, for
        // example after the activity is recreated, so a second one is not stacked. showProducts
        // dismisses it.
        loadingDialog = (LoadingDialog) getSupportFragmentManager().findFragmentByTag("loadin_dialog");
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.newInstance();
            loadingDialog.show(getSupportFragmentManager(), "loadin_dialog");
        }

        setConfirmEnabled(false);
    }

    /**
     * Runs from the category fetch callback, so categories is fully filled here. It wires the
     * dropdown and then loads page 0 of all products in e_none mode.
     */
    private void initCategoryView() {
        categoryAdapter = new CategoryAdapter();
        categoryListView.setAdapter(categoryAdapter);
        categoryListView.setOnItemClickListener(this);
        // With more than four entries the list is capped at a fixed 175dp height so it scrolls
        // instead of growing.
        if (categories.size() > 4) {
            setCategoryListHeight();
        }

        selectedCategoryView.setText(TextHelper.getAppString(ResourceIds.tp_all_product));

        categoryArrow = (ImageView) findViewById(ViewIds.btn_category);
        categoryLayout = (LinearLayout) findViewById(ViewIds.category_layout);
        categoryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles the dropdown: hidden shows it with the close arrow, visible hides it
                // with the open arrow.
                if (categoryContainer.getVisibility() != View.VISIBLE) {
                    showCategoryList();
                } else {
                    hideCategoryList();
                }
            }
        });

        pageIndex = 0;
        RequestParams params = buildProductRequest(ProductMode.e_none);
        currentMode = ProductMode.e_none;
        requestProducts(params, false);
    }

    /**
     * Setting the animation before switching to GONE lets the shrink animation play as the
     * container disappears.
     */
    private void hideCategoryList() {
        categoryArrow.setImageResource(DrawableRes2.tp_selectbox_open);
        Animation hideAnimation = AnimationUtils.loadAnimation(getApplicationContext(), AnimationIds.shrink_from_bottom);
        categoryContainer.setAnimation(hideAnimation);
        categoryContainer.setVisibility(View.GONE);
    }

    private void showCategoryList() {
        categoryArrow.setImageResource(DrawableRes2.tp_selectbox_close);
        Animation showAnimation = AnimationUtils.loadAnimation(getApplicationContext(), AnimationIds.show_top_to_bottom);
        categoryContainer.setAnimation(showAnimation);
        categoryContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Looks up the grid, the dropdown views and the empty-state views, and installs the grid's
     * click and scroll listeners and the "show all" button.
     */
    private void initProductViews() {
        categoryContainer = (LinearLayout) findViewById(ViewIds.category);
        selectedCategoryView = (TextView) findViewById(ViewIds.category_selected_view);
        categoryListView = (ListView) findViewById(ViewIds.category_list);

        productGrid = (GridView)findViewById(ViewIds.product_grideview);
        productGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Tapping the checked product again clears the selection. Tapping any other
                // product moves the check overlay from the old cell to the tapped one and makes
                // the tapped product the selection.
                ProductInfo product = (ProductInfo)productAdapter.getItem(position);
                if(product != null) {

                    trackClick("all_product", "product_select");

                    // The same product is recognised by its product id, not by object identity, so
                    // a reloaded copy of the item still counts as a match.
                    if (selectedProduct != null && selectedCheckLayout != null && selectedProduct.getProductId().equals(product.getProductId())) {
                        if (selectedCheckLayout != null) {
                            selectedProduct = null;
                            selectedCheckLayout.setForeground(getResources().getDrawable(DrawableRes2.share_check_off));
                            setConfirmEnabled(false);
                        }
                    } else {
                        if (selectedCheckLayout != null) {
                            selectedCheckLayout.setForeground(getResources().getDrawable(DrawableRes2.share_check_off));
                        }
                        FrameLayout productCheck = (FrameLayout) view.findViewById(ViewIds.product_check);
                        if (productCheck != null) {
                            productCheck.setForeground(getResources().getDrawable(DrawableRes2.share_check_on));
                            selectedCheckLayout = productCheck;
                        }
                        selectedProduct = product;
                        setConfirmEnabled(true);
                    }
                }
                // The adapter is told about the tapped product in both branches, including when it
                // was just unchecked.
                productAdapter.setSelectedItem(product);
            }
        });

        productGrid.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Infinite scroll: when the last loaded item becomes visible, the next page is
                // requested in the current mode and appended.
                if (visibleItemCount == 0 || totalItemCount == 0) return;
                if (firstVisibleItem + visibleItemCount == totalItemCount) {

                    // onScroll fires repeatedly while the bottom stays in view; remembering the
                    // total count means one request is sent per list size. For example, with 30
                    // items loaded only the first bottom-hit at total 30 asks for page 1 (start
                    // 30).
                    if (lastItemCount == totalItemCount) return;

                    lastItemCount = totalItemCount;
                    pageIndex += 1;
                    RequestParams params = buildProductRequest(currentMode);
                    requestProducts(params, true);
                }
            }
        });

        emptySearchLayout = (LinearLayout) findViewById(ViewIds.empty_search_layout);
        searchStringView = (TextView) findViewById(ViewIds.search_string_textView);
        showAllButton = (Button) findViewById(ViewIds.btn_show_all_product);
        // Leaves search and returns to the unfiltered listing: the category label is reset,
        // categoryId becomes 0 and page 0 is reloaded in e_none mode.
        showAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ViewUtils.hideKeyboard(searchEdit);
                setSearchMode(false);
                selectedCategoryView.setText(TextHelper.getAppString(ResourceIds.tp_all_product));
                categoryId = 0;
                pageIndex = 0;
                currentMode = ProductMode.e_none;
                RequestParams params = buildProductRequest(currentMode);
                requestProducts(params, false);
            }
        });

        emptyProductLayout = (LinearLayout) findViewById(ViewIds.empty_product_layout);
        productLayout = (LinearLayout) findViewById(ViewIds.product_layout);
    }

    /**
     * Item total at the last page request; showProducts resets it to 0 so a freshly replaced list
     * can page again.
     */
    int lastItemCount = 0;
    /**
     * Incremented by every non-append request, so append responses belonging to an earlier listing
     * can be recognised and dropped.
     */
    private int requestGeneration = 0;

    /**
     * Replaces the whole grid contents. The first call creates the adapter; later calls swap the
     * items in and scroll back to the top.
     */
    private void showProducts(ArrayList<ProductInfo> products) {
        lastItemCount = 0;

        if (productAdapter == null) {
            productAdapter = new ProductListAdapter(getApplicationContext(), products);
            productGrid.setAdapter(productAdapter);
        } else {
            productAdapter.setItems(products);
            productAdapter.notifyDataSetChanged();
            productGrid.smoothScrollToPosition(0);
        }

        // The loading dialog is dismissed one second after the first result is shown.
        // dismissAllowingStateLoss avoids failing if the activity state has already been saved.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadingDialog.dismissAllowingStateLoss();
            }
        }, 1000);
    }

    /**
     * Wires the title bar and search bar. Search, search-on, clear and back all route to this
     * activity's onClick.
     */
    private void initSearchViews() {
        backButton = (ImageView) findViewById(ViewIds.back_btn);
        searchOnButton = (ImageView) findViewById(ViewIds.search_on_btn);
        titleView = (TextView) findViewById(ViewIds.title);
        searchLayout = (LinearLayout) findViewById(ViewIds.search_layout);
        searchEdit = (EditText) findViewById(ViewIds.search_edit);
        searchClearButton = (ImageButton) findViewById(ViewIds.search_clear_btn);
        searchButton = (ImageButton) findViewById(ViewIds.search_btn);

        if (ChatConfig.isSellerRoom()) {
            titleView.setText(getString(ResourceIds.tp_select_product));
        } else {
            titleView.setText(getString(ResourceIds.tp_select_product));
        }

        searchButton.setOnClickListener(this);
        searchOnButton.setOnClickListener(this);
        searchClearButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) { }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                // Shows the clear button as soon as there is text. It hides again on empty text
                // only while the search button is visible.
                if (charSequence.toString().length() > 0) {
                    if (searchClearButton.getVisibility() == View.GONE) {
                        searchClearButton.setVisibility(View.VISIBLE);
                    }
                } else if (searchButton.getVisibility() == View.VISIBLE) {
                    searchClearButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) { }
        });

        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // The keyboard's search action runs the same search as the search button, except
                // that it does not check for an empty keyword.
                if (actionId != EditorInfo.IME_ACTION_SEARCH) return false;

                if (selectedCheckLayout != null) {
                    selectedCheckLayout.setForeground(getResources().getDrawable(DrawableRes2.share_check_off));
                }

                ViewUtils.hideKeyboard(searchEdit);
                pageIndex = 0;
                RequestParams params = buildProductRequest(ProductMode.e_search);
                currentMode = ProductMode.e_search;

                requestProducts(params, false);

                setConfirmEnabled(false);

                return true;
            }
        });
    }

    /**
     * Builds the paged query as JSON, for example pageIndex 2 gives rows 30 and start 60. The mode
     * adds either the category id or the current search text; e_none adds neither. The JSON string
     * is encrypted with CryptoUtil and sent as the single "encrypt_data" parameter.
     */
    private RequestParams buildProductRequest(ProductMode mode) {
        JSONObject requestParam = new JSONObject();
        try {
            requestParam.put("seller", Long.parseLong(sellerId));
            requestParam.put("rows", 30);
            requestParam.put("start", pageIndex * 30);

            switch (mode) {
                case e_category:
                    requestParam.put("category", categoryId);
                    break;
                case e_search:
                    requestParam.put("keyword", searchEdit.getText().toString());
                    break;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestParams params = new RequestParams();
        params.put("encrypt_data", CryptoUtil.encrypt(requestParam.toString()));

        return params;
    }

    /**
     * On success, info receives the fetched options as its first argument and appends them after
     * the "all products" entry. initCategoryView runs even when no list arrives, so the first
     * product load happens regardless.
     */
    private void loadCategories() {
        new ModuleProvider().getSellerApi().fetchCategories(sellerId, new ModuleProvider.LogCallback() {
            @Override
            public void warn(Object... objects) {
                //No Implements
            }

            @Override
            public void info(Object... objects) {
                if (objects.length > 0 && objects[0] instanceof ArrayList) {
                    ArrayList<Option> optionArrayList = (ArrayList<Option>) objects[0];
                    categories.addAll(optionArrayList);
                }

                initCategoryView();
            }
        });
    }

    /**
     * When isAppend is false, the response replaces the grid and, on page 0, chooses which layout
     * is visible; when true, it adds items to the existing adapter. A non-append call starts a new
     * generation, so later append responses for the older listing are discarded.
     */
    private void requestProducts(RequestParams params, final boolean isAppend) {
        if (!isAppend) requestGeneration++;
        final int generation = requestGeneration;

        new ModuleProvider().getSellerApi().fetchProducts(params, new ModuleProvider.LogCallback() {
            @Override
            public void warn(Object... objects) {
                //No Implements
            }

            @Override
            public void info(Object... objects) {
                // Only append responses are filtered here. A page arriving after the user switched
                // category or search would otherwise mix into the new listing.
                if (isAppend && generation != requestGeneration) return;
                // The callback expects the product list as its first argument.
                ArrayList<ProductInfo> products = (ArrayList<ProductInfo>) objects[0];
                if (!isAppend) {
                    showProducts(products);
                } else {
                    for (ProductInfo product : products) {
                        productAdapter.addItem(product);
                    }
                    productAdapter.notifyDataSetChanged();
                }

                // Layout switching happens only for a first page. Search hides the category bar
                // and shows the empty-search view echoing the keyword when nothing is found.
                // Category mode keeps the bar visible in both cases. The unfiltered mode also
                // hides the bar when the seller has no products at all.
                if (pageIndex == 0 && currentMode == ProductMode.e_search) {
                    if (productAdapter.getCount() > 0) {
                        categoryLayout.setVisibility(View.GONE);
                        emptySearchLayout.setVisibility(View.GONE);
                        emptyProductLayout.setVisibility(View.GONE);
                        productLayout.setVisibility(View.VISIBLE);
                    } else {
                        categoryLayout.setVisibility(View.GONE);
                        searchStringView.setText(searchEdit.getText().toString());
                        emptySearchLayout.setVisibility(View.VISIBLE);
                        emptyProductLayout.setVisibility(View.GONE);
                        productLayout.setVisibility(View.GONE);
                    }
                } else if (pageIndex == 0 && currentMode == ProductMode.e_category) {
                    if (productAdapter.getCount() > 0) {
                        categoryLayout.setVisibility(View.VISIBLE);
                        emptySearchLayout.setVisibility(View.GONE);
                        emptyProductLayout.setVisibility(View.GONE);
                        productLayout.setVisibility(View.VISIBLE);
                    } else {
                        categoryLayout.setVisibility(View.VISIBLE);
                        emptySearchLayout.setVisibility(View.GONE);
                        productLayout.setVisibility(View.GONE);
                        emptyProductLayout.setVisibility(View.VISIBLE);
                    }
                } else if (pageIndex == 0 && currentMode == ProductMode.e_none) {
                    if (productAdapter.getCount() > 0) {
                        categoryLayout.setVisibility(View.VISIBLE);
                        emptySearchLayout.setVisibility(View.GONE);
                        emptyProductLayout.setVisibility(View.GONE);
                        productLayout.setVisibility(View.VISIBLE);
                    } else {
                        categoryLayout.setVisibility(View.GONE);
                        emptySearchLayout.setVisibility(View.GONE);
                        productLayout.setVisibility(View.GONE);
                        emptyProductLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * Builds a click tracking event with a fixed tag and category; only the action and label vary
     * per call.
     */
    private void trackClick(String action, String label) {
        TrackingEvent.Builder builder = new TrackingEvent.Builder();
        builder.setTag("/11talk/other_product");
        builder.setCategory("click");
        builder.setAction(action);
        builder.setLabel(label);
        builder.build();
    }

    /**
     * Converts 175dp to pixels for the current screen density and applies it as the list height.
     */
    private void setCategoryListHeight() {

        ViewGroup.LayoutParams layoutParams = categoryListView.getLayoutParams();
        layoutParams.height = (int) ViewUtils.dpToPx(getApplicationContext(), 175.0F);

        categoryListView.setLayoutParams(layoutParams);
    }

    /**
     * Enabling and disabling is paired with one of two fixed background colors, so the button's
     * look follows its state.
     */
    private void setConfirmEnabled(boolean isEnabled) {
        sendButton.setEnabled(isEnabled);
        if (isEnabled) {
            sendButton.setBackgroundColor(Color.parseColor("#f43142"));
        } else {
            sendButton.setBackgroundColor(Color.parseColor("#cccccc"));
        }
    }

    /**
     * Switches the header between the title bar and the search bar. The top margin of the product
     * area is 0 while searching and 49dp otherwise, with 10dp on each side in both cases.
     */
    private void setSearchMode(boolean enable) {
        if (enable) {
            titleView.setVisibility(View.GONE);
            searchOnButton.setVisibility(View.GONE);
            searchLayout.setVisibility(View.VISIBLE);
            if (categoryLayout != null) {
                categoryLayout.setVisibility(View.GONE);
            }
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) productLayout.getLayoutParams();
            marginLayoutParams.setMargins(
                    (int) ViewUtils.dpToPx(getApplicationContext(), 10.0F),
                    0,
                    (int) ViewUtils.dpToPx(getApplicationContext(), 10.0F),
                    0
            );
            productLayout.requestLayout();
        } else {
            titleView.setVisibility(View.VISIBLE);
            searchOnButton.setVisibility(View.VISIBLE);
            searchLayout.setVisibility(View.GONE);
            // The category bar is restored only when the grid has items, which matches the
            // empty-listing layout chosen in requestProducts.
            if (categoryLayout != null && productAdapter.getCount() > 0) {
                categoryLayout.setVisibility(View.VISIBLE);
            }

            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) productLayout.getLayoutParams();
            marginLayoutParams.setMargins(
                    (int) ViewUtils.dpToPx(getApplicationContext(), 10.0F),
                    (int) ViewUtils.dpToPx(getApplicationContext(), 49.0F),
                    (int) ViewUtils.dpToPx(getApplicationContext(), 10.0F),
                    0
            );
            productLayout.requestLayout();
        }
    }

    @Override
    public void onBackPressed() {

        // While the search bar is open, back closes search, restores the mode active before it
        // opened and reloads page 0 instead of leaving the activity.
        if (searchLayout.getVisibility() == View.VISIBLE) {
            ViewUtils.hideKeyboard(searchEdit);
            setSearchMode(false);
            currentMode = previousMode;
            pageIndex = 0;
            RequestParams params = buildProductRequest(currentMode);
            requestProducts(params, false);
            return;
        }

        super.onBackPressed();
    }

    /**
     * Renders the dropdown rows from categories, reusing row views through a view holder.
     */
    public class CategoryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return categories.size();
        }

        @Override
        public Object getItem(int position) {
            return categories.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Option option = categories.get(position);

            View view = convertView;
            CategoryViewHolder holder;
            if (view == null) {
                LayoutInflater li = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = li.inflate(LayoutRes2.product_category_item, null);

                holder = new CategoryViewHolder();
                holder.itemLayout = (LinearLayout) view.findViewById(ViewIds.category_item_layout);
                holder.itemText = (TextView) view.findViewById(ViewIds.category_item_textview);
                view.setTag(holder);
            } else {
                holder = (CategoryViewHolder) view.getTag();
            }

            // Every entry except "all products" shows its description in parentheses, for example
            // value "A" with description "B" becomes "A(B)". onItemClick writes the same composed
            // text into the selected label.
            String value = option.value;
            if (!value.equals(TextHelper.getAppString(ResourceIds.tp_all_product))) {
                value += String.format("(%s)", option.description);
            }
            holder.itemText.setText(value);

            // The highlighted row is found by comparing the composed text with the selected label,
            // not by index, so it depends on both places composing the text the same way.
            if (value.equals(selectedCategoryView.getText().toString())) {
                holder.itemLayout.setBackgroundResource(ColorResources.recom_product_category_item_select);
                holder.itemText.setTextColor(ViewUtils.getColorCompat(getApplicationContext(), ColorResources.tp_active));
            } else {
                holder.itemLayout.setBackgroundResource(DrawableRes2.product_category_item);
                holder.itemText.setTextColor(ViewUtils.getColorCompat(getApplicationContext(), ColorResources.tp_inactive));
            }

            return view;
        }

        public class CategoryViewHolder {
            public LinearLayout itemLayout;
            public TextView itemText;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // Only the category list uses this listener; the product grid has its own anonymous one.
        if (adapterView.getId() == ViewIds.category_list) {
            trackClick("all_product", "more");
            Option option = categories.get(position);
            String value = option.value;
            if (!value.equals(TextHelper.getAppString(ResourceIds.tp_all_product))) {
                value += String.format("(%s)", option.description);
            }
            selectedCategoryView.setText(value);
            pageIndex = 0;
            // The label must parse as an int, or parseInt throws. "0" from the "all products"
            // entry yields categoryId 0.
            categoryId = Integer.parseInt(option.label);
            RequestParams params = buildProductRequest(ProductMode.e_category);
            currentMode = ProductMode.e_category;
            requestProducts(params, false);

            hideCategoryList();
            // Redraws the rows so the highlight follows the newly selected label.
            categoryAdapter.notifyDataSetChanged();

            // The checked product may not be in the new listing, so the overlay is switched off
            // and confirm is disabled. selectedProduct itself is left unchanged.
            if (selectedCheckLayout != null) {
                selectedCheckLayout.setForeground(getResources().getDrawable(DrawableRes2.share_check_off));
            }
            setConfirmEnabled(false);
        }
    }

    @Override
    public void onClick(View view) {
        // Back goes through onBackPressed while searching, so it closes search; otherwise it
        // finishes the activity directly.
        if (view.getId() == ViewIds.back_btn) {
            if (searchLayout.getVisibility() == View.VISIBLE) {
                onBackPressed();
            } else {
                finish();
            }
        } else if (view.getId() == ViewIds.search_on_btn) {

            trackClick("search", "btn");

            searchEdit.setText("");
            setSearchMode(true);
            // Saved so that leaving search through back can return to this mode.
            previousMode = currentMode;

            if (selectedCheckLayout != null) {
                selectedCheckLayout.setForeground(getResources().getDrawable(DrawableRes2.share_check_off));
                // Unlike the other reset paths, opening search also forgets the checked cell, so
                // the next grid tap cannot match it.
                selectedCheckLayout = null;
            }
            categoryContainer.setVisibility(View.GONE);
            setConfirmEnabled(false);
        } else if (view.getId() == ViewIds.search_clear_btn) {
            searchEdit.setText("");
        } else if (view.getId() == ViewIds.search_btn) {

            // An empty keyword shows a toast and sends no request.
            if (TextUtils.isEmpty(searchEdit.getText().toString())) {
                PermissionDialogs.showToast(getApplicationContext(), TextHelper.getAppString(ResourceIds.tp_input_search_keyword));
                return;
            }

            ViewUtils.hideKeyboard(searchEdit);
            if (selectedCheckLayout != null) {
                selectedCheckLayout.setForeground(getResources().getDrawable(DrawableRes2.share_check_off));
            }
            pageIndex = 0;
            RequestParams params = buildProductRequest(ProductMode.e_search);
            currentMode = ProductMode.e_search;

            requestProducts(params, false);

            setConfirmEnabled(false);
        }
    }
}
