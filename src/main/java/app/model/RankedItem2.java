/*
 * Holds a ranked entry with title, subtitle, link, summary, icon and view count, and orders
 * entries by rank, so sorting a list of them puts lower ranks first; Serializable allows Java
 * serialization of the whole entry.
 */
package app.model;

import androidx.annotation.NonNull;

import java.io.Serializable;

public class RankedItem2 implements Serializable, Comparable<RankedItem2> {

    public String title;
    public String subtitle;
    public String link;
    public String summary;
    public String icon;
    /**
     * Defaults to Integer.MAX_VALUE, so an entry whose rank was never set sorts after every entry
     * with a non-negative rank.
     */
    public int rank=Integer.MAX_VALUE;
    public int viewCount=0;

    public RankedItem2() {
    }

    /**
     * Subtracts the other rank and returns only the sign: rank 3 against rank 7 gives -4, hence
     * -1, so 3 comes first in ascending order; equal ranks give 0.
     */
    @Override
    public int compareTo(@NonNull RankedItem2 o) {
        float result=rank-o.getRank();
        if (result==0){
            return 0;
        }else if(result>0) {
            return 1;
        }else{
            return -1;
        }
    }
    public String getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getIcon() {
        return icon;
    }

    public int getViewCount() {
        return viewCount;
    }

    public int getRank() {
        return rank;
    }

    public String getSummary() {
        return summary;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setViewCount(int viewCount) {
        this.viewCount = viewCount;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }
}
