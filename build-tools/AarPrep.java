// Single-file Java program (run with `java build-tools/AarPrep.java ...`, JDK 11+), called by
// the pom at generate-sources. Plain Maven cannot use Android AARs, so this:
//   1. unpacks every AAR copied by maven-dependency-plugin into <work>/<aar-name>/
//   2. extracts each AAR's classes.jar (and libs/*.jar) into target/classes (main AARs) or
//      target/test-classes (test-scoped AARs), which Maven puts on the class paths;
//   3. runs aapt once over the app's res/ plus every library's res/ (--auto-add-overlay),
//      generating R.java for the app package and, via --extra-packages, for every library
//      package, and writing the compiled resources (resources.ap_) for Robolectric.
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

public class AarPrep {
    static Map<String, String> opts = new HashMap<>();

    public static void main(String[] args) throws Exception {
        for (int i = 0; i + 1 < args.length; i += 2) opts.put(args[i].replaceFirst("^--", ""), args[i + 1]);
        Path work = Paths.get(req("work"));
        List<Path> libDirs = new ArrayList<>();
        libDirs.addAll(unpackAll(Paths.get(req("aars")), work.resolve("main"), Paths.get(req("classes"))));
        if (opts.containsKey("test-aars")) {
            unpackAll(Paths.get(opts.get("test-aars")), work.resolve("test"), Paths.get(req("test-classes")));
        }

        // library packages from each AAR manifest
        TreeSet<String> packages = new TreeSet<>();
        Pattern pkg = Pattern.compile("<manifest[^>]*?\\spackage\\s*=\\s*\"([^\"]+)\"", Pattern.DOTALL);
        for (Path d : libDirs) {
            Path mf = d.resolve("AndroidManifest.xml");
            if (!Files.exists(mf)) continue;
            Matcher m = pkg.matcher(new String(Files.readAllBytes(mf), "UTF-8"));
            if (m.find()) packages.add(m.group(1));
        }
        String appPackage = null;
        {
            Matcher m = pkg.matcher(new String(Files.readAllBytes(Paths.get(req("manifest"))), "UTF-8"));
            if (m.find()) appPackage = m.group(1);
        }
        if (appPackage != null) packages.remove(appPackage);
        // packages of the project's own code that use the app's R without importing it
        if (opts.containsKey("extra-packages")) packages.addAll(Arrays.asList(opts.get("extra-packages").split(":")));

        Path gen = Paths.get(req("gen"));
        Path apk = Paths.get(req("apk"));

        List<String> cmd = new ArrayList<>(List.of(opts.getOrDefault("aapt", "aapt"), "package", "-f", "-m",
                "--auto-add-overlay",
                "-M", req("manifest"),
                "-I", req("framework")));
        if (Files.isDirectory(Paths.get(req("res")))) { cmd.add("-S"); cmd.add(req("res")); }
        for (Path d : libDirs) {
            Path res = d.resolve("res");
            if (Files.isDirectory(res) && hasFiles(res)) { cmd.add("-S"); cmd.add(res.toString()); }
        }
        if (opts.containsKey("assets") && Files.isDirectory(Paths.get(opts.get("assets")))) {
            cmd.add("-A"); cmd.add(opts.get("assets"));
        }
        if (!packages.isEmpty()) { cmd.add("--extra-packages"); cmd.add(String.join(":", packages)); }
        cmd.add("-J"); cmd.add(gen.toString());
        cmd.add("-F"); cmd.add(apk.toString());
        System.out.println("[AarPrep] " + libDirs.size() + " AARs, extra packages: " + packages);

        // up to date? (same command line, no input newer than the last aapt run)
        Path stamp = Paths.get(apk.toString() + ".cmd");
        String cmdLine = String.join(" ", cmd);
        if (Files.exists(stamp) && Files.exists(apk) && Files.isDirectory(gen)
                && new String(Files.readAllBytes(stamp), "UTF-8").equals(cmdLine)) {
            long built = Files.getLastModifiedTime(stamp).toMillis();
            List<Path> inputs = new ArrayList<>();
            inputs.add(Paths.get(req("manifest")));
            inputs.add(Paths.get(req("framework")));
            for (int i = 0; i < cmd.size() - 1; i++) {
                if (cmd.get(i).equals("-S") || cmd.get(i).equals("-A")) inputs.add(Paths.get(cmd.get(i + 1)));
            }
            if (newest(inputs) < built) {
                System.out.println("[AarPrep] resources up to date, aapt skipped");
                return;
            }
        }
        deleteTree(gen);
        Files.createDirectories(gen);
        Files.createDirectories(apk.toAbsolutePath().getParent());
        Files.deleteIfExists(stamp);
        System.out.println("[AarPrep] " + cmdLine);
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        int rc = p.waitFor();
        if (rc != 0) throw new IllegalStateException("aapt failed with exit code " + rc);
        Files.write(stamp, cmdLine.getBytes("UTF-8"));
    }

    /** Newest modification time of the given files/directories (walked; directories count too,
     *  so a deleted resource file is noticed through its folder's mtime). */
    static long newest(List<Path> paths) throws IOException {
        long max = 0;
        for (Path p : paths) {
            if (!Files.exists(p)) continue;
            try (Stream<Path> s = Files.walk(p)) {
                for (Path q : (Iterable<Path>) s::iterator) {
                    max = Math.max(max, Files.getLastModifiedTime(q).toMillis());
                }
            }
        }
        return max;
    }

    static String req(String k) {
        String v = opts.get(k);
        if (v == null) throw new IllegalArgumentException("missing --" + k);
        return v;
    }

    /** Unpacks every AAR named in a `mvn dependency:list -DoutputAbsoluteArtifactFilename`
     *  output file into out/<groupId>.<artifactId>-<version>/ and its jars into classesOut.
     *  Keeps the list's (dependency) order, which becomes the aapt -S overlay order. */
    static List<Path> unpackAll(Path listFile, Path out, Path classesOut) throws IOException {
        List<Path> result = new ArrayList<>();
        if (!Files.exists(listFile)) return result;
        Pattern line = Pattern.compile("^\\s*([^:\\s]+):([^:\\s]+):aar:(?:[^:\\s]+:)?([^:\\s]+):(\\w+):(.+?\\.aar)(\\s.*)?$");
        Files.createDirectories(classesOut);
        for (String l : Files.readAllLines(listFile)) {
            Matcher m = line.matcher(l);
            if (!m.matches()) continue;
            Path aar = Paths.get(m.group(5));
            String name = m.group(1) + "." + m.group(2) + "-" + m.group(3);
            Path dest = out.resolve(name);
            Path stamp = out.resolve(name + ".stamp");
            boolean fresh = Files.exists(stamp)
                    && Files.getLastModifiedTime(stamp).compareTo(Files.getLastModifiedTime(aar)) >= 0;
            if (!fresh) {
                deleteTree(dest);
                unzip(aar, dest, null);
                sanitizeForAapt1(dest.resolve("res"));
                Files.write(stamp, new byte[0]);
            }
            List<Path> jars = new ArrayList<>();
            if (Files.exists(dest.resolve("classes.jar"))) jars.add(dest.resolve("classes.jar"));
            Path libs = dest.resolve("libs");
            if (Files.isDirectory(libs)) {
                try (Stream<Path> s = Files.list(libs)) {
                    s.filter(f -> f.toString().endsWith(".jar")).sorted().forEach(jars::add);
                }
            }
            for (Path jar : jars) {
                // skip if already extracted (keeps class-file mtimes stable, so the compiler
                // plugin does not see a "changed dependency" on every run)
                String probe = firstClassEntry(jar);
                if (fresh && (probe == null || Files.exists(classesOut.resolve(probe)))) continue;
                unzip(jar, classesOut, e -> !e.startsWith("META-INF/"));
            }
            result.add(dest);
        }
        return result;
    }

    interface Filter { boolean accept(String entry); }

    /** Rewrites newer (aapt2-only) values-XML syntax that aapt 1 rejects, without changing
     *  meaning: <id name="x"/> becomes <item type="id" name="x"/> ("Found tag id where item
     *  is expected"), and a format on a framework attr reference inside a declare-styleable,
     *  <attr format="float" name="android:alpha"/>, loses the format ("Attribute
     *  "android:alpha" has already been defined"); in layout/xml files an attribute value
     *  "@id/x" becomes "@+id/x". */
    static void sanitizeForAapt1(Path res) throws IOException {
        if (!Files.isDirectory(res)) return;
        Pattern id = Pattern.compile("<id\\s+name=\"([^\"]+)\"\\s*(/>|>\\s*</id>)");
        Pattern fmt = Pattern.compile("<attr\\s+format=\"[^\"]*\"\\s+name=\"(android:[^\"]+)\"");
        Pattern fmt2 = Pattern.compile("<attr\\s+name=\"(android:[^\"]+)\"\\s+format=\"[^\"]*\"");
        List<Path> files;
        try (Stream<Path> s = Files.walk(res)) {
            files = s.filter(f -> f.toString().endsWith(".xml")).collect(Collectors.toList());
        }
        for (Path f : files) {
            String in = new String(Files.readAllBytes(f), "UTF-8");
            String out;
            if (f.getParent().getFileName().toString().startsWith("values")) {
                out = id.matcher(in).replaceAll("<item type=\"id\" name=\"$1\"/>");
                out = fmt.matcher(out).replaceAll("<attr name=\"$1\"");
                out = fmt2.matcher(out).replaceAll("<attr name=\"$1\"");
            } else {
                // layouts etc.: aapt 1 rejects a reference to an id declared later in the
                // file ("No resource found ... '@id/x'"); "@+id/x" declares it if needed.
                out = in.replace("=\"@id/", "=\"@+id/");
            }
            if (!out.equals(in)) Files.write(f, out.getBytes("UTF-8"));
        }
    }

    static String firstClassEntry(Path jar) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new BufferedInputStream(Files.newInputStream(jar)))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                if (!e.isDirectory() && e.getName().endsWith(".class")) return e.getName();
            }
        }
        return null;
    }

    static void unzip(Path zip, Path dest, Filter filter) throws IOException {
        Path root = dest.toAbsolutePath().normalize();
        try (ZipInputStream in = new ZipInputStream(new BufferedInputStream(Files.newInputStream(zip)))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                if (filter != null && !filter.accept(e.getName())) continue;
                Path target = root.resolve(e.getName()).normalize();
                if (!target.startsWith(root)) throw new IOException("bad zip entry " + e.getName());
                if (e.isDirectory()) { Files.createDirectories(target); continue; }
                Files.createDirectories(target.getParent());
                Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static boolean hasFiles(Path dir) throws IOException {
        try (Stream<Path> s = Files.walk(dir)) { return s.anyMatch(Files::isRegularFile); }
    }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (Stream<Path> s = Files.walk(p)) {
            for (Path q : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(q);
        }
    }
}
