/*
 * Plain bean for one summary entry with a rank, title, subtitle and count.
 */
package com.skplanet.ec2sdk.data;

public class Summary {
    /**
     * Rank and count are boxed, so either may be null when never set.
     */
    private Integer rank;
    private String title;
    private String subtitle;
    private Integer count;

    public Integer getRank() {
        return rank;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public Integer getCount() {
        return count;
    }

    public void setRank(Integer rank) {
        this.rank = rank;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setCount(Integer count) {
        this.count = count;
    }
}
