// Stand-in for Firebase Auth (not the real SDK): the result of a sign-in.
package com.google.firebase.auth;

public interface AuthResult {
}
