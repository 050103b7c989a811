package com.telvovia.android.sidebar;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The host's address book: its phone rows (name, number, photo id), and the photo row of any photo id. */
public class AddressBook extends ContentProvider {
    /** The name of a contact who is no user yet. */
    public static final String NEWCOMER = "Nina Newcomer";
    /**
     * Static so the test and the provider instance Robolectric creates share the same rows.
     */
    public static final List<Object[]> phones = new ArrayList<>();
    public static byte[] photo;

    /** Gives the app the address book, holding these phone rows. */
    public static void holding(Object[]... rows) {
        phones.clear();
        phones.addAll(Arrays.asList(rows));
        // Each call clears the photo, so photo rows hold a null blob unless a test sets one
        // afterwards.
        photo = null;
        // Registers under the contacts authority, so the app's content resolver queries reach this
        // provider.
        Robolectric.setupContentProvider(AddressBook.class, ContactsContract.AUTHORITY);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        // Any uri not ending in "phones" is answered as a photo lookup with one row of the current
        // photo; selection and order are ignored throughout.
        if (!uri.getLastPathSegment().equals("phones")) {
            MatrixCursor photos = new MatrixCursor(new String[] {ContactsContract.CommonDataKinds.Photo.PHOTO});
            photos.addRow(new Object[] {photo});
            return photos;
        }
        MatrixCursor cursor = new MatrixCursor(new String[] {Phone.DISPLAY_NAME, Phone.NUMBER, Phone.PHOTO_ID});
        // Rows go in as given, and each must list name, number and photo id in that order.
        for (Object[] row : phones) cursor.addRow(row);
        return cursor;
    }

    @Override public boolean onCreate() { return true; }
    @Override public String getType(Uri uri) { return null; }
    @Override public Uri insert(Uri uri, ContentValues values) { return null; }
    @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
    @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
}
