// Stand-in for the host platform's class.
package kd.ebg.receipt.common.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

public class DownloadUtils {
    public static void download(String url, String fileName, String dir) {
        try (InputStream in = URI.create(url).toURL().openStream()) {
            Path target = Files.createDirectories(Paths.get(dir)).resolve(fileName);
            Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
