package com.solmetia.plugin;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Writes and reads device contacts for ContactPlugin.
 */
public interface ContactAccessor {

    /**
     * Saves a new contact from the name, phone and email of the given object.
     *
     * @return the new contact's id, or null when nothing was saved
     */
    String save(JSONObject contact);

    /**
     * @return the contact with that id as JSON (id, name, phone, email), or null when there is none
     */
    JSONObject getContactById(String id) throws JSONException;
}
