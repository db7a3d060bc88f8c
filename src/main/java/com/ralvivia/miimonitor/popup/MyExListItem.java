/*
 * Holds one menu row's text and icon resource, with setters that return the item for chaining.
 */
package com.ralvivia.miimonitor.popup;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;

public class MyExListItem {
    public int strId;
    public String text;
    @DrawableRes
    public int iconId;

    /**
     * Resolves the string resource at once, so text reflects the context's configuration at
     * construction time.
     */
    public MyExListItem(
            @StringRes int strId,
            @DrawableRes int iconId,
            Context context
    ) {
        this.strId = strId;
        this.text = context.getString(strId);
        this.iconId = iconId;
    }

    /**
     * strId stays 0 here; only the text and icon are set.
     */
    public MyExListItem(String text, @DrawableRes int iconId) {
        this.text = text;
        this.iconId = iconId;
    }

    public MyExListItem setText(String text) {
        this.text = text;
        return this;
    }

    public MyExListItem setIconId(int iconId) {
        this.iconId = iconId;
        return this;
    }
}
