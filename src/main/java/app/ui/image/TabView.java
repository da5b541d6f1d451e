/*
 * Builds one tab by inflating a layout into this FrameLayout and filling in its title, icon,
 * description and badge. setBadgeCount then shows or hides the badge text.
 */
package app.ui.image;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvidor.infrastructure.utils.StringUtils;

import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ViewIds;

public class TabView extends FrameLayout
{
    private TextView titleView;

    private TextView badgeView;

    private ImageView iconView;

    private TextView iconTextView;

    public TabView(Context context, String title, int icon, int viewId, String description)
    {
    	
        // A badge value of -1 means no badge background is set.
        this(context, title, icon, viewId, -1, description);
    }

    public TabView(Context context, String title, int icon, int viewId, int badge, String description)
    {
        super(context);

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with attachToRoot set to true returns this FrameLayout, so the next line sets
        // the id of the tab itself.
        View view = inflater.inflate(LayoutIds.solvidor_tab, this, true);
        view.setId(viewId);

        titleView = (TextView)findViewById(ViewIds.solvidor_tab_text);
        view.findViewById(ViewIds.solvidor_tab_background).setBackgroundResource(DrawableIds.button_menubar);
        view.findViewById(ViewIds.solvidor_tab_marker).setBackgroundResource(DrawableIds.button_menubar_marker);

        badgeView = (TextView)findViewById(ViewIds.solvidor_tab_badge);
        iconView = (ImageView)findViewById(ViewIds.solvidor_tab_icon);
        iconTextView = (TextView)findViewById(ViewIds.solvidor_tab_icon_text);

        // A null or empty title hides the title view entirely instead of showing blank text.
        if (StringUtils.isNullOrEmpty(title))
        {
            titleView.setVisibility(GONE);
        }
        else
        {
            titleView.setText(title);
        }

        // An icon value of -1 means no icon is set, and the icon view keeps its layout visibility.
        if (icon != -1)
        {
            iconView.setBackgroundResource(icon);
            iconView.setVisibility(VISIBLE);
        }

        iconView.setContentDescription(description);

        if (badge != -1)
        {
            badgeView.setBackgroundResource(badge);
            badgeView.setVisibility(VISIBLE);
        }

        // The tab starts with the badge hidden, even when a badge background was given.
        setBadgeCount(0);
    }

    public void setBadgeCount(int count)
    {
        // Zero hides the badge; any other value, including negatives, is shown as decimal text.
        if (count == 0)
        {
            badgeView.setVisibility(GONE);
        }
        else
        {
            badgeView.setVisibility(VISIBLE);
            badgeView.setText(Integer.toString(count));
        }
    }
}
