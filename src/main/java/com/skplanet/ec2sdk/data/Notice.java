/*
 * Plain holder for a notice's id, title, body and date text.
 */
package com.skplanet.ec2sdk.data;

public class Notice {
    public String id;
    public String title;
    public String body;
    public String date;
}
