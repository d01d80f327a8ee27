/*
 * Loads one Parking by the id passed in the intent. Shows its address, with start and end in the
 * device's time format, as a single text view.
 */
package com.dalteria.ppm.activity;

import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dalteria.ppm.DatabaseManager.DatabaseManager;
import com.dalteria.ppm.R;
import com.dalteria.ppm.dao.Parking;

/** The parking of the extra "com.posytron.atam.parking_id": its address, start and end. */
public class ParkingDetailActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DatabaseManager databaseManager = DatabaseManager.getInstance(this);
        // getDaoSession returns null until this runs, so it must come before the load.
        databaseManager.openWritableDb();
        Parking parking = databaseManager.getDaoSession().getParkingDao()
                .load(getIntent().getLongExtra("com.posytron.atam.parking_id", -1));
        java.text.DateFormat format = DateFormat.getTimeFormat(this);
        TextView text = new TextView(this);
        text.setText(getString(R.string.parking_detail, parking.getAddress(),
                format.format(parking.getStart()), format.format(parking.getEnd())));
        setContentView(text);
    }
}
