/*
 * Stand-in for Firebase Realtime Database's Query (Firebase's servers are not reachable here): a
 * location of the in-memory tree that listeners can follow.
 */
package com.google.firebase.database;

public class Query {

    final FirebaseDatabase database;
    final String[] path;

    Query(FirebaseDatabase database, String[] path) {
        this.database = database;
        this.path = path;
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.addListener(path, listener);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        database.removeListener(path, listener);
    }
}
