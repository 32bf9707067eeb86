/*
 * Runs the app against a local UpdateServer that serves an edited copy of the bundled city plus
 * Tallcross. It checks the version check, config saving, download and reload, the backup host, the
 * city screen and the remembered city. Before each test a server starts and both URL system
 * properties are set; afterwards the server stops and both point at a closed port. Replies arrive
 * on worker threads, so await alternates sleeps with idle, and the update dialog appears only when
 * the Search tab shows, which prompt and revisitSearch bring about.
 */
package app.update;

import static com.jalvovia.metromantb.Ui.click;
import static com.jalvovia.metromantb.Ui.idle;
import static com.jalvovia.metromantb.Ui.list;
import static com.jalvovia.metromantb.Ui.screen;
import static com.jalvovia.metromantb.Ui.tapRow;
import static com.jalvovia.metromantb.Ui.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.preference.PreferenceManager;

import app.core.DateUtils;
import app.core.TransitData;
import app.screens.SearchFragment;
import com.google.android.gms.maps.SupportMapFragment;
import com.jalvovia.metromantb.Launcher;
import com.jalvovia.metromantb.MainActivity;
import com.jalvovia.metromantb.R;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import settings.CityFragment;
import updateserver.UpdateServer;

/**
 * Cities, data updates and the remembered city, against the update-server stand-in, which serves
 * the bundled city and Tallcross as 20261215.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateJobsTest {
    // A closed local port, as the build sets both hosts for tests.
    private static final String NOWHERE = "http://127.0.0.1:9/app/android";
    private UpdateServer server;

    @Before
    public void startServer() throws IOException {
        // A new process asks for the config after its first version list.
        UpdateChecker.firstRequest = true;
        // The project's own city data, with Aston renamed, so that the update shows.
        File city = new File(Files.createTempDirectory("server").toFile(), "tb");
        city.mkdirs();
        for (File file : new File("src/main/assets/tb").listFiles()) {
            // ISO-8859-1 maps each byte to one char and back, so the other bytes survive unchanged
            // while the ASCII replace still works; only a field that is exactly Aston changes.
            String data = new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
            Files.write(new File(city, file.getName()).toPath(), data.replace(",Aston,", ",Aston Park,").getBytes(StandardCharsets.ISO_8859_1));
        }
        // The address is read back through baseUrl() rather than from the 0 passed here; the
        // edited copy is offered as version 20261215.
        server = new UpdateServer(0, city, 20261215);
        server.addCity(new File("stubs/updateserver/tc"), 20261215);
        // Only the primary host answers, and backupHostAnswersWhenThePrimaryIsDown swaps the two.
        System.setProperty("metroman.primaryUrl", server.baseUrl());
        System.setProperty("metroman.backupUrl", NOWHERE);
    }

    @After
    public void stopServer() {
        server.stop();
        // Both hosts go back to the closed port, so anything running after this test reaches no
        // server.
        System.setProperty("metroman.primaryUrl", NOWHERE);
        System.setProperty("metroman.backupUrl", NOWHERE);
    }

    /** Runs the main thread until the condition holds (network answers come from worker threads). */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // There are at most 250 rounds of 20 ms, about five seconds plus idle time. The condition
        // is checked once more after the loop, so a timeout fails the test instead of letting it
        // carry on.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** The update prompt's text, once the version list has come and the Search tab was shown. */
    private static String prompt(MainActivity main) throws InterruptedException {
        // Waits for latestUpdate, then switches tabs so that Search shows again and raises the
        // prompt; the latest dialog must be an AlertDialog.
        await(() -> UpdateChecker.latestUpdate != null);
        revisitSearch(main);
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        return ((android.widget.TextView) prompt.findViewById(android.R.id.message)).getText().toString();
    }

    /** The version list as a slow network brings it, after the Search tab has shown: its prompt waits for a visit. */
    private static void lateVersionList() throws InterruptedException {
        // init runs after Search has already shown, and the wait needs no visit, so no prompt is
        // on screen when it ends.
        UpdateChecker.init();
        await(() -> UpdateChecker.needUpdate && !UpdateChecker.getCurrentBody().isEmpty());
    }

    /** Another tab and back, so that the Search tab becomes visible again. */
    private static void revisitSearch(MainActivity main) {
        main.selectTab(1);
        main.selectTab(0);
        idle();
    }

    @Test
    public void startReadsTheVersionListAndSavesTheConfig() throws InterruptedException {
        MainActivity main = Launcher.start();
        assertEquals("Testburg 20261215", prompt(main));
        assertEquals(server.baseUrl(), UpdateChecker.getCurrentBaseUrl());
        // The config, asked for after the version list, is awaited until its values are saved
        // under these preference keys.
        await(() -> prefs().getInt("KEY_CONFIG_GOOGLE_202401", 0) == 3);
        assertEquals("200000000", prefs().getString("KEY_CONFIG_QQ_202401", ""));
    }

    @Test
    public void promptDownloadsUnzipsAndReloadsTheCity() throws InterruptedException {
        MainActivity main = Launcher.start();
        assertEquals("Testburg 20261215", prompt(main));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming downloads and unpacks the archive into the city's version folder and reloads
        // the city: station.csv is there, and station 0 now reads Aston Park from the edited copy.
        await(() -> TransitData.dataDir.endsWith("/tb/20261215"));
        assertTrue(new File(TransitData.dataDir, "station.csv").exists());
        assertEquals("Aston Park", InfoText.stationName(0));
        // The newest dialog is the progress one; once it closes, a visit to Search must add no
        // dialog, so the installed update is not offered again.
        Dialog progress = ShadowDialog.getLatestDialog();
        await(() -> !progress.isShowing());
        revisitSearch(main);
        assertEquals(progress, ShadowDialog.getLatestDialog());
    }

    @Test
    public void backupHostAnswersWhenThePrimaryIsDown() throws InterruptedException {
        System.setProperty("metroman.primaryUrl", NOWHERE);
        System.setProperty("metroman.backupUrl", server.baseUrl());
        MainActivity main = Launcher.start();
        assertEquals("Testburg 20261215", prompt(main));
        assertEquals(server.baseUrl(), UpdateChecker.getCurrentBaseUrl());
    }

    @Test
    public void noServerNoPrompt() throws InterruptedException {
        // With both hosts failing there is nothing to await, so a fixed half second passes; then
        // no update is flagged, the body is empty and no dialog was added.
        server.stop();
        MainActivity main = Launcher.start();
        Dialog before = ShadowDialog.getLatestDialog();
        Thread.sleep(500);
        revisitSearch(main);
        assertFalse(UpdateChecker.needUpdate);
        assertEquals("", UpdateChecker.getCurrentBody());
        assertEquals(before, ShadowDialog.getLatestDialog());
    }

    /** A button of the city screen's row. */
    private static View cityButton(MainActivity main, int row, int button) {
        // findViewByPosition gives null for a row that is not laid out, which is why list() runs
        // first.
        return list(main, R.id.city_recycler_view).getLayoutManager().findViewByPosition(row).findViewById(button);
    }

    @Test
    public void secondCityDownloadsOpensAndSearchesThenTheFirstOpensAgain() throws InterruptedException {
        MainActivity main = Launcher.start();
        lateVersionList();
        click(main, R.id.search_city);
        assertTrue(main.topScreen() instanceof CityFragment);
        list(main, R.id.city_recycler_view);
        // A row shows the installed and newer version joined by an arrow, or the only known
        // version, then Open and Update, or Download.
        assertTrue(screen(main).startsWith("Testburg\nTestburg\n20261201 → 20261215\nOpen\nUpdate\nTallcross\n20261215\nDownload\nbj\n1\nDownload\n"));
        // Open and Update of an installed city with a newer version lie side by side.
        assertTrue(cityButton(main, 0, R.id.city_open).getRight() <= cityButton(main, 0, R.id.city_update).getLeft());
        // The stand-in has no zip for bj: the download fails with a message.
        cityButton(main, 2, R.id.city_download).performClick();
        // Any toast ends the wait, and no version folder 1 may be left for bj.
        await(() -> ShadowToast.getLatestToast() != null);
        assertFalse(new File(CityRepository.getCityDir("bj"), "1").exists());
        cityButton(main, 1, R.id.city_download).performClick();
        await(() -> CityRepository.installedVersion("tc") == 20261215);
        list(main, R.id.city_recycler_view);
        assertTrue(screen(main).contains("Tallcross\n20261215\nOpen\n"));
        Dialog before = ShadowDialog.getLatestDialog();
        // Opening Tallcross returns to Search under its name and saves tc; no dialog is added,
        // since the pending update is Testburg's.
        cityButton(main, 1, R.id.city_open).performClick();
        idle();
        assertTrue(main.topScreen() instanceof SearchFragment);
        // Testburg's pending update is not offered in Tallcross.
        assertEquals(before, ShadowDialog.getLatestDialog());
        assertEquals("Tallcross", text(main, R.id.search_city_label));
        assertEquals("tc", prefs().getString("KEY_APP_CITY_202401", ""));
        // Station tab, Map tab and a search in Tallcross's data.
        main.selectTab(1);
        idle();
        list(main, R.id.station_recycler_view);
        assertTrue(screen(main), screen(main).contains("Line 1\nAmber\n"));
        main.selectTab(3);
        idle();
        assertEquals(21.015, ((SupportMapFragment) main.topScreen().getChildFragmentManager().findFragmentById(R.id.map_container)).map.camera.target.longitude, 1e-9);
        main.selectTab(0);
        idle();
        // The TC codes resolve only in Tallcross's data, so the result below shows the search used
        // it.
        ResultStore.depStation = TransitData.findUnoByName("TC00101");
        ResultStore.arrStation = TransitData.findUnoByName("TC00104");
        ResultStore.timeMode = 0;
        ResultStore.timeDate = DateUtils.parseMinute("202612140800");
        click(main, R.id.search_search);
        list(main, R.id.result_recycler_view);
        assertTrue(screen(main), screen(main).contains("1\n08:00 → 08:12  (12 min)\nTransfer: 0  Fare: $3  3 stops"));
        main.onBackPressed();
        idle();
        click(main, R.id.search_city);
        // Row 0 is Testburg; opening it switches the label and currentCity back to tb.
        cityButton(main, 0, R.id.city_open).performClick();
        idle();
        assertEquals("Testburg", text(main, R.id.search_city_label));
        assertEquals("tb", TransitData.currentCity);
    }

    @Test
    public void updateOfTheCurrentCityShowsOnEveryTabAndKeepsThePicks() throws InterruptedException {
        MainActivity main = Launcher.start();
        click(main, R.id.search_dep);
        tapRow(main, R.id.sub_station_recycler_view, 1);
        assertEquals("Aston", text(main, R.id.search_dep_text));
        prompt(main);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The wait also needs a view on the top screen again before its labels are read.
        await(() -> TransitData.dataDir.endsWith("/tb/20261215") && main.topScreen().getView() != null);
        idle();
        // The label shows the new name while the code stays TB00101, so the pick is kept by code
        // and named from the new data.
        assertEquals("Aston Park", text(main, R.id.search_dep_text));
        assertEquals("TB00101", ResultStore.depStation.code);
        main.selectTab(1);
        idle();
        list(main, R.id.station_recycler_view);
        assertTrue(screen(main).contains("Line 1\nAston Park\n"));
        main.selectTab(2);
        idle();
        ((SearchView) main.topScreen().getView().findViewById(R.id.toolbar_search)).setQuery("park", false);
        idle();
        list(main, R.id.metro_recycler_view);
        assertTrue(screen(main).endsWith("Aston Park\n"));
    }

    @Test
    public void updateFromTheCityScreenIsNotOfferedAgain() throws InterruptedException {
        MainActivity main = Launcher.start();
        lateVersionList();
        click(main, R.id.search_city);
        cityButton(main, 0, R.id.city_update).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        await(() -> !progress.isShowing());
        assertEquals(20261215, CityRepository.installedVersion("tb"));
        main.onBackPressed();
        idle();
        assertTrue(main.topScreen() instanceof SearchFragment);
        // Only the progress dialog appeared, so going back to Search does not offer the installed
        // update again.
        assertEquals(progress, ShadowDialog.getLatestDialog());
    }

    @Test
    public void frequentUserIsSentToTheCityScreenOnce() {
        // With these two values saved, the first start opens the city screen, but after going back
        // a visit to Search stays on Search.
        prefs().edit().putInt("KEY_APP_POLICY_202401", 1).putInt("KEY_APP_USE_202401", 5).commit();
        MainActivity main = Launcher.start();
        assertTrue(main.topScreen() instanceof CityFragment);
        main.onBackPressed();
        idle();
        revisitSearch(main);
        assertTrue(main.topScreen() instanceof SearchFragment);
    }

    @Test
    public void zipEntriesOutsideTheCityFolderAreSkipped() throws Exception {
        File outside = new File(RuntimeEnvironment.getApplication().getFilesDir(), "evil.csv");
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        // Closing the ZipOutputStream completes the archive, so the bytes are taken only after the
        // try block.
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(bytes)) {
            zip.putNextEntry(new java.util.zip.ZipEntry("../evil.csv"));
            zip.write("x".getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        // This one-entry archive, whose entry name starts with ../, replaces the served download
        // for tb's version 20261215.
        server.put("v202005/tb/20261215.zip", bytes.toByteArray());
        MainActivity main = Launcher.start();
        prompt(main);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        await(() -> !progress.isShowing());
        // After the download ends, no file may exist at the place the entry's name points to.
        assertFalse(outside.exists());
    }

    @Test
    public void unknownSavedCityFallsBackToTheBundledOne() {
        // A saved city qq makes the start fall back to tb.
        prefs().edit().putString("KEY_APP_CITY_202401", "qq").commit();
        Launcher.start();
        assertEquals("tb", AppPreferences.city);
        assertEquals("tb", TransitData.currentCity);
    }
}
