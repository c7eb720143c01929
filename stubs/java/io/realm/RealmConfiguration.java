/*
 * Stand-in for Realm Java's io.realm.RealmConfiguration: names a Realm. The in-memory store keeps
 * one set of objects per configuration path (the app's files directory plus the name).
 */
package io.realm;

import android.content.Context;

import java.io.File;

public class RealmConfiguration {

    public static final String DEFAULT_REALM_NAME = "default.realm";

    private final File realmDirectory;
    private final String realmFileName;

    private RealmConfiguration(File realmDirectory, String realmFileName) {
        this.realmDirectory = realmDirectory;
        this.realmFileName = realmFileName;
    }

    public String getPath() {
        return new File(realmDirectory, realmFileName).getAbsolutePath();
    }

    public static class Builder {

        private final File directory;
        private String fileName = DEFAULT_REALM_NAME;

        public Builder() {
            Context context = Realm.getApplicationContext();
            if (context == null) {
                throw new IllegalStateException("Call `Realm.init(Context)` before creating a RealmConfiguration");
            }
            directory = context.getFilesDir();
        }

        public Builder name(String filename) {
            if (filename == null || filename.isEmpty()) {
                throw new IllegalArgumentException("A non-empty filename must be provided");
            }
            fileName = filename;
            return this;
        }

        /**
         * The in-memory store starts empty in every process, so it never meets a file written
         * with an older schema and there is nothing to delete.
         */
        public Builder deleteRealmIfMigrationNeeded() {
            return this;
        }

        /**
         * Keeps only the directory and name; Realm's builder also offers a schema version, modules
         * and an encryption key.
         */
        public RealmConfiguration build() {
            return new RealmConfiguration(directory, fileName);
        }
    }
}
