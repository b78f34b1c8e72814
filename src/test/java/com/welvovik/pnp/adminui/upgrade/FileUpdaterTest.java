package com.welvovik.pnp.adminui.upgrade;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileUpdaterTest {
    @Test
    void deleteClientFilesMatchesWholeRelativePathsNotNames(@TempDir Path target) throws IOException {
        String listed = Path.of("lib", "a.jar").toString();
        Files.createDirectories(target.resolve("lib"));
        Files.writeString(target.resolve(listed), "");
        Files.writeString(target.resolve("a.jar"), "");

        new FileUpdater().deleteClientFiles(target, Map.of(listed, listed));

        assertFalse(Files.exists(target.resolve(listed)));
        assertTrue(Files.exists(target.resolve("a.jar")));
    }
}
