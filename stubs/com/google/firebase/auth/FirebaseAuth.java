// Stand-in for the sign-in service (Firebase Authentication), which can't be had here: accounts
// are kept in memory for the run. Creating an email that exists fails, signing in succeeds only
// with the email and password it was created with, and a success makes that user the current one.
// The calls answer with a real Task, so their listeners run on the main thread as on a device.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class FirebaseAuth {
    private static FirebaseAuth instance;
    final Map<String, FirebaseUser> accounts = new HashMap<>();
    private FirebaseUser currentUser;

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) instance = new FirebaseAuth();
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        // Any email and password pass here; the real service rejects a malformed email or a
        // password under six characters.
        if (accounts.containsKey(email)) return answer(null);
        FirebaseUser user = new FirebaseUser(email, password, UUID.randomUUID().toString().replace("-", ""));
        accounts.put(email, user);
        return answer(user);
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        FirebaseUser user = accounts.get(email);
        return answer(user != null && user.password.equals(password) ? user : null);
    }

    public void signOut() {
        currentUser = null;
    }

    private Task<AuthResult> answer(FirebaseUser user) {
        TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        if (user == null) {
            // The real service fails with a FirebaseAuthException subclass naming the cause.
            source.setException(new IllegalArgumentException("The email or password is not accepted"));
        } else {
            currentUser = user;
            source.setResult(new AuthResult() {
            });
        }
        return source.getTask();
    }
}
