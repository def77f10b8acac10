/*
 * Gives each test a fresh world and shared helpers. start clears the two singletons, starts an
 * EventServer on a free port, writes what sign-in would into the preferences, and copies three
 * attendees from the same CSV into the local table. server and outbox stay static so tests can
 * stop the server and read its files.
 */
package com.norralix.secla2018;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.norralix.secla2018.singleton.VolleySingleton;
import com.norralix.secla2018.sqlite.EventDatabase;

import eventserver.EventServer;

import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/** The stand-in server, and preferences and attendees written as sign-in and attendee sync would. */
class Host {

    static EventServer server;
    static Path outbox;

    /** Starts the stand-in, signs in as Ana (id 1, event 7) and syncs attendees 1 to 3 of its data. */
    static void start() throws Exception {
        // These fields outlive a test, so they are cleared and the singletons are rebuilt on this
        // test's application and server address.
        for (Class<?> singleton : new Class<?>[]{EventDatabase.class, VolleySingleton.class}) {
            Field instance = singleton.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        outbox = Files.createTempDirectory("outbox");
        // Port 0 lets the system pick a free port, which port() reads back.
        server = new EventServer(0, Paths.get("stubs/attendees.csv"), outbox);
        // The server preference makes VolleySingleton send every request here; commit writes
        // before returning.
        preferences().edit().putString("token", "tok-ana").putInt("id_event", 7).putString("id", "1")
                .putInt("color", 0xFF2E7D32).putString("server", "http://127.0.0.1:" + server.port()).commit();
        for (String line : Files.readAllLines(Paths.get("stubs/attendees.csv")).subList(1, 4)) {
            // Column 0 is the id and columns 3 to 7 are name, last name, company, position and
            // email; subList(1, 4) skips the header. A plain split means no field may hold a
            // comma.
            String[] a = line.split(",");
            database().getWritableDatabase().execSQL("INSERT INTO attendee VALUES (?, ?, ?, ?, ?, ?, '')",
                    new Object[]{a[0], a[3], a[4], a[5], a[6], a[7]});
        }
    }

    static EventDatabase database() {
        return EventDatabase.getInstance(RuntimeEnvironment.getApplication());
    }

    static SharedPreferences preferences() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("norralix", 0);
    }

    /** Posts lead_add for Ana straight to the stand-in, as a scan on another device would. */
    static void scannedElsewhere(String badgeCode) throws Exception {
        URLConnection connection = new URL("http://127.0.0.1:" + server.port()).openConnection();
        connection.setDoOutput(true);
        // setDoOutput makes this a POST; reading the reply waits until the lead is stored.
        connection.getOutputStream().write(("action=lead_add&event=7&token=tok-ana&qr=" + badgeCode).getBytes());
        connection.getInputStream().readAllBytes();
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 tries 20 ms apart, about ten seconds in all, with the main looper idled before
        // each check; waitFor(() -> true) just idles once.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(20);
        }
        fail("timed out");
    }

    /** The name line of each row shown. */
    static List<String> rows(MainActivity activity) {
        RecyclerView recycler = activity.findViewById(R.id.recycler_leads);
        List<String> names = new ArrayList<>();
        // Counts only the rows attached to the RecyclerView, that is, the ones laid out.
        for (int i = 0; i < recycler.getChildCount(); i++) {
            names.add(((TextView) recycler.getChildAt(i).findViewById(R.id.lead_name)).getText().toString());
        }
        return names;
    }
}
