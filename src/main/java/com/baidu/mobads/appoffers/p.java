/*
 * Keeps one writable SQLiteDatabase per instance and opens it lazily, in the manner of
 * SQLiteOpenHelper. a() opens or creates the file. When the stored version differs from the
 * requested one, it runs the create hook b or the upgrade hook a(db, old, new) inside one
 * transaction and stamps the new version. It then calls the abstract open hook a(db). Calls to a()
 * are synchronized, a flag rejects re-entry from a hook, and the result is cached until it is
 * closed or turns read-only.
 */
package com.baidu.mobads.appoffers;

import android.database.sqlite.SQLiteDatabase;

import java.io.File;

abstract class p {
    private final String name;
    private final SQLiteDatabase.CursorFactory factory;
    private final int version;
    /**
     * Cached result of a(); it is reused only while it is still open and writable.
     */
    private SQLiteDatabase openDatabase = null;
    // set while the database is being opened, to catch recursive calls
    private boolean opening = false;
    private final File file;

    public p(String name, SQLiteDatabase.CursorFactory factory, int version) {
        // Version 0 is what a new database reports, so it must stay free to mean "not created yet"
        // for the check in a().
        if (version < 1) {
            throw new IllegalArgumentException("Version must be >= 1, was " + version);
        } else {
            this.file = new File(name);
            // Only the last path segment is kept as the name; the full path stays in file and is
            // what a(String) hands back for opening.
            this.name = this.file.getName();
            this.factory = factory;
            this.version = version;
        }
    }

    // called after the database has been opened and brought to the current version
    public abstract void a(SQLiteDatabase database);

    // called when the stored version differs from the requested one
    public void a(SQLiteDatabase database, int oldVersion, int newVersion) {
    }

    // called when the database has no version yet
    public void b(SQLiteDatabase database) {
    }

    public synchronized SQLiteDatabase a() {
        if(this.openDatabase != null && this.openDatabase.isOpen() && !this.openDatabase.isReadOnly()) {
            return this.openDatabase;
        } else if(this.opening) {
            throw new IllegalStateException("getWritableDatabase called recursively");
        } else {
            SQLiteDatabase database = null;
            boolean opened = false;

            try {
                this.opening = true;
                if(this.name == null) {
                    database = SQLiteDatabase.create(null);
                } else {
                    database = SQLiteDatabase.openOrCreateDatabase(this.a(this.name).getPath(), this.factory);
                }

                int currentVersion = database.getVersion();
                // Example: stored version 2 and requested 4 runs the upgrade hook with (2, 4),
                // while stored 0 runs the create hook. The version is set in the same transaction,
                // so a hook that throws leaves the old version in place.
                if(currentVersion != this.version) {
                    database.beginTransaction();

                    try {
                        if(currentVersion == 0) {
                            this.b(database);
                        } else {
                            this.a(database, currentVersion, this.version);
                        }

                        database.setVersion(this.version);
                        database.setTransactionSuccessful();
                    } finally {
                        database.endTransaction();
                    }
                }

                this.a(database);
                opened = true;
            } finally {
                // on failure, reset the flag and close what was opened
                if(!opened) {
                    this.opening = false;
                    if(database != null) {
                        database.close();
                    }
                }
            }

            this.opening = false;
            // Replaces any earlier cached handle, closing it first; an error while closing it is
            // swallowed.
            if(this.openDatabase != null) {
                try {
                    this.openDatabase.close();
                } catch (Exception e) {

                }

            }

            this.openDatabase = database;
            return database;
        }
    }

    /**
     * Ignores its argument and returns the file given to the constructor.
     */
    public File a(String virtualPath) {
        return this.file;
    }
}
