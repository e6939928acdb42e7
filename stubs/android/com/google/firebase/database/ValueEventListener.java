// Stand-in for the Firebase Realtime Database client (com.google.firebase.database), which no
// registry here serves: hears the value of a node (see DatabaseReference.addValueEventListener).
package com.google.firebase.database;

public interface ValueEventListener {

    void onDataChange(DataSnapshot dataSnapshot);

    void onCancelled(DatabaseError databaseError);
}
