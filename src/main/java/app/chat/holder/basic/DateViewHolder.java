/*
 * Shows a date separator row: init inflates the date stub and caches its text view, and bind turns
 * the message's creation time into year, month and day strings placed into the app's date
 * template.
 */
package app.chat.holder.basic;

import app.res.ResourceIds;
import app.res.ViewIds;
import app.util.DateUtil;
import app.util.TextHelper;
import app.chat.item.ChatItemListener;
import app.chat.item.stub.ChatBaseHolder;

import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.skplanet.ec2sdk.data.ChatData.Chat;

public class DateViewHolder extends ChatBaseHolder {
    ChatItemListener parentAdapter;
    TextView dateText;
    
    public DateViewHolder(ChatItemListener parentAdapter) {
        this.parentAdapter = parentAdapter;
    }
    
    @Override
    public void bind(Chat item, boolean slided, int position) {
        parentAdapter.bind(item, slided, position);
        
        // createTime is parsed to a Date and reduced to milliseconds so the three format helpers
        // all work from one instant.
        long dateLong = DateUtil.toDate(item.createTime).getTime();
        String dateString = String.format(TextHelper.getAppString(ResourceIds.tp_date_msg_format)
        		, DateUtil.formatYear(dateLong)
        		, DateUtil.formatMonth(dateLong)
        		, DateUtil.formatDay(dateLong));
        
        dateText.setText(dateString);
    }
    
    @Override
    public void init(View itemView, Chat item, int model) {
        parentAdapter.init(itemView, item, model);
        
        ViewStub dateStub = (ViewStub) itemView.findViewById(ViewIds.text_viewstub);
        View dateView = dateStub.inflate();
        dateText = (TextView) dateView.findViewById(ViewIds.date_textview);
    }
    
}
