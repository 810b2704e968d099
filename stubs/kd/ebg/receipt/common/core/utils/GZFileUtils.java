// Stand-in for the host platform's class.
package kd.ebg.receipt.common.core.utils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.zip.GZIPInputStream;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;

import kd.ebg.receipt.common.framework.frame.EBGLogger;

public class GZFileUtils {
    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(GZFileUtils.class);

    public static boolean unGzFile(String src, String dest) {
        try (InputStream in = new GZIPInputStream(Files.newInputStream(Paths.get(src)))) {
            Files.copy(in, Paths.get(dest), StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (IOException e) {
            logger.error("gunzip " + src, e);
            return false;
        }
    }

    public static boolean unTarFiles(String tar, String destDir) {
        try (TarArchiveInputStream in = new TarArchiveInputStream(Files.newInputStream(Paths.get(tar)))) {
            for (TarArchiveEntry entry; (entry = in.getNextEntry()) != null; ) {
                Path target = Paths.get(destDir, entry.getName()).normalize();
                Files.createDirectories(entry.isDirectory() ? target : target.getParent());
                if (!entry.isDirectory()) {
                    Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
            return true;
        } catch (IOException e) {
            logger.error("untar " + tar, e);
            return false;
        }
    }
}
