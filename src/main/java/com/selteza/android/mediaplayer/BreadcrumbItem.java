package com.selteza.android.mediaplayer;

/**
 * One step of the breadcrumb bar: its title and its position in the back stack.
 */
public class BreadcrumbItem {
    private final String title;
    private final int position;

    public BreadcrumbItem(String title, int position) {
        this.title = title;
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    @Override
    public String toString() {
        return title;
    }
}
