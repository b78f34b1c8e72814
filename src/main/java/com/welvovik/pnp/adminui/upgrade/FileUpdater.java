package com.welvovik.pnp.adminui.upgrade;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Comparator;
import java.util.Map;
import java.util.stream.Stream;

/**
 * Mirrors a source tree onto a target tree and removes files named by relative path. Copying stops at
 * the first entry it can't copy, so the caller keeps the source; deletions print I/O errors on single
 * entries and skip them, so a run can finish partly done.
 */
public class FileUpdater {
    public void copy(Path source, Path target, String listFileNeedToBeDeletedName) throws IOException {
        int sourceNameCount = source.getNameCount();
        try (Stream<Path> pathStream = Files.walk(source)) {
            pathStream.forEach(item -> {
                // Skips the list file at the root of the source, so the list itself is never copied.
                if (item.equals(source) || item.equals(source.resolve(listFileNeedToBeDeletedName))) {
                    return;
                }
                // Example: source /s, item /s/lib/a.jar gives lib/a.jar, written to
                // target/lib/a.jar.
                Path itemRelative = item.subpath(sourceNameCount, item.getNameCount());
                // A folder that the target already has is kept; its entries are copied one by one.
                if (Files.isDirectory(item) && Files.isDirectory(target.resolve(itemRelative))) {
                    return;
                }
                try {
                    Files.copy(item, target.resolve(itemRelative), StandardCopyOption.REPLACE_EXISTING);
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            });
        }
    }

    public void deleteSource(Path source) throws IOException {
        try (Stream<Path> pathStream = Files.walk(source)) {
            // Reverse order puts children ahead of their parent, so each directory is already
            // empty when deleted.
            pathStream.sorted(Comparator.reverseOrder()).forEach(item -> {
                try {
                    Files.delete(item);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            });
        }
    }

    public void deleteClientFiles(Path target, Map<String, String> mapFileNeedToBeDeleted) {
        int targetNameCount = target.getNameCount();
        try (Stream<Path> pathStream = Files.walk(target)) {
            pathStream.forEach(item -> {
                if (item.equals(target)) {
                    return;
                }
                // Keys must match this relative form, which uses the platform separator.
                Path itemRelative = item.subpath(targetNameCount, item.getNameCount());
                if (mapFileNeedToBeDeleted.containsKey(itemRelative.toString())) {
                    try {
                        Files.delete(item);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
