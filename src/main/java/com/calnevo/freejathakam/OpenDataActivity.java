/*
 * Lists the person records saved in the app's private data directory and reopens one in the data
 * entry screen when it is tapped. On every resume, loadRecords reads each file in that directory
 * and keeps the file's last line as the raw record. It also builds a name row and a birth date and
 * time row for RecentListAdapter. records and dataRows are filled in the same order, so a tapped
 * position picks its raw record. A tap turns the record into a plain value string, stores it in
 * HoroscopeFormInterface.formattedRecord and starts DataEntryActivity.
 */
package com.calnevo.freejathakam;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.calnevo.freejataka.kannada.R;
import com.calnevo.freejathakam.o.AppPreferences;
import com.calnevo.freejathakam.o.EventLogger;

import app.DataEncoder;
import app.RecordCodec;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

public class OpenDataActivity extends AppCompatActivity {
    private RecordCodec recordCodec = new RecordCodec();
    public ListView listView;
    private Context context;
    /**
     * One map per list row: "First" holds the title and "Second" the subtitle. The list is rebuilt
     * from scratch on each load.
     */
    private ArrayList<HashMap> dataRows;
    /**
     * The raw last line of each file, in the order dir.list() returns them. Index i here must
     * match row i in dataRows.
     */
    private ArrayList<String> records = new ArrayList<>();

    private void loadRecords() {
        dataRows = new ArrayList<>();
        File dir = this.getDir("LSMEL_PERSON_DATA", Context.MODE_PRIVATE);
        File file;
        String[] userData;

        String[] list = dir.list();

        // With no files there is a single placeholder row, while records stays empty; the click
        // handler uses that empty list to ignore taps.
        if (list.length == 0) {
            HashMap<String, String> record = new HashMap<>();
            record.put("First", "No Data Found");
            record.put("Second", "");
            dataRows.add(record);
        }

        records.clear();

        // Keeps the previous record when a file cannot be read
        String lastLine = "";
        for (int i = 0; i < list.length; i++) {
            try {
                file = new File(dir, list[i]);
                InputStreamReader fileReader = new InputStreamReader(new FileInputStream(file));

                String record;

                // Reading until null leaves lastLine holding the file's final line; earlier lines
                // are overwritten and never used.
                while ((record = RecordCodec.readLine(fileReader)) != null) {
                    lastLine = record;
                }
                fileReader.close();
            } catch (IOException e) {
                // Ignore if file not available
            }
            userData = lastLine.split("\\|");
            records.add(lastLine);
            // Fields are split on "|" and cut at fixed offsets: 5 characters are dropped from the
            // first field and 4 from the second. The third field keeps indexes 4 to 8, so
            // "abc=09:15:00" gives "09:15".
            String name = userData[0].substring(5);
            String birthDate = userData[1].substring(4);
            String birthTime = userData[2].substring(4, 9);
            HashMap<String, String> hm = new HashMap<>();
            hm.put("First", name);
            hm.put("Second", birthDate + " " + birthTime);
            dataRows.add(hm);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_data);

        context = this;
        listView = findViewById(R.id.lvDataList);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                EventLogger.logProductEvent(OpenDataActivity.this, "lsme_click", new String[] { "SavedUserList", "UserListScreen", "none", AppPreferences.getUtmResource(OpenDataActivity.this) });

                // records is empty only when the placeholder row is shown, so tapping it does
                // nothing.
                if (records.size() == 0) {
                    return;
                }

                if (!BackupUtils.isOnline(context)) {
                    BackupUtils.showMessage(context, "Please turn on the Internet and try again.");
                    return;
                }

                // Each field is "key=value", and substring(pos + 1) keeps the value. A field with
                // no "=" gets pos -1 and is kept whole, so "k=v" gives "v" and "v" stays "v".
                String[] values = records.get(position).split("\\|");

                String value = "";
                for (int i = 0; i < values.length; i++) {
                    int pos = values[i].indexOf("=");
                    // The tenth field (index 9) is decoded with DataEncoder before it is joined;
                    // every other value is copied as it is.
                    value += (i > 0 ? "|" : "") + ((i == 9) ? new String(DataEncoder.decodeString(values[i].substring(pos + 1))) : values[i].substring(pos + 1));
                }

                // The record goes to the next screen through a static field, not as an intent
                // extra.
                HoroscopeFormInterface.formattedRecord = value;
                Intent intent = new Intent(context, DataEntryActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Loading here means the list is refreshed every time the screen comes back, for example
        // after returning from data entry. A new adapter is built for each load.
        loadRecords();
        RecentListAdapter adapter = new RecentListAdapter(this, dataRows);
        listView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventLogger.logSimpleEvent(
            OpenDataActivity.this, "lsme_visit", new String[]{
                "none",
                "lsme_userlist_screen",
                AppPreferences.getUtmResource(this)
            });
    }
}
