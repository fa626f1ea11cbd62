#!/usr/bin/env python3
"""Links the app's resources with Debian's aapt, as the Android build would.

Usage: link_resources.py <aar folder> <classes folder> <work folder> <R source folder> <apk out>

Each AAR in <aar folder>: its classes.jar goes into <classes folder>; its res/ is copied to
<work folder>, with `<id name="x"/>` rewritten to `<item type="id" name="x"/>` (aapt 1 rejects the
former), and linked with src/main/res against the framework's resources. R is generated for the
app, for each AAR's package, and for the packages whose files use R bare or import it.
"""
import glob, os, re, shutil, subprocess, sys, zipfile

aars, classes, work, gen, apk = sys.argv[1:6]
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
EXTRA = ["unnamed", "ae.belvatro.libraryuaepass", "com.daimajia.easing"]

shutil.rmtree(work, ignore_errors=True)
os.makedirs(classes, exist_ok=True)
res_dirs, packages = [], []
for aar in sorted(glob.glob(os.path.join(aars, "*.aar"))):
    name = os.path.basename(aar)[:-4]
    with zipfile.ZipFile(aar) as z:
        names = z.namelist()
        if "classes.jar" in names:
            jar = z.extract("classes.jar", os.path.join(work, name))
            with zipfile.ZipFile(jar) as j:
                j.extractall(classes)
        res = [n for n in names if n.startswith("res/") and not n.endswith("/")]
        if not res:
            continue
        z.extractall(os.path.join(work, name), res + ["AndroidManifest.xml"])
    manifest = open(os.path.join(work, name, "AndroidManifest.xml"), encoding="utf-8").read()
    packages.append(re.search(r'package="([^"]+)"', manifest).group(1))
    res_dirs.append(os.path.join(work, name, "res"))
    for values in glob.glob(os.path.join(work, name, "res", "values*", "*.xml")):
        text = open(values, encoding="utf-8").read()
        fixed = re.sub(r'<id name=("[^"]*")\s*/>', r'<item type="id" name=\1/>', text)
        if fixed != text:
            open(values, "w", encoding="utf-8").write(fixed)

os.makedirs(gen, exist_ok=True)
cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-J", gen,
       "-M", "src/main/AndroidManifest.xml", "-S", "src/main/res"]
for d in res_dirs:
    cmd += ["-S", d]
cmd += ["-A", "src/main/assets", "-I", FRAMEWORK,
        "--extra-packages", ":".join(sorted(set(packages)) + EXTRA), "-F", apk]
sys.exit(subprocess.call(cmd))
