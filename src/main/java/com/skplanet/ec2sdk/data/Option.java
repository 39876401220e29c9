/*
 * Plain holder for one selectable option's label, value and description.
 */
package com.skplanet.ec2sdk.data;

public class Option {
    public String label;
    public String value;
    public String description;
}
