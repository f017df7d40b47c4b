// Android resources for a Maven + Robolectric build with Debian's aapt (v1). Single-file Java program:
//   java tools/AndroidRes.java --aapt aapt --framework <apk/jar with resources.arsc> --aars <dir of .aar> ...
// (JDK 11+, no dependencies; run by exec-maven-plugin in generate-sources, see pom.xml)
//  1. explodes every .aar in --aars (and --test-aars) under --work, extracts classes.jar + libs/*.jar
//     into --classes-out (--test-classes-out), so javac/kotlinc/surefire see them via target/(test-)classes
//  2. copies app res and each AAR's res/ under --work/res, rewriting what aapt v1 cannot parse:
//       <id name=x/>                           -> <item type="id" name=x/>
//       <macro name=m>v</macro>, @macro/m      -> inlined (aapt2-only feature, material >= 1.6)
//       <dimen name=x>30%</dimen>              -> <item type="dimen" name=x>30%</item>
//       <attr name="android:x" format=".."/>   -> format dropped ("already been defined", constraintlayout)
//       "@id/x" in non-values XML              -> "@+id/x" (aapt v1 has no forward id references)
//       optional, only for an old --framework: --max-api N drops res dirs with -vM, M > N;
//       --rename-android-attrs lStar turns <attr name="android:lStar"/> in a declare-styleable into an app attr
//       named android_lStar, so R.styleable.X_android_lStar (used by androidx.core bytecode) still exists
//  3. aapt package -> --work/resources.ap_ + R.java (app package; library R classes as subclasses, or full copies)
//  4. writes com/android/tools/test_config.properties (Robolectric binary resources) into --test-config-dir
//  5. --sources <dir> --sources-out <dir> --excludes "<paths, one a line>": links every source file of --sources
//     but the excluded ones into --sources-out, the tree that kotlinc and javac compile
// Steps 2-3 are skipped when inputs are unchanged (--work/aapt.stamp).
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Everything here is static: main fills opt from the arguments and then calls the helpers below in
 * step order. req and the other option lookups read that shared map, so it must be filled before
 * anything else runs.
 */
public class AndroidRes {
    /**
     * Holds each option name without its leading "--", mapped to the argument that follows it. A
     * repeated option keeps its last value.
     */
    static final Map<String, String> opt = new HashMap<>();
    /**
     * The body is matched lazily with DOTALL, so a macro whose value spans lines still matches.
     * Two macros in one file also stay separate instead of merging into one match.
     */
    static final Pattern MACRO = Pattern.compile("<macro\\s+name=\"([^\"]+)\"\\s*>(.*?)</macro>", Pattern.DOTALL);

    public static void main(String[] args) throws Exception {
        // Arguments are read in pairs, so every option needs a value, and a lone trailing argument
        // is ignored. For example, "--max-api 25" stores max-api=25, and --print-cmd only counts
        // when some value follows it.
        for (int i = 0; i + 1 < args.length; i += 2) opt.put(args[i].replaceFirst("^--", ""), args[i + 1]);
        Path work = Paths.get(req("work"));
        Path manifest = Paths.get(req("manifest"));
        Path appRes = Paths.get(req("res"));
        Path gen = Paths.get(req("gen"));
        Path appAssets = opt.containsKey("assets") ? Paths.get(opt.get("assets")) : null;
        String framework = req("framework");
        String appPkg = pkgOf(manifest);
        // Without --max-api, only res dirs whose -v qualifier is above 1000 are dropped.
        int maxApi = Integer.parseInt(opt.getOrDefault("max-api", "1000"));
        Set<String> renameAttrs = set(opt.get("rename-android-attrs"));
        // Any r-mode other than exactly "full", including an absent one, selects the subclass
        // stubs.
        boolean stubs = !"full".equals(opt.getOrDefault("r-mode", "stubs"));

        // Sources are linked on every run, before and apart from the aapt stamp check.
        if (opt.containsKey("sources")) linkSources(Paths.get(opt.get("sources")), Paths.get(req("sources-out")), set(opt.get("excludes")));

        // 1. AARs -> exploded dirs; classes -> target/classes
        List<Path> libs = explode(Paths.get(req("aars")), work.resolve("aars"));
        // This is called on every run, but extractClasses itself returns early when the library
        // list is unchanged.
        if (opt.containsKey("classes-out")) extractClasses(libs, Paths.get(opt.get("classes-out")));
        if (opt.containsKey("test-aars") && opt.containsKey("test-classes-out"))
            extractClasses(explode(Paths.get(opt.get("test-aars")), work.resolve("test-aars")), Paths.get(opt.get("test-classes-out")));

        Path apk = work.resolve("resources.ap_");
        Path appR = gen.resolve(appPkg.replace('.', '/')).resolve("R.java");
        Path stampFile = work.resolve("aapt.stamp");
        // The stamp joins the full command line with a listing of the exploded AARs, app res,
        // manifest, assets and framework. Any changed argument, or any changed size or mtime
        // within three levels of those roots, forces aapt to run again.
        String stamp = String.join(" ", args) + "\n" + fingerprint(work.resolve("aars"), appRes, manifest, appAssets, Paths.get(framework));
        // All three outputs must still exist. A matching stamp alone is not enough, so a cleaned
        // gen dir triggers a rebuild.
        if (Files.isRegularFile(apk) && Files.isRegularFile(appR) && Files.isRegularFile(stampFile) && read(stampFile).equals(stamp)) {
            System.out.println("[AndroidRes] resources up to date, aapt skipped");
        } else {
            // 2. filtered res copies
            Path resOut = work.resolve("res");
            // The old copies are wiped so that files removed from the inputs don't linger in the
            // aapt input.
            deleteTree(resOut);
            Map<String, String> macros = new LinkedHashMap<>();
            // Macros are collected only from library values files, not from app res. If two
            // libraries define the same name, the later one in sorted order wins.
            for (Path lib : libs) for (Path f : valuesFiles(lib.resolve("res"))) {
                Matcher m = MACRO.matcher(read(f));
                while (m.find()) macros.put(m.group(1), m.group(2).trim());
            }
            // Each round inlines one level of reference, so chains up to ten deep resolve. An
            // undefined name makes inlineMacros throw here and ends the build.
            for (int round = 0; round < 10; round++) // macros referring to macros
                for (Map.Entry<String, String> e : macros.entrySet()) e.setValue(inlineMacros(e.getValue(), macros));

            // A one-element array lets filterRes add to a counter shared across all calls.
            int[] skipped = {0};
            List<String> resDirs = new ArrayList<>(), assetDirs = new ArrayList<>();
            Set<String> pkgs = new LinkedHashSet<>();
            Path appResFiltered = resOut.resolve("_app");
            // The app gets Integer.MAX_VALUE, so --max-api never drops app resources; it applies
            // only to libraries.
            filterRes(appRes, appResFiltered, macros, renameAttrs, Integer.MAX_VALUE, skipped);
            for (Path lib : libs) {
                if (Files.isDirectory(lib.resolve("assets"))) assetDirs.add(lib.resolve("assets").toString());
                Path libManifest = lib.resolve("AndroidManifest.xml"), rTxt = lib.resolve("R.txt");
                String pkg = Files.isRegularFile(libManifest) ? pkgOf(libManifest) : null;
                // Only libraries with their own package (not the app's) and a non-empty R.txt get
                // a library R class.
                if (pkg != null && !pkg.equals(appPkg) && Files.isRegularFile(rTxt) && Files.size(rTxt) > 0) pkgs.add(pkg);
                Path dst = resOut.resolve(lib.getFileName());
                // A library is passed to aapt only if filterRes copied at least one file for it.
                if (filterRes(lib.resolve("res"), dst, macros, renameAttrs, maxApi, skipped)) resDirs.add(dst.toString());
            }

            // 3. aapt
            deleteTree(gen);
            // gen was just emptied, so R classes of libraries that have since gone away disappear
            // too.
            Files.createDirectories(gen);
            // The app's filtered res is the first -S, ahead of every library, so aapt v1 gives its
            // resources precedence. --auto-add-overlay lets later -S dirs add resources the
            // earlier ones lack.
            List<String> cmd = new ArrayList<>(Arrays.asList(opt.getOrDefault("aapt", "aapt"), "package", "-f", "-m",
                    "--auto-add-overlay", "--no-crunch", "-M", manifest.toString(), "-I", framework,
                    "-J", gen.toString(), "-F", apk.toString(), "-S", appResFiltered.toString()));
            for (String d : resDirs) { cmd.add("-S"); cmd.add(d); }
            if (appAssets != null && Files.isDirectory(appAssets)) { cmd.add("-A"); cmd.add(appAssets.toString()); }
            for (String d : assetDirs) { cmd.add("-A"); cmd.add(d); }
            // In full mode, aapt writes a complete R class for each library package; the packages
            // are colon-separated.
            if (!stubs && !pkgs.isEmpty()) { cmd.add("--extra-packages"); cmd.add(String.join(":", pkgs)); }
            System.out.println("[AndroidRes] " + libs.size() + " AARs, " + resDirs.size() + " res dirs, " + pkgs.size()
                    + " library R packages (" + (stubs ? "subclass stubs of " + appPkg + ".R" : "full copies") + "), "
                    + macros.size() + " macros inlined, " + skipped[0] + " files above --max-api dropped");
            if (opt.containsKey("print-cmd")) System.out.println(String.join(" ", cmd));
            // aapt's output goes straight to this console. A non-zero exit code ends the program
            // with that same code.
            int rc = new ProcessBuilder(cmd).inheritIO().start().waitFor();
            if (rc != 0) { System.err.println("[AndroidRes] aapt failed rc=" + rc); System.exit(rc); }
            // The stubs must come after aapt, because they are built from the app R.java it just
            // generated.
            if (stubs) writeRStubs(appR, appPkg, pkgs, gen);
            // The stamp is written last, so a failed aapt run or stub step leaves the old stamp in
            // place and the next run retries.
            Files.write(stampFile, stamp.getBytes(StandardCharsets.UTF_8));
        }

        // 4. Robolectric: binary resources via test_config.properties (what AGP writes for includeAndroidResources)
        if (opt.containsKey("test-config-dir")) {
            // This runs every time, outside the stamp check, at the resource path where
            // Robolectric looks for this file.
            Path cfg = Paths.get(opt.get("test-config-dir")).resolve("com/android/tools/test_config.properties");
            Files.createDirectories(cfg.getParent());
            Properties props = new Properties();
            // Absolute paths keep the properties valid for tests that run from another working
            // directory.
            props.setProperty("android_resource_apk", apk.toAbsolutePath().toString());
            props.setProperty("android_merged_manifest", manifest.toAbsolutePath().toString());
            if (appAssets != null) props.setProperty("android_merged_assets", appAssets.toAbsolutePath().toString());
            props.setProperty("android_custom_package", appPkg);
            try (Writer w = Files.newBufferedWriter(cfg)) { props.store(w, "generated by tools/AndroidRes.java"); }
        }
    }

    /** symbolic links to every file of src but the excluded ones (paths relative to src) */
    static void linkSources(Path src, Path out, Set<String> excludes) throws IOException {
        // out is wiped first, so files deleted from src or newly excluded vanish from the compiled
        // tree.
        deleteTree(out);
        List<Path> files;
        try (Stream<Path> s = Files.walk(src)) { files = s.filter(Files::isRegularFile).collect(Collectors.toList()); }
        for (Path f : files) {
            String rel = src.relativize(f).toString();
            // Excludes must equal the relative path exactly, in the platform's separator form,
            // such as "a/b/C.kt" on Unix.
            if (excludes.contains(rel)) continue;
            Path t = out.resolve(rel);
            Files.createDirectories(t.getParent());
            // Link targets are absolute, so the links resolve wherever out lies.
            Files.createSymbolicLink(t, f.toAbsolutePath());
        }
    }

    /** copies res -> dst applying the aapt-v1 rewrites; false if there was nothing to copy. */
    static boolean filterRes(Path res, Path dst, Map<String, String> macros, Set<String> renameAttrs, int maxApi, int[] skipped) throws IOException {
        // This returns false both when res is missing and when every file was dropped, since any
        // then stays false.
        if (!Files.isDirectory(res)) return false;
        List<Path> files;
        // Sorting makes the copy order, and so the skipped count, deterministic.
        try (Stream<Path> s = Files.walk(res)) { files = s.filter(Files::isRegularFile).sorted().collect(Collectors.toList()); }
        boolean any = false;
        for (Path f : files) {
            String dir = f.getParent().getFileName().toString();
            // Only the parent dir name is checked, and only a trailing -vN qualifier counts. With
            // maxApi 30, values-v31 is skipped (31 > 30), while values-v30 and layout-land are
            // kept.
            Matcher vq = Pattern.compile("-v(\\d+)$").matcher(dir);
            if (vq.find() && Integer.parseInt(vq.group(1)) > maxApi) { skipped[0]++; continue; }
            Path t = dst.resolve(res.relativize(f).toString());
            Files.createDirectories(t.getParent());
            any = true;
            // Files that are not XML, such as images or fonts, are copied unchanged.
            if (!f.getFileName().toString().endsWith(".xml")) { Files.copy(f, t, StandardCopyOption.REPLACE_EXISTING); continue; }
            String xml = read(f);
            if (dir.startsWith("values")) {
                // Macro definitions are removed from values, since their values were gathered
                // earlier and are inlined below.
                xml = MACRO.matcher(xml).replaceAll("");
                // Only percentage dimens are rewritten. For example, <dimen name="x">30%</dimen>
                // becomes <item name="x" type="dimen">30%</item>, while a dimen like 4dp stays as
                // it is.
                xml = xml.replaceAll("<dimen\\s+name=\"([^\"]+)\"\\s*>([^<]*%)</dimen>", "<item name=\"$1\" type=\"dimen\">$2</item>");
                // The whitespace after "id" keeps longer tag names from matching.
                xml = xml.replaceAll("<id(\\s)", "<item type=\"id\"$1").replace("</id>", "</item>");
                // The format attribute is dropped from android: attrs whether it comes before the
                // name, as here, or after it, as on the next line. App-defined attrs keep their
                // format.
                xml = xml.replaceAll("<attr\\s+format=\"[^\"]*\"\\s+name=\"(android:[^\"]+)\"", "<attr name=\"$1\"");
                xml = xml.replaceAll("<attr\\s+name=\"(android:[^\"]+)\"\\s+format=\"[^\"]*\"", "<attr name=\"$1\"");
                // Only the self-closing form is renamed. For example, <attr name="android:lStar"/>
                // becomes <attr name="android_lStar" format="float"/>.
                for (String a : renameAttrs)
                    xml = xml.replaceAll("<attr\\s+name=\"android:" + a + "\"\\s*/>", "<attr name=\"android_" + a + "\" format=\"float\"/>");
            } else {
                // Only double-quoted @id/ references in non-values XML are turned into
                // declarations.
                xml = xml.replace("\"@id/", "\"@+id/");
            }
            // Inlining covers every XML file, values files included, once their definitions have
            // been stripped.
            if (xml.contains("@macro/")) xml = inlineMacros(xml, macros);
            Files.write(t, xml.getBytes(StandardCharsets.UTF_8));
        }
        return any;
    }

    /** app R.java with non-final nested classes + per-library R whose nested classes extend the app's:
     *  library bytecode's getstatic androidx/appcompat/R$attr.x resolves through the superclass (JVMS 5.4.3.2). */
    static void writeRStubs(Path appR, String appPkg, Set<String> pkgs, Path gen) throws IOException {
        // This reads the app R.java that aapt wrote in the same run.
        String r = read(appR);
        List<String> types = new ArrayList<>();
        // The nested type names (attr, id, styleable and so on) are collected before the rewrite
        // removes the pattern they match.
        Matcher m = Pattern.compile("public static final class (\\w+) \\{").matcher(r);
        while (m.find()) types.add(m.group(1));
        // Dropping final from the nested classes lets each library's nested classes extend them.
        Files.write(appR, r.replaceAll("public static final class (\\w+) \\{", "public static class $1 {").getBytes(StandardCharsets.UTF_8));
        for (String pkg : pkgs) {
            // Each library R gets a nested class for every type of the app R, whether or not the
            // library uses it. Each nested class extends the app's class of the same name and has
            // a private constructor.
            StringBuilder sb = new StringBuilder("/* generated by tools/AndroidRes.java */\npackage " + pkg + ";\n\npublic final class R {\n    private R() {}\n");
            for (String t : types) sb.append("    public static final class ").append(t).append(" extends ").append(appPkg).append(".R.").append(t).append(" { private ").append(t).append("() {} }\n");
            sb.append("}\n");
            Path f = gen.resolve(pkg.replace('.', '/')).resolve("R.java");
            Files.createDirectories(f.getParent());
            Files.write(f, sb.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    /** --aars holds .aar files (copy-dependencies) or exploded dirs; returns exploded dirs. */
    static List<Path> explode(Path aars, Path into) throws IOException {
        // A missing --aars dir yields no libraries, and the steps after it see an empty list.
        List<Path> out = new ArrayList<>();
        if (!Files.isDirectory(aars)) return out;
        List<Path> entries;
        try (Stream<Path> s = Files.list(aars)) { entries = s.sorted().collect(Collectors.toList()); }
        for (Path e : entries) {
            // Subdirectories count as already exploded and are used in place.
            if (Files.isDirectory(e)) { out.add(e); continue; }
            String n = e.getFileName().toString();
            if (!n.endsWith(".aar")) continue;
            // The target dir is the file name minus ".aar".
            Path dir = into.resolve(n.substring(0, n.length() - 4));
            Path marker = dir.resolve(".exploded");
            // The AAR is re-extracted when the marker is missing or older than the AAR. The marker
            // is written only after unzip completes, so an interrupted extract is redone.
            if (!Files.isRegularFile(marker) || Files.getLastModifiedTime(marker).compareTo(Files.getLastModifiedTime(e)) < 0) {
                deleteTree(dir);
                unzip(e, dir, false);
                Files.write(marker, new byte[0]);
            }
            out.add(dir);
        }
        return out;
    }

    static void extractClasses(List<Path> libs, Path out) throws IOException {
        // The marker lives inside out, next to the extracted classes.
        Path marker = out.resolve("META-INF/aar-classes.stamp");
        StringBuilder sb = new StringBuilder();
        for (Path lib : libs) sb.append(lib).append('\n');
        // Only the list of lib paths is compared, not file contents or times.
        if (Files.isRegularFile(marker) && read(marker).equals(sb.toString())) return;
        for (Path lib : libs) {
            List<Path> jars = new ArrayList<>();
            if (Files.isRegularFile(lib.resolve("classes.jar"))) jars.add(lib.resolve("classes.jar"));
            // Jars are unzipped into one tree in sorted order. An entry seen again overwrites the
            // earlier copy.
            if (Files.isDirectory(lib.resolve("libs"))) try (Stream<Path> s = Files.list(lib.resolve("libs"))) { s.filter(p -> p.toString().endsWith(".jar")).sorted().forEach(jars::add); }
            for (Path j : jars) unzip(j, out, true);
        }
        Files.createDirectories(marker.getParent());
        Files.write(marker, sb.toString().getBytes(StandardCharsets.UTF_8));
    }

    static void unzip(Path zip, Path out, boolean classes) throws IOException {
        try (ZipInputStream z = new ZipInputStream(new BufferedInputStream(Files.newInputStream(zip)))) {
            for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
                // keep META-INF/*.kotlin_module (kotlinc needs them for top-level functions) and services
                if (e.isDirectory() || classes && e.getName().equals("META-INF/MANIFEST.MF")) continue;
                // An entry whose normalized path falls outside out, such as "../x", is skipped.
                Path t = out.resolve(e.getName()).normalize();
                if (!t.startsWith(out)) continue;
                Files.createDirectories(t.getParent());
                // This copies the current entry from the stream up to that entry's end.
                Files.copy(z, t, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static String inlineMacros(String s, Map<String, String> macros) {
        Matcher m = Pattern.compile("@macro/([A-Za-z0-9_.]+)").matcher(s);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String v = macros.get(m.group(1));
            if (v == null) throw new IllegalStateException("unknown macro " + m.group(1));
            m.appendReplacement(sb, Matcher.quoteReplacement(v));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    static List<Path> valuesFiles(Path res) throws IOException {
        if (!Files.isDirectory(res)) return Collections.emptyList();
        try (Stream<Path> s = Files.walk(res, 2)) {
            return s.filter(p -> Files.isRegularFile(p) && p.toString().endsWith(".xml") && p.getParent().getFileName().toString().startsWith("values")).sorted().collect(Collectors.toList());
        }
    }

    /**
     * Null or missing roots, such as absent assets, add nothing. Each file adds a line of its
     * path, size and mtime in milliseconds, in sorted order.
     */
    static String fingerprint(Path... roots) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (Path root : roots) {
            if (root == null || !Files.exists(root)) continue;
            try (Stream<Path> s = Files.walk(root, 3)) {
                for (Path f : s.filter(Files::isRegularFile).sorted().collect(Collectors.toList()))
                    sb.append(f).append(' ').append(Files.size(f)).append(' ').append(Files.getLastModifiedTime(f).toMillis()).append('\n');
            }
        }
        return sb.toString();
    }

    static String pkgOf(Path manifest) throws IOException {
        // The lazy [^>]*? with DOTALL finds a double-quoted package attribute anywhere in the
        // opening manifest tag, even when it spans lines.
        Matcher m = Pattern.compile("<manifest[^>]*?\\spackage=\"([^\"]+)\"", Pattern.DOTALL).matcher(read(manifest));
        if (!m.find()) throw new IllegalStateException("no package= in " + manifest);
        return m.group(1);
    }

    static Set<String> set(String csv) {
        Set<String> s = new LinkedHashSet<>();
        // Values are split on commas or any whitespace, newlines included, and the word "none" is
        // ignored. For example, "lStar, none" gives {lStar}, and null gives an empty set.
        if (csv != null) for (String x : csv.split("[,\\s]+")) if (!x.isBlank() && !x.equals("none")) s.add(x.trim());
        return s;
    }

    static String read(Path p) throws IOException { return new String(Files.readAllBytes(p), StandardCharsets.UTF_8); }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        // Reverse path order deletes children before their parents. Files.walk does not follow
        // symbolic links, so linked sources are removed as links.
        try (Stream<Path> s = Files.walk(p)) { for (Path x : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(x); }
    }

    /**
     * A missing required option ends the run, and the message names the flag.
     */
    static String req(String k) {
        String v = opt.get(k);
        if (v == null) throw new IllegalArgumentException("missing --" + k);
        return v;
    }
}
