// Stand-in for the realtime database's ValueEventListener (see FirebaseDatabase).
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot dataSnapshot);

    void onCancelled(DatabaseError databaseError);
}
