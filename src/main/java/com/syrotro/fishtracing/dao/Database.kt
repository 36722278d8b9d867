package com.syrotro.fishtracing.dao

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.util.Log

/**
 * Database manages the sqlite backend by means of a SQLiteOpenHelper instance.
 * This class holds the current database version and the database name. The
 * database lifecycle methods onCreate and onUpgrade are also declared here.
 */
class Database(context: Context) :
    SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {
    /**
     * The hold tables are created by HoldDao.migrate, not here.
     */
    override fun onCreate(db: SQLiteDatabase) {
        Log.i("DAO", "Created the $DATABASE_NAME database")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        Log.i("DAO", "Upgrading database from " + oldVersion + " to " + newVersion)
        // Each schema step runs only for databases older than it. The default 1 fills the new
        // column in existing box rows.
        if (oldVersion < 2) {
            // Add the legalCatchSize column to the box table.
            db.execSQL("ALTER TABLE box ADD COLUMN `legalCatchSize` INTEGER NOT NULL DEFAULT 1")
        }
    }

    companion object {
        private const val DATABASE_NAME = "fishtracing.db"
        private const val DATABASE_VERSION = 2
    }
}
