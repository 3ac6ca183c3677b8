// Stand-in for Firebase Auth's sign-in result (com.google.firebase.auth): the result type of a
// successful sign-in task; the app reads nothing from it.
package com.google.firebase.auth;

public interface AuthResult {
}
