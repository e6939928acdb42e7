// Stand-in for the Firebase Realtime Database client (com.google.firebase.database), which no
// registry here serves: a path into the in-app database (see FirebaseDatabase). The data never
// changes while the app runs, so a value listener hears the node once, unless it is removed first.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DatabaseReference {

    private final FirebaseDatabase database;
    private final String[] path;
    private final List<ValueEventListener> listeners = new ArrayList<>();

    DatabaseReference(FirebaseDatabase database, String[] path) {
        this.database = database;
        this.path = path;
    }

    public DatabaseReference child(String pathString) {
        String[] childPath = Arrays.copyOf(path, path.length + 1);
        childPath[path.length] = pathString;
        return new DatabaseReference(database, childPath);
    }

    /**
     * The whole database lives on the device, so every node is kept in step already.
     */
    public void keepSynced(boolean keepSynced) {
    }

    /**
     * Posts the node's value to listener on the main thread: onDataChange, or onCancelled when the
     * node is missing or the database cannot be read.
     */
    public ValueEventListener addValueEventListener(final ValueEventListener listener) {
        listeners.add(listener);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!listeners.contains(listener)) {
                    return;
                }
                Object value;
                try {
                    value = find();
                } catch (IOException e) {
                    listener.onCancelled(new DatabaseError(e.getMessage()));
                    return;
                }
                if (value == null) {
                    listener.onCancelled(new DatabaseError("No node at /" + join()));
                    return;
                }
                listener.onDataChange(new DataSnapshot(value));
            }
        });
        return listener;
    }

    /**
     * listener hears nothing more from this reference.
     */
    public void removeEventListener(ValueEventListener listener) {
        listeners.remove(listener);
    }

    private Object find() throws IOException {
        Object node = database.root();
        for (String name : path) {
            node = node instanceof JSONObject ? ((JSONObject) node).opt(name) : null;
            if (node == null || node == JSONObject.NULL) {
                return null;
            }
        }
        return node;
    }

    private String join() {
        StringBuilder sb = new StringBuilder();
        for (String name : path) {
            if (sb.length() > 0) {
                sb.append('/');
            }
            sb.append(name);
        }
        return sb.toString();
    }
}
