// Stand-in for the phone's contacts provider (test code): Robolectric has none. It serves the
// contacts added to it, each a name, a lookup key and one phone number, to the queries the app
// makes: a number looked up (phone_lookup), a picked phone entry (data/phones/<id>), a contact by
// its lookup key. It takes no writes. Registered under the contacts authority by RunningApp.
package standin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.PhoneNumberUtils;

import org.robolectric.Robolectric;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class StandInContacts extends ContentProvider {

    private static final class Contact {
        final long id;
        final String name;
        final String number;
        final String lookupKey;

        Contact(long id, String name, String number) {
            this.id = id;
            this.name = name;
            this.number = number;
            this.lookupKey = "lookup" + id;
        }

        Object column(String name) {
            switch (name) {
                case ContactsContract.Contacts._ID:
                case Phone.CONTACT_ID:
                    return id;
                case ContactsContract.Contacts.DISPLAY_NAME:
                    return this.name;
                case ContactsContract.Contacts.LOOKUP_KEY:
                    return lookupKey;
                case ContactsContract.PhoneLookup.NUMBER:
                case Phone.NUMBER:
                    return number;
                case ContactsContract.PhoneLookup.TYPE:
                case Phone.TYPE:
                    return Phone.TYPE_MOBILE;
                default:
                    return null;
            }
        }
    }

    private static final String[] ALL = {ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME,
            ContactsContract.Contacts.LOOKUP_KEY, Phone.NUMBER, Phone.TYPE, Phone.LABEL};

    private final List<Contact> contacts = new CopyOnWriteArrayList<>();

    /** Registers a new, empty provider as the phone's contacts. */
    public static StandInContacts install() {
        ProviderInfo info = new ProviderInfo();
        info.authority = ContactsContract.AUTHORITY;
        return Robolectric.buildContentProvider(StandInContacts.class).create(info).get();
    }

    /** Adds a contact; returns the URI of its phone entry, as a contact picker hands it back. */
    public Uri add(String name, String number) {
        Contact contact = new Contact(contacts.size() + 1, name, number);
        contacts.add(contact);
        return Uri.withAppendedPath(Phone.CONTENT_URI, String.valueOf(contact.id));
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Selection, its arguments and sort order are ignored, unlike the real contacts provider,
        // which filters and orders rows by them; matches come back in the order added.
        MatrixCursor cursor = new MatrixCursor(projection == null ? ALL : projection);
        List<String> path = uri.getPathSegments();
        String last = uri.getLastPathSegment();
        for (Contact contact : contacts) {
            boolean match;
            if (path.get(0).equals("phone_lookup")) {
                match = PhoneNumberUtils.compare(last, contact.number);
            } else if (path.contains("lookup")) {
                match = path.contains(contact.lookupKey);
            } else {
                match = last.equals(String.valueOf(contact.id)) || last.equals("phones");
            }
            if (match) {
                MatrixCursor.RowBuilder row = cursor.newRow();
                for (String column : cursor.getColumnNames()) {
                    row.add(contact.column(column));
                }
            }
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // Every URI gets the single-phone item type here, unlike the real provider, which gives a
        // directory type for list URIs such as data/phones.
        return Phone.CONTENT_ITEM_TYPE;
    }

    /** Takes no writes: the contacts are those a test adds. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Nothing is stored and null comes back, unlike the real provider, which inserts the row
        // and returns its URI.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
