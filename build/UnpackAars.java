/*
 * Copies every class file packed in the AARs under a folder into one class folder. main walks the
 * first argument's folder, keeps each path ending in ".aar" and opens it as a zip. It hands the
 * bytes of its classes.jar and of each jar under libs/ to copyJar. copyJar reads each jar as a zip
 * stream and writes its files under the second argument's folder.
 */
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Build step: copies the classes of every AAR under a folder (its classes.jar and libs/*.jar)
 * into a class folder, since Maven puts no AAR on a class path.
 * Arguments: the folder holding the AARs, the class folder.
 */
public class UnpackAars {
    public static void main(String[] args) throws IOException {
        Path from = Paths.get(args[0]);
        Path to = Paths.get(args[1]);
        // A missing or non-directory source folder ends the step with nothing copied and no error.
        if (!Files.isDirectory(from)) {
            return;
        }
        List<Path> aars;
        try (Stream<Path> walk = Files.walk(from)) {
            // Only the name's suffix is checked, so any path ending in ".aar" is taken.
            aars = walk.filter(p -> p.toString().endsWith(".aar")).collect(Collectors.toList());
        }
        for (Path aar : aars) {
            try (ZipFile zip = new ZipFile(aar.toFile())) {
                for (ZipEntry entry : zip.stream().collect(Collectors.toList())) {
                    String name = entry.getName();
                    if (name.equals("classes.jar") || (name.startsWith("libs/") && name.endsWith(".jar"))) {
                        try (InputStream in = zip.getInputStream(entry)) {
                            // A nested jar can't be opened as a ZipFile without a file of its own,
                            // so its bytes are read whole and parsed by copyJar as a zip stream.
                            copyJar(in.readAllBytes(), to);
                        }
                    }
                }
            }
        }
    }

    private static void copyJar(byte[] jar, Path to) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(jar))) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                // Directory entries are skipped because createDirectories makes each file's
                // folders. META-INF entries are skipped so one jar's manifest or signatures don't
                // land in the class folder.
                if (entry.isDirectory() || entry.getName().startsWith("META-INF/")) {
                    continue;
                }
                Path target = to.resolve(entry.getName());
                // Even a top-level entry has `to` as its parent, so this also creates the class
                // folder itself on first use.
                Files.createDirectories(target.getParent());
                // Copying from the ZipInputStream stops at the end of the current entry, so the
                // loop can go on to the next one. A file of the same name from a later jar
                // replaces the earlier one.
                Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
