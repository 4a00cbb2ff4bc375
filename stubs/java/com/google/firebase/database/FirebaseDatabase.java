// Stand-in for firebase-database's FirebaseDatabase (not served). Values written through its
// references are kept in memory by path (see DatabaseReference.getValue).
package com.google.firebase.database;

public class FirebaseDatabase {

    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference("");
    }
}
