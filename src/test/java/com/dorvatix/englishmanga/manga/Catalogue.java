package com.dorvatix.englishmanga.manga;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

/**
 * Writes the stand-in server's catalogue (its folder is the "catalogue" system property), and
 * waits for the network while the main looper runs.
 */
public final class Catalogue {

    /**
     * The property must be set, or loading this class fails.
     */
    public static final File ROOT = new File(System.getProperty("catalogue"));

    /** A manga whose chapters are numbered 1, 2, ... in the order given, as the API lists them. */
    public static void manga(String id, String title, String... chapterIds) throws IOException {
        StringBuilder chapters = new StringBuilder();
        for (int i = 0; i < chapterIds.length; i++) {
            // Ids ("a","b") give [1,1500000000,"Chapter 1","a"],[2,1500000000,"Chapter 2","b"].
            chapters.append(i == 0 ? "" : ",").append("[").append(i + 1).append(",1500000000,\"Chapter ")
                    .append(i + 1).append("\",\"").append(chapterIds[i]).append("\"]");
        }
        // The cover is 30 px wide so that tests can tell it from the placeholder.
        image(id + "/cover.png", 0xFF3366CC, 30);
        write("manga/" + id + ".json", "{\"title\":\"" + title + "\",\"image\":\"" + id
                + "/cover.png\",\"chapters\":[" + chapters + "]}");
    }

    /** A chapter of pages pages/<chapter>/<n>.png, n from 0, of widths 40 + n, listed last page first as the API does. */
    public static void chapter(String id, int pages) throws IOException {
        StringBuilder images = new StringBuilder();
        // With pages 3 the entries go 2, 1, 0, with real widths 42, 41, 40. The JSON always says
        // 40,60.
        for (int i = pages - 1; i >= 0; i--) {
            String path = "pages/" + id + "/" + i + ".png";
            image(path, 0xFF000000 | (i * 40), 40 + i);
            // No comma before the first entry written, which is the last page.
            images.append(i == pages - 1 ? "" : ",").append("[").append(i).append(",\"").append(path).append("\",40,60]");
        }
        write("chapter/" + id + ".json", "{\"images\":[" + images + "]}");
    }

    public static void image(String path, int rgb, int width) throws IOException {
        BufferedImage image = new BufferedImage(width, 60, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < 60; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        // Every image lies under mangasimg/, matching the path of the app's image URLs.
        File file = new File(ROOT, "mangasimg/" + path);
        file.getParentFile().mkdirs();
        ImageIO.write(image, "png", file);
    }

    private static void write(String path, String text) throws IOException {
        File file = new File(ROOT, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /** Runs the main looper until the condition holds, for at most 20 seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // The condition is checked before the deadline, so it runs at least once.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Idling the looper runs posted Retrofit callbacks. The sleep gives network threads
            // time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }
}
