/*
 * Stand-in for Firebase Realtime Database's ValueEventListener (Firebase's servers are not
 * reachable here): told the data at a location, first when added, then on each change.
 */
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
