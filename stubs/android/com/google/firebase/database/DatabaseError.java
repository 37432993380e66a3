// Stand-in for Firebase Realtime Database (not served here). The in-memory tree never cancels a
// listener, so none is ever made.
package com.google.firebase.database;

public class DatabaseError {
}
