/*
 * Inflates the recent-search layout into this LinearLayout. Clicks on views that use this as their
 * listener become a search keyword handed to OnSearchItemClickListener.
 */
package com.skplanet.ec2sdk.view;

import app.res.LayoutRes2;
import app.res.ViewIds;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.skplanet.ec2sdk.io.json.JsonArray;
import com.skplanet.ec2sdk.io.json.JsonObject;

import java.util.ArrayList;

public class RecentSearchView extends LinearLayout implements View.OnClickListener{
    Context context;

    OnSearchItemClickListener itemClickListener;
    public RecentSearchView(Context c, @Nullable AttributeSet attrs) {
        super(c, attrs);
        context = c;
        new ArrayList<>();
        initViews();
    }

    private void initViews(){
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(LayoutRes2.layout_recent_search_view, this);

        HorizontalScrollView mRecentSearchScroll = (HorizontalScrollView) v.findViewById(ViewIds.scrollview_recent_search);
    }

    @Override
    public void onClick(View v) {
        // The clicked view's tag must be a JsonArray. The keyword is the txt string inside the
        // value object of its first element, so [{"value":{"txt":"shoes"}}] yields shoes.
        JsonArray array = (JsonArray) v.getTag();
        String txt = "";

        // A missing value or txt falls back to an empty object or string. An empty array, an empty
        // keyword or no listener reports nothing.
        if(array.size()>0){
            txt = array.get(0).asObject().getObject("value", new JsonObject()).getString("txt", "");

            if(!TextUtils.isEmpty(txt)){
               if(itemClickListener != null){
                   itemClickListener.onSearchItemClick(txt);
               }
            }
        }

    }

    public void setOnItemClickListener(OnSearchItemClickListener l){
        this.itemClickListener = l;
    }

    public interface OnSearchItemClickListener{
        void onSearchItemClick(String kw);
    }
}
