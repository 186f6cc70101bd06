/*
 * Asks for one runtime permission, chosen by the "perm_type" extra, and reports the outcome to the
 * caller. A value of 1 asks for phone state with request code 10; any other value asks for
 * external storage write with code 11. When the answer comes back, the matching granted or denied
 * flag in AppConfig is set, along with RESULT_OK or RESULT_CANCELED, and the activity finishes.
 */
package com.calnevo.freejathakam;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.calnevo.freejataka.kannada.R;

import app.AppConfig;

public class PermissionActivity extends AppCompatActivity {
    private boolean requestPhoneStatePermission() {
        ActivityCompat.requestPermissions(this,
            new String[] { Manifest.permission.READ_PHONE_STATE }, 10);

        // Always returns false, and onCreate ignores the return value.
        return false;
    }

    private boolean requestStoragePermission() {
        ActivityCompat.requestPermissions(this,
            new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE }, 11);

        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission);

        // The starting intent must carry extras that include "perm_type".
        int permType = this.getIntent().getExtras().getInt("perm_type");

        if (permType == 1) {
            requestPhoneStatePermission();
        } else {
            requestStoragePermission();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 10: {
                // An empty grantResults array, which happens when the request is interrupted,
                // counts as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    AppConfig.phoneGranted = true;
                    setResult(RESULT_OK);
                } else {
                    AppConfig.phoneDenied = true;
                    setResult(RESULT_CANCELED);
                }
                break;
            }
            case 11: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    AppConfig.storageGranted = true;
                    setResult(RESULT_OK);
                } else {
                    AppConfig.storageDenied = true;
                    setResult(RESULT_CANCELED);
                }
                break;
            }
        }

        // Finishes for any request code. For an unknown code no result is set, so the default
        // canceled result stands.
        finish();
    }
}
