/*
 * Feeds a ListView one row per ItemClickBinding, showing the contact's name, number, number type
 * and photo plus a remove button. createView inflates a row and stores a ViewHolder under the
 * TAG_LIST_HOLDER tag. getView reuses that holder when a recycled row carries one, then binds the
 * row's data and click handler. Photos are loaded through PhotoCache with the callback given to
 * the constructor.
 */
package app.galvedor;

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

import java.util.ArrayList;

import app.resources.ContactLookup;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ViewIds;
import app.ui.image.PhotoCache;

public class GalveDorAdapter extends ArrayAdapter {
    private final Context context;

    private ArrayList items;
    private PhotoCache.DrawableTarget callback;

    public GalveDorAdapter(PhotoCache.DrawableTarget callback, Context context, ArrayList values) {
        // The same list goes to ArrayAdapter and to items, so changes made through either one show
        // in both.
        super(context, LayoutIds.call_turnaround_item_layout, values);
        this.context = context;
        this.items = values;
        this.callback = callback;
    }

    private View createView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = new ViewHolder();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(LayoutIds.call_turnaround_item_layout, parent, false);

        holder.rowView = rowView;
        holder.image = (CircularImageView) rowView.findViewById(ViewIds.call_turnaround_item_image);
        holder.nameText = (TextView) rowView.findViewById(ViewIds.call_turnaround_item_name);
        holder.numberTypeText = (TextView) rowView.findViewById(ViewIds.call_turnaround_item_number_type);
        holder.removeButton = (Button) rowView.findViewById(ViewIds.call_turnaround_item_remove);
        holder.removeButton.setText(Stringer.get("CALL_TURN_AROUND_REMOVE"));
        holder.numberText = (TextView) rowView.findViewById(ViewIds.call_turnaround_item_number);

        rowView.setTag(ViewIds.TAG_LIST_HOLDER, holder);
        return rowView;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled view without the holder tag is not reused; a new row is inflated instead.
        if (convertView != null && convertView.getTag(ViewIds.TAG_LIST_HOLDER) != null) {
            holder = (ViewHolder) convertView.getTag(ViewIds.TAG_LIST_HOLDER);
        } else {
            convertView = createView(position, convertView, parent);
            holder = (ViewHolder) convertView.getTag(ViewIds.TAG_LIST_HOLDER);
        }

        // The listener is set again on every bind, because a recycled row would otherwise still
        // point at its old position. The item is read when clicked, so the current list contents
        // decide the action.
        holder.removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ItemClickBinding binding = (ItemClickBinding) items.get(position);
                binding.clickListener.onClick(v);
            }
        });

        ContactLookup.ContactDetails details = ((ItemClickBinding) items.get(position)).contact;
        holder.item = (ItemClickBinding) items.get(position);
        // A missing display name shows the UNKNOWN string, while a missing type label clears the
        // type text instead of showing "()".
        holder.nameText.setText(details.displayName != null ? details.displayName : Stringer.get("UNKNOWN"));
        holder.numberTypeText.setText(details.typeLabel == null ? null : "(" + details.typeLabel + ")");
        holder.numberText.setText(details.number);

        // Shown in place of the contact photo; the lookup key and the holder's item are passed
        // with it.
        Drawable defaultDrawable = this.context.getResources().getDrawable(DrawableIds.profile_picture);
        PhotoCache.getInstance().setTargetDrawable(this.context.getContentResolver(), callback, holder.image,
                holder.item, details.lookupKey, defaultDrawable);

        return convertView;
    }

    /**
     * Caches a row's child views so a recycled row is bound without calling findViewById again.
     */
    public static class ViewHolder {
        public CircularImageView image;
        public ItemClickBinding item;

        View rowView;
        TextView nameText;
        TextView numberTypeText;
        Button removeButton;
        TextView numberText;
    }

    /**
     * Pairs a contact with the action its remove button runs; every element of the adapter's list
     * must be one of these.
     */
    public static class ItemClickBinding {
        ContactLookup.ContactDetails contact;
        View.OnClickListener clickListener;

        public ItemClickBinding(ContactLookup.ContactDetails d, View.OnClickListener cl) {
            this.clickListener = cl;
            this.contact = d;
        }
    }
}
