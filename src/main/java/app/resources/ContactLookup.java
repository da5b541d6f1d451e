package app.resources;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.solvidor.infrastructure.logger.Logger;
import com.solvidor.infrastructure.utils.Permissions;
import com.solvidor.infrastructure.utils.StringUtils;
import com.solvidor.infrastructure.utils.Utils;

import java.io.Serializable;

public abstract class ContactLookup {

    /**
     * Get contact details
     *
     * @param context current context
     * @param data    intent with URI
     * @return contact details (name and phone number) retrieved from the URI, or null
     */
    public static ContactDetails fromPickerIntent(Context context, Intent data) {
        // Null data returns null without touching the resolver. Any exception is logged and turned
        // into null. The cursor is closed in finally, even after a successful return.
        Cursor cursor = null;
        if (data != null) {
            try {
                ContentResolver cr = context.getContentResolver();
                Uri uri = data.getData();
                cursor = cr.query(uri, null, null, null, null);
                return readContact(context, cursor);

            } catch (Exception ex) {
                Logger.get().error("Exception thrown in getContactDetailsFromContactPicker, Exception[%1$s]", Utils.GetException(ex));
            } finally {
                if (cursor != null && !cursor.isClosed())
                    cursor.close();
            }
        }
        return null;
    }

    /**
     * Reads only the first row. Only the number column is checked for presence; the other indexes
     * are used exactly as returned.
     */
    private static ContactDetails readContact(Context context, Cursor cursor) {
        if (cursor != null && cursor.moveToFirst()) {
            int numberIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
            int nameIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
            int lookupIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY);
            int typeIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE);
            int labelIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LABEL);

            // Without a number column the row is rejected and null is returned.
            if (numberIndex != -1) {
                CharSequence typeLabel =
                        ContactsContract.CommonDataKinds.Phone.getTypeLabel(
                                context.getResources(),
                                cursor.getInt(typeIndex),
                                cursor.getString(labelIndex)
                        );
                return new ContactDetails(
                        cursor.getString(nameIndex),
                        cursor.getString(numberIndex),
                        cursor.getString(lookupIndex),
                        typeLabel.toString()
                );
            }
        }

        return null;
    }

    /**
     * Determines the contact name and type based on the phone number.
     *
     * @param context     [IN] The application's current context.
     * @param phoneNumber [IN] The phone number of interest.
     * @return ContactDetails
     */
    public static ContactDetails fromNumber(Context context, String phoneNumber) {
        // Without READ_CONTACTS no query is made, and null is returned just as for no match.
        if (!Permissions.hasPermission(context, Manifest.permission.READ_CONTACTS))
            return null;
        // Encoded as a single path segment so that '+', '#' and spaces stay part of the filter,
        // e.g. "+1 555" becomes "%2B1%20555".
        Uri phoneLookupUri =
                Uri.withAppendedPath(
                        ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                        Uri.encode(phoneNumber)
                );

        // Column order is load-bearing: the loop reads name at 1, type at 2, label at 3 and lookup
        // key at 4.
        String[] projection = {
                ContactsContract.PhoneLookup.NUMBER,
                ContactsContract.PhoneLookup.DISPLAY_NAME,
                ContactsContract.PhoneLookup.TYPE,
                ContactsContract.PhoneLookup.LABEL,
                ContactsContract.PhoneLookup.LOOKUP_KEY
        };

        Cursor cursor = null;

        try {
            cursor = context.getContentResolver().query(phoneLookupUri, projection, null, null, null);
            if (cursor != null) {

                // Rows with a null or empty display name are skipped; the first named row wins.
                while (cursor.moveToNext()) {

                    if (!StringUtils.isNullOrEmpty(cursor.getString(1))) {

                        CharSequence typeLabel =
                                ContactsContract.CommonDataKinds.Phone.getTypeLabel(
                                        context.getResources(),
                                        cursor.getInt(2),
                                        cursor.getString(3)
                                );

                        // The number returned is the caller's input, not the form stored with the
                        // contact.
                        return new ContactDetails(
                                cursor.getString(1),
                                phoneNumber,
                                cursor.getString(4),
                                typeLabel.toString()
                        );
                    }
                }
            }
        } catch (final Exception ex) {
            Logger.get().error("Exception thrown in getContactDetailsFromNumber, Exception[%1$s]", Utils.GetException(ex));
        } finally {
            // Runs on every path, including the early return inside the loop.
            if (cursor != null) {
                cursor.close();
            }
        }

        return null;
    }

    /**
     * Holder of contact details
     */
    public static class ContactDetails implements Serializable {
        public String displayName;
        public String number;
        public String lookupKey;
        public String typeLabel;
        /**
         * Not set by the constructor and ignored by equals.
         */
        public boolean selected;
        /**
         * Set for the caller of a turnaround call. Not set by the constructor and ignored by equals.
         */
        public boolean turnaround;

        public ContactDetails(String displayName, String number, String lookupKey, String typeLabel) {
            this.displayName = displayName;
            this.number = number;
            this.lookupKey = lookupKey;
            this.typeLabel = typeLabel;
        }

        public String getDisplayLabel() {
            // Falls back to the number when the name is null or empty.
            if (TextUtils.isEmpty(displayName)) {
                return number;
            } else {
                return displayName;
            }
        }

        /**
         * Equality uses name, number and lookup key only; typeLabel and selected are ignored. The
         * exact class must match, so a subclass never equals the base type.
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;
            if (obj == null || obj.getClass() != this.getClass()) return false;

            ContactLookup.ContactDetails that = (ContactLookup.ContactDetails) obj;

            return
                    StringUtils.stringsEqual(that.displayName, displayName) &&
                            StringUtils.stringsEqual(that.number, number) &&
                            StringUtils.stringsEqual(that.lookupKey, lookupKey);
        }

        @Override
        public String toString() {
            // Returns null when the contact has no display name.
            return displayName;
        }
    }
}
