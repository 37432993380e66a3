/*
 * Keeps one backend process per test JVM and resets its data on every start. start probes the
 * backend through answers. Only when that probe fails does it launch backend.Main with the ports
 * taken from the app's two URLs, and then it polls until the backend answers. Either way it clears
 * TestCharger's paid marker and posts reset. post is the single HTTP call that both of these use.
 */
package support;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.robolectric.RuntimeEnvironment;

import utils.ApiConfig;

/** Runs the replacement backend (stubs/backend) as a separate process for the tests, on the ports the app's setting names. */
public final class Backend {
    private static final String BUILD = System.getProperty("buildDir", "target/app");
    /**
     * Set only when this JVM launched the backend; a backend that already answered is reused and
     * never stopped here.
     */
    private static Process process;

    private Backend() {
    }

    /** Starts the backend once per test JVM where the app's setting points, and reloads its seed. */
    public static synchronized void start() {
        ApiConfig.init(RuntimeEnvironment.getApplication());
        try {
            if (!answers()) {
                String cp = "stubs/backend/target/classes" + File.pathSeparator + BUILD + "/test-classes"
                        + File.pathSeparator + new String(Files.readAllBytes(Paths.get("stubs/backend/target/classpath.txt"))).trim();
                process = new ProcessBuilder("java", "-cp", cp, "-Dbackend.cardCharger=support.TestCharger",
                        "-DchargerPaid=" + TestCharger.PAID, "backend.Main",
                        "" + URI.create(ApiConfig.BASE_URL).getPort(), "" + URI.create(ApiConfig.SOCKET_URL).getPort()).redirectErrorStream(true)
                        .redirectOutput(new File(BUILD, "backend.log")).start();
                Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
                // Waits at most 600 times 100 ms, about 60 s; if the backend still does not
                // answer, the reset post below throws.
                for (int i = 0; i < 600 && !answers(); i++) Thread.sleep(100);
            }
            TestCharger.setPaid(false);
            post("reset", "{}");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Any failure, such as a refused connection or an error status, counts as not answering.
     */
    private static boolean answers() {
        try {
            post("getCountries", "{}");
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** A plain POST to the backend, as another program (the driver's app, the test) makes it. */
    public static JsonObject post(String path, String json) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(ApiConfig.BASE_URL + path).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream o = c.getOutputStream()) {
                o.write(json.getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = c.getInputStream()) {
                // A reply that is not a JSON object throws here and comes out as
                // IllegalStateException.
                return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
