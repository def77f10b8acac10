/*
 * Drives the app end to end under Robolectric against the EventServer that Host starts before each
 * test and stops after it. Each test launches MainActivity and waits for the leads load to end. It
 * then taps views and checks the rows, toasts, lead table, preferences and the CSV files the
 * server writes. Volley delivers replies on the main looper, so every wait goes through
 * Host.waitFor, which idles that looper between checks.
 */
package com.norralix.secla2018;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.client.android.Intents;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.norralix.secla2018.Leads.AddLeadActivity;
import com.norralix.secla2018.Leads.Lead;
import com.norralix.secla2018.Leads.LeadsDAOImplem;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The jobs of shared/JOBS.md, through MainActivity as the app starts it, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

    /**
     * Reads the lead table directly, without going through the UI.
     */
    private final LeadsDAOImplem leads = new LeadsDAOImplem();
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        Host.start();
    }

    @After
    public void tearDown() {
        Host.server.stop();
    }

    private MainActivity launch() throws InterruptedException {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        View spinner = controller.get().findViewById(R.id.spin_kit_leads);
        // The test treats the hidden spinner, online or offline, as the end of the leads load.
        Host.waitFor(() -> spinner.getVisibility() == View.GONE);
        return controller.get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private List<Integer> storedLeads() {
        List<Integer> ids = new ArrayList<>();
        for (Lead lead : leads.select(Host.database())) ids.add(lead.getId());
        return ids;
    }

    /**
     * Decodes the badge image back to text with ZXing, so tests compare the code that was drawn.
     * The bitmap is taken as square, with its width used for both sides, and decode throws when no
     * code is found.
     */
    private static String qrShown(MainActivity activity) throws Exception {
        ImageView qr = activity.findViewById(R.id.my_badge_qr);
        Host.waitFor(() -> qr.getDrawable() != null);
        Bitmap bitmap = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        int size = bitmap.getWidth();
        int[] pixels = new int[size * size];
        bitmap.getPixels(pixels, 0, size, 0, 0, size, size);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(size, size, pixels)))).getText();
    }

    @Test
    public void startsOnLeadsWithExportAndBadgeShowsNoAction() throws Exception {
        MainActivity activity = launch();
        ViewPager pager = activity.findViewById(R.id.view_pager);
        assertEquals(0, pager.getCurrentItem());
        assertNotNull(activity.findViewById(R.id.export_leads));
        pager.setCurrentItem(1);
        Host.waitFor(() -> activity.findViewById(R.id.export_leads) == null);
    }

    @Test
    public void leadsFromTheServerReplaceTheLocalTableAndShowLocalAttendees() throws Exception {
        // The server then holds leads 2 and 4 for Ana, and the local table holds 3. After launch
        // the table holds exactly 2 and 4, so 3 was dropped. Only Ben Cole is listed, because
        // attendee 4 is not among local attendees 1 to 3.
        Host.scannedElsewhere("QR-BEN-0002");
        Host.scannedElsewhere("QR-MAX-0004");
        Host.database().getWritableDatabase().execSQL("INSERT INTO lead VALUES (3)");
        assertEquals(List.of("Ben Cole"), Host.rows(launch()));
        assertEquals(List.of(2, 4), storedLeads());
    }

    @Test
    public void leadsOfflineComeFromTheLocalTable() throws Exception {
        // With the server down, rows 2 and 4 come from the local table, and again only 2 has a
        // local attendee.
        Host.server.stop();
        Host.database().getWritableDatabase().execSQL("INSERT INTO lead VALUES (2), (4)");
        MainActivity activity = launch();
        assertEquals(activity.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
        Host.waitFor(() -> Host.rows(activity).equals(List.of("Ben Cole")));
    }

    @Test
    public void tappingALeadShowsThatAttendee() throws Exception {
        Host.scannedElsewhere("QR-EVA-0003");
        MainActivity activity = launch();
        ((RecyclerView) activity.findViewById(R.id.recycler_leads)).getChildAt(0).performClick();
        // The intent started by the tap builds DetailAttendeeActivity, and its four fields are
        // joined with spaces for one comparison.
        Activity detail = Robolectric.buildActivity(DetailAttendeeActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals("Eva Lind Globex CTO eva@example.com", text(detail, R.id.lead_name) + " " + text(detail, R.id.lead_company)
                + " " + text(detail, R.id.lead_position) + " " + text(detail, R.id.lead_email));
    }

    /** Taps the scan button and hands back the scanner's answer. */
    private static AddLeadActivity scan(MainActivity activity, int resultCode, String badgeCode) throws Exception {
        activity.findViewById(R.id.scan_lead_button).performClick();
        // The intent MainActivity started for a result builds AddLeadActivity, whose onCreate in
        // turn starts the scanner.
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        AddLeadActivity add = Robolectric.buildActivity(AddLeadActivity.class, intent).setup().get();
        Intent scanner = shadowOf(add).getNextStartedActivityForResult().intent;
        // IntentIntegrator reads the contents from Intents.Scan.RESULT; with RESULT_CANCELED it
        // gives null contents.
        shadowOf(add).receiveResult(scanner, resultCode, new Intent().putExtra(Intents.Scan.RESULT, badgeCode));
        Host.waitFor(add::isFinishing);
        return add;
    }

    @Test
    public void scanningABadgeAddsALead() throws Exception {
        MainActivity activity = launch();
        assertEquals(Activity.RESULT_OK, shadowOf(scan(activity, Activity.RESULT_OK, "QR-EVA-0003")).getResultCode());
        // The test expects the list to show the new lead after a pause and resume.
        assertEquals(List.of(3), storedLeads());
        controller.pause().resume();
        Host.waitFor(() -> Host.rows(activity).equals(List.of("Eva Lind")));
    }

    @Test
    public void anUnknownBadgeOrACancelledScanAddsNothing() throws Exception {
        MainActivity activity = launch();
        // The server answers error 2 for an unknown code, and AddLeadActivity toasts its
        // error_name; the cancelled scan sends no request.
        scan(activity, Activity.RESULT_OK, "QR-NOBODY");
        assertEquals("Unknown badge code", ShadowToast.getTextOfLatestToast());
        scan(activity, Activity.RESULT_CANCELED, null);
        assertTrue(storedLeads().isEmpty());
    }

    private static void export(MainActivity activity, int button) {
        activity.findViewById(R.id.export_leads).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
    }

    @Test
    public void exportMailsTheLeadsOnAcceptOnly() throws Exception {
        Host.scannedElsewhere("QR-BEN-0002");
        MainActivity activity = launch();
        // The server names the file after the user's email column, here Ana's.
        Path mail = Host.outbox.resolve("ana@example.com.csv");
        export(activity, DialogInterface.BUTTON_NEGATIVE);
        // Absence cannot be polled for, so a fixed wait is used.
        Thread.sleep(500);
        assertFalse(Files.exists(mail));
        export(activity, DialogInterface.BUTTON_POSITIVE);
        Host.waitFor(() -> Files.exists(mail));
        assertTrue(Files.readString(mail).contains("Ben,Cole,Acme,Sales manager"));
        // The last export is left pending while the activity is destroyed; the sleep and the final
        // idle let a late callback run, and nothing may throw.
        Host.server.stop();
        export(activity, DialogInterface.BUTTON_POSITIVE);
        controller.pause().stop().destroy();
        Thread.sleep(500);
        Host.waitFor(() -> true);
    }

    @Test
    public void badgeShowsTheUserAndTheServersCode() throws Exception {
        MainActivity activity = launch();
        assertEquals("Ana Ruiz", text(activity, R.id.my_badge_name));
        assertEquals("Norralix", text(activity, R.id.my_badge_company));
        // Host stored this colour under "color", so the background comes from there rather than
        // from colorPrimary.
        assertEquals(0xFF2E7D32, ((ColorDrawable) activity.findViewById(R.id.frame_layout_my_badge).getBackground()).getColor());
        assertEquals("QR-ANA-0001", qrShown(activity));
        // The fetched code is also cached under "qr".
        assertEquals("QR-ANA-0001", Host.preferences().getString("qr", ""));
    }

    @Test
    public void badgeShowsTheServersError() throws Exception {
        // The server knows no such token and answers error 1, whose error_name is toasted.
        Host.preferences().edit().putString("token", "tok-unknown").commit();
        launch();
        Host.waitFor(() -> "Unknown token".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void badgeOfflineDrawsTheCachedCodeOrShowsNoInternet() throws Exception {
        Host.server.stop();
        MainActivity activity = launch();
        // Two no_internet toasts are expected, and with no cached code no image is drawn; the
        // second launch, still offline, draws the cached code.
        Host.waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertEquals(activity.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
        assertNull(((ImageView) activity.findViewById(R.id.my_badge_qr)).getDrawable());
        Host.preferences().edit().putString("qr", "QR-CACHED").commit();
        assertEquals("QR-CACHED", qrShown(launch()));
    }
}
