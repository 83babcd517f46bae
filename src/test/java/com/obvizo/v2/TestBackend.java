/*
 * Keeps one Python server process for the whole test JVM, and lets tests pump Robolectric's main
 * looper while its answers arrive. The port comes from settings.json. start is synchronized and
 * does nothing once a process exists, and a shutdown hook destroys the process at JVM exit.
 */
package com.obvizo.v2;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Starts the backend stand-in (stubs/backend.py) once for the test JVM, on the port that the settings
 * asset names, and runs the main looper until an answer has landed.
 */
public final class TestBackend {

    private static final int PORT = port();
    private static Process process;

    private static int port() {
        try {
            String settings = new String(Files.readAllBytes(Paths.get("src/main/assets/settings.json")), StandardCharsets.UTF_8);
            Matcher matcher = Pattern.compile("\"commerce_api_base_url\": \"http://127.0.0.1:(\\d+)\"").matcher(settings);
            return matcher.find() ? Integer.parseInt(matcher.group(1)) : 8765;
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    public static synchronized void start() throws Exception {
        if (process != null) {
            return;
        }
        process = new ProcessBuilder("python3", "stubs/backend.py", "--port", String.valueOf(PORT)).inheritIO().start();
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        // Polls up to 100 times, 100 ms apart, for about ten seconds. If the port never opens,
        // start still returns, and the failure shows later as an await timeout.
        for (int i = 0; i < 100 && !isUp(); i++) {
            Thread.sleep(100);
        }
    }

    private static boolean isUp() {
        try (Socket ignored = new Socket("127.0.0.1", PORT)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Idles the main looper until the condition holds, for at most ten seconds. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the backend's answer");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // A last idle runs whatever main-thread work the update that satisfied the condition left
        // queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private TestBackend() {
    }
}
