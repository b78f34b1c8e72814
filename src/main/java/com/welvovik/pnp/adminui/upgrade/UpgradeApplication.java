/*
 * Runs a file upgrade behind a small always-on-top window with an indeterminate progress bar, then
 * starts a launcher and exits. A background worker copies the source tree over the target, reads a
 * list of target-relative paths from a file in the source root, deletes those entries from the
 * target, and finally deletes the source tree. The list must be read after copying but before the
 * source is deleted, since it lives there.
 */
package com.welvovik.pnp.adminui.upgrade;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

public class UpgradeApplication {
    public static void main(String[] args) {
        // Arguments are, in order, the source folder, target folder, launcher path and list file
        // name; the window is built on the event dispatch thread.
        SwingUtilities.invokeLater(() -> new UpgradeApplication().startUp(args[0], args[1], args[2], args[3]));
    }

    public void startUp(final String source, final String target, final String adminUILauncherFilePath,
                        final String listFileNeedToBeDeletedName) {
        JFrame frame = createFrame();
        JProgressBar progressBar = createProgressBar();
        frame.getContentPane().add(progressBar);
        frame.setVisible(true);

        SwingWorker<String, Object> worker = new SwingWorker<String, Object>() {
            @Override
            protected String doInBackground() {
                FileUpdater fileUpdater = new FileUpdater();
                Path sourcePath = Path.of(source);
                Path targetPath = Path.of(target);
                try {
                    // Waits three seconds before touching any file.
                    Thread.sleep(3000);
                    fileUpdater.copy(sourcePath, targetPath, listFileNeedToBeDeletedName);
                    Map<String, String> mapFileNeedToBeDeleted = readListFileNeedToBeDeleted(sourcePath,
                            listFileNeedToBeDeletedName);
                    // A null map means the source has no list file, so no target files are
                    // removed.
                    if (mapFileNeedToBeDeleted != null) {
                        fileUpdater.deleteClientFiles(targetPath, mapFileNeedToBeDeleted);
                    }
                    // Runs last because the list file read above is part of the tree it removes.
                    fileUpdater.deleteSource(sourcePath);
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    // Returning from finally drops any throwable, so done() always runs.
                    return null;
                }
            }

            @Override
            protected void done() {
                try {
                    // done() runs on the event dispatch thread once the work ends, whether or not
                    // it succeeded; the launcher path is run as a single command with no
                    // arguments.
                    Runtime.getRuntime().exec(new String[] {adminUILauncherFilePath});
                } catch (IOException ex) {
                    ex.printStackTrace();
                } finally {
                    // Exits with status 0 even when launching fails.
                    System.exit(0);
                }
            }
        };

        worker.execute();
    }

    private JProgressBar createProgressBar() {
        JProgressBar progressBar = new JProgressBar();
        progressBar.setIndeterminate(true);
        progressBar.setStringPainted(true);
        progressBar.setString("Copying files...");
        progressBar.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        return progressBar;
    }

    private JFrame createFrame() {
        JFrame frame = new JFrame("AdminUI Upgrade");
        frame.setAlwaysOnTop(true);
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        frame.setSize(300, 80);
        frame.getContentPane().setLayout(new BorderLayout());
        Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
        // Centers the window: on a 1920x1080 screen the 300x80 frame lands at x = 960 - 150 = 810,
        // y = 540 - 40 = 500.
        frame.setLocation(dim.width / 2 - frame.getSize().width / 2, dim.height / 2 - frame.getSize().height / 2);
        return frame;
    }

    public Map<String, String> readListFileNeedToBeDeleted(Path source, String fileName) {
        String filePath = source.toString() + File.separator + fileName;
        Map<String, String> mapFileNeedToBeDeleted = new HashMap<>();
        // A missing file yields null, while an existing file that can't be opened yields an empty
        // map.
        if (Files.exists(Paths.get(filePath))) {
            try (Stream<String> streamLines = Files.lines(Paths.get(filePath), Charset.defaultCharset())) {
                List<String> lines = streamLines
                        .filter(item -> item != null && !item.isEmpty())
                        .collect(Collectors.toList());
                for (String line : lines) {
                    // Each nonempty line becomes both key and value, and duplicate lines collapse
                    // to one entry; keys are matched exactly against each target entry's relative
                    // path string, so lines must use the platform's separator.
                    mapFileNeedToBeDeleted.put(line, line);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return mapFileNeedToBeDeleted;
        }
        return null;
    }
}
