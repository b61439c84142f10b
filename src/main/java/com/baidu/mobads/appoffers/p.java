package com.baidu.mobads.appoffers;

import android.database.sqlite.SQLiteDatabase;

import java.io.File;

abstract class p {
    private final String a;
    private final SQLiteDatabase.CursorFactory c_3;
    private final int d;
    private SQLiteDatabase e_2 = null;
    // set while the database is being opened, to catch recursive calls
    private boolean f = false;
    private final File b;

    public p(String name, SQLiteDatabase.CursorFactory factory, int version) {
        if (version < 1) {
            throw new IllegalArgumentException("Version must be >= 1, was " + version);
        } else {
            this.b = new File(name);
            this.a = this.b.getName();
            this.c_3 = factory;
            this.d = version;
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
        if(this.e_2 != null && this.e_2.isOpen() && !this.e_2.isReadOnly()) {
            return this.e_2;
        } else if(this.f) {
            throw new IllegalStateException("getWritableDatabase called recursively");
        } else {
            SQLiteDatabase database = null;
            boolean opened = false;

            try {
                this.f = true;
                if(this.a == null) {
                    database = SQLiteDatabase.create((SQLiteDatabase.CursorFactory)null);
                } else {
                    database = SQLiteDatabase.openOrCreateDatabase(this.a(this.a).getPath(), this.c_3);
                }

                int currentVersion = database.getVersion();
                if(currentVersion != this.d) {
                    database.beginTransaction();

                    try {
                        if(currentVersion == 0) {
                            this.b(database);
                        } else {
                            this.a(database, currentVersion, this.d);
                        }

                        database.setVersion(this.d);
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
                    this.f = false;
                    if(database != null) {
                        database.close();
                    }
                }
            }

            this.f = false;
            if(this.e_2 != null) {
                try {
                    this.e_2.close();
                } catch (Exception e) {

                }

            }

            this.e_2 = database;
            return database;
        }
    }

    public File a(String virtualPath) {
        return this.b;
    }
}
