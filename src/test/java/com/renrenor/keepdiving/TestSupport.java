/*
 * Runs the backend as a separate Java process and keeps its handle in the system properties, so
 * every test class in the run reuses one process. stopBackend and startBackend let a test take the
 * backend away to check the app's offline path. waitUntil drives the main looper, where the app's
 * network answers arrive, until a condition holds. call posts forms straight to the backend to set
 * up or read data. signIn builds on call to create a user and store it in Prefmanager as the
 * signed-in profile, and picture writes image files the app can pick.
 */
package com.renrenor.keepdiving;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import com.renrenor.keepdiving.prefmanager.Prefmanager;
import com.squareup.picasso.PicassoProvider;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Test harness: the backend stand-in's process, waiting on the main looper, and shortcuts for setting up. */
public final class TestSupport {
    // kept in the system properties, which every Robolectric sandbox shares
    private static final String PROCESS = "keepdiving.backend.process";
    /**
     * Seeded with the clock so emails made in separate runs against the same backend data still
     * differ; each signIn takes the next value.
     */
    private static final AtomicLong unique = new AtomicLong(System.currentTimeMillis());

    private TestSupport() {
    }

    /** Starts the backend stand-in once, and Picasso's provider, which Robolectric does not start, each time. */
    public static synchronized void startBackend() {
        // A recorded process, or anything already accepting connections on local port 80, counts
        // as a running backend, so no second one is launched.
        if (System.getProperties().get(PROCESS) == null && !listening()) {
            restartBackend(null);
        }
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    /** Stops the backend stand-in, so that the app's calls fail as with no network; startBackend starts it again. */
    public static synchronized void stopBackend() {
        // Removing the property first lets a later startBackend launch a new process; waiting for
        // the exit makes sure the old process has released its port. With no process recorded,
        // nothing is stopped.
        Process old = (Process) System.getProperties().remove(PROCESS);
        if (old != null) {
            old.destroy();
            try {
                old.waitFor();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static synchronized void restartBackend(String dataFile) {
        stopBackend();
        // The data directory comes from the backend.dir property, with target/backend as the
        // default; a null dataFile picks the bundled catalog.
        String dir = System.getProperty("backend.dir", "target/backend");
        // The backend's single source file is run directly by the java launcher of the running
        // JVM.
        ProcessBuilder builder = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "stubs/backend/Backend.java", dataFile == null ? "stubs/backend/catalog.tsv" : dataFile, dir)
                .redirectErrorStream(true);
        try {
            Process process = builder.start();
            System.getProperties().put(PROCESS, process);
            // The hook kills the process when the JVM exits, also when no test stops it.
            Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
            BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            // Blocks until the process prints the ready line and echoes earlier lines; reaching
            // end of stream first means the process exited before it was ready.
            while ((line = out.readLine()) != null && !line.equals("backend ready")) {
                System.out.println("backend: " + line);
            }
            if (line == null) {
                throw new AssertionError("the backend stand-in did not start");
            }
            // The rest of the output is drained on a daemon thread so the process can't stall on a
            // full pipe, and the thread doesn't keep the JVM from exiting.
            Thread echo = new Thread(() -> out.lines().forEach(l -> System.out.println("backend: " + l)));
            echo.setDaemon(true);
            echo.start();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    private static boolean listening() {
        // Any connection that opens counts; what answers on the port is not checked.
        try (Socket socket = new Socket("127.0.0.1", 80)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Runs what the main looper holds (loopj answers there) until done, for at most 20 s. */
    public static void waitUntil(String what, BooleanSupplier done) {
        // The deadline is checked only after a failed check, so the condition always gets a look
        // after idling, even on a slow pass.
        long end = System.currentTimeMillis() + 20_000;
        while (true) {
            // idle runs only tasks due at the current looper time; tasks posted with a delay need
            // the clock moved, as StoriesTest does with idleFor.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                // The short sleep gives background threads, such as the app's HTTP calls, time to
                // post their answers to the main looper.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Posts a form straight to the backend stand-in and returns its answer. */
    public static JSONObject call(String api, String... fieldsAndValues) {
        try {
            StringBuilder form = new StringBuilder();
            // Arguments are field and value pairs: call("GetStory", "Mode", "AllStory") posts
            // Mode=AllStory. An odd count reads past the array and ends in an AssertionError.
            for (int i = 0; i < fieldsAndValues.length; i += 2) {
                form.append(i == 0 ? "" : "&").append(URLEncoder.encode(fieldsAndValues[i], "UTF-8"))
                        .append('=').append(URLEncoder.encode(fieldsAndValues[i + 1], "UTF-8"));
            }
            HttpURLConnection connection =
                    (HttpURLConnection) new URL("http://api.backend.example/api/" + api).openConnection();
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream body = connection.getOutputStream()) {
                body.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = connection.getInputStream()) {
                return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Makes an account with a unique email, signs it in and stores its profile as Activity_signin does. */
    public static String signIn(String name) {
        // StoriesTest has no @Before, so this is what starts the backend there.
        startBackend();
        // For the name Story Adder and a counter of N, the email's local part is story.adder
        // followed by N.
        String email = name.toLowerCase().replace(' ', '.') + unique.incrementAndGet() + "@mail.example.com";
        // Every account gets the same password, which the login below uses again.
        call("ManageCitizen", "Mode", "AddNew", "Name", name, "Email", email, "Password", "secret1");
        try {
            JSONObject user = call("UserLogin", "Email", email, "Password", "secret1").getJSONObject("data");
            // Stored on the application's Prefmanager, so activities built afterwards find this
            // user signed in, as the tests rely on.
            Prefmanager prefManager = new Prefmanager(RuntimeEnvironment.getApplication());
            prefManager.setID(user.getString("ID"));
            prefManager.setName(user.getString("Name"));
            prefManager.setEmail(user.getString("Email"));
            prefManager.setMobile(user.getString("Mobile"));
            prefManager.setAddress(user.getString("Address"));
            prefManager.setGender(user.getString("Gender"));
            prefManager.setDOB(user.getString("DOB"));
            prefManager.setProfilePic(user.getString("ProfilePic"));
            // The tests query GetOrders, GetStory and GetNotifications with this ID.
            return user.getString("ID");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** A small real JPEG in the device's external storage, under Pictures. */
    public static File picture(String fileName) {
        File file = new File(Environment.getExternalStorageDirectory(), "Pictures/" + fileName);
        file.getParentFile().mkdirs();
        // 8 by 8 pixels with one pixel set, enough for a JPEG the app can decode.
        BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, 0x2060c0);
        try {
            ImageIO.write(image, "jpg", file);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return file;
    }

    public static String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
