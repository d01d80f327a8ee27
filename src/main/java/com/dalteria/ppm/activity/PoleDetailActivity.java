/*
 * Shows a stop's name as the title and its departures as a plain list. Both come from serialized
 * intent extras, not from the database or network.
 */
package com.dalteria.ppm.activity;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.dalteria.ppm.dao.Pole;
import com.dalteria.ppm.model.Transport;

import java.util.ArrayList;
import java.util.List;

/** A stop's next departures: the extras POLE and TRANSPORT. */
public class PoleDetailActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Pole pole = (Pole) getIntent().getSerializableExtra("POLE");
        List<Transport> transports = (List<Transport>) getIntent().getSerializableExtra("TRANSPORT");
        setTitle(pole.getName());
        List<String> rows = new ArrayList<>();
        // Each row is time, line and destination separated by three spaces, e.g. "10:15   4
        // Station".
        for (Transport transport : transports) {
            rows.add(transport.getTime() + "   " + transport.getLine() + "   " + transport.getDestination());
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        setContentView(list);
    }
}
