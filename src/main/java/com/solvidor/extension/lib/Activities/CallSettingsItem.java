/*
 * Immutable value for one call-settings row: every field is final and set once in the constructor,
 * so showing a change means building a new item.
 */
package com.solvidor.extension.lib.Activities;

import android.view.View;

/**
 * One row of the call-settings lists: its texts, its check box state, the "new" tip flag, and
 * what a tap on the row does.
 */
public class CallSettingsItem
{
    public final String title;
    public final String summary;
    public final boolean checkboxVisible;
    public final boolean checked;
    public final boolean showNewTip;
    /**
     * Run by whatever binds the row when the row is tapped; the item itself never calls it.
     */
    public final View.OnClickListener clickListener;

    public CallSettingsItem(String title, String summary, boolean checkboxVisible, boolean checked, boolean showNewTip, View.OnClickListener clickListener)
    {
        this.title = title;
        this.summary = summary;
        this.checkboxVisible = checkboxVisible;
        this.checked = checked;
        this.showNewTip = showNewTip;
        this.clickListener = clickListener;
    }
}
