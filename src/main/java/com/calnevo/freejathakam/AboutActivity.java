/*
 * Shows the about screen: onCreate appends the app's version name from AppConfig, padded with
 * blank lines, to the txtAbout view. Each resume logs a visit event for this screen.
 */
package com.calnevo.freejathakam;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.AppConfig;
import com.calnevo.freejataka.kannada.R;
import com.calnevo.freejathakam.o.AppPreferences;
import com.calnevo.freejathakam.o.EventLogger;

public class AboutActivity extends AppCompatActivity {
    TextView aboutText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_life_sign);
        aboutText = findViewById(R.id.txtAbout);
        String strAbout = "";
        strAbout += "\n\nVersion: " + AppConfig.versionName + "\n\n";
        // append keeps any text the layout already gives txtAbout and adds the version after it.
        aboutText.append(strAbout);
    }
    @Override
    protected void onResume() {
        super.onResume();
        EventLogger.logSimpleEvent( AboutActivity.this,"lsme_visit", new String[]{"none", "lsme_aboutusScreen_screen", AppPreferences.getUtmResource(this)});
    }
}
