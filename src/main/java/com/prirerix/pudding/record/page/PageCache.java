package com.prirerix.pudding.record.page;

import com.prirerix.pudding.model.AppContext;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The share cards' serial numbers: the order in which idioms were first shared, kept in a file
 * (one id a line).
 */
public class PageCache {
    private static PageCache instance;

    private final File file = new File(AppContext.getDataDir(), "pages.txt");
    private final List<Integer> pages = new ArrayList<>();

    private PageCache() {
        if (file.exists()) {
            try {
                // Blank lines are skipped. A read error or a line that is not a number ends the
                // load, keeping the ids read before it.
                for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
                    if (!line.trim().isEmpty()) {
                        pages.add(Integer.valueOf(line.trim()));
                    }
                }
            } catch (IOException | NumberFormatException ignore) {
            }
        }
    }

    public static PageCache getInstance() {
        if (instance == null) {
            instance = new PageCache();
        }
        return instance;
    }

    /** The idiom's serial number (1-based): its own once shared, else the next one free. */
    public int reservePage(int id) {
        // For example, with pages [12, 7], id 7 gives 2 and an unshared 30 gives 3. The id is not
        // recorded until addPage.
        int index = pages.indexOf(id);
        return (index >= 0 ? index : pages.size()) + 1;
    }

    public void addPage(int id) {
        // A repeat is ignored, so each id keeps its first number. Changes stay in memory until
        // save().
        if (!pages.contains(id)) {
            pages.add(id);
        }
    }

    public void save() {
        StringBuilder text = new StringBuilder();
        for (int id : pages) {
            text.append(id).append('\n');
        }
        try {
            // Rewrites the whole file. On a failed write the file is left as it was, while the
            // in-memory list keeps its changes.
            Files.write(file.toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException ignore) {
        }
    }
}
