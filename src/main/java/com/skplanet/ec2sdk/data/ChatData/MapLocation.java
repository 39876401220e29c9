package com.skplanet.ec2sdk.data.ChatData;

/**
 * A place shown in a map message: its address text and coordinates, kept as the message's text.
 */
public class MapLocation {
    private String title;
    private String longitude;
    private String latitude;

    public MapLocation(String title, String longitude, String latitude) {
        this.title = title;
        this.longitude = longitude;
        this.latitude = latitude;
    }

    public String getTitle() {
        return title;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getLatitude() {
        return latitude;
    }
}
