package com.telvovia.android.sidebar.util;

import android.app.Activity;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.telvovia.android.sidebar.model.Invitation;

import java.util.ArrayList;
import java.util.List;

public class ContactsHelper {

    /**
     * Reads every phone row and keeps only numbers that reduce to ten digits with no leading 1. An
     * 11-digit number must start with 1, which is dropped. Each result becomes an Invitation with
     * country code "1".
     */
    static public List<Invitation> readLocalContacts(Activity activity) {
        List contacts = new ArrayList();
        Cursor cursor = null;
        try {
            cursor = activity.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null);
            // A contact with several numbers yields one Invitation per number that passes the
            // filter.
            while (cursor.moveToNext()) {
                String cleanNumber, phoneNumber = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                if (phoneNumber == null) {
                    continue;
                }
                /* handle only numbers with length of 10 or 11 digits. Note that there is man variant of numbers with
                 * leading and trailing non digit symbols, such as a space, tab, brackets, dashes, etc. We just remove 
                 * them all, as phone number cannot have random content as well
                 */
                cleanNumber = phoneNumber.replaceAll("\\+|\\-|\\(|\\)|\\ |\\#", "");
                // Only '+', '-', '(', ')', space and '#' were stripped, so a dot or a tab leaves
                // the length wrong and the row is skipped.
                if(cleanNumber.length() != 11 && cleanNumber.length() != 10){
                	continue;
                }
                else {
                	if(cleanNumber.length() == 11){
                		// Example: "+1 (555) 123-4567" cleans to "15551234567" and is stored as
                		// "5551234567".
                		if(cleanNumber.substring(0, 1).equals("1")) {
                			cleanNumber = cleanNumber.substring(1);
                		}
                		else {
                			continue;
                		}
                	}
                	else {
                		// A ten-digit number that starts with 1 is dropped, so every stored phone
                		// starts with a digit other than 1.
                		if(cleanNumber.substring(0, 1).equals("1")) {
                			continue;
                		}
                	}
                }
                   
                
                String contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                String photoId = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_ID));
                Invitation contact = new Invitation();
                contact.user.profile.fullName = contactName;
                contact.phone = cleanNumber;
                contact.countryCode = "1";
                contact.user.profile.hasAvatar = true; // TODO, currently it's just string received from DB
                // Both avatar fields hold the raw PHOTO_ID column value, which may be null when
                // the contact has no photo.
                contact.user.avatar.original = photoId;
                contact.user.avatar.thumb150x150 = photoId;
                contacts.add(contact);
            }
        } finally {
            // The cursor is closed even when a row throws part way through the loop.
            if (cursor != null) {
                cursor.close();
            }
        }
        
        return contacts;
    }
}
