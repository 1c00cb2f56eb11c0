/*
 * Holds the display data for one floating-window entry: a title, title and background colours, an
 * icon bitmap and an optional badge string. Equality and hashing depend only on the title, so two
 * items that differ only in colours, icon or badge count as the same item.
 */
package app.floatwindow;

import android.graphics.Bitmap;
import android.graphics.Color;

public class FloatItem {
    private String title;
    private int titleColor = Color.BLACK;
    private int bgColor = Color.WHITE;
    private Bitmap icon;
    /**
     * Stays null unless the five-argument constructor supplies it; toString then prints it as
     * 'null' in quotes.
     */
    private String dotNum = null;

    public FloatItem(String title, int titleColor, int bgColor, Bitmap icon) {
        this.title = title;
        this.titleColor = titleColor;
        this.bgColor = bgColor;
        this.icon = icon;
    }

    public FloatItem(String title, int titleColor, int bgColor, Bitmap icon, String dotNum) {
        this.title = title;
        this.titleColor = titleColor;
        this.bgColor = bgColor;
        this.icon = icon;
        this.dotNum = dotNum;
    }

    /**
     * hashCode follows the title, so changing the title changes the hash of an item already stored
     * in a hash-based collection.
     */
    public void setTitle(String title){
        this.title = title;
    }

    public String getDotNum() {
        return dotNum;
    }

    public Bitmap getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public int getTitleColor() {
        return titleColor;
    }

    public int getBgColor() {
        return bgColor;
    }

    public void setTitleColor(int titleColor){
        this.titleColor=titleColor;
    }

    public void setBgColor(int bgColor){
        this.bgColor=bgColor;
    }

    public void setIcon(Bitmap icon) {
        this.icon = icon;
    }

    @Override
    public boolean equals(Object o) {
        // Only the title is compared; colours, icon and dotNum are ignored.
        if(o==null) return false;
        else if(o==this) return true;
        else if(o instanceof FloatItem) return ((FloatItem) o).title.equals(this.title);
        else return false;
    }

    @Override
    public int hashCode() {

        // Kept consistent with equals, which also compares only the title.
        return this.title.hashCode();
    }

    @Override
    public String toString() {
        return "FloatItem{" +
                "title='" + title + '\'' +
                ", titleColor=" + titleColor +
                ", bgColor=" + bgColor +
                ", icon=" + icon +
                ", dotNum='" + dotNum + '\'' +
                '}';
    }
}
