/*
 * Extracts every entry of a zip archive into a folder. Each entry name is resolved against the
 * folder and its canonical path is checked before anything is written for it. Directory entries
 * are created; file entries are copied through an 8 KB buffer. The archive is closed even when an
 * entry is rejected partway, and entries already written before the rejection stay on disk.
 */
package com.melsatra.insta360air.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Unpacks zip archives.
 */
public class ZipKit {

    /**
     * Unpacks every entry of zipFile below targetDir, keeping the archive's folders. An entry
     * whose path would leave targetDir fails the whole unpacking.
     */
    public static void unzip(File zipFile, String targetDir) throws IOException {
        File dir = new File(targetDir);
        // The trailing separator makes the prefix test exact. With target /data/fw, an entry
        // resolving to /data/fw2/x does not start with /data/fw/ and fails. An entry naming the
        // folder itself, such as "./", also fails, because its canonical path lacks the separator.
        String dirPath = dir.getCanonicalPath() + File.separator;
        ZipFile zip = new ZipFile(zipFile);
        try {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File target = new File(dir, entry.getName());
                // Canonical paths resolve ".." and links, so an entry such as ../x is caught here,
                // before its file is opened.
                if (!target.getCanonicalPath().startsWith(dirPath)) {
                    throw new IOException("zip entry outside the target folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                // Parent folders are made here because an archive may list a file without first
                // listing an entry for its folder.
                target.getParentFile().mkdirs();
                InputStream in = zip.getInputStream(entry);
                OutputStream out = new FileOutputStream(target);
                try {
                    byte[] buffer = new byte[8192];
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                } finally {
                    in.close();
                    out.close();
                }
            }
        } finally {
            zip.close();
        }
    }
}
