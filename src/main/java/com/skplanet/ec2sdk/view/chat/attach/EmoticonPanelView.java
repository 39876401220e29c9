/*
 * Fills a grid with the given emoticons through EmoticonAdapter, handing it this view as a
 * View.OnClickListener. Each click reaching onClick is forwarded to the listener as the
 * CachedImage stored in the clicked view's tag.
 */
package com.skplanet.ec2sdk.view.chat.attach;

import app.res.LayoutRes2;
import app.res.ViewIds;
import app.ui.emoticon.EmoticonAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.skplanet.ec2sdk.data.CachedImage;

import java.util.List;

/**
 * One page of the emoticon panel: a grid of emoticons. A click reports the CachedImage held in
 * the clicked cell's tag.
 */
public class EmoticonPanelView extends LinearLayout implements View.OnClickListener {

    OnContentPanelItemClickListener listener;

    public interface OnContentPanelItemClickListener {
        void onContentPanelItemClick(CachedImage emoticon);
    }

    public EmoticonPanelView(Context context, List<CachedImage> emoticons) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(LayoutRes2.layout_attach_emoticon_panel, this);

        GridView gridView = (GridView) findViewById(ViewIds.emoticon_item_grid_view);
        gridView.setAdapter(new EmoticonAdapter(context, emoticons, this, null));
    }

    @Override
    public void onClick(View v) {
        // With no listener set, the click is dropped.
        if (listener != null) {
            // The cast needs the tag to be a CachedImage or null; any other tag throws
            // ClassCastException.
            listener.onContentPanelItemClick((CachedImage) v.getTag());
        }
    }

    /**
     * Can be set at any time, since onClick reads the field on every click.
     */
    public void setOnClickContentPanelItem(OnContentPanelItemClickListener listener) {
        this.listener = listener;
    }
}
