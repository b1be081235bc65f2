/*
 * Extracts Android library archives for a build that handles them by hand. Each archive under
 * target/aar/main has its classes.jar entries written into target/classes, and its res/ tree and
 * AndroidManifest.xml copied to a folder named after the archive. Each archive under
 * target/aar/test only adds its classes to target/test-classes. main drives the two passes, unpack
 * walks one archive's entries, and write turns one entry into a file or folder.
 */
import java.io.*;
import java.nio.file.*;
import java.util.zip.*;

/** Unzips each AAR's classes.jar into the class folder, and its res/ and manifest beside it for aapt. */
public class UnpackAars {
    public static void main(String[] args) throws IOException {
        File[] mainAars = new File("target/aar/main").listFiles();
        File[] testAars = new File("target/aar/test").listFiles();
        // listFiles gives null when the folder is missing, so that pass then runs over an empty
        // array.
        for (File aar : mainAars == null ? new File[0] : mainAars) {
            // For example, lib-1.0.aar gets the folder target/aar/lib-1.0.
            unpack(aar, "target/classes", "target/aar/" + aar.getName().replace(".aar", ""));
        }
        for (File aar : testAars == null ? new File[0] : testAars) {
            // A test archive that also appears among the main ones is skipped, since its classes
            // are already unpacked into target/classes.
            if (!new File("target/aar/main", aar.getName()).exists()) {
                unpack(aar, "target/test-classes", null);
            }
        }
    }

    static void unpack(File aar, String classes, String resDir) throws IOException {
        try (ZipFile zip = new ZipFile(aar)) {
            for (ZipEntry entry : java.util.Collections.list(zip.entries())) {
                if (entry.getName().equals("classes.jar")) {
                    try (ZipInputStream jar = new ZipInputStream(zip.getInputStream(entry))) {
                        // classes.jar is read as a nested stream without being written to disk;
                        // each of its entries keeps its own path under the class folder.
                        for (ZipEntry c; (c = jar.getNextEntry()) != null; ) {
                            write(jar, new File(classes, c.getName()), c.isDirectory());
                        }
                    }
                } else if (resDir != null && (entry.getName().startsWith("res/") || entry.getName().equals("AndroidManifest.xml"))) {
                    try (InputStream in = zip.getInputStream(entry)) {
                        write(in, new File(resDir, entry.getName()), entry.isDirectory());
                    }
                }
            }
        }
    }

    static void write(InputStream in, File to, boolean directory) throws IOException {
        if (directory) {
            to.mkdirs();
        } else {
            // Parent folders are made first because zip entries need not list their folders before
            // their files.
            to.getParentFile().mkdirs();
            // REPLACE_EXISTING lets a later archive or a rerun overwrite a file at the same path.
            Files.copy(in, to.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
