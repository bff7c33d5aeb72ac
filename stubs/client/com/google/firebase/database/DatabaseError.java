/*
 * Stand-in for Firebase Realtime Database's DatabaseError (Firebase's servers are not reachable
 * here): never raised, as the in-memory tree has no rules that could refuse a listener.
 */
package com.google.firebase.database;

public final class DatabaseError {

    private DatabaseError() {
    }
}
