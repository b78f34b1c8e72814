/*
 * Tests FileUpdater's copy and deleteClientFiles against throwaway directories that JUnit creates
 * for each test. Each test builds a source tree and a target tree, calls one method, and checks
 * the files left behind. Copy is checked for skipping only the named list file and for throwing
 * when a file cannot be placed. Deletion is checked for matching whole relative paths.
 */
package com.welvovik.pnp.adminui.upgrade;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileUpdaterTest {
    @Test
    void copyLeavesOutOnlyTheListFileItself(@TempDir Path dir) throws IOException {
        Path source = dir.resolve("source");
        Path target = Files.createDirectories(dir.resolve("target"));
        Files.createDirectories(source.resolve("docs"));
        Files.writeString(source.resolve("docs/how-to-delete.txt"), "doc");
        // The list file sits at the source root. The docs file has "delete" in its name but must
        // still be copied, so only the exact list file may be skipped.
        Files.writeString(source.resolve("delete.txt"), "old.txt");

        new FileUpdater().copy(source, target, "delete.txt");

        assertEquals("doc", Files.readString(target.resolve("docs/how-to-delete.txt")));
        assertFalse(Files.exists(target.resolve("delete.txt")));
    }

    // The caller deletes the source only when copy returns, so a file left uncopied must fail it.
    @Test
    void copyFailsWhenAFileCannotBeCopied(@TempDir Path dir) throws IOException {
        Path source = Files.createDirectories(dir.resolve("source"));
        // Target is not created here; creating target/conf below makes it.
        Path target = dir.resolve("target");
        Files.createDirectories(target.resolve("conf"));
        // Source holds a plain file named conf, while target holds a non-empty conf directory. The
        // file cannot take that directory's place, so the copy must fail.
        Files.writeString(source.resolve("conf"), "new");
        Files.writeString(target.resolve("conf/keep.txt"), "keep");

        assertThrows(UncheckedIOException.class, () -> new FileUpdater().copy(source, target, "delete.txt"));
    }

    @Test
    void deleteClientFilesMatchesWholeRelativePathsNotNames(@TempDir Path target) throws IOException {
        // Path.of joins with the platform separator, giving lib/a.jar on Unix and lib\a.jar on
        // Windows. The listed entry then matches what the method builds on the current system.
        String listed = Path.of("lib", "a.jar").toString();
        Files.createDirectories(target.resolve("lib"));
        Files.writeString(target.resolve(listed), "");
        // This a.jar has the same file name as the listed entry but a different relative path, so
        // it must survive.
        Files.writeString(target.resolve("a.jar"), "");

        new FileUpdater().deleteClientFiles(target, Map.of(listed, listed));

        assertFalse(Files.exists(target.resolve(listed)));
        assertTrue(Files.exists(target.resolve("a.jar")));
    }
}
