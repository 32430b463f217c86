/*
 * Holds one category's id, kind, name, three cover URLs and order number. It also has two flags
 * that the app sets through setters: isSelected and the transient chosed.
 */
package com.alnevex.bleaudio.xmly.enity;

/**
 * 喜马拉雅分类 (field names are the JSON names). isSelected: shown on the music tab; chosed: the
 * category whose albums the tab shows, not saved.
 */
public class Catageray {
    private int id;
    private String kind;
    private String category_name;
    private String cover_url_small;
    private String cover_url_middle;
    private String cover_url_large;
    private int order_num;
    private boolean isSelected;
    /**
     * transient keeps this field out of Java serialization, so a restored object has it back at
     * false.
     */
    private transient boolean chosed;

    public int getId() {
        return id;
    }

    public String getKind() {
        return kind;
    }

    public String getCategory_name() {
        return category_name;
    }

    public String getCover_url_small() {
        return cover_url_small;
    }

    public String getCover_url_middle() {
        return cover_url_middle;
    }

    public String getCover_url_large() {
        return cover_url_large;
    }

    public int getOrder_num() {
        return order_num;
    }

    public boolean isSelected() {
        return isSelected;
    }

    /**
     * The setter's name drops the "is", so as a bean property the field isSelected is called
     * selected.
     */
    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public boolean isChosed() {
        return chosed;
    }

    public void setChosed(boolean chosed) {
        this.chosed = chosed;
    }
}
