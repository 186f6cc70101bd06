/*
 * Checks a first launch end to end: the application object is LSMEApplication, and starting
 * MainActivity leaves dataentry.html and getquote.html as files under LSMEL in the files
 * directory. The recent list shows one placeholder row, and the home buttons and options menu
 * carry their labels in order.
 */
package com.calnevo.freejathakam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.Menu;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.calnevo.freejataka.kannada.R;

import java.io.File;
import java.util.HashMap;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

public class HomeScreenTest extends AppCase {
    @Test
    public void firstStartLaysOutPagesAndShowsTheHomeScreen() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof LSMEApplication);
        MainActivity main = start();

        File pages = new File(main.getFilesDir(), "LSMEL");
        assertTrue(new File(pages, "dataentry.html").isFile());
        assertTrue(new File(pages, "getquote.html").isFile());

        ListView recent = main.findViewById(R.id.lvBirthData);
        assertEquals(1, recent.getAdapter().getCount());
        // With no stored records the adapter still holds one row, a map whose "First" entry is the
        // placeholder text, so the count is 1, not 0.
        assertEquals("No Data Found", ((HashMap) recent.getAdapter().getItem(0)).get("First"));
        String[] buttons = {"New", "Open", "Buy full version", "Generated horoscopes"};
        int[] ids = {R.id.btnNewData, R.id.btnOpenData, R.id.btnBuyFullSoftware, R.id.btnGeneratedHoroscopes};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(buttons[i], ((Button) main.findViewById(ids[i])).getText().toString());
        }

        Menu menu = new RoboMenu(main);
        main.onCreateOptionsMenu(menu);
        String[] titles = {"About", "Settings", "Terms of service", "Privacy policy", "Backup / Restore"};
        // Comparing the size first means an extra or missing menu item fails even when the five
        // titles match.
        assertEquals(titles.length, menu.size());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], menu.getItem(i).getTitle().toString());
        }
    }
}
