package com.syrotro.fishtracing.dao

import android.content.ContentValues
import android.database.Cursor

/**
 * Dao is the base class for all data access objects. It contains all basic
 * functionalities available to query the "fishtracing.db" sqlite database.
 *
 * @param db Instance of the database we want to access.
 */
abstract class Dao(protected val db: Database) {
    /**
     * Execute a read query on the sqlite database.
     *
     * @param sql The sql statement to execute.
     * @param selectionArgs The values bound to the ? placeholders in the sql statement.
     */
    protected fun readQuery(sql: String, selectionArgs: Array<String> = arrayOf()): Cursor {
        // The caller owns the returned cursor and must close it. Each selection argument is bound
        // as a string to the matching ? placeholder.
        return db.readableDatabase.rawQuery(sql, selectionArgs)
    }

    /**
     * Insert a row in a table of the sqlite database.
     *
     * @param table The table to execute the insert on.
     * @param values The values to insert in the table.
     * @return The row ID of the new row, or -1 if an error occurred.
     */
    protected fun insert(table: String, values: ContentValues): Long {
        // SQLiteDatabase.insert catches SQL errors such as a primary key conflict and returns -1
        // instead of throwing.
        return db.writableDatabase.insert(table, null, values)
    }

    /**
     * Update values in a table according to some constraints.
     *
     * @param table The table to execute the update on.
     * @param values The values to insert in the table.
     * @param whereClause The where clause to pass on the db.update call.
     * @param whereArgs The where clause values to pass on the db.update call.
     */
    protected fun update(
        table: String,
        values: ContentValues,
        whereClause: String,
        whereArgs: Array<String>
    ): Int {
        // Returns the number of rows changed; 0 means no row matched the where clause.
        return db.writableDatabase.update(table, values, whereClause, whereArgs)
    }

    /**
     * Delete a row from a table according to a where clause.
     *
     * @param table The table that holds the row to delete.
     * @param whereClause The where clause to pass on the db.delete call.
     * @param whereArgs The where clause values to pass on the db.delete call.
     */
    protected fun delete(table: String, whereClause: String, whereArgs: Array<String>): Int {
        // Returns the number of rows deleted, which may be 0.
        return db.writableDatabase.delete(table, whereClause, whereArgs)
    }
}
