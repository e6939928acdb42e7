// Stand-in for the Firebase Realtime Database client (com.google.firebase.database), which no
// registry here serves: an in-app database whose content is the JSON document database.json on the
// class path (stubs/firebase/database.json), read once on first use.
package com.google.firebase.database;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FirebaseDatabase {

    static final String RESOURCE = "database.json";

    private static FirebaseDatabase instance;

    private JSONObject root;

    private FirebaseDatabase() {
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new String[0]);
    }

    /**
     * The whole document; IOException when it is missing or no JSON object.
     */
    synchronized JSONObject root() throws IOException {
        if (root == null) {
            InputStream in = FirebaseDatabase.class.getClassLoader().getResourceAsStream(RESOURCE);
            if (in == null) {
                throw new IOException(RESOURCE + " is not on the class path");
            }
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                root = new JSONObject(new String(out.toByteArray(), "UTF-8"));
            } catch (JSONException e) {
                throw new IOException(RESOURCE + " is not a JSON object: " + e.getMessage());
            } finally {
                in.close();
            }
        }
        return root;
    }
}
