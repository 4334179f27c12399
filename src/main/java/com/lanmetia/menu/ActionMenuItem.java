package com.lanmetia.menu;

import android.graphics.drawable.Drawable;

/**
 * One entry of an ActionMenu. The title is a String because callers pass it on as an e-mail
 * address or a phone number.
 */
public class ActionMenuItem {
    private final int itemId;
    private final String title;
    Drawable icon;

    ActionMenuItem(int itemId, String title) {
        this.itemId = itemId;
        this.title = title;
    }

    public ActionMenuItem setIcon(Drawable icon) {
        this.icon = icon;
        return this;
    }

    public int getItemId() {
        return itemId;
    }

    public String getTitle() {
        return title;
    }
}
