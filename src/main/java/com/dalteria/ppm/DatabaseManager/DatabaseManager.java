/*
 * Holds one greenDAO helper for the database "ppm-db" and a DaoSession built on it. The first time
 * the database file is created, the helper makes the tables and then fills POLE from the raw stops
 * resource, one row per line. Callers get the shared instance and call openWritableDb, and only
 * then use getDaoSession or getActiveParking, because the session is set nowhere else.
 */
package com.dalteria.ppm.DatabaseManager;

import android.content.Context;

import com.dalteria.ppm.R;
import com.dalteria.ppm.dao.DaoMaster;
import com.dalteria.ppm.dao.DaoSession;
import com.dalteria.ppm.dao.Parking;
import com.dalteria.ppm.dao.ParkingDao;

import org.greenrobot.greendao.database.Database;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Date;

/** The app's greenDAO database; the stops of res/raw/stops are inserted when it is created. */
public class DatabaseManager {
    private static DatabaseManager instance;
    private final DaoMaster.OpenHelper helper;
    /**
     * Null until openWritableDb runs. Each call replaces it with a fresh session.
     */
    private DaoSession daoSession;

    private DatabaseManager(final Context context) {
        helper = new DaoMaster.OpenHelper(context, "ppm-db") {
            @Override
            public void onCreate(Database db) {
                // The tables must exist before the inserts, so the generated schema runs first.
                super.onCreate(db);
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                        context.getResources().openRawResource(R.raw.stops), "UTF-8"))) {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        // Each line must give code, name, latitude and longitude in that order,
                        // split on commas, and the last two must parse as doubles. The _id column
                        // is left to SQLite.
                        String[] stop = line.split(",");
                        db.execSQL("INSERT INTO POLE (CODE, NAME, LATITUDE, LONGITUDE) VALUES (?, ?, ?, ?)",
                                new Object[]{stop[0], stop[1], Double.parseDouble(stop[2]), Double.parseDouble(stop[3])});
                    }
                } catch (IOException e) {
                    // Turns a read failure into an unchecked exception, so opening the database
                    // fails rather than finishing with a partial stop list.
                    throw new IllegalStateException(e);
                }
            }
        };
    }

    public static synchronized DatabaseManager getInstance(Context context) {
        if (instance == null) {
            // The application context keeps the singleton from holding an activity.
            instance = new DatabaseManager(context.getApplicationContext());
        }
        return instance;
    }

    public void openWritableDb() {
        daoSession = new DaoMaster(helper.getWritableDb()).newSession();
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }

    /** The parking whose end is still ahead, or null. */
    public Parking getActiveParking() {
        // limit(1) keeps unique() from throwing when several parkings end in the future.
        return daoSession.getParkingDao().queryBuilder()
                .where(ParkingDao.Properties.End.gt(new Date()))
                .limit(1).unique();
    }
}
