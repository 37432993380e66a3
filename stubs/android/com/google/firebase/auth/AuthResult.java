// Stand-in for Firebase Auth (not served here): the outcome of a sign-in.
package com.google.firebase.auth;

public class AuthResult {
}
