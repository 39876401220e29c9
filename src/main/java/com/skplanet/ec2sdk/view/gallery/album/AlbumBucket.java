package com.skplanet.ec2sdk.view.gallery.album;

/**
* Albums class.
* Item list with album
*
*/
public class AlbumBucket {

	private String     name;
	private MediaItemList         items;
	
	/**
	 * displayName is not stored, and the list is kept as given, so clear also empties the caller's
	 * list.
	 */
	public AlbumBucket(MediaItemList items, String name, String displayName){
		this.items = items;
		this.name  = name;
	}
	
	
	/**
	 * Get Album name
	 * @return Album name
	 */
	public String getName() {
		return name;
	}

	/**
	 * Get Items of Album
	 * @return  Photo list
	 */
	public MediaItemList getItems() {
		return items;
	}

	/**
	 * Reset items that contained in album
	 */
	public void clear(){
		// After clear, getItems returns null.
		if(items != null){
			items.clear();
			items = null;
		}
	}

}
