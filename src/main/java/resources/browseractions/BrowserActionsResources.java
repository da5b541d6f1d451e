/*
 * Holds two public, mutable integer resource identifiers named for a context menu's width and
 * padding.
 */
package resources.browseractions;

public abstract class BrowserActionsResources
{
    public static int browser_actions_context_menu_max_width= 2131165269;
    public static int browser_actions_context_menu_min_padding= 2131165270;
}
