/*
 * Shows every stored record in a list, two lines per row, and lets the user open one for editing
 * or wipe them all. onCreate builds the adapter, wires the list and fills it through loadRecords,
 * which reads DBHelper. A tap sends the tapped SData to ResultActivity under REQUEST_EDIT, and an
 * OK result re-reads the database. The clean menu item empties the database and reloads the list.
 * Database errors are logged and shown as a toast.
 */
package com.alrofen.fastqr;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;
import java.util.List;

/**
 * Lists the stored records. A tapped record opens in ResultActivity, which updates or deletes it.
 */
public class RecordActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    /**
     * Tags the ResultActivity launch from a tap; onActivityResult reloads only for this code.
     */
    private static final int REQUEST_EDIT = 1;

    /**
     * Holds the rows on screen; loadRecords refills it and onItemClick reads the tapped SData from
     * it by position.
     */
    private ArrayAdapter<SData> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record);
        // Each row shows the content, then its format and time.
        adapter = new ArrayAdapter<SData>(this, android.R.layout.simple_list_item_2, android.R.id.text1) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // ArrayAdapter inflates or reuses the row and writes the item's toString into
                // text1; the lines below overwrite both text views.
                View view = super.getView(position, convertView, parent);
                // time is milliseconds since the epoch, formatted in the device's locale and time
                // zone; a time of 1000 shows one second past the epoch.
                SData data = getItem(position);
                ((TextView) view.findViewById(android.R.id.text1)).setText(data.content);
                ((TextView) view.findViewById(android.R.id.text2)).setText(data.format + "  "
                        + DateFormat.getDateTimeInstance().format(new Date(data.time)));
                return view;
            }
        };
        ListView listView = findViewById(R.id.records);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // Must come after the adapter is created, since loadRecords clears and fills it.
        loadRecords();
    }

    private void loadRecords() {
        // Clearing first makes a reload replace the rows instead of appending; if the query
        // throws, the list stays empty.
        adapter.clear();
        try {
            List<SData> list = DBHelper.getInstance(this).list();
            // A null result from list is treated as no records.
            if (list != null) {
                adapter.addAll(list);
            }
        } catch (IOException e) {
            e.printStackTrace();
            Toastkit.show(this, e.getMessage());
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, ResultActivity.class);
        // The record travels in the Intent, so the list does not change until loadRecords reads
        // the database again.
        intent.putExtra("data", adapter.getItem(position));
        // Tells ResultActivity the record is already stored, so its save button updates rather
        // than adds.
        intent.putExtra("from_record", true);
        startActivityForResult(intent, REQUEST_EDIT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // ResultActivity sets RESULT_OK only after it updated or deleted the record.
        if (requestCode == REQUEST_EDIT && resultCode == RESULT_OK) {
            loadRecords();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.record, menu);
        // Returning true shows the inflated menu.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.clean:
                try {
                    // The list is reloaded only when clean did not throw; on failure the old rows
                    // stay.
                    DBHelper.getInstance(this).clean();
                    loadRecords();
                } catch (IOException e) {
                    e.printStackTrace();
                    Toastkit.show(this, e.getMessage());
                }
                break;
        }
        // Every item, even an unknown one, is reported as handled.
        return true;
    }
}
