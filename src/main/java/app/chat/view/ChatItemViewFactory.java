/*
 * Builds one chat list row: it inflates a layout, picks a base holder for it, then layers a
 * content holder on top according to the chat's type code, initialises that holder with the row
 * and stores it as the view's tag. Layout and base holder come from the first step, and the
 * content holder from the second, so the two choices are made independently.
 */
package app.chat.view;

import app.chat.adapter.ChatAdapter.ChatEventListener;
import app.chat.holder.basic.CouponViewHolder;
import app.chat.holder.basic.DateViewHolder;
import app.chat.holder.basic.ImageViewHolder;
import app.chat.holder.basic.SystemViewHolder;
import app.chat.holder.basic.LargeTextViewHolder;
import app.chat.holder.basic.MapViewHolder;
import app.chat.holder.basic.OrderViewHolder;
import app.chat.holder.basic.PostbackViewHolder;
import app.chat.holder.basic.ProductViewHolder;
import app.chat.holder.basic.StructuredMessageViewHolder;
import app.chat.holder.basic.SystemViewHolder2;
import app.chat.holder.basic.TextViewHolder;
import app.chat.holder.basic.TypingViewHolder;
import app.chat.holder.rich.LinkViewHolder;
import app.chat.holder.rich.ShareViewHolder;
import app.chat.item.ChatFailHolder;
import app.chat.item.ChatItemHolder;
import app.chat.item.ChatItemListener;
import app.chat.item.EmptyChatItemHolder;
import app.chat.template.TemplateRegistry;
import app.res.LayoutRes2;

import com.skplanet.ec2sdk.cux.CuxChatViewHolder;
import com.skplanet.ec2sdk.data.ChatData.Chat;
import com.skplanet.ec2sdk.data.ChatData.ChatType;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

public class ChatItemViewFactory {
    /**
     * Each call inflates a new view and creates new holders; nothing is recycled here. position
     * feeds both the layout choice and holder.init.
     */
    public static View createItemView(Context context, ChatEventListener chatEventListener, Chat chat, int position) {
        ChatItemListener holder;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView;
        // System types take precedence: they get the system layout and an empty base holder,
        // whatever the position.
        if (ChatType.isSystemType(chat.type)) {
            // No parent is passed to inflate, so the view is not attached and its root layout
            // parameters are not resolved against a container here.
            itemView = inflater.inflate(LayoutRes2.fragment_chat_item_system, null);
            holder = new EmptyChatItemHolder();
        } else if (ChatType.isInRange(position)) {
            itemView = inflater.inflate(LayoutRes2.fragment_chat_item_send, null);
            holder = new ChatFailHolder(chatEventListener);
        } else {
            itemView = inflater.inflate(LayoutRes2.fragment_chat_item_receive, null);
            holder = new ChatItemHolder(chatEventListener);
        }

        // The first matching branch wins, and each branch passes the base holder into the new
        // holder's constructor. A type with no branch keeps the base holder alone; for example, a
        // received chat of such a type ends with a plain ChatItemHolder.
        if (ChatType.fromCode(chat.type).equals(ChatType.TEXT)) {   // 텍스트
            // Plain text gets the link holder, while WELCOME further down gets TextViewHolder.
            holder = new LinkViewHolder(holder, chatEventListener);
        } else if (ChatType.fromCode(chat.type).equals(ChatType.IMAGE)) {  // 이미지
            holder = new ImageViewHolder(holder, chatEventListener);
        } else if (ChatType.fromCode(chat.type).equals(ChatType.PRODUCT)) { // 상품
            holder = new ProductViewHolder(holder, chatEventListener);
        } else if (ChatType.fromCode(chat.type).equals(ChatType.DATE)) { // 메시지 날짜
            holder = new DateViewHolder(holder);
        } else if (ChatType.fromCode(chat.type).equals(ChatType.RECOM_PRODUCT)) { // 상품
            // Recommended products share the product holder with PRODUCT.
            holder = new ProductViewHolder(holder, chatEventListener);
        } else if (ChatType.fromCode(chat.type).equals(ChatType.COUPON)) { // 쿠폰
            holder = new CouponViewHolder(holder, chatEventListener);
        } else if (ChatType.fromCode(chat.type).equals(ChatType.ORDER)) { // 주문
            holder = new OrderViewHolder(holder, chatEventListener);
        } else if (ChatType.fromCode(chat.type).equals(ChatType.SHARE)) { // 공유
            holder = new ShareViewHolder(holder, chatEventListener);
        } else if (ChatType.fromCode(chat.type).equals(ChatType.INVITE) || ChatType.fromCode(chat.type).equals(ChatType.EXIT)) { // 초대/퇴장 메시지
            holder = new SystemViewHolder(holder);
        } else if (ChatType.fromCode(chat.type).equals(ChatType.SYSTEM) || ChatType.fromCode(chat.type).equals(ChatType.LOCAL_CURRENT_READ)) { // 시스템 메시지
            holder = new SystemViewHolder2(holder);
        } else if (ChatType.fromCode(chat.type).equals(ChatType.STRUCTURED_TEMPLATE) || ChatType.fromCode(chat.type).equals(ChatType.STRUCTURE_LOCAL)
                || ChatType.fromCode(chat.type).equals(ChatType.STRUCTURED_TEMPLATE_PUSH) || ChatType.fromCode(chat.type).equals(ChatType.STRUCTURED_TEMPLATE_FAQ)
                || ChatType.fromCode(chat.type).equals(ChatType.STRUCTURED_TEMPLATE_END) || ChatType.fromCode(chat.type).equals(ChatType.STRUCTURED_TEMPLATE_NOT_PUSH)) { // Structure Template Type..
            // extra 에 플래그가 있으면 Postback 뷰홀더를, 없으면 구조화 메시지 뷰홀더를 쓴다.
            if (TemplateRegistry.isNoneType(chat.extra)) {
                holder = new PostbackViewHolder(holder, chatEventListener);
            } else {
                holder = new StructuredMessageViewHolder(holder);
            }
        } else if (ChatType.fromCode(chat.type).equals(ChatType.STRUCTURED_TEMPLATE_CUX)) {
            holder = new CuxChatViewHolder(holder);
        } else if (ChatType.fromCode(chat.type).equals(ChatType.STRUCTURED_TEMPLATE_ENCRYPT)) {
            // The encrypted template always gets the structured holder, without the isNoneType
            // check on extra used above.
            holder = new StructuredMessageViewHolder(holder);
        } else if (ChatType.fromCode(chat.type).equals(ChatType.WELCOME)) {
            holder = new TextViewHolder(holder, chatEventListener);
        } else if (ChatType.fromCode(chat.type).equals(ChatType.WELCOME_OFFTIME)) {
            holder = new LargeTextViewHolder(holder, chatEventListener);
        } else if (ChatType.fromCode(chat.type).equals(ChatType.TYPING)) {

            holder = new TypingViewHolder(holder, chatEventListener);
        } else if (ChatType.fromCode(chat.type).equals(ChatType.MAP)) {
            holder = new MapViewHolder(holder, chatEventListener);
        }

        // init runs on the outermost holder, so it sees the view inflated in the first step.
        holder.init(itemView, chat, position);
        // The tag lets code that holds only the view reach its holder later.
        itemView.setTag(holder);

        return itemView;
    }
}
