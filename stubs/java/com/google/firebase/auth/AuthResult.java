// Stand-in for firebase-auth's AuthResult (not served); no member of it is called.
package com.google.firebase.auth;

public interface AuthResult {
}
