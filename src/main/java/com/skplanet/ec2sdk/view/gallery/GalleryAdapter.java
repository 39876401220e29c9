/*
 * Shows the photos held in AlbumManager's visible list as a grid of thumbnails with check marks,
 * and handles selecting them. getView reuses each cell through a ViewHolder kept in the view's
 * tag, sets the check image from the item's checked flag, and loads the thumbnail with Picasso.
 * toggleSelection changes that flag on the shared MediaItem objects, so a selection stays in place
 * when cells are recycled or redrawn. In multiple mode at most 10 items can be checked. Otherwise
 * only one item is checked, and its position is tracked in selectedPosition.
 */
package com.skplanet.ec2sdk.view.gallery;

import app.res.DimenRes2;
import app.res.DrawableRes2;
import app.res.LayoutRes2;
import app.res.ResourceIds;
import app.res.ViewIds;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import com.skplanet.ec2sdk.activity.GalleryActivity;
import com.skplanet.ec2sdk.view.gallery.album.AlbumManager;
import com.skplanet.ec2sdk.view.gallery.album.MediaItem;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.util.ArrayList;

@SuppressWarnings("deprecation")
public class GalleryAdapter extends BaseAdapter implements View.OnClickListener {

	public class ViewHolder {
		ImageView thumbnail, checkBox;

		public void bindViews(View view) {
			this.thumbnail = (ImageView) view
					.findViewById(ViewIds.album_item_thumbnail);
			this.checkBox = (ImageView) view
					.findViewById(ViewIds.album_item_thumbnail_check);

		}

		public void loadThumbnail(MediaItem item) {
			Uri uri = Uri.parse("file://" + item.getPath() + item.getFileName());

			RequestCreator cacheRequest = Picasso.with(context).load(uri);
			int size = DimenRes2.tp_gallery_item;
			// The dimension resource is used for both sides, and Picasso needs this resize before
			// centerCrop.
			cacheRequest.resizeDimen(size, size);
			cacheRequest.centerCrop();
			cacheRequest.placeholder(DrawableRes2.tp_border_default_profile);
			cacheRequest.into(thumbnail);

		}

	}

	private Context context;
	private int mode;
	/**
	 * -1 means no item is selected in single mode.
	 */
	private int  selectedPosition = -1;
	private ArrayList<Long> selectedIds = new ArrayList<Long>();

	public GalleryAdapter(Context context, int mode) {
		super();
		this.context = context;
		this.mode = mode;

	}

	@Override
	public void onClick(View v) {

	}

	public void toggleSelection(View v, int position, long id) {
		      if (mode == GalleryActivity.MODE_MULTIPLE) {
			  MediaItem item = AlbumManager.getMediaItem(position);
			 // If the item is checked but its path no longer exists on disk, the tap is ignored
			 // and the item stays checked.
			 if(item.isChecked()){
				 File file = new File(item.getPath());
				 if(file.exists()== false) return;
			 } 
			// With 10 items already checked, tapping an unchecked item only shows a toast, while
			// tapping a checked one still unchecks it.
			if( AlbumManager.getCheckedCount() >= 10
				&& item.isChecked() == false ){ 
				   ArrayList<Object> strings = new ArrayList<Object>(); 
					if (context != null) {
						strings.add(context.getString(ResourceIds.tp_galleryadapter_max_count));
						Toast.makeText(context, context.getString(ResourceIds.tp_galleryadapter_max_count), Toast.LENGTH_SHORT).show();
					  
				  } 
				  				return;
			}
			item.setChecked(item.isChecked() == true ? false : true);
		
			// Only the tapped cell's check image is updated here, with no full refresh.
			ImageView checkBox = (ImageView) v
					.findViewById(ViewIds.album_item_thumbnail_check);
			if (item.isChecked() == true) {
				checkBox.setImageResource(DrawableRes2.tp_camera_checkbox_on);
			} else {
				checkBox.setImageResource(DrawableRes2.tp_camera_checkbox_off);
			}

		} else {
			// getItem is used here, so an item whose id is in selectedIds is marked checked before
			// the test.
			MediaItem item = (MediaItem) getItem(position);
			if (item.isChecked()) {
				item.setChecked(false);
				selectedPosition = -1;
			} else {

				// The old item is unchecked first, which keeps at most one item checked in this
				// mode.
				if (selectedPosition >= 0) {
					MediaItem preItem = (MediaItem) getItem(selectedPosition);
					preItem.setChecked(false);
				}

				selectedPosition = position;
				item.setChecked(item.isChecked() == true ? false : true);
			}
			// Every cell is redrawn, because the cell that was unchecked may be anywhere in the
			// grid.
			notifyDataSetChanged();
		}
	}

	@Override
    public int getViewTypeCount() {
    	return 2;
    }
    
    @Override
    public int getItemViewType(int position) {
    	// Position 0 has its own view type, so its view is never recycled for other positions.
    	if (position == 0) {
    		return 0;
    	} else {
    		return 1;
    	}
    }

	@Override
	public int getCount() {
		return AlbumManager.getItemCount();
	}

	@Override
	public Object getItem(int position) {
		MediaItem item =  AlbumManager.getMediaItem(position); 
	    // This can only set the checked flag, never clear it.
	    if(selectedIds != null && selectedIds.size() > 0 && selectedIds.contains(item.getId()) ) {
	    	item.setChecked(true); 
	    }
		return item;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			ViewHolder viewHolder;
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater
						.inflate(LayoutRes2.album_item, null);
				if (convertView == null)
					return null;
				viewHolder = new ViewHolder();
				viewHolder.bindViews(convertView);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			final MediaItem item = AlbumManager.getMediaItem(position);
						// The check image is reset to off first, because a recycled view may still
						// show the last item's on state.
						viewHolder.checkBox
					.setImageResource(DrawableRes2.tp_camera_checkbox_off); 
		  if (item.isChecked()) {
			viewHolder.checkBox
					.setImageResource(DrawableRes2.tp_camera_checkbox_on); 
		} 
	 	 viewHolder.loadThumbnail(item); 
	 	}catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;

	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	} 
}
