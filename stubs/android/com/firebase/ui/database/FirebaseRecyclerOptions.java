// Stand-in for FirebaseUI Realtime Database (not served here).
package com.firebase.ui.database;

import com.google.firebase.database.DatabaseReference;

public class FirebaseRecyclerOptions<T> {

    final DatabaseReference query;
    final SnapshotParser<T> parser;

    private FirebaseRecyclerOptions(DatabaseReference query, SnapshotParser<T> parser) {
        this.query = query;
        this.parser = parser;
    }

    public static class Builder<T> {

        private DatabaseReference query;
        private SnapshotParser<T> parser;

        public Builder<T> setQuery(DatabaseReference query, SnapshotParser<T> parser) {
            this.query = query;
            this.parser = parser;
            return this;
        }

        /**
         * Builds even if setQuery never ran; the library's builder throws then.
         */
        public FirebaseRecyclerOptions<T> build() {
            return new FirebaseRecyclerOptions<>(query, parser);
        }
    }
}
