/*
 * Binds a list of blocked contacts to rows that show a photo, a name, a type label and an unblock
 * button. Each BlockedNumberItem pairs a contact with the listener its button runs. getView reuses
 * a recycled row when it carries a holder tag; otherwise createRow inflates a new row and tags it
 * with a fresh holder. The holder's views are then filled from the item at that position, and the
 * photo is requested from the shared PhotoCache with the adapter's image callback.
 */
package com.solvidor.extension.lib.Activities;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.solvidor.components.CircularImageView;
import com.solvidor.infrastructure.i18n.Stringer;
import app.ui.image.PhotoCache;
import app.resources.ContactLookup;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ViewIds;

import java.util.ArrayList;

public class BlockedNumberAdapter extends ArrayAdapter
{
	/**
	 * One row's data: the contact to display and the click listener that its unblock button runs.
	 */
	public static class BlockedNumberItem
	{
		ContactLookup.ContactDetails blockedNumber;
		View.OnClickListener unblockListener;
		
		public BlockedNumberItem(ContactLookup.ContactDetails blockedNumber, View.OnClickListener unblockListener)
		{
			this.unblockListener = unblockListener;
			this.blockedNumber = blockedNumber;
		}
	}
	
	private final Context context;
	/**
	 * The same list handed to ArrayAdapter; getView and the button handler both index it by
	 * position.
	 */
	private ArrayList items;
    private PhotoCache.DrawableTarget imageCallback = null;
	
    public BlockedNumberAdapter(PhotoCache.DrawableTarget imageCallback, Context context, ArrayList items)
    {
        super(context, LayoutIds.blocked_number_row_layout, items);
        this.context = context;
        this.items = items;
        this.imageCallback = imageCallback;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
    	View rowView;
		BlockedNumberViewHolder holder;
		
		// A recycled view is reused only if createRow built it and tagged it with a holder; any
		// other view is ignored and a new row is inflated.
		if (convertView != null && convertView.getTag(ViewIds.TAG_LIST_HOLDER) != null)
		{
			rowView = convertView;
			holder = (BlockedNumberViewHolder) convertView.getTag(ViewIds.TAG_LIST_HOLDER);
		}
		else
		{
			rowView = createRow(position, convertView, parent);
			holder = (BlockedNumberViewHolder) rowView.getTag(ViewIds.TAG_LIST_HOLDER);
		}
    	
		holder.unblockButton.setText(Stringer.get("UNBLOCK"));
		// The listener is replaced on every bind and looks the item up at click time, so a
		// recycled button runs the unblock action of the row it currently shows.
		holder.unblockButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v)
			{
				((BlockedNumberItem)items.get(position)).unblockListener.onClick(v);
			}
		});
		
    	// The holder keeps the bound item, which is passed to PhotoCache together with the picture
    	// view.
    	holder.item = (BlockedNumberItem)items.get(position);
    	ContactLookup.ContactDetails contactDetails = holder.item.blockedNumber;
    	
		holder.nameText.setText(contactDetails.displayName);
		holder.typeText.setText(contactDetails.typeLabel);

    	// The default picture is loaded from resources on each bind and passed in with the
    	// contact's lookup key.
    	Drawable defaultPictureDrawable = context.getResources().getDrawable(DrawableIds.profile_picture);
    	PhotoCache.getInstance().setTargetDrawable(context.getContentResolver(), imageCallback, holder.picture, holder.item, contactDetails.lookupKey, defaultPictureDrawable);
       
        return rowView;
    }
    
    /**
     * Inflates the row without attaching it to the parent, finds its four child views and stores
     * them in a holder under TAG_LIST_HOLDER, so later binds skip findViewById.
     */
    private View createRow(final int position, View oldView, ViewGroup parent)
    {
    	BlockedNumberViewHolder holder = new BlockedNumberViewHolder();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(LayoutIds.blocked_number_row_layout, parent,false);
        holder.rowView = rowView;
        
		holder.picture = (CircularImageView) rowView.findViewById(ViewIds.blocked_numbers_row_picture);
		holder.nameText = (TextView) rowView.findViewById(ViewIds.blocked_number_row_name);
		holder.typeText = (TextView) rowView.findViewById(ViewIds.blocked_number_row_type);
		holder.unblockButton = (Button)rowView.findViewById(ViewIds.blocked_number_unblock_button);
		
		rowView.setTag(ViewIds.TAG_LIST_HOLDER, holder);
		
		return rowView;
    }
    
    public static class BlockedNumberViewHolder
    {
    	View rowView;
		CircularImageView picture;
		TextView nameText;
		TextView typeText;
		Button unblockButton;
		BlockedNumberItem item;
    }
}
