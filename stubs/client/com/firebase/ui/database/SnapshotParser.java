/*
 * Stand-in for FirebaseUI's SnapshotParser (FirebaseUI needs the real Firebase SDK, which needs
 * Firebase's servers): turns a snapshot into the adapter's model.
 */
package com.firebase.ui.database;

import com.google.firebase.database.DataSnapshot;

public interface SnapshotParser<T> {
    T parseSnapshot(DataSnapshot snapshot);
}
