/*
 * Shows a text chat message with tappable URLs and a preview card for the first URL. bind builds a
 * Spannable from the content. Unless the room passes ChatConfig.isSellerBuddyOrNone, it also adds
 * link spans, shows the OpenGraphView and loads the first extracted URL into it. init wires long
 * clicks and a custom movement method on the title text, which turns taps on link spans into
 * OPEN_GRAPH events. Taps on the preview card send the same event with the card's URL.
 */
package app.chat.holder.rich;

import app.res.ChatConfig;
import app.res.ViewIds;
import app.chat.adapter.ChatAdapter;
import app.util.CookieUtils;
import app.util.LinkifyHelper;
import app.util.TextHelper;
import app.chat.item.ChatItemListener;
import app.chat.item.stub.ChatStubHolder;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import com.skplanet.ec2sdk.data.ChatData.Chat;
import com.skplanet.ec2sdk.view.chat.OpenGraphView;

import java.util.ArrayList;

/**
 * 링크 채팅 메시지를 표시 하는 view holder
 */
public class LinkViewHolder extends ChatStubHolder {
    private ChatItemListener parentAdapter;
    private OpenGraphView openGraphView;
    /**
     * Both are read once from the platform defaults; their sum is the press length after which a
     * release is treated as the end of a long press.
     */
    private static final int LONG_PRESS_TIMEOUT = ViewConfiguration.getLongPressTimeout();
    private static final int TAP_TIMEOUT = ViewConfiguration.getTapTimeout();
    private ChatAdapter.ChatEventListener listener;
    
    public LinkViewHolder(ChatItemListener parentAdapter, ChatAdapter.ChatEventListener listener) {
        this.parentAdapter = parentAdapter;
        this.listener = listener;
    }
    
    /**
     * Sets the view clickable along with attaching the listener; bind checks isClickable so the
     * listener is attached only once per holder.
     */
    private void setupOpenGraphClick() {
        openGraphView.setClickable(true);
        openGraphView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onEvent(ChatAdapter.ChatAction.OPEN_GRAPH, openGraphView.getUrl());
            }
        });
    }
    @Override
    public void bind(Chat item, boolean slided, int position) {
        super.bind(item, slided, position);
        parentAdapter.bind(item, slided, position);
        
        titleText.setTag(item);
        // Hidden on every bind so a reused holder does not keep a previous message's preview when
        // the new message has no link or is in a seller room.
        openGraphView.hide();
        Spannable spannedContent = TextHelper.createSpannableDefault(item.content, titleText.getPaint().getFontMetricsInt());
        // 셀러 채팅방의 경우 link, open graph기능을 적용하지 않는다.
        if (!ChatConfig.isSellerBuddyOrNone(item.partCode)) {
            LinkifyHelper.addLinks(spannedContent, 5);
        
            ArrayList<String> links = CookieUtils.extractUrls(item.content);
            // Only the first extracted URL gets a preview.
            if (links.size() > 0) {
                openGraphView.setVisibility(View.VISIBLE);
                
                if (!openGraphView.isClickable()) {
                    setupOpenGraphClick();
                }
                
                openGraphView.loadPreview(links.get(0));
            }
        }
        
        titleText.setText(spannedContent);
    }
    
    @Override
    public void init(View itemView, Chat item, int viewType) {
        super.init(itemView, item, viewType);
        parentAdapter.init(itemView, item, viewType);
    
        // 롱클릭 이벤트 전달
        titleText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                listener.onEvent(ChatAdapter.ChatAction.LONG_CLICK, view);
                return false;
            }
        });
    
        // open graph처리를 위한 처리. titletext의 touch영역을 가로채서 url을 클릭했는지 뷰의 영역을 체크하여 opengraph보여줌.
        titleText.setLinksClickable(true);
        // Replaces the default link handling so a tap on a link span sends an OPEN_GRAPH event
        // instead of opening the link.
        titleText.setMovementMethod(new LinkTouchMethod() {
            @Override
            public void onUrlClick(String url) {
                listener.onEvent(ChatAdapter.ChatAction.OPEN_GRAPH, url);
            }
        });
        
        // Found after super.init, which supplies stubView; bind uses this view, so bind must not
        // run before init.
        openGraphView = (OpenGraphView) stubView.findViewById(ViewIds.view_opengraph);
    }

    /**
     * 특정 아이템을 클릭시 마다 링크로 이동한다.
     */
    abstract public class LinkTouchMethod extends LinkMovementMethod {
        /**
         * Time of the last ACTION_DOWN, compared on ACTION_UP to detect a long press.
         */
        long downTime;
        abstract public void onUrlClick(String url);
        
        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            int action = event.getAction();
        
            if (action == MotionEvent.ACTION_DOWN) {
                downTime = System.currentTimeMillis();
            } else if(action == MotionEvent.ACTION_UP) {
                // 롱클릭
                if(System.currentTimeMillis() - downTime > LONG_PRESS_TIMEOUT + TAP_TIMEOUT) {
                    return true;
                }
            
                // Maps the touch point to text layout coordinates by removing the total padding
                // and adding the scroll, then finds the line and character offset under it.
                int x = (int) event.getX();
                int y = (int) event.getY();
            
                x -= widget.getTotalPaddingLeft();
                y -= widget.getTotalPaddingTop();
            
                x += widget.getScrollX();
                y += widget.getScrollY();
            
                Layout layout = widget.getLayout();
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);
            
                // A zero-length range returns the spans covering that offset; only the first is
                // used, and only if its URL yields at least one extracted URL.
                URLSpan[] link = buffer.getSpans(off, off, URLSpan.class);
            
                if (link.length != 0) {
                    ArrayList<String> links = CookieUtils.extractUrls(link[0].getURL());
                    if(links.size() > 0) {
                        onUrlClick(link[0].getURL());
                        return true;
                    }
                }
            }
        
            // Other actions, and releases not on a recognised link, fall through to the default
            // LinkMovementMethod handling.
            return super.onTouchEvent(widget, buffer, event);
        }
    }

}
