/*
 * Turns the AAR dependencies into plain class files and a single aapt run. main first clears the
 * library-resource and R output, then walks the AARs in name order. unpackJar and copy put each
 * AAR's jars into the shared target/classes and its res tree into aar-res, while its -S path and
 * manifest package are added to one growing aapt command. aapt runs only after the loop, so every
 * library's resources are known when R is made.
 */
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

/**
 * Build step run by Maven (exec-maven-plugin): Maven puts no AAR on a class path, so this unpacks every AAR in
 * target/aar (its classes.jar and libs/*.jar into target/classes, its res/ beside), then runs Debian's aapt once over
 * the app's resources and the libraries' to make R for the app and for each library package, and the compiled
 * resources (target/resources.ap_) that Robolectric reads.
 * Arguments: project directory, build directory, framework-res.apk.
 */
public class AarTool {
    public static void main(String[] args) throws Exception {
        Path base = Paths.get(args[0]), target = Paths.get(args[1]);
        Path classes = target.resolve("classes"), libRes = target.resolve("aar-res"), rDir = target.resolve("generated-sources/r");
        // Old library resources and generated R are removed so that a dropped AAR leaves nothing
        // stale; target/classes is not cleared.
        deleteTree(libRes);
        deleteTree(rDir);
        Files.createDirectories(classes);
        Files.createDirectories(rDir);
        // -m puts R.java in package directories under -J, and --auto-add-overlay lets later -S
        // directories add resources instead of being rejected; the app's res comes first, so it
        // wins any name clash.
        List<String> command = new ArrayList<>(Arrays.asList("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-S", base.resolve("src/main/res").toString()));
        Path assets = base.resolve("src/main/assets");
        if (Files.isDirectory(assets)) {
            command.add("-A");
            command.add(assets.toString());
        }
        Set<String> packages = new TreeSet<>();
        File[] aars = target.resolve("aar").toFile().listFiles((d, n) -> n.endsWith(".aar"));
        // A fixed order keeps the -S overlays and overwritten classes the same on every run.
        Arrays.sort(aars);
        for (File aar : aars) {
            // For example, "core-1.0.aar" gives the subdirectory "core-1.0".
            String name = aar.getName().replace(".aar", "");
            Path res = libRes.resolve(name);
            boolean hasRes = false, hasSymbols = false;
            String manifest = "";
            try (ZipFile zip = new ZipFile(aar)) {
                for (ZipEntry e : Collections.list(zip.entries())) {
                    String n = e.getName();
                    if (e.isDirectory()) continue;
                    // All jars share target/classes, so a class found in two AARs keeps the copy
                    // from the later one in sort order.
                    if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                        unpackJar(zip.getInputStream(e), classes);
                    } else if (n.startsWith("res/")) {
                        // The entry name keeps its "res/" prefix, which is why the -S path below
                        // adds "res".
                        copy(zip.getInputStream(e), res.resolve(n));
                        hasRes = true;
                    } else if (n.equals("R.txt")) {
                        // An empty R.txt means the library declares no resources and needs no R; a
                        // size of -1 (unknown) counts as empty too.
                        hasSymbols = e.getSize() > 0;
                    } else if (n.equals("AndroidManifest.xml")) {
                        manifest = new String(zip.getInputStream(e).readAllBytes(), "UTF-8");
                    }
                }
            }
            if (hasRes) {
                command.add("-S");
                command.add(res.resolve("res").toString());
            }
            // Only the first package="..." is taken, e.g. androidx.core; the TreeSet drops
            // duplicates and keeps the list sorted.
            Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(manifest);
            if (hasSymbols && m.find()) packages.add(m.group(1));
        }
        // aapt writes R again under each colon-separated extra package, with the same ids; -I
        // supplies the android: resources.
        command.addAll(Arrays.asList("-I", args[2], "--extra-packages", String.join(":", packages),
                "-J", rDir.toString(), "-F", target.resolve("resources.ap_").toString()));
        // aapt's output goes to the Maven log, and a non-zero exit fails the build.
        Process p = new ProcessBuilder(command).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");
    }

    static void unpackJar(InputStream in, Path dir) throws IOException {
        ZipInputStream jar = new ZipInputStream(in);
        for (ZipEntry e; (e = jar.getNextEntry()) != null; ) {
            // META-INF is skipped so the jars' manifests and signature files are not copied into
            // target/classes.
            if (e.isDirectory() || e.getName().startsWith("META-INF/")) continue;
            copy(jar, dir.resolve(e.getName()));
        }
    }

    static void copy(InputStream in, Path to) throws IOException {
        Files.createDirectories(to.getParent());
        // Replacing lets reruns and duplicate entries overwrite instead of failing.
        Files.copy(in, to, StandardCopyOption.REPLACE_EXISTING);
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (java.util.stream.Stream<Path> s = Files.walk(dir)) {
            // Reverse order puts deeper paths first, e.g. a/b/c before a/b before a, so each
            // directory is empty when it is deleted.
            s.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
        }
    }
}
