/*
 * Maps Parking objects to the PARKING table for greenDAO. It creates the table, binds an entity's
 * fields to statement parameters and rebuilds entities from cursor columns. Dates become epoch
 * milliseconds in INTEGER columns and back, and a null field stays NULL in the row. Property
 * ordinals, column order in createTable, bind positions and cursor offsets all follow one order:
 * id, address, start, end.
 */
package com.dalteria.ppm.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Date;

/** DAO for table "PARKING". */
public class ParkingDao extends AbstractDao<Parking, Long> {

    public static final String TABLENAME = "PARKING";

    /** Properties of entity Parking. */
    public static class Properties {
        /**
         * Ordinal 0 and the primary key. Its column is named _id, the name Android cursor adapters
         * expect.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Address = new Property(1, String.class, "address", false, "ADDRESS");
        public final static Property Start = new Property(2, Date.class, "start", false, "START");
        /**
         * DatabaseManager.getActiveParking compares this column with the current time.
         */
        public final static Property End = new Property(3, Date.class, "end", false, "END");
    }

    public ParkingDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"PARKING\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," +
                "\"ADDRESS\" TEXT," +
                "\"START\" INTEGER," +
                "\"END\" INTEGER);");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Parking entity) {
        // Clearing first keeps earlier values out of the slots skipped for nulls, so those slots
        // stay NULL.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            // Bind positions start at 1, one more than the matching cursor offsets in readEntity.
            stmt.bindLong(1, id);
        }
        String address = entity.getAddress();
        if (address != null) {
            stmt.bindString(2, address);
        }
        Date start = entity.getStart();
        if (start != null) {
            // For example, a start of new Date(90000) is stored as 90000.
            stmt.bindLong(3, start.getTime());
        }
        Date end = entity.getEnd();
        if (end != null) {
            stmt.bindLong(4, end.getTime());
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Parking entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor, which is not 0 when rows are
        // joined.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Parking readEntity(Cursor cursor, int offset) {
        // Each column is checked for NULL before it is read, because getLong on a NULL column
        // gives 0 and would turn a missing date into the epoch.
        Parking entity = new Parking(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // address
                cursor.isNull(offset + 2) ? null : new Date(cursor.getLong(offset + 2)), // start
                cursor.isNull(offset + 3) ? null : new Date(cursor.getLong(offset + 3)) // end
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Parking entity, int offset) {
        // Refreshes an existing object in place instead of creating a new one.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAddress(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setStart(cursor.isNull(offset + 2) ? null : new Date(cursor.getLong(offset + 2)));
        entity.setEnd(cursor.isNull(offset + 3) ? null : new Date(cursor.getLong(offset + 3)));
    }

    @Override
    protected final Long updateKeyAfterInsert(Parking entity, long rowId) {
        // For an INTEGER PRIMARY KEY, SQLite's row id is the _id value, so the entity now carries
        // its key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Parking entity) {
        // Accepts a null entity and returns null for it.
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(Parking entity) {
        // greenDAO's save() uses this to choose update over insert.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Allows update() on entities of this DAO.
        return true;
    }
}
