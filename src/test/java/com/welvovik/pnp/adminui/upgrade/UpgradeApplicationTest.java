/*
 * Runs UpgradeApplication end to end in a child JVM, then checks the mirrored target tree, the
 * removed source and the trace the launcher stub leaves. The child gets source, target, launcher
 * script and list file name as arguments and runs with dir as its working directory. Its combined
 * output goes to a log, which becomes the assertion message when the run fails. A second test
 * checks that a missing list file reads as null.
 */
package com.welvovik.pnp.adminui.upgrade;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UpgradeApplicationTest {
    // The whole run as the AdminUI starts it: main ends in System.exit, so it runs in a child JVM,
    // on the display the tests run under.
    @Test
    void upgradeMirrorsDeletesListedRemovesSourceAndStartsLauncher(@TempDir Path dir) throws Exception {
        Path source = dir.resolve("source");
        Path target = dir.resolve("target");
        Files.createDirectories(source.resolve("conf/nested"));
        Files.createDirectories(source.resolve("lib"));
        Files.createDirectories(target.resolve("lib"));
        Files.writeString(source.resolve("app.jar"), "new");
        Files.writeString(source.resolve("conf/nested/settings.txt"), "settings");
        Files.writeString(source.resolve("lib/new.jar"), "new");
        String listedInFolder = Path.of("lib", "old.jar").toString();
        // The list file has a blank line between its entries, and keep.txt must still exist
        // afterwards. So the blank line must not delete anything.
        Files.writeString(source.resolve("delete.txt"), "old.txt\n\n" + listedInFolder + "\n");
        Files.writeString(target.resolve("app.jar"), "old");
        Files.writeString(target.resolve("old.txt"), "old");
        Files.writeString(target.resolve(listedInFolder), "old");
        Files.writeString(target.resolve("keep.txt"), "keep");

        // The classpath is taken from where UpgradeApplication was loaded, so the child runs the
        // same compiled classes.
        Path classes = Path.of(UpgradeApplication.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        // The path is resolved against the test's own working directory and made absolute, because
        // the child runs in dir instead.
        Path launcher = Path.of("stubs", "adminui-launcher.sh").toAbsolutePath();
        Path log = dir.resolve("upgrade.log");
        // The java binary under java.home starts the child on the same runtime as the tests.
        Process process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", classes.toString(), UpgradeApplication.class.getName(),
                source.toString(), target.toString(), launcher.toString(), "delete.txt")
                .directory(dir.toFile()).redirectErrorStream(true).redirectOutput(log.toFile()).start();
        // waitFor returns false if the child has not exited within 60 seconds.
        assertTrue(process.waitFor(60, TimeUnit.SECONDS), "upgrade did not exit");
        assertEquals(0, process.exitValue(), Files.readString(log));

        assertEquals("new", Files.readString(target.resolve("app.jar")));
        assertEquals("settings", Files.readString(target.resolve("conf/nested/settings.txt")));
        assertEquals("new", Files.readString(target.resolve("lib/new.jar")));
        assertFalse(Files.exists(target.resolve("old.txt")));
        assertFalse(Files.exists(target.resolve(listedInFolder)));
        assertTrue(Files.exists(target.resolve("keep.txt")));
        // The list file is never copied into target.
        assertFalse(Files.exists(target.resolve("delete.txt")));
        assertFalse(Files.exists(source));
        // The launcher goes on after the upgrader has exited, so its trace may come a little later.
        Path trace = dir.resolve("adminui-started.log");
        // This waits at most 50 × 100 ms, about 5 seconds, and stops early once the trace exists.
        for (int i = 0; i < 50 && !Files.exists(trace); i++) {
            Thread.sleep(100);
        }
        assertTrue(Files.exists(trace), Files.readString(log));
    }

    @Test
    void noListFileGivesNullSoNothingIsDeleted(@TempDir Path source) {
        // The empty temp directory holds no delete.txt.
        assertNull(new UpgradeApplication().readListFileNeedToBeDeleted(source, "delete.txt"));
    }
}
