package com.nortetia.xzgzs.tools;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

import com.nortetia.flyme.common.utils.RootShell;
import com.nortetia.remote.tools.play.OssStorageClient;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import loopback.ContentServer;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app as the tests and runs start it (robolectric.properties), kept on this machine: every
 * server it fetches from is one loopback ContentServer on a copy of the test data folder content/
 * (the JVM's HTTP proxy for the plain-http hosts, OssStorageClient.endpoint for the OSS store; a
 * test may add files to folder), and its root shell finds mount, cp, chmod, rm and sh only as
 * stand-ins that write their command line to the file commands (sh also to its output).
 */
public class LoopbackApplication extends Application {
    public static File folder;
    public static File commands;
    private static ContentServer server;
    private static File shell;

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            if (server == null) {
                folder = Files.createTempDirectory("content").toFile();
                Path data = Paths.get(getClass().getResource("/content").toURI());
                try (Stream<Path> files = Files.walk(data)) {
                    for (Path from : (Iterable<Path>) files::iterator) {
                        Path to = folder.toPath().resolve(data.relativize(from).toString());
                        if (Files.isDirectory(from)) {
                            Files.createDirectories(to);
                        } else {
                            Files.copy(from, to);
                        }
                    }
                }
                server = ContentServer.start(folder);
                // A native library loads into one class loader only: each sandbox loads its own
                // copy of the stand-in, where U's native getters find it.
                Path library = Files.createTempFile("initApp-jni", ".so");
                Files.copy(Paths.get(System.getProperty("java.library.path"), System.mapLibraryName("initApp-jni")),
                        library, StandardCopyOption.REPLACE_EXISTING);
                System.load(library.toString());
                shell = Files.createTempDirectory("shell").toFile();
                commands = new File(shell.getParentFile(), shell.getName() + ".commands");
                for (String name : new String[]{"mount", "cp", "chmod", "rm", "sh"}) {
                    writeStandIn(new File(shell, name), name.equals("sh"));
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // Set again for each test: another sandbox, or a test, may have changed them.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        System.setProperty("shell.path", shell.getPath());
        OssStorageClient.endpoint = "http://127.0.0.1:" + server.getPort();
    }

    /** Root is granted whether or not this machine has su; the commands still reach only the stand-ins. */
    @Implements(RootShell.class)
    public static class RootGranted {
        @Implementation
        public static boolean checkRootAccess() {
            return true;
        }
    }

    /** The screen behind the start screen's entry with this title, started by its intent. */
    public static Activity openEntry(String title) throws ClassNotFoundException {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        PreferenceScreen entries = ((PreferenceFragment) MainActivityTest.content(main)).getPreferenceScreen();
        for (int i = 0; i < entries.getPreferenceCount(); i++) {
            Preference entry = entries.getPreference(i);
            if (title.equals(entry.getTitle().toString())) {
                Intent intent = entry.getIntent();
                return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                        .asSubclass(Activity.class), intent).setup().get();
            }
        }
        throw new AssertionError("no entry " + title);
    }

    /** Runs the main looper, a second of its time at a step, until done (at most 10 s). */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertTrue(done.getAsBoolean());
    }

    private static void writeStandIn(File file, boolean prints) throws IOException {
        try (FileWriter out = new FileWriter(file)) {
            out.write("#!/bin/sh\necho \"${0##*/} $*\" >> '" + commands + "'\n"
                    + (prints ? "echo \"${0##*/} $*\"\n" : ""));
        }
        file.setExecutable(true);
    }
}
