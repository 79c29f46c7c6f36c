// Stand-in for Firebase Auth (not the real SDK): a sign-in succeeds for a non-empty email and
// password and fails otherwise; the result is a real play-services Task.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    // Nothing is kept between sign-ins.
    public void signOut() {
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        if (email == null || email.isEmpty() || password == null || password.isEmpty()) {
            source.setException(new IllegalArgumentException("Given String is empty or null"));
        } else {
            source.setResult(new AuthResult() {
            });
        }
        return source.getTask();
    }
}
