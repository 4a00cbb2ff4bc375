// Stand-in for firebase-auth's FirebaseUser (not served); no member of it is called.
package com.google.firebase.auth;

public class FirebaseUser {
}
