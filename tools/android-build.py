#!/usr/bin/env python3
"""Build step run by Maven in generate-sources (there is no Android Gradle plugin here).

Unpacks the copied AARs (classes onto the compile and test class paths), runs Debian's aapt over
the app's res and the libraries' res, writes R for the app and for each library package, and
writes the test_config.properties through which Robolectric loads the resources.
"""
import glob, os, re, shutil, subprocess, sys, zipfile

target = os.path.abspath(sys.argv[1])
root = os.path.dirname(target)
APP = "com.solnovia.waterAffairs"
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
gen, work = os.path.join(target, "generated-sources", "r"), os.path.join(target, "aar")


def unpack(aar, classes):
    out = os.path.join(work, os.path.basename(aar)[:-4])
    if not os.path.exists(out):
        zipfile.ZipFile(aar).extractall(out)
    for jar in [os.path.join(out, "classes.jar")] + glob.glob(os.path.join(out, "libs", "*.jar")):
        if os.path.exists(jar):
            zipfile.ZipFile(jar).extractall(classes)
    return out


def fix_res(lib):
    """Rewrites what aapt 1 rejects in today's library resources."""
    res = os.path.join(lib, "res")
    rtxt = os.path.join(lib, "R.txt")
    ids = re.findall(r"^int id (\S+) ", open(rtxt).read(), re.M) if os.path.exists(rtxt) else []
    if ids:  # layouts that read @id/x before declaring it
        os.makedirs(os.path.join(res, "values"), exist_ok=True)
        with open(os.path.join(res, "values", "zz_ids.xml"), "w") as f:
            f.write("<resources>%s</resources>" % "".join('<item type="id" name="%s"/>' % i for i in ids))
    for path in glob.glob(os.path.join(res, "values*", "*.xml")):
        text = open(path, encoding="utf-8").read()
        new = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
        new = re.sub(r'<attr format="[^"]*" (name="android:[^"]+")', r"<attr \1", new)
        new = re.sub(r'(<attr name="android:[^"]+")\s+format="[^"]*"', r"\1", new)
        new = new.replace('<attr name="android:lStar"/>', '<attr name="android_lStar" format="float"/>')
        if new != text:
            open(path, "w", encoding="utf-8").write(new)


def read_symbols(path):
    symbols = {}
    for line in open(path):
        kind, type_, name, value = line.rstrip("\n").split(" ", 3)
        symbols[(type_, name)] = (kind, value)
    return symbols


def write_r(package, entries, app_symbols):
    types = {}
    for type_, name in entries:
        if (type_, name) in app_symbols:
            types.setdefault(type_, []).append((name,) + app_symbols[(type_, name)])
    body = []
    for type_, fields in sorted(types.items()):
        body.append("  public static final class %s {" % type_)
        for name, kind, value in fields:
            value = "new int[] %s" % value if kind == "int[]" else value
            body.append("    public static final %s %s = %s;" % (kind, name, value))
        body.append("  }")
    folder = os.path.join(gen, *package.split("."))
    os.makedirs(folder, exist_ok=True)
    with open(os.path.join(folder, "R.java"), "w") as f:
        f.write("package %s;\n\npublic final class R {\n%s\n}\n" % (package, "\n".join(body)))


def main():
    os.makedirs(gen, exist_ok=True)
    libs = [unpack(a, os.path.join(target, "classes")) for a in sorted(glob.glob(os.path.join(target, "aars", "main", "*.aar")))]
    for a in sorted(glob.glob(os.path.join(target, "aars", "test", "*.aar"))):
        unpack(a, os.path.join(target, "test-classes"))
    assets = os.path.join(target, "assets")
    os.makedirs(assets, exist_ok=True)
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
           "-M", os.path.join(root, "src", "main", "AndroidManifest.xml"), "-I", FRAMEWORK,
           "-S", os.path.join(root, "src", "main", "res")]
    for lib in libs:
        fix_res(lib)
        if os.path.isdir(os.path.join(lib, "res")):
            cmd += ["-S", os.path.join(lib, "res")]
        if os.path.isdir(os.path.join(lib, "assets")):
            shutil.copytree(os.path.join(lib, "assets"), assets, dirs_exist_ok=True)
    symbols_dir = os.path.join(target, "r-symbols")
    os.makedirs(symbols_dir, exist_ok=True)
    apk = os.path.join(target, "resources.ap_")
    cmd += ["-A", assets, "-J", gen, "--output-text-symbols", symbols_dir, "-F", apk]
    subprocess.run(cmd, check=True)
    app_symbols = read_symbols(os.path.join(symbols_dir, "R.txt"))
    packages = {}
    for lib in libs:
        rtxt, manifest = os.path.join(lib, "R.txt"), os.path.join(lib, "AndroidManifest.xml")
        if os.path.exists(rtxt) and os.path.getsize(rtxt):
            package = re.search(r'package="([^"]+)"', open(manifest, encoding="utf-8").read()).group(1)
            packages.setdefault(package, set()).update(read_symbols(rtxt))
    for package, entries in packages.items():
        if package != APP:
            write_r(package, sorted(entries), app_symbols)
    config = os.path.join(target, "test-classes", "com", "android", "tools")
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, "test_config.properties"), "w") as f:
        f.write("android_merged_manifest=%s\nandroid_merged_assets=%s\nandroid_resource_apk=%s\n"
                "android_custom_package=%s\n" % (os.path.join(root, "src", "main", "AndroidManifest.xml"), assets, apk, APP))


main()
