// Stand-in for firebase-auth's FirebaseAuth (not served). It keeps the accounts created through it
// in memory and signs in only an e-mail and password it was given at creation; anything else is refused.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private final Map<String, String> accounts = new HashMap<>();
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public synchronized Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        if (password == null || !password.equals(accounts.get(email))) {
            // A plain Exception, not the library's FirebaseAuth exception types for an unknown
            // user or a wrong password.
            return Tasks.forException(new Exception("The e-mail or password is not valid"));
        }
        currentUser = new FirebaseUser();
        return Tasks.forResult(new AuthResult() { });
    }

    public synchronized Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        if (accounts.containsKey(email)) {
            return Tasks.forException(new Exception("The e-mail is already in use"));
        }
        // Unlike the library, creating an account does not sign it in: currentUser stays as it
        // was.
        accounts.put(email, password);
        return Tasks.forResult(new AuthResult() { });
    }
}
