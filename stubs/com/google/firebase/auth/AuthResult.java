// Stand-in for the sign-in service's AuthResult: the result type of a sign-in or sign-up task.
package com.google.firebase.auth;

public interface AuthResult {
}
