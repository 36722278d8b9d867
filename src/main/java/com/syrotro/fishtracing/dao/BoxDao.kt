/*
 * Stores fishing-boat boxes in an SQLite table named box and converts between its rows and Box
 * objects. migrate creates the table and should run before the other methods touch it. The four
 * read methods run a SELECT, walk the cursor and build one Box per row; upsert and deleteById bind
 * values to compiled statements; the mark methods stamp epoch-second timestamps through the
 * inherited update. Every public method catches any exception, logs it under the DAO tag and
 * returns an empty list or false instead of throwing. The deleted and unloaded columns hold epoch
 * seconds, with 0 meaning the box has not been marked.
 */
package com.syrotro.fishtracing.dao

import android.content.ContentValues
import android.util.Log
import com.syrotro.fishtracing.model.Box
import com.syrotro.fishtracing.util.toBytes
import com.syrotro.fishtracing.util.toUUID
import java.time.Instant
import java.util.UUID

/**
 * The CRUD access methods for the boxes created by the fisherman.
 */
class BoxDao(db: Database) : Dao(db) {

    /**
     * SQL text shared by the methods below. The read methods look up result columns by name, so
     * the column order in the SELECTs can change freely, but the column list in UPSERT must stay
     * in the order that upsert binds indexes 1 to 18.
     */
    companion object {
        /**
         * The definition of the box table.
         */
        private const val TABLE_DEFINITION = """CREATE TABLE IF NOT EXISTS box (
    `id` BLOB PRIMARY KEY,
    `time` INTEGER NOT NULL DEFAULT 0,
    `hold` INTEGER NOT NULL DEFAULT 0,
    `column` INTEGER NOT NULL DEFAULT 0,
    `row` INTEGER NOT NULL DEFAULT 0,
    `depth` INTEGER NOT NULL DEFAULT 0,
    `code` TEXT NOT NULL DEFAULT '',
    `species` TEXT NOT NULL DEFAULT '',
    `weight` INTEGER NOT NULL DEFAULT 0,
    `meta` TEXT NOT NULL DEFAULT '',
    `lat` REAL,
    `lon` REAL,
    `satCount` INTEGER NOT NULL DEFAULT 0,
    `validGNSS` INTEGER NOT NULL DEFAULT 0,
    `syncState` INTEGER NOT NULL DEFAULT 0,
    `deleted` INTEGER NOT NULL DEFAULT 0,
    `unloaded` INTEGER NOT NULL DEFAULT 0,
    `legalCatchSize` INTEGER NOT NULL DEFAULT 1
);"""

        /**
         * There is no WHERE clause, so logically deleted and unloaded rows are returned too, and
         * with no ORDER BY the row order is whatever SQLite yields.
         */
        private const val ALL = """SELECT
    `id`,
    `time`,
    `hold`,
    `column`,
    `row`,
    `depth`,
    `code`,
    `species`,
    `weight`,
    `meta`,
    `lat`,
    `lon`,
    `satCount`,
    `validGNSS`,
    `syncState`,
    `deleted`,
    `unloaded`,
    `legalCatchSize`
 FROM box"""

        /**
         * Takes four arguments in the order hold, column, row, depth, and matches only rows equal
         * on all four.
         */
        private const val ALL_ON_POSITION = """SELECT
    `id`,
    `time`,
    `hold`,
    `column`,
    `row`,
    `depth`,
    `code`,
    `species`,
    `weight`,
    `meta`,
    `lat`,
    `lon`,
    `satCount`,
    `validGNSS`,
    `syncState`,
    `deleted`,
    `unloaded`,
    `legalCatchSize`
 FROM box
 WHERE hold = ?
 AND column = ?
 AND row = ?
 AND depth = ?"""

        private const val ALL_IN_HOLD = """SELECT
    `id`,
    `time`,
    `hold`,
    `column`,
    `row`,
    `depth`,
    `code`,
    `species`,
    `weight`,
    `meta`,
    `lat`,
    `lon`,
    `satCount`,
    `validGNSS`,
    `syncState`,
    `deleted`,
    `unloaded`,
    `legalCatchSize`
 FROM box
 WHERE hold = ?"""

        private const val ALL_WITH_CODE = """SELECT
    `id`,
    `time`,
    `hold`,
    `column`,
    `row`,
    `depth`,
    `code`,
    `species`,
    `weight`,
    `meta`,
    `lat`,
    `lon`,
    `satCount`,
    `validGNSS`,
    `syncState`,
    `deleted`,
    `unloaded`,
    `legalCatchSize`
 FROM box
 WHERE code = ?"""

        private const val UPSERT = """INSERT OR REPLACE INTO box (
    `id`,
    `time`,
    `hold`,
    `column`,
    `row`,
    `depth`,
    `code`,
    `species`,
    `weight`,
    `meta`,
    `lat`,
    `lon`,
    `satCount`,
    `validGNSS`,
    `syncState`,
    `deleted`,
    `unloaded`,
    `legalCatchSize`)
VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)"""

        /**
         * The id is compared as a blob, so the caller's UUID must become the same bytes that
         * upsert stored through toBytes, or no row matches.
         */
        private const val DELETE_BY_ID = "DELETE FROM box WHERE id = ?"
    }

    /**
     * Migrate the database. This operation will create missing tables
     * without losing data.
     *
     * @return True if the migration was successful, otherwise false
     */
    fun migrate(): Boolean {
        // CREATE TABLE IF NOT EXISTS leaves an existing box table exactly as it is, so a column
        // that is missing from an older table is not added by this call.
        try {
            db.writableDatabase.execSQL(TABLE_DEFINITION)
            Log.i("DAO", "Migrated the box database tables")
            return true
        } catch (e: Exception) {
            Log.e("DAO", "Could not migrate box database", e)
            return false
        }
    }

    /**
     * Select all boxes on a given position in the boat.
     *
     * @return all boxes on the requested position in the boat
     */
    fun getAllOnPosition(hold: Int, column: Int, row: Int, depth: Int): List<Box> {
        // All read methods share this pattern: collect rows into a local list and return it, or
        // return an empty list on any exception, so an empty result can mean either no matching
        // rows or a failed query.
        try {
            val boxes = mutableListOf<Box>()
            // The arguments are bound as text, but SQLite applies the INTEGER affinity of the
            // compared column, so the argument "3" matches a stored hold of 3.
            val args = arrayOf(hold.toString(), column.toString(), row.toString(), depth.toString())
            // use closes the cursor both after the loop and when mapping a row throws.
            readQuery(ALL_ON_POSITION, args).use { cursor ->
                while (cursor.moveToNext()) {
                    // The primary key is stored as a blob and turned back into a UUID by toUUID,
                    // the counterpart of the toBytes call in upsert.
                    val boxId: ByteArray = cursor.getBlob(cursor.getColumnIndexOrThrow("id"))

                    // lat and lon become null only for SQL NULL and are read as Float, so a REAL
                    // such as 59.123456789 loses precision. validGNSS is true only for exactly 1,
                    // while legalCatchSize is true for any non-zero value, so a stored 2 reads as
                    // false and true respectively. syncState is mapped from its integer code by
                    // Box.SyncState.fromCode.
                    boxes.add(
                        Box(
                            id = toUUID(boxId),
                            time = cursor.getLong(cursor.getColumnIndexOrThrow("time")),
                            hold = cursor.getInt(cursor.getColumnIndexOrThrow("hold")),
                            column = cursor.getInt(cursor.getColumnIndexOrThrow("column")),
                            row = cursor.getInt(cursor.getColumnIndexOrThrow("row")),
                            depth = cursor.getInt(cursor.getColumnIndexOrThrow("depth")),
                            code = cursor.getString(cursor.getColumnIndexOrThrow("code")),
                            species = cursor.getString(cursor.getColumnIndexOrThrow("species")),
                            weight = cursor.getInt(cursor.getColumnIndexOrThrow("weight")),
                            meta = cursor.getString(cursor.getColumnIndexOrThrow("meta")),
                            lat = cursor.getColumnIndexOrThrow("lat").let { if (cursor.isNull(it)) null else cursor.getFloat(it) },
                            lon = cursor.getColumnIndexOrThrow("lon").let { if (cursor.isNull(it)) null else cursor.getFloat(it) },
                            satCount = cursor.getInt(cursor.getColumnIndexOrThrow("satCount")),
                            validGNSS = cursor.getInt(cursor.getColumnIndexOrThrow("validGNSS")) == 1,
                            syncState = Box.SyncState.fromCode(cursor.getInt(cursor.getColumnIndexOrThrow("syncState"))),
                            deleted = cursor.getLong(cursor.getColumnIndexOrThrow("deleted")),
                            unloaded = cursor.getLong(cursor.getColumnIndexOrThrow("unloaded")),
                            legalCatchSize = cursor.getInt(cursor.getColumnIndexOrThrow("legalCatchSize")) != 0
                        )
                    )
                }
            }
            // Rows already added are discarded if a later row throws, because the catch below
            // returns a new empty list.
            return boxes
        } catch (e: Exception) {
            Log.e("DAO", "Could not select all boxes from hold $hold", e)
            return listOf()
        }
    }

    /**
     * Select all boxes with a given code.
     *
     * @return all boxes with the requested code
     */
    fun getAllByCode(code: String): List<Box> {
        // Matches the code exactly with SQLite's default BINARY collation, so "ab1" does not match
        // "AB1". Rows marked deleted or unloaded are included.
        try {
            val boxes = mutableListOf<Box>()
            val args = arrayOf(code)
            // Each row is mapped into a Box the same way as in getAllOnPosition.
            readQuery(ALL_WITH_CODE, args).use { cursor ->
                while (cursor.moveToNext()) {
                    val boxId: ByteArray = cursor.getBlob(cursor.getColumnIndexOrThrow("id"))

                    boxes.add(
                        Box(
                            id = toUUID(boxId),
                            time = cursor.getLong(cursor.getColumnIndexOrThrow("time")),
                            hold = cursor.getInt(cursor.getColumnIndexOrThrow("hold")),
                            column = cursor.getInt(cursor.getColumnIndexOrThrow("column")),
                            row = cursor.getInt(cursor.getColumnIndexOrThrow("row")),
                            depth = cursor.getInt(cursor.getColumnIndexOrThrow("depth")),
                            code = cursor.getString(cursor.getColumnIndexOrThrow("code")),
                            species = cursor.getString(cursor.getColumnIndexOrThrow("species")),
                            weight = cursor.getInt(cursor.getColumnIndexOrThrow("weight")),
                            meta = cursor.getString(cursor.getColumnIndexOrThrow("meta")),
                            lat = cursor.getColumnIndexOrThrow("lat").let { if (cursor.isNull(it)) null else cursor.getFloat(it) },
                            lon = cursor.getColumnIndexOrThrow("lon").let { if (cursor.isNull(it)) null else cursor.getFloat(it) },
                            satCount = cursor.getInt(cursor.getColumnIndexOrThrow("satCount")),
                            validGNSS = cursor.getInt(cursor.getColumnIndexOrThrow("validGNSS")) == 1,
                            syncState = Box.SyncState.fromCode(cursor.getInt(cursor.getColumnIndexOrThrow("syncState"))),
                            deleted = cursor.getLong(cursor.getColumnIndexOrThrow("deleted")),
                            unloaded = cursor.getLong(cursor.getColumnIndexOrThrow("unloaded")),
                            legalCatchSize = cursor.getInt(cursor.getColumnIndexOrThrow("legalCatchSize")) != 0
                        )
                    )
                }
            }
            // Returns every box carrying the code, possibly more than one, because code is not a
            // unique column.
            return boxes
        } catch (e: Exception) {
            Log.e("DAO", "Could not select all boxes with code $code", e)
            return listOf()
        }
    }

    /**
     * Select all boxes in a given hold of the boat.
     *
     * @return all boxes in the hold of the boat
     */
    fun getAllInHold(hold: Int): List<Box> {
        // Returns every box in the hold whatever its column, row, depth, deleted or unloaded
        // value.
        try {
            val boxes = mutableListOf<Box>()
            // The hold number goes in as text and is compared with INTEGER affinity, as in
            // getAllOnPosition.
            val args = arrayOf(hold.toString())
            readQuery(ALL_IN_HOLD, args).use { cursor ->
                while (cursor.moveToNext()) {
                    val boxId: ByteArray = cursor.getBlob(cursor.getColumnIndexOrThrow("id"))

                    boxes.add(
                        Box(
                            id = toUUID(boxId),
                            time = cursor.getLong(cursor.getColumnIndexOrThrow("time")),
                            hold = cursor.getInt(cursor.getColumnIndexOrThrow("hold")),
                            column = cursor.getInt(cursor.getColumnIndexOrThrow("column")),
                            row = cursor.getInt(cursor.getColumnIndexOrThrow("row")),
                            depth = cursor.getInt(cursor.getColumnIndexOrThrow("depth")),
                            code = cursor.getString(cursor.getColumnIndexOrThrow("code")),
                            species = cursor.getString(cursor.getColumnIndexOrThrow("species")),
                            weight = cursor.getInt(cursor.getColumnIndexOrThrow("weight")),
                            meta = cursor.getString(cursor.getColumnIndexOrThrow("meta")),
                            lat = cursor.getColumnIndexOrThrow("lat").let { if (cursor.isNull(it)) null else cursor.getFloat(it) },
                            lon = cursor.getColumnIndexOrThrow("lon").let { if (cursor.isNull(it)) null else cursor.getFloat(it) },
                            satCount = cursor.getInt(cursor.getColumnIndexOrThrow("satCount")),
                            validGNSS = cursor.getInt(cursor.getColumnIndexOrThrow("validGNSS")) == 1,
                            syncState = Box.SyncState.fromCode(cursor.getInt(cursor.getColumnIndexOrThrow("syncState"))),
                            deleted = cursor.getLong(cursor.getColumnIndexOrThrow("deleted")),
                            unloaded = cursor.getLong(cursor.getColumnIndexOrThrow("unloaded")),
                            legalCatchSize = cursor.getInt(cursor.getColumnIndexOrThrow("legalCatchSize")) != 0
                        )
                    )
                }
            }
            return boxes
        } catch (e: Exception) {
            Log.e("DAO", "Could not select all boxes from hold $hold", e)
            return listOf()
        }
    }

    /**
     * Select all boxes from the box table.
     *
     * @return all boxes
     */
    fun getAll(): List<Box> {
        // Reads the whole table with no filter, including logically deleted and unloaded boxes.
        try {
            val boxes = mutableListOf<Box>()
            // An empty argument array, because ALL has no placeholders.
            val args = arrayOf<String>()
            readQuery(ALL, args).use { cursor ->
                while (cursor.moveToNext()) {
                    val boxId: ByteArray = cursor.getBlob(cursor.getColumnIndexOrThrow("id"))

                    boxes.add(
                        Box(
                            id = toUUID(boxId),
                            time = cursor.getLong(cursor.getColumnIndexOrThrow("time")),
                            hold = cursor.getInt(cursor.getColumnIndexOrThrow("hold")),
                            column = cursor.getInt(cursor.getColumnIndexOrThrow("column")),
                            row = cursor.getInt(cursor.getColumnIndexOrThrow("row")),
                            depth = cursor.getInt(cursor.getColumnIndexOrThrow("depth")),
                            code = cursor.getString(cursor.getColumnIndexOrThrow("code")),
                            species = cursor.getString(cursor.getColumnIndexOrThrow("species")),
                            weight = cursor.getInt(cursor.getColumnIndexOrThrow("weight")),
                            meta = cursor.getString(cursor.getColumnIndexOrThrow("meta")),
                            lat = cursor.getColumnIndexOrThrow("lat").let { if (cursor.isNull(it)) null else cursor.getFloat(it) },
                            lon = cursor.getColumnIndexOrThrow("lon").let { if (cursor.isNull(it)) null else cursor.getFloat(it) },
                            satCount = cursor.getInt(cursor.getColumnIndexOrThrow("satCount")),
                            validGNSS = cursor.getInt(cursor.getColumnIndexOrThrow("validGNSS")) == 1,
                            syncState = Box.SyncState.fromCode(cursor.getInt(cursor.getColumnIndexOrThrow("syncState"))),
                            deleted = cursor.getLong(cursor.getColumnIndexOrThrow("deleted")),
                            unloaded = cursor.getLong(cursor.getColumnIndexOrThrow("unloaded")),
                            legalCatchSize = cursor.getInt(cursor.getColumnIndexOrThrow("legalCatchSize")) != 0
                        )
                    )
                }
            }
            // Holds one Box per row in the table, or nothing if the table is empty.
            return boxes
        } catch (e: Exception) {
            Log.e("DAO", "Could not select all boxes ", e)
            return listOf()
        }
    }

    /**
     * Insert or update a box into the SQLite box table.
     *
     * @param box       The box to insert or update
     * @return          True if the box was successfully inserted or updated,
     *                  otherwise false
     */
    fun upsert(box: Box): Boolean {
        // INSERT OR REPLACE on the id primary key deletes any existing row with the same id and
        // inserts the new one, so every column is overwritten by the Box's values rather than
        // merged.
        try {
            // The statement is compiled per call and closed in the inner finally, even when a bind
            // or the insert throws; the outer catch then turns the error into false.
            val statement = db.writableDatabase.compileStatement(UPSERT)
            try {
                // Index 1 is the id blob; these indexes follow the column order in UPSERT.
                statement.bindBlob(1, toBytes(box.id))
                statement.bindLong(2, box.time)
                statement.bindLong(3, box.hold.toLong())
                statement.bindLong(4, box.column.toLong())
                statement.bindLong(5, box.row.toLong())
                statement.bindLong(6, box.depth.toLong())
                statement.bindString(7, box.code)
                statement.bindString(8, box.species)
                statement.bindDouble(9, box.weight.toDouble())
                statement.bindString(10, box.meta)

                // Copying into a local lets Kotlin smart-cast the nullable property; a missing
                // position is written as SQL NULL, which the read methods turn back into null.
                val lat = box.lat
                if (lat != null) {
                    statement.bindDouble(11, lat.toDouble())
                } else {
                    statement.bindNull(11)
                }

                val lon = box.lon
                if (lon != null) {
                    statement.bindDouble(12, lon.toDouble())
                } else {
                    statement.bindNull(12)
                }

                statement.bindLong(13, box.satCount.toLong())
                // Booleans are stored as 1 or 0, which both readers decode back to the same value.
                statement.bindLong(14, if (box.validGNSS) 1 else 0)
                // The enum is stored through its integer code, the value that fromCode reads back.
                statement.bindLong(15, box.syncState.code.toLong())
                // deleted and unloaded are written through unchanged, so a Box that carries 0
                // clears an earlier mark on replace.
                statement.bindLong(16, box.deleted)
                statement.bindLong(17, box.unloaded)
                statement.bindLong(18, if (box.legalCatchSize) 1 else 0)
                statement.executeInsert()
            } finally {
                statement.close()
            }
            // Reached only when executeInsert did not throw.
            return true
        } catch (e: Exception) {
            Log.e("DAO", "Could not insert or update box", e)
            return false
        }
    }

    /**
     * Delete a box from the SQLite box table. If the delete operation fails
     * no exception will be thrown but false will be returned.
     *
     * @param id The ID of the box to delete
     * @return   True if the box was deleted, otherwise false.
     */
    fun deleteById(id: UUID): Boolean {
        try {
            // Deletes physically, unlike markAsDeletedByCode, which only stamps a time.
            val statement = db.writableDatabase.compileStatement(DELETE_BY_ID)
            try {
                statement.bindBlob(1, toBytes(id))
                // The affected row count is not checked.
                statement.executeUpdateDelete()
            } finally {
                statement.close()
            }
            // Returns true whenever the statement runs, including when no row has that id.
            return true
        } catch (e: Exception) {
            Log.e("DAO", "Could not delete box with id: $id", e)
            return false
        }
    }

    /**
     * Delete all boxes from the database that are not in the unsynced
     * BleuBox state.
     *
     * @return  Whether the operation was successful or not
     */
    fun deleteSynced(): Boolean {
        try {
            // The enum code is placed straight into the SQL text; every row whose syncState
            // differs from this one code is removed, deleted or not.
            db.writableDatabase.execSQL("DELETE FROM box WHERE syncState != ${Box.SyncState.UNSYNCED_BLEUBOX.code}")
            return true
        } catch (e: Exception) {
            Log.e("DAO", "Could not delete synced boxes", e)
            return false
        }
    }

    /**
     * Mark all boxes with a given code as deleted. This is a logical delete.
     *
     * @param code  The box code
     * @return      Whether the operation was successful or not
     */
    fun markAsDeletedByCode(code: String): Boolean {
        try {
            val cv = ContentValues()
            // All rows updated by one call get the same epoch-second value, taken once here.
            cv.put("deleted", Instant.now().epochSecond)
            // Updates every row with this code, including rows already marked, so a repeat call
            // replaces the earlier deletion time with the current one.
            super.update("box", cv, "code = ?", arrayOf(code))
            return true
        } catch (e: Exception) {
            Log.e("DAO", "Could not mark boxes with code $code as deleted", e)
            return false
        }
    }

    /**
     * Mark all boxes with a given code as unloaded.
     *
     * @param code  The box code
     * @return      Whether the operation was successful or not
     */
    fun markAsUnloadedByCode(code: String): Boolean {
        try {
            val cv = ContentValues()
            // As with deletion, the current epoch second becomes the unloaded mark.
            cv.put("unloaded", Instant.now().epochSecond)
            // Matches every row with the code, whatever its deleted value, and restamps rows
            // already unloaded.
            super.update("box", cv, "code = ?", arrayOf(code))
            return true
        } catch (e: Exception) {
            Log.e("DAO", "Could not mark boxes with code $code as unloaded", e)
            return false
        }
    }

    /**
     * Mark all boxes in hold as unloaded which are not already unloaded
     * or deleted.
     *
     * @param hold  The hold to unload
     * @return      Whether the operation was successful or not
     */
    fun markAllInHoldAsUnloaded(hold: Int): Boolean {
        try {
            val cv = ContentValues()
            cv.put("unloaded", Instant.now().epochSecond)
            // Only rows with unloaded and deleted both 0 in the given hold change. With hold 2, a
            // box whose unloaded is already set, or one marked deleted, keeps its values, while an
            // untouched box in hold 2 gets the current time.
            super.update(
                "box",
                cv,
                "unloaded = ? AND deleted = ? AND hold = ?",
                arrayOf("0", "0", hold.toString())
            )
            // Returns true even when no row matched the filter.
            return true
        } catch (e: Exception) {
            Log.e("DAO", "Could not mark all boxes in hold $hold as unloaded", e)
            return false
        }
    }
}
