package com.skplanet.ec2sdk.view.gallery.album;

import java.io.Serializable;

/**
 * Each of these items stand for single photo's information
 * 
 * @see MediaItemList
 * 
 */
public class MediaItem implements Comparable<MediaItem>, Serializable {
	private String path;
	private String title;
    private long id; 
    private long dateTaken;
    private String mimeType;
    private boolean checked;
    private int orientation;
    private long size;
    private int width = 0, height = 0;
    private String displayName;
    private RankedValue rank;
    private long lastSelectedTime = 0;  //  선택한 시각 
    private String thumbnailPath = null; 
    private String fileName; 

    /**
	 * Compare media item
	 * 
	 * @param another  Compare Item
	 * @return compare result value
	 * */
	@Override
	public int compareTo(MediaItem another) {  
		 // If both items have a selection time, the earlier one comes first. Otherwise, if both
		 // have a rank, the higher rank comes first. Otherwise the later dateTaken comes first,
		 // e.g. 200 sorts before 100.
		 if(another.lastSelectedTime > 0 && lastSelectedTime > 0){ 
			 if(another.lastSelectedTime > lastSelectedTime) return -1;
			 else if(another.lastSelectedTime < lastSelectedTime) return 1;
			 else return 0; 
		 } 
		
		if(rank != null && another.rank != null){
			if(another.rank.getRank() > rank.getRank() ) return 1;
			if(another.rank.getRank() < rank.getRank() ) return -1;
			
			return 0;
		}
		
		if (another.getDateTaken() > getDateTaken())
			return 1;
		if (another.getDateTaken() < getDateTaken())
			return -1;
		return 0;
	}

	public long getSize() {
		return size;
	}

	public String getFileName() {
		return fileName;
	}
	
	/**
	 * Get the height size(pixel) of photo
	 * 
	 * @return height size of photo*/
	public int getHeight() {
		return height;
	}

	/**
	 * Get the id of item
	 * 
	 * @return identification value
	 */
	public long getId() {
		return id;
	}

	/**
	 * Get the orientation value
	 * 
	 * @return orientation value
	 */
	public int getOrientation() {
		return orientation;
	}

	/**
	 * Get the MIME type
	 * 
	 * @return type value
	 */
	public String getMimeType() {
		return mimeType;
	}

	/**
	 * Get the title of photo
	 * 
	 * @return title of photo
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * Get the path of photo
	 * 
	 * @return path of photo
	 */
	public String getPath() {
		return path;
	}

	/**
	 * Get the name of photo
	 * 
	 * @return name of photo
	 */
	public String getDisplayName() {
		return displayName;
	}

	/**
	 * Get the taken date of photo
	 * 
	 * @return taken date of photo
	 */
	public long getDateTaken() {
		return dateTaken;
	}
	
	
	public String getThumbnailPath() {
		return thumbnailPath;
	}

	/**
	 * Get the width size(pixel) of photo
	 * 
	 * @return width size of photo*/
	public int getWidth() {
		return width;
	}
	

	/**
	 * Get the selected status
	 * 
	 * @return selected status
	 */
	public boolean isChecked() {
		return checked;
	}

	/**
	 * Set the selected status
	 * 
	 * @param checked
	 *            selected status
	 */
	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	/**
	 * Set the name of photo
	 * 
	 * @param displayName
	 *            name of photo
	 */
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	/**
	 * Path and file name are kept apart and joined by callers; every constructor starts unchecked.
	 */
	public MediaItem(long id, String path, String fileName, String title, String mimeType, long dateTaken, int orientation, long size, String thumbnailPath, int width, int height) {
		this.id = id;
		this.path = path;
		this.fileName = fileName;
		this.mimeType = mimeType;
		this.dateTaken = dateTaken;
		this.checked = false;
		this.orientation = orientation;
		this.size = size;
		this.title = title; 
		this.width = width;
		this.height = height; 
		this.thumbnailPath = thumbnailPath;
	}

	/**
	 * Width and height stay 0.
	 */
	public MediaItem(long id, String path, String fileName, String title, String mimeType, long dateTaken, int orientation, long size, String thumbnailPath) {
		this.id = id;
		this.path = path;
		this.fileName = fileName;
		this.mimeType = mimeType;
		this.dateTaken = dateTaken;
		this.checked = false;
		this.orientation = orientation;
		this.size = size;
		this.title = title; 
		this.thumbnailPath = thumbnailPath;
	}  


	/**
	 * thumbnailPath stays null.
	 */
	public MediaItem(long id, String path, String fileName, String title, String mimeType, long dateTaken, int orientation, long size, int width, int height) {
		this.id = id;
		this.path = path;
		this.fileName = fileName;
		this.mimeType = mimeType;
		this.dateTaken = dateTaken;
		this.checked = false;
		this.orientation = orientation;
		this.size = size;
		this.title = title; 
		this.width = width;
		this.height = height; 
	}
	/**
	 * Width and height stay 0 and thumbnailPath null.
	 */
	public MediaItem(long id, String path, String fileName, String title, String mimeType, long dateTaken, int orientation, long size) {
		this.id = id;
		this.path = path;
		this.fileName = fileName;
		this.mimeType = mimeType;
		this.dateTaken = dateTaken;
		this.checked = false;
		this.orientation = orientation;
		this.size = size;
		this.title = title; 
	}

	
	public void setMimeType(String mimeType) {
		
	}
	
	public void setWidth(int width) { 
		
	}
	/**
	 * All fields keep their defaults: null strings, zero numbers, unchecked.
	 */
	public MediaItem() { 
		
	}

}
