/*
 * Fakes an available page update, launches the app with its background work held back, then
 * releases that work and prints what the home screen ends up with. The update folder is written
 * and served before MainActivity is built. AsyncTasks go to a paused executor so that setup
 * returns before they run; runAll, then idle, finish them in order. The output lines and the
 * optional PNG are the only results, and nothing is asserted.
 */
package com.calnevo.freejathakam;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.calnevo.freejataka.kannada.R;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import server.StubServer;

/**
 * The app's start (README: mvn -B test -Pstart), with Robolectric as its host: runs the report and
 * update stand-in serving pages newer than those the app ships, starts LSMEApplication and
 * MainActivity through their lifecycle, lets the update check finish, prints what the home screen
 * shows and saves a PNG of it under target/.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        File update = new File("target/start-update");
        update.mkdirs();
        for (String page : new String[] {"dataentry.html", "getquote.html"}) {
            byte[] shipped = Files.readAllBytes(new File("src/main/assets/report/web", page).toPath());
            // Each page is the shipped asset plus an HTML comment marker, so a copy that came from
            // the update can be told apart below.
            Files.write(new File(update, page).toPath(), (new String(shipped, StandardCharsets.UTF_8) + "<!-- update 1 -->\n").getBytes(StandardCharsets.UTF_8));
        }
        // The version file marks the update as 1, to compare with the OLFVersion printed below.
        Files.write(new File(update, "version").toPath(), "1".getBytes(StandardCharsets.UTF_8));
        StubServer server = new StubServer(update).useAsProxy();

        PausedExecutorService executor = new PausedExecutorService();
        // The executor must be installed before the activity is built, or the tasks started during
        // setup run on the default executor.
        ShadowPausedAsyncTask.overrideExecutor(executor);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        executor.runAll();
        // Idling the main looper delivers the results the tasks posted back to the UI thread.
        shadowOf(Looper.getMainLooper()).idle();

        File page = new File(main.getFilesDir(), "LSMEL/dataentry.html");
        System.out.println("== " + main.getTitle());
        // OLFVersion falls back to "0" when no version has been stored.
        System.out.println("pages version " + main.getSharedPreferences("LSMEL_KAN_TempSettings", 0).getString("OLFVersion", "0")
                + (new String(Files.readAllBytes(page.toPath()), StandardCharsets.UTF_8).contains("update 1") ? ": the update arrived" : ": as shipped"));
        for (int id : new int[] {R.id.btnNewData, R.id.btnOpenData, R.id.btnBuyFullSoftware, R.id.btnGeneratedHoroscopes}) {
            System.out.println("[" + ((Button) main.findViewById(id)).getText() + "]");
        }
        ListView recent = main.findViewById(R.id.lvBirthData);
        for (int i = 0; i < recent.getAdapter().getCount(); i++) {
            Map row = (Map) recent.getAdapter().getItem(i);
            System.out.println("  " + row.get("First") + " / " + row.get("Second"));
        }
        Menu menu = new RoboMenu(main);
        main.onCreateOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            System.out.println("menu: " + menu.getItem(i).getTitle());
        }

        if ("NATIVE".equals(System.getProperty("robolectric.graphicsMode"))) {
            View root = main.getWindow().getDecorView();
            // The decor view is measured and laid out at a fixed 480 by 800 before drawing, to
            // match the bitmap.
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 480, 800);
            Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // The bitmap starts transparent, so it is filled white first to give a readable PNG.
            canvas.drawColor(Color.WHITE);
            root.draw(canvas);
            try (FileOutputStream out = new FileOutputStream("target/home-screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("saved target/home-screen.png");
        } else {
            System.out.println("no PNG: Robolectric's native graphics load on linux x86_64 only");
        }
        server.stop();
    }
}
