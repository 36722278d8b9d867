package com.syrotro.fishtracing.dao

import android.content.ContentValues
import android.util.Log
import com.syrotro.fishtracing.model.Hold
import com.syrotro.fishtracing.model.HoldLocation

/**
 * HoldDao is a data access object for the hold database table.
 */
class HoldDao(db: Database) : Dao(db) {
    /**
     * Create the hold tables if they do not exist.
     */
    fun migrate(): Boolean {
        // Both statements use IF NOT EXISTS, so calling migrate again does not change existing
        // tables. Failures are logged and reported as false rather than thrown.
        try {
            db.writableDatabase.execSQL(
                """
                CREATE TABLE IF NOT EXISTS hold (
                    `id` INTEGER PRIMARY KEY,
                    `name` TEXT NOT NULL DEFAULT '',
                    `columns` INTEGER NOT NULL DEFAULT 1,
                    `rows` INTEGER NOT NULL DEFAULT 1,
                    `depth` INTEGER NOT NULL DEFAULT 1,
                    `lastUpdated` INTEGER NOT NULL DEFAULT 0
                );
                """.trimIndent()
            )
            // The composite primary key allows each location only once per hold, so a duplicate in
            // Hold.unavailable makes the insert in upsert fail.
            db.writableDatabase.execSQL(
                """
                CREATE TABLE IF NOT EXISTS hold_unavailable_location (
                    `id` INTEGER,
                    `column` INTEGER,
                    `row` INTEGER,
                    `depth` INTEGER,
                    PRIMARY KEY(`id`, `column`, `row`, `depth`)
                );
                """.trimIndent()
            )
            Log.i("DAO", "Migrated the hold database tables")
            return true
        } catch (e: Exception) {
            Log.e("DAO", "Could not migrate hold database", e)
        }
        return false
    }

    /**
     * Select all fish holds from the database.
     *
     * @return All holds in the database or an empty list if the select failed.
     */
    fun getAll(): List<Hold> {
        // Any failure, including a missing column, returns an empty list rather than the holds
        // read so far.
        try {
            val holds = mutableListOf<Hold>()

            // Retrieve the holds from the hold table.
            val cur = readQuery(
                """
                SELECT 
                    `id`,
                    `name`,
                    `columns`,
                    `rows`,
                    `depth`,
                    `lastUpdated` 
                 FROM hold
                """.trimIndent()
            )

            // use closes the cursor even when reading throws.
            cur.use { cursor ->
                while (cursor.moveToNext()) {
                    val id = cursor.getInt(cursor.getColumnIndexOrThrow("id"))
                    val name = cursor.getString(cursor.getColumnIndexOrThrow("name"))
                    val columns = cursor.getInt(cursor.getColumnIndexOrThrow("columns"))
                    val rows = cursor.getInt(cursor.getColumnIndexOrThrow("rows"))
                    val depth = cursor.getInt(cursor.getColumnIndexOrThrow("depth"))
                    val lastUpdated = cursor.getLong(cursor.getColumnIndexOrThrow("lastUpdated"))

                    // Retrieve all unavailable locations of this hold
                    val unavailable = mutableListOf<HoldLocation>()
                    // One extra query runs per hold. Its cursor is closed by use before the next
                    // hold is read.
                    readQuery(
                        """
                        SELECT
                            `column`,
                            `row`,
                            `depth` 
                        FROM hold_unavailable_location
                        WHERE id = ?
                        """.trimIndent(),
                        arrayOf(id.toString())
                    ).use { cursor2 ->
                        while (cursor2.moveToNext()) {
                            val c = cursor2.getInt(cursor2.getColumnIndexOrThrow("column"))
                            val r = cursor2.getInt(cursor2.getColumnIndexOrThrow("row"))
                            val d = cursor2.getInt(cursor2.getColumnIndexOrThrow("depth"))
                            unavailable.add(
                                HoldLocation(c, r, d)
                            )
                        }
                    }

                    holds.add(
                        Hold(
                            id,
                            name,
                            columns,
                            rows,
                            depth,
                            unavailable,
                            lastUpdated
                        )
                    )
                }
            }

            return holds
        } catch (e: Exception) {
            Log.e("DAO", "Could not select all holds from the database", e)
        }

        return emptyList()
    }

    /**
     * Create or update a fish box holding place in the database.
     *
     * @param hold Hold to create or update.
     */
    fun upsert(hold: Hold): Boolean {
        // beginTransaction is outside try, so endTransaction in finally only runs for a
        // transaction that was started.
        db.writableDatabase.beginTransaction()

        try {
            var values = ContentValues().apply {
                put("id", hold.id)
                put("name", hold.name)
                put("columns", hold.columns)
                put("rows", hold.rows)
                put("depth", hold.depth)
                put("lastUpdated", hold.lastUpdated)
            }

            // Either update an existing hold or insert a new one.
            if (super.update("hold", values, "id = ?", arrayOf(hold.id.toString())) == 0) {
                // update returned 0, so no hold has this id. An insert failure returns without
                // setTransactionSuccessful, so endTransaction rolls back everything done in this
                // call.
                if (super.insert("hold", values) == -1L) {
                    return false
                }
            }

            // Delete all unavailable locations and insert new ones
            super.delete("hold_unavailable_location", "id = ?", arrayOf(hold.id.toString()))
            // Deleting first makes the stored set match hold.unavailable exactly. An empty list
            // leaves the hold with no unavailable locations.
            hold.unavailable.forEach {
                values = ContentValues().apply {
                    put("id", hold.id)
                    put("column", it.column)
                    put("row", it.row)
                    put("depth", it.depth)
                }
                if (super.insert("hold_unavailable_location", values) == -1L) {
                    return false
                }
            }

            // This is only reached when every write succeeded. Without this call endTransaction
            // discards all changes.
            db.writableDatabase.setTransactionSuccessful()
            return true
        } catch (e: Exception) {
            Log.e("DAO", "Could not insert or update hold ${hold.name}", e)
            // Returning false here also rolls back, since the transaction was never marked
            // successful.
            return false
        } finally {
            db.writableDatabase.endTransaction()
        }
    }

    /**
     * Create or update a list of holds in the database at once.
     *
     * @param holds List of holds of which the data has to be upserted.
     */
    fun upsert(holds: MutableList<Hold>): Boolean {
        // All holds share one transaction, so a failure on any hold rolls back every hold in the
        // list, including ones already written.
        db.writableDatabase.beginTransaction()

        try {
            holds.forEach { hold ->
                var values = ContentValues().apply {
                    put("id", hold.id)
                    put("name", hold.name)
                    put("columns", hold.columns)
                    put("rows", hold.rows)
                    put("depth", hold.depth)
                    put("lastUpdated", hold.lastUpdated)
                }

                // Either update an existing hold or insert a new one.
                if (super.update("hold", values, "id = ?", arrayOf(hold.id.toString())) == 0) {
                    if (super.insert("hold", values) == -1L) {
                        return false
                    }
                }

                // Delete all unavailable locations and insert new ones
                super.delete("hold_unavailable_location", "id = ?", arrayOf(hold.id.toString()))
                hold.unavailable.forEach {
                    values = ContentValues().apply {
                        put("id", hold.id)
                        put("column", it.column)
                        put("row", it.row)
                        put("depth", it.depth)
                    }
                    if (super.insert("hold_unavailable_location", values) == -1L) {
                        return false
                    }
                }
            }

            db.writableDatabase.setTransactionSuccessful()
            return true
        } catch (e: Exception) {
            Log.e("DAO", "Could not insert or update holds", e)
            return false
        } finally {
            db.writableDatabase.endTransaction()
        }
    }

    /**
     * Delete a hold from the database using its ID. This also deletes
     * all unavailable locations for the hold with this ID.
     *
     * @param id The ID of the hold to delete.
     */
    fun delete(id: Int): Boolean {
        db.writableDatabase.beginTransaction()

        // Locations are deleted with the hold in one transaction. An id with no matching hold
        // still returns true, since the deleted row counts are not checked.
        try {
            super.delete("hold_unavailable_location", "id = ?", arrayOf(id.toString()))
            super.delete("hold", "id = ?", arrayOf(id.toString()))

            db.writableDatabase.setTransactionSuccessful()
            return true
        } catch (e: Exception) {
            Log.e("DAO", "Error deleting hold with id $id", e)
            return false
        } finally {
            db.writableDatabase.endTransaction()
        }
    }
}
