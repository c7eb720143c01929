package com.melsatra.insta360air.api.support;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import stubs.backend.BackendServer;

import static org.junit.Assert.assertEquals;

/**
 * The stand-in backend for tests of the app: started once in-process, and the app pointed at it by
 * the system property air.api.base. ApiConfig reads the property once, so a test class that starts
 * the app calls baseUrl() in its @BeforeClass.
 */
public final class LocalBackend {

    private LocalBackend() {
    }

    public static synchronized String baseUrl() {
        String base = System.getProperty("air.api.base");
        if (base == null) {
            // from the JVM's own class loader, with its threads' context loader: a test's sandbox
            // loader, and the classes it loaded, are closed after that test, and the backend
            // serves the whole JVM
            Thread thread = Thread.currentThread();
            ClassLoader before = thread.getContextClassLoader();
            thread.setContextClassLoader(ClassLoader.getSystemClassLoader());
            try {
                Class<?> server = Class.forName(BackendServer.class.getName(), true, ClassLoader.getSystemClassLoader());
                Object started = server.getMethod("start", int.class).invoke(null, 0);
                base = (String) server.getMethod("baseUrl").invoke(started);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("the stand-in backend did not start", e);
            } finally {
                thread.setContextClassLoader(before);
            }
            System.setProperty("air.api.base", base);
        }
        return base;
    }

    /** An email address no account has yet (the backend keeps its accounts for its whole JVM). */
    public static String freshEmail() {
        return "u" + UUID.randomUUID().toString().replace("-", "") + "@example.com";
    }

    /** POSTs a form to the backend directly, not through the app; returns the answer's body. */
    public static String post(String path, String form) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl() + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                body.write(buffer, 0, n);
            }
            return body.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    /** Publishes content on the backend (_stub/publish/{kind}), as its operator does. */
    public static void publish(String kind, String json) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl() + "_stub/publish/" + kind).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, connection.getResponseCode());
        connection.disconnect();
    }
}
