// Stand-in for the realtime database's DatabaseReference: a path into FirebaseDatabase's tree.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;

public class DatabaseReference {
    private final FirebaseDatabase database;
    final List<String> path;

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        this.database = database;
        this.path = path;
    }

    public DatabaseReference child(String pathString) {
        List<String> childPath = new ArrayList<>(path);
        // Keys are not checked here; the real client rejects paths containing '.', '#', '$', '['
        // or ']'.
        childPath.addAll(FirebaseDatabase.split(pathString));
        return new DatabaseReference(database, childPath);
    }

    public void setValue(Object value) {
        database.set(path, value);
    }

    public void setValue(Object value, final CompletionListener listener) {
        database.set(path, value);
        FirebaseDatabase.post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(null, DatabaseReference.this);
            }
        });
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.listen(new FirebaseDatabase.Listener(path, listener, null));
        return listener;
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        database.listen(new FirebaseDatabase.Listener(path, null, listener));
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        database.unlisten(path, listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        database.unlisten(path, listener);
    }

    public interface CompletionListener {
        void onComplete(DatabaseError databaseError, DatabaseReference databaseReference);
    }
}
