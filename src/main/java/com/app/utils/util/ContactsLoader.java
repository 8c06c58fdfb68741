/*
 * Reads every phone entry from the contacts provider on a new thread and hands the list to a
 * callback as JSON. readContacts queries names and numbers sorted by name, skips rows without a
 * number, and strips spaces and dashes from each number. It collects each pair into an ordered
 * map, so Gson writes name before phone. A permission failure ends in an empty list rather than an
 * exception.
 */
package com.app.utils.util;

import android.database.Cursor;
import android.provider.ContactsContract;

import com.app.wantoutiao.app.AppApplication;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the phone's contacts (needs READ_CONTACTS).
 */
public class ContactsLoader {

    public interface ContactsCallback {

        /**
         * Called on a worker thread with a JSON array of {"name": ..., "phone": ...}; "[]" when
         * there are none or the contacts may not be read.
         */
        void onLoaded(String data);
    }

    /**
     * volatile makes the double-checked creation in getInstance publish a fully built object to
     * other threads.
     */
    private static volatile ContactsLoader instance;

    private ContactsLoader() {
    }

    public static ContactsLoader getInstance() {
        if (instance == null) {
            synchronized (ContactsLoader.class) {
                if (instance == null) {
                    instance = new ContactsLoader();
                }
            }
        }
        return instance;
    }

    public void loadContacts(final ContactsCallback callback) {
        // Each call starts its own thread, and the callback runs there, so UI work must be posted
        // back to the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String json = new Gson().toJson(readContacts());
                if (callback != null) {
                    callback.onLoaded(json);
                }
            }
        }).start();
    }

    private List<Map<String, String>> readContacts() {
        List<Map<String, String>> contacts = new ArrayList<Map<String, String>>();
        Cursor cursor = null;
        try {
            cursor = AppApplication.getInstance().getContentResolver().query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                            ContactsContract.CommonDataKinds.Phone.NUMBER},
                    null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
            while (cursor != null && cursor.moveToNext()) {
                // Column indexes follow the projection: 0 is the name and 1 is the number.
                String phone = cursor.getString(1);
                if (phone == null) {
                    continue;
                }
                Map<String, String> contact = new LinkedHashMap<String, String>();
                contact.put("name", cursor.getString(0) != null ? cursor.getString(0) : "");
                // Example: "12 34-56" is stored as "123456".
                contact.put("phone", phone.replace(" ", "").replace("-", ""));
                contacts.add(contact);
            }
        } catch (SecurityException e) {
            // Drops any contacts read before the refusal, so the callback gets "[]".
            contacts.clear();
        } finally {
            if (cursor != null) {
                // Closed in finally, so the cursor is freed even when reading fails.
                cursor.close();
            }
        }
        return contacts;
    }
}
