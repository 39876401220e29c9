package com.skplanet.ec2sdk.view.gallery.album;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Item list that contains photo informations
 * 
 * 
 */
public class MediaItemList extends ArrayList<MediaItem> implements Serializable { 
	private String folder;
	private boolean selectedOnly = false; 

	@Override
	public MediaItemList clone() {
				
		// Items are rebuilt with the eight-argument constructor, so width, height, thumbnail path
		// and checked state are not carried over. Items of size 0 are dropped, e.g. three items
		// with one zero-size item clone to two.
		MediaItemList listClone = new MediaItemList();
		listClone.setFolder(this.folder);
		listClone.setSelectedOnly(this.selectedOnly);
		
		MediaItem m;
		for(int i = 0; i < size(); ++i){
			m = this.get(i);
		
			if(m.getSize() == 0 ){
				 continue;
			 }
		
			listClone.add(new MediaItem(m.getId(),  m.getPath(), m.getFileName(), m.getTitle(), 
					 m.getMimeType(), m.getDateTaken(), m.getOrientation(), m.getSize()));
		
 		}  

		return listClone;
	}
	 
	/**
	 * only selected data
	 * 
	 * @param selectedOnly
	 *            the select-only state value
	 */
	public void setSelectedOnly(boolean selectedOnly) {
		this.selectedOnly = selectedOnly;
	}

	/**
	 * Set folder name that this items contained
	 * 
	 * @param folder
	 *            folder name
	 */
	public void setFolder(String folder) {
		this.folder = folder;
	}
	
	
}
