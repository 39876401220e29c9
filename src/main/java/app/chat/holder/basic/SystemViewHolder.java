/*
 * Shows system notices for invite and exit messages in one text view. bind resolves the writer's
 * display name: from the local user profile when the writer is the local identifier, else from the
 * room member stored in the chat database. For an invite it joins the invited names from the etc
 * JSON into the app's invite templates, and an exit uses the exit template. init must run first to
 * inflate the stub and cache the text view.
 */
package app.chat.holder.basic;

import app.res.ChatConfig;
import app.res.ResourceIds;
import app.res.ViewIds;
import app.chat.db.ChatDatabase;
import app.chat.room2.UserProfile;
import app.util.TextHelper;
import app.chat.item.ChatItemListener;
import app.chat.item.stub.ChatBaseHolder;

import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.skplanet.ec2sdk.data.ChatData.Chat;
import com.skplanet.ec2sdk.data.ChatData.ChatType;
import com.skplanet.ec2sdk.data.RoomData.Member;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SystemViewHolder extends ChatBaseHolder {
    ChatItemListener parentAdapter;
    TextView messageText;
    
    public SystemViewHolder(ChatItemListener parentAdapter) {
        this.parentAdapter = parentAdapter;
    }
    
    @Override
    public void bind(Chat item, boolean slided, int position) {
        try {
            ArrayList<String> names = new ArrayList<>();
            String myName = null;
            
            if (item.writer.equals(ChatConfig.getIdentifier())) {
                ChatConfig.getContext();
                myName = UserProfile.getInstance().getName();
            } else {
                // A member not found in the database leaves myName null, and it is passed on to
                // the templates as it is.
                Member member = ChatDatabase.getInstance(ChatConfig.getContext()).getMember(item.room, item.writer);
                if (member != null) {
                    myName = member.name;
                }
            }
            
            String content = null;
            if (ChatType.fromCode(item.type).equals(ChatType.INVITE)) {
                String str = item.etc;
                // etc must hold a list array whose objects each carry buddy_name; a missing key
                // throws JSONException, which hides the text view.
                JSONArray list = new JSONObject(str).getJSONArray("list");
                for (int i = 0; i < list.length(); i++) {
                    JSONObject obj = list.getJSONObject(i);
                    names.add(obj.getString("buddy_name"));
                }
                
                // With no invitees nothing is set, so the view keeps its previous text and
                // visibility.
                if (names.size() == 0) {
                    return;
                }
                
                // 초대한 사람들 명단을 구성한다.
                content = String.format(TextHelper.getAppString(ResourceIds.tp_invite_format1), myName, names.get(0));
                for (int i = 1; i < names.size(); i++) {
                    content += String.format(", %s", names.get(i));
                }
                content += TextHelper.getAppString(ResourceIds.tp_invite_format2);
                
                messageText.setText(content);
            } else if (ChatType.fromCode(item.type).equals(ChatType.EXIT)) {
                content = String.format(TextHelper.getAppString(ResourceIds.tp_exit_format), myName);
                messageText.setText(content);
            }
            
            // Restores visibility that a failed earlier bind of this reused view may have hidden;
            // types other than invite and exit also reach here with the text unchanged.
            if (messageText.getVisibility() == View.GONE) {
                messageText.setVisibility(View.VISIBLE);
            }
            
        } catch (JSONException e) {
            e.printStackTrace();
            messageText.setVisibility(View.GONE);
        }
        
    }
    
    @Override
    public void init(View itemView, Chat item, int model) {
        parentAdapter.init(itemView, item, model);
        
        ViewStub systemStub = (ViewStub) itemView.findViewById(ViewIds.system_viewstub);
        View systemView = systemStub.inflate();
        messageText = (TextView) systemView.findViewById(ViewIds.textview_system);
    }
}
