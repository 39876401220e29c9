/*
 * Turns a room's member JSON into Member objects, derives each member's active flag from the room
 * type, and joins the active members' names for display. parseMembers calls resolveMemberFlag for
 * every member, and joinMemberNames reads the activeYn value it sets.
 */
package app.util;

import android.text.TextUtils;

import com.skplanet.ec2sdk.data.RoomData.ChatRoom;
import com.skplanet.ec2sdk.data.RoomData.Member;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.res.ChatConfig;
import app.res.ResourceIds;

public class RoomMembers
{
    /**
     * Only an exact "Y" counts as enabled. A null exitFlag throws.
     */
    public static Boolean isEnabled( Member member )
    {
        return member.exitFlag.equals( "Y" ) ? true : false;
    }

    /**
     * An empty list gives the no-member string, while a non-empty list with nobody active gives an
     * empty string. Names are joined with " ," and the trailing two characters are cut, so active
     * members A and B give "A ,B".
     */
    public static String joinMemberNames( List<Member> memberList )
    {
        if( memberList.size() == 0 )
            return TextHelper.getAppString( ResourceIds.tp_no_talk_person );

        String ret = "";

        for( int idx = 0; idx < memberList.size(); idx++ )
        {
            if( memberList.get( idx ).activeYn.equals( "Y" ) )
            {
                ret += memberList.get( idx ).name;
                ret += " ,";
            }
        }

        if( TextUtils.isEmpty( ret ) == false && ret.length() >= 2 )
            ret = ret.substring( 0, ret.length() - 2 );

        return ret;
    }

    public static List<Member> parseMembers( ChatRoom room, String membersJson )
    {
        List<Member> memberList = new ArrayList<>();

        // The try wraps the whole loop, so malformed JSON returns the members parsed before the
        // failure, possibly none.
        try
        {
            JSONArray jArray = new JSONArray( membersJson );

            for( int jIdx = 0; jIdx < jArray.length(); jIdx++ )
            {
                final JSONObject jObj = jArray.getJSONObject( jIdx );
                final Member member = new Member();
                member.parse( jObj );

                // In operator rooms and bot rooms, the nickname replaces the display name.
                if( ChatConfig.isOperatorRoom( room.part ) || ChatConfig.isOperatorBot( room.part ) )
                {
                    member.name = member.nickName;
                }
                member.room = room.roomId;
                // Must run after parse so the room's operator can be compared against the member.
                // joinMemberNames later keeps only members marked "Y" here.
                member.activeYn = resolveMemberFlag( room.part, room.operator, member );

                memberList.add( member );
            }
        }
        catch( JSONException e )
        {
            e.printStackTrace();
        }

        return memberList;
    }

    /**
     * Buddy rooms mark everyone "Y". Operator rooms mark only the operator "Y". Other rooms map
     * exitFlag "Y" to "N" and anything else to "Y".
     */
    public static String resolveMemberFlag( String roomType, String operator, Member member )
    {
        if( ChatConfig.isBuddyRoom( roomType ) || ChatConfig.isSellerBuddyOrNone( roomType ) )
        {
            return "Y";
        }
        else if( ChatConfig.isOperatorRoom( roomType ) || ChatConfig.isOperatorBot( roomType ) )
        {
            // A member whose usn differs from the operator falls through to the final "N"; a null
            // usn throws.
            if( member.usn.equals( operator ) )
            {
                return "Y";
            }
        }
        else
        {
            if( member.exitFlag.equals( "Y" ) )
            {
                return "N";
            }

            return "Y";
        }

        return "N";
    }
}
