/*
 * Renders one structured chat message inside a chat list row and passes the row's shared parts to
 * a ChatItemListener. init must run before bind: it inflates the message stub, finds the rounded
 * container and tail images, sets corner radii by writer, applies gravity and renders through
 * bindContent. bind later re-renders the same container from the JSON string that buildContent
 * produces, using CuxRenderer.renderJson. Product, coupon and order chats get their JSON from
 * CuxTemplates, other types use chat.etc as is, and layoutType carries the registry index between
 * calls.
 */
package com.skplanet.ec2sdk.cux;

import android.annotation.SuppressLint;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.res.ChatConfig;
import app.res.ViewIds;
import app.chat.item.ChatItemListener;
import app.chat.item.stub.ChatBaseHolder;
import app.chat.template.TemplateRegistry;
import app.util.DimenUtils;

import com.skplanet.ec2sdk.data.ChatData.Chat;
import com.skplanet.ec2sdk.data.ChatData.ChatType;
import com.skplanet.ec2sdk.data.Coupon;
import com.skplanet.ec2sdk.data.order.Order;
import com.skplanet.ec2sdk.io.json.JsonObject;
import com.skplanet.ec2sdk.io.json.JsonParser;

import org.json.JSONObject;

@SuppressLint("RtlHardcoded")
public class CuxChatViewHolder extends ChatBaseHolder {

    private CuxLinearLayout layout;
    /**
     * Index handed to the renderers. Only bindContent's fallback branch sets it, so product,
     * coupon and order chats keep the previous value, which is 0 on a fresh holder.
     */
    private int layoutType;
    /**
     * The two tails are toggled so that exactly one is visible, chosen by whether chat.writer
     * equals ChatConfig.getIdentifier().
     */
    private ImageView sendTail;
    private ImageView receiveTail;
    /**
     * Taken from the parent row in init and may be null; applyGravity returns early in that case.
     */
    private LinearLayout contentLayout;

    ChatItemListener delegate;
    public CuxChatViewHolder(ChatItemListener delegate) {
        this.delegate = delegate;
    }

    /**
     * On success returns template JSON text. On a parse or build failure it adds the unsupported
     * notice to layout and returns the raw chat.etc, so the caller may get text that is not valid
     * JSON.
     */
    private String buildContent(Chat chat) {
        String templateStr;
        String productTemplate;
        if(ChatType.fromCode(chat.type).equals(ChatType.PRODUCT) || ChatType.fromCode(chat.type).equals(ChatType.RECOM_PRODUCT)) {
            // Product
            templateStr = chat.etc;
            try {
                // Groups digits, e.g. "12500" becomes "12,500" in a locale that groups with
                // commas. A null, non-numeric or out-of-int-range price throws and lands in the
                // catch.
                String price1String = String.format("%,d", Integer.parseInt(chat.prodPrice));
                productTemplate = CuxTemplates.buildProductTemplate(chat.content, chat.prodName, chat.prodThumb, price1String, chat.prodId);
                templateStr = productTemplate;
            } catch (Exception e) {
                CuxRenderer.showUnsupported(layout);
            }
        } else if(ChatType.fromCode(chat.type).equals(ChatType.COUPON)) {
            // Coupon
            templateStr = chat.etc;
            try {
                // An empty or null etc shows the notice and returns at once, without parsing.
                if(TextUtils.isEmpty(templateStr)) {
                    CuxRenderer.showUnsupported(layout);
                    return templateStr;
                }

                JSONObject json = new JSONObject(chat.etc);
                Coupon coupon = new Coupon();
                coupon.fromJson(json);

                String title = chat.content;
                String name = coupon.typeName;
                String date = coupon.getDateText();
                String couponTemplate = CuxTemplates.buildCouponTemplate(coupon.getDiscountText(), title, name, coupon.getMaxDiscountText(), date, coupon.couponId);
                templateStr = couponTemplate;
            } catch (Exception e) {
                CuxRenderer.showUnsupported(layout);
            }
        } else if(ChatType.fromCode(chat.type).equals(ChatType.ORDER)) {
            // Order
            templateStr = chat.etc;
            try {
                // Both the order JSON and buildOrderTemplate can throw; either way the catch
                // leaves templateStr as the raw etc.
                JSONObject json = new JSONObject(chat.etc);
                Order order = new Order();
                order.parseJson(json);

                String buildOrderTemplate = CuxTemplates.buildOrderTemplate(chat.content, order);
                templateStr = buildOrderTemplate;
            } catch (Exception e) {
                CuxRenderer.showUnsupported(layout);
            }
        } else {
            templateStr = chat.etc;
        }
        return templateStr;
    }
    /**
     * Called only from init. It builds and renders product, coupon and order chats with
     * renderChat, and for other types loads the registry template at the offset index. Any render
     * that returns false appends the unsupported notice, and force matters only in the registry
     * branch.
     */
    private void bindContent(Chat chat, int type, boolean force) {
        if(ChatType.fromCode(chat.type).equals(ChatType.PRODUCT) || ChatType.fromCode(chat.type).equals(ChatType.RECOM_PRODUCT)) {
            String content = buildContent(chat);
            JsonObject node;
            try {
                node = JsonParser.parse(content).asObject();
            } catch (Exception e) {
                // buildContent has already shown the unsupported notice.
                return;
            }
            if(!CuxRenderer.renderChat(chat, layout, layoutType, node)) {
                CuxRenderer.showUnsupported(layout);
            }
        } else if(ChatType.fromCode(chat.type).equals(ChatType.COUPON)) {
            String content = buildContent(chat);
            JsonObject node = JsonParser.parse(content).asObject();
            if(!CuxRenderer.renderChat(chat, layout, layoutType, node)) {
                CuxRenderer.showUnsupported(layout);
            }
        } else if(ChatType.fromCode(chat.type).equals(ChatType.ORDER)) {
            String content = buildContent(chat);
            JsonObject node = JsonParser.parse(content).asObject();
            if(!CuxRenderer.renderChat(chat, layout, layoutType, node)) {
                CuxRenderer.showUnsupported(layout);
            }
        } else {
            // Stored so that later bind calls pass renderJson the same index used here.
            int originalType = TemplateRegistry.toOffsetIndex(type);
            layoutType = originalType;
            if(!CuxRenderer.renderWithLayout(chat, layout, originalType, force)) {
                CuxRenderer.showUnsupported(layout);
            }
        }
    }
    /**
     * Sets the container's gravity. For types that TemplateRegistry flags, the container is
     * stretched to full width. contentLayout's RIGHT_OF and END_OF anchors are set to 0, which
     * removes them; END_OF only exists from API 17.
     */
    private void applyGravity(int gravity, int type) {

        LinearLayout.LayoutParams para = (LinearLayout.LayoutParams) layout.getLayoutParams();
        para.gravity = gravity;
        int originalType = TemplateRegistry.toOffsetIndex(type);
        if(TemplateRegistry.isSettingFlagged(originalType)) {
            para.width = LinearLayout.LayoutParams.MATCH_PARENT;
            layout.setLayoutParams(para);

            if (contentLayout == null)
                return;
            RelativeLayout.LayoutParams contentParam = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
            contentParam.addRule(RelativeLayout.RIGHT_OF, 0);
            if (Build.VERSION.SDK_INT >= 17)
                contentParam.addRule(RelativeLayout.END_OF, 0);
            contentLayout.setLayoutParams(contentParam);
        } else {
            layout.setLayoutParams(para);
        }
    }
    /**
     * Renders from buildContent's string, passing chat.checked as force and then clearing it so
     * the forced render happens only once.
     */
    @Override
    public void bind(Chat chat, boolean force, int type) {
        delegate.bind(chat, force, type);
        layout.setTag(chat);
        {
            String content = buildContent(chat);
            CuxRenderer.renderJson(layout, content, chat.uuid, layoutType, chat.checked);
            if (chat.checked)
                chat.checked = false;
        }
        if (ChatConfig.getIdentifier().equals(chat.writer)) {
            sendTail.setVisibility(View.VISIBLE);
            receiveTail.setVisibility(View.GONE);
        } else {
            sendTail.setVisibility(View.GONE);
            receiveTail.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void init(View parent, Chat chat, int type) {
        delegate.init(parent, chat, type);
        contentLayout = parent.findViewById(ViewIds.content_layout);
        ViewStub stub = parent.findViewById(ViewIds.structured_msg_viewstup);
        // A ViewStub can be inflated only once, so init must run once per row view.
        View structuredMsgView = stub.inflate();

        layout = structuredMsgView.findViewById(ViewIds.layout_message);
        sendTail = (ImageView) structuredMsgView.findViewById(ViewIds.send_tail_imageview);
        receiveTail = (ImageView) structuredMsgView.findViewById(ViewIds.receive_tail_imageview);

        // Eight values, an x and a y radius per corner, in Path.addRoundRect order: top-left,
        // top-right, bottom-right, bottom-left. The writer's own messages get a square top-right
        // corner and all others a square top-left one, with 4dp on every other corner.
        float[] rect = null;
        if (ChatConfig.getIdentifier().equals(chat.writer)) {
            rect = new float[] {
                    DimenUtils.dpToPx(4), DimenUtils.dpToPx(4), 0,0,
                    DimenUtils.dpToPx(4), DimenUtils.dpToPx(4), DimenUtils.dpToPx(4), DimenUtils.dpToPx(4)
            };
        } else {
            rect = new float[] {
                    0,0, DimenUtils.dpToPx(4),DimenUtils.dpToPx(4),
                    DimenUtils.dpToPx(4), DimenUtils.dpToPx(4), DimenUtils.dpToPx(4), DimenUtils.dpToPx(4)
            };
        }
        layout.setRadii(rect);

        // Gravity follows ChatType.isInRange(type), while radii and tails follow the writer
        // identifier.
        int gravity = Gravity.RIGHT;

        if(!ChatType.isInRange(type)) {
            gravity = Gravity.LEFT;
        }
        applyGravity(gravity, type);
        bindContent(chat, type, chat.checked);
    }
}
