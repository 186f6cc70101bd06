/*
 * Shows the stored report settings in spinners and two number fields when created, and
 * SaveSettings writes the same views back to the private LSMELiteKanAppSettings preferences,
 * returns RESULT_OK and finishes. Spinner choices are stored as their position, except
 * DefaultLang, which is stored by name and also copied to AppSettings.defaultLang. Some keys hold
 * that position as a string and others as an int, so a key must be read with the same type it is
 * written with. SaveSettings depends on the views that onCreate looks up.
 */
package com.calnevo.freejathakam;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import com.calnevo.freejataka.kannada.R;

import java.util.Arrays;

/**
 * The report settings, read and written under the keys MainActivity.loadAppSettings reads.
 */
public class SettingsActivity extends AppCompatActivity {
    /** The FAVMARPERIOD values, indexed by the FavPeriodMarriage setting. */
    public static String[] favMarPeriods = {"1", "2", "3", "4", "5"};
    /**
     * Labels for DasaSystem; only the chosen index is stored, so reordering them changes what a
     * saved value means.
     */
    private static String[] dasaSystems = {"365.25-day year", "360-day year", "360-day year (3)"};

    private SharedPreferences prefs;
    private Spinner ayanamsa, sunRise, bhavaType, bhavabalaMethod, dasaSystem, chart, chartBorderStyle, favPeriodMarriage, defaultLang;
    private EditText pariyandharStartFrom, pariyandharReqInYears;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        prefs = getSharedPreferences("LSMELiteKanAppSettings", MODE_PRIVATE);

        // String-typed keys are parsed with Integer.valueOf, so a non-numeric stored value throws
        // here; the one-based labels mean a stored "0" shows as "1".
        ayanamsa = choice(R.id.spAyanamsa, numbered(4), Integer.valueOf(prefs.getString("Ayanamsa", "0")));
        // SunRise and FavPeriodMarriage are int keys, read with getInt to match how SaveSettings
        // writes them.
        sunRise = choice(R.id.spSunRise, numbered(2), prefs.getInt("SunRise", 1));
        bhavaType = choice(R.id.spBhavaType, numbered(3), Integer.valueOf(prefs.getString("BhavaType", "2")));
        bhavabalaMethod = choice(R.id.spBhavabalaMethod, numbered(3), Integer.valueOf(prefs.getString("BhavabalaMethod", "1")));
        dasaSystem = choice(R.id.spDasaSystem, dasaSystems, Integer.valueOf(prefs.getString("DasaSystem", "0")));
        chart = choice(R.id.spChart, numbered(6), Integer.valueOf(prefs.getString("Chart", "1")));
        chartBorderStyle = choice(R.id.spChartBorderStyle, numbered(2), Integer.valueOf(prefs.getString("ChartBorderStyle", "0")));
        favPeriodMarriage = choice(R.id.spFavPeriodMarriage, favMarPeriods, prefs.getInt("FavPeriodMarriage", 0));
        // A stored name missing from BackupUtils.languages gives indexOf -1, which Math.max turns
        // into the first language.
        defaultLang = choice(R.id.spDefaultLang, BackupUtils.languages,
                Math.max(0, Arrays.asList(BackupUtils.languages).indexOf(prefs.getString("DefaultLang", "English"))));

        pariyandharStartFrom = findViewById(R.id.edtPariyandharStartFrom);
        pariyandharStartFrom.setText(String.valueOf(prefs.getInt("PariyandharStartFrom", 0)));
        pariyandharReqInYears = findViewById(R.id.edtPariyandharReqInYears);
        pariyandharReqInYears.setText(String.valueOf(prefs.getInt("PariyandharReqInYears", 25)));
    }

    private Spinner choice(int id, String[] labels, int selected) {
        Spinner spinner = findViewById(id);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, labels);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setSelection(selected);
        return spinner;
    }

    /**
     * Builds one-based labels, e.g. count 3 gives {"1", "2", "3"}, while the stored value stays
     * the zero-based position.
     */
    private static String[] numbered(int count) {
        String[] labels = new String[count];
        for (int i = 0; i < count; i++) {
            labels[i] = String.valueOf(i + 1);
        }
        return labels;
    }

    /**
     * Blank text counts as 0; other non-integer text makes parseInt throw before commit runs, so
     * nothing is saved.
     */
    private static int number(EditText field) {
        String text = field.getText().toString().trim();
        return text.equals("") ? 0 : Integer.parseInt(text);
    }

    /**
     * Called with the tapped view; commit writes synchronously, so the values are stored before
     * the caller is told RESULT_OK.
     */
    public void SaveSettings(View v) {
        AppSettings.defaultLang = (String) defaultLang.getSelectedItem();
        prefs.edit()
                .putString("Ayanamsa", String.valueOf(ayanamsa.getSelectedItemPosition()))
                .putInt("SunRise", sunRise.getSelectedItemPosition())
                .putString("BhavaType", String.valueOf(bhavaType.getSelectedItemPosition()))
                .putString("BhavabalaMethod", String.valueOf(bhavabalaMethod.getSelectedItemPosition()))
                .putString("DasaSystem", String.valueOf(dasaSystem.getSelectedItemPosition()))
                .putString("Chart", String.valueOf(chart.getSelectedItemPosition()))
                .putString("ChartBorderStyle", String.valueOf(chartBorderStyle.getSelectedItemPosition()))
                .putInt("FavPeriodMarriage", favPeriodMarriage.getSelectedItemPosition())
                .putString("DefaultLang", AppSettings.defaultLang)
                .putInt("PariyandharStartFrom", number(pariyandharStartFrom))
                .putInt("PariyandharReqInYears", number(pariyandharReqInYears))
                .commit();
        setResult(RESULT_OK);
        finish();
    }
}
