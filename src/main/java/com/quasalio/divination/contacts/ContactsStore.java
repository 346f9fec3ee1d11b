/*
 * Keeps the current and the last-used contact in static fields backed by JSON strings in a private
 * SharedPreferences file, along with an in-memory list of recently set current contacts. Getters
 * load lazily from preferences on first use and hand out copy() results. Setters cache a copy and
 * write the JSON. All methods share the class lock.
 */
package com.quasalio.divination.contacts;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.quasalio.divination.App;
import com.quasalio.util.CollectionUtils;

import java.util.ArrayList;

public class ContactsStore {

    /**
     * Null until loaded or set. A missing or unparsable stored value leaves it null, so the next
     * get retries the read.
     */
    private static Contacts currentContacts;
    private static Contacts lastContacts;
    /**
     * Most recent first, holding no two equal entries. It is kept only in memory and is emptied
     * when the current contact is cleared.
     */
    private static ArrayList<Contacts> recentContacts = new ArrayList<>();
    private static SharedPreferences preferences;

    public synchronized static Contacts getCurrentContacts() {
        if (currentContacts == null) {
            String json = getPreferences().getString("Contacts", "");
            if (TextUtils.isEmpty(json)) {
                return null;
            }

            Contacts temp = Contacts.fromJson(json);
            if (temp == null) {
                return null;
            }

            currentContacts = temp;
        }

        // Hands out copy() rather than the cached instance.
        return currentContacts.copy();
    }

    public synchronized static void setCurrentContacts(Contacts contacts) {
        if (contacts == null) {
            currentContacts = null;
            recentContacts.clear();
            getPreferences().edit().remove("Contacts").apply();
        } else {
            currentContacts = contacts.copy();

            // The JSON is built from the argument, while the cache and the recent list hold the
            // copy.
            String json = contacts.toJson().toString();
            getPreferences().edit().putString("Contacts", json).apply();

            // If the new contact is not already at the head (indexOf compares by equals), the old
            // head is marked not default before the new contact takes its place.
            if (!CollectionUtils.isEmpty(recentContacts) &&
                    recentContacts.indexOf(currentContacts) != 0) {
                recentContacts.get(0).setDefault(false);
            }

            // Removing any equal entry first keeps one instance per contact. With [A, B] and B set
            // again, A loses its default flag and the list becomes [B, A].
            recentContacts.remove(currentContacts);
            recentContacts.add(0, currentContacts);
        }
    }

    public synchronized static Contacts getLastContacts() {
        if (lastContacts == null) {
            String json = getPreferences().getString("Contacts_LAST", "");
            if (TextUtils.isEmpty(json)) {
                return null;
            }
            Contacts temp = Contacts.fromJson(json);
            if (temp == null) {
                return null;
            }

            lastContacts = temp;
        }

        return lastContacts.copy();
    }

    public synchronized static void setLastContacts(Contacts contacts) {
        if (contacts == null) {
            lastContacts = null;
            getPreferences().edit().remove("Contacts_LAST").apply();
        } else {
            lastContacts = contacts.copy();

            String json = contacts.toJson().toString();
            getPreferences().edit().putString("Contacts_LAST", json).apply();
        }
    }

    /**
     * Needs App.instance to be set. It shares the class lock with the public methods.
     */
    private static synchronized SharedPreferences getPreferences() {
        if (preferences == null) {
            preferences = App.instance.getSharedPreferences("Contacts", Context.MODE_PRIVATE);
        }
        return preferences;
    }
}
