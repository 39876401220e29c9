/*
 * Shows the order list between the seller and buyer of a chat room. From each order the user can
 * open its web order page or send the order back to the caller. onCreate shows a loading dialog,
 * reads the seller, buyer and title id extras and calls loadOrders. Its asynchronous callback
 * appends to the shared orders list and calls refreshList on both success and warning. refreshList
 * binds the views, wraps orders in a new adapter, sets the title and empty text by room type and
 * closes the dialog. In seller rooms it adds a footer whose buttons go to onClick.
 */
package com.skplanet.ec2sdk.activity;

import app.res.ChatConfig;
import app.res.LayoutRes2;
import app.res.ResourceIds;
import app.res.ViewIds;
import app.ui.adapter.OrderSimpleAdapter;
import app.chat.room2.UrlLauncher;
import app.core.ModuleProvider;
import app.ui.dialog.LoadingDialog;
import app.ui.dialog.MessageDialog;
import app.util.CookieUtils;
import app.util.TextHelper;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.skplanet.ec2sdk.data.TrackingEvent;
import com.skplanet.ec2sdk.data.order.Order;
import com.skplanet.ec2sdk.view.ViewHeader;

import java.util.ArrayList;

public class OrderCheckActivity extends TalkPlusActivity implements View.OnClickListener {

    OrderSimpleAdapter adapter;
    ListView listView;
    TextView customerInfoView;
    ViewHeader header;
    FrameLayout emptyLayout;
    TextView emptyTextView;
    LinearLayout titleLayout;
    String seller;
    String buyer;

    LoadingDialog loadingDialog;
    /**
     * Filled only by the loadOrders callback; refreshList wraps this same list in each adapter it
     * creates, so appended orders show on the next refresh.
     */
    ArrayList<Order> orders = new ArrayList<Order>();

    /**
     * Both names stay empty until the first non-empty result. sellerName feeds the seller title in
     * refreshList and buyerName feeds the delivery filter in onClick.
     */
    String sellerName="";
    /**
     * Set from the "title_id" extra in onCreate and passed as the second format argument of the
     * seller title.
     */
    String titleId="";
    String buyerName = "";

    /**
     * info delivers the order list as its first parameter; warn passes nothing this method uses.
     */
    private void loadOrders(String seller, String buyer) {
        new ModuleProvider().getShopApi().getOrderList(seller, buyer, new ModuleProvider.LogCallback() {
            @Override
            public void info(Object... params) {
                if (params.length > 0) {
                    // Unchecked cast: it assumes params[0] is an ArrayList of Order and throws
                    // ClassCastException otherwise.
                    ArrayList<Order> result = (ArrayList<Order>) params[0];
                    // Names are copied from the first order only while sellerName is still empty,
                    // so a later result never overwrites them.
                    if ( result.size() > 0 && TextUtils.isEmpty(sellerName)) {
                        sellerName = result.get(0).getSellerName();
                        buyerName = result.get(0).getBuyerName();
                    }
                    orders.addAll(result);
                }
                // Runs even when no parameters arrive, so the loading dialog still closes and the
                // empty view still shows.
                refreshList();
            }

            @Override
            public void warn(Object... params) {
                // The failure path also refreshes, which dismisses the loading dialog and shows
                // the empty message over an unchanged list.
                refreshList();
            }
        });
    }

    /**
     * Builds an event under the order-detail tag with category "click". The built object is not
     * kept or passed on here.
     */
    private void trackClick(String action, String label) {
        TrackingEvent.Builder builder = new TrackingEvent.Builder();
        builder.setTag("/shopchat/order_detail");
        builder.setCategory("click");
        builder.setAction(action);
        builder.setLabel(label);
        builder.build();
    }

    /**
     * Footer buttons route to this activity's onClick. refreshList calls this on each of its runs
     * in a seller room.
     */
    private void addFooter() {
        View view = getLayoutInflater().inflate(LayoutRes2.order_list_footer, null);
        if (view == null) return;

        Button btnDelivery = view.findViewById(ViewIds.button_delivery);
        Button btnClaim = view.findViewById(ViewIds.button_claim);
        btnDelivery.setOnClickListener(this);
        btnClaim.setOnClickListener(this);
        listView.addFooterView(view);
    }

    /**
     * Looks up its views again and creates a new adapter on every call, so it can run any number
     * of times after setContentView.
     */
    public void refreshList() {
        listView = (ListView) findViewById(ViewIds.order_listview);
        emptyLayout = (FrameLayout) findViewById(ViewIds.order_empty_layout);
        emptyTextView = (TextView) findViewById(ViewIds.order_empty_textview);
        titleLayout = (LinearLayout)findViewById(ViewIds.order_title_layout);
        adapter = new OrderSimpleAdapter(getApplicationContext(), orders);
        listView.setAdapter(adapter);
        customerInfoView = findViewById(ViewIds.customer_info);

        // With an empty orders list the ListView hides itself and shows emptyLayout instead.
        listView.setEmptyView(emptyLayout);

        // In seller rooms the header line is filled from the format string, sellerName first and
        // titleId second. It is hidden while no name is known. Buyer rooms hide the whole title
        // layout.
        if (ChatConfig.isSellerRoom()) {
            if (!TextUtils.isEmpty(sellerName)) {
                String title = String.format(TextHelper.getAppString(ResourceIds.tp_order_check_title_seller), sellerName, titleId);
                customerInfoView.setText(title);
            } else {
                customerInfoView.setVisibility(View.GONE);
            }
        } else {
            titleLayout.setVisibility(View.GONE);
        }

        adapter.setItemClickListener(new OrderSimpleAdapter.ViewClickListener() {
            @Override
            public void onViewClick(final View view) {
                if (view.getId() == ViewIds.btn_detail) {
                    // The clicked view's tag is expected to hold the row's Order.
                    Order data = (Order)view.getTag();
                    trackClick("detail","btn");
                    // The query asks for sort "11" and filters by the encoded product name. The
                    // resulting web page opens outside this activity.
                    RequestParams params = new RequestParams();
                    params.put("sort", "11");
                    params.put("shPrdGetNm", CookieUtils.encode(data.getProductName()));
                    String url = "https://m.shop.example/MW/MyPage/orderList.tmall?" + params.toString();
                    UrlLauncher.getInstance().openWebUrl(getApplicationContext(), url);
                } else if (view.getId() == ViewIds.btn_send) {
                    trackClick("send","btn");

                    ArrayList<String> items = new ArrayList<String>();
                    items .add(TextHelper.getAppString(ResourceIds.tp_ask_send_order));
                    // A confirm dialog must be accepted before the order leaves this screen.
                    final MessageDialog msgDialog = MessageDialog.newInstanceWithItems(0, items, MessageDialog.ContentType.e_third, MessageDialog.DialogType.e_okcancel, false);
                    msgDialog.show(getSupportFragmentManager(), "alert");

                    msgDialog.setResultListener(new MessageDialog.ResultListener() {
                        @Override
                        public void onResult(MessageDialog.ClickAction clickAction, MessageDialog.CheckState checkState) {
                            if (clickAction == MessageDialog.ClickAction.e_click_ok) {
                                // On OK the caller receives the row's Order under "orderData" with
                                // result code 200, and the activity closes.
                                Order data = (Order )view.getTag();
                                Intent intent = new Intent();
                                intent.putExtra("orderData", data);
                                setResult(200, intent);
                                msgDialog.dismiss();
                                finish();
                            } else {
                                msgDialog.dismiss();
                            }
                        }
                    });

                }
            }
        });

        // The state-loss variant lets this run even when the callback arrives after the activity's
        // state was saved.
        if (loadingDialog != null) loadingDialog.dismissAllowingStateLoss();

        String emptyBuyer = TextHelper.getAppString(ResourceIds.tp_order_check_empty_buyer);
        // Seller and buyer rooms each get their own empty message.
        String emptyMsg = (ChatConfig.isSellerRoom()) ? TextHelper.getAppString(ResourceIds.tp_order_check_empty_seller) : emptyBuyer;

        emptyTextView.setText(emptyMsg);

        if(ChatConfig.isSellerRoom()) addFooter();
    }

    /**
     * Handles the footer buttons. Delivery filters by the encoded buyerName and claim opens a
     * fixed list. Any other id leaves url empty, so nothing opens.
     */
    @Override
    public void onClick(View view) {
        String url = "";
        int id = view.getId();
        if (id == ViewIds.button_delivery) {
            url = "https://seller.shop.example/#/escrow/delivery/list?shBuyerGetText=" + CookieUtils.encode(buyerName);
        } else if (id == ViewIds.button_claim) {
            url = "https://seller.shop.example/#/claim/claim_list";
        }
        if (!TextUtils.isEmpty(url)) {
            UrlLauncher.getInstance().openWebUrl(getApplicationContext(), url);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutRes2.activity_order_check);

        header = (ViewHeader) findViewById(ViewIds.viewheader);
        header.setTitleText(TextHelper.getAppString(ResourceIds.tp_order_check_activity_title));

        header.setOnHeaderRightClickListener(new ViewHeader.OnRightClickListener() {
            @Override
            public void onRightClick(View view) {
                OrderCheckActivity.this.finish();
            }
        });

        // After recreation the dialog fragment still exists under its tag and is reused, so a
        // second spinner is not stacked.
        loadingDialog = (LoadingDialog) getSupportFragmentManager().findFragmentByTag("loadingDialog");
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.newInstance();
            loadingDialog.show(getSupportFragmentManager(), "loadingDialog");
        }

        Intent intent = getIntent();

        seller = intent.getStringExtra("seller");
        buyer = intent.getStringExtra("buyer");
        titleId = intent.getStringExtra("title_id");

        // Called last so titleId is already set when refreshList formats the title.
        loadOrders(seller, buyer);
    }
}
