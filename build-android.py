#!/usr/bin/env python3
"""Maven's generate-sources step for what Maven can't do for an Android app.

1. Runs Debian's aapt on src/main/res and the manifest: R.java (package com.ffxiaomi.sdk) and the
   resource APK that Robolectric loads through com/android/tools/test_config.properties.
2. Unpacks the classes of every AAR (copied to target/aars) into target/classes.
3. Writes an R class for each AAR from its R.txt: each resource name gets one real-looking 0x7f id
   (R.txt holds placeholders), styleable indexes and arrays stay as written.
Usage: build-android.py <target directory>
"""
import io
import os
import re
import subprocess
import sys
import zipfile

target = sys.argv[1]
base = os.path.dirname(os.path.abspath(__file__))
gen = os.path.join(target, "generated-sources", "r")
classes = os.path.join(target, "classes")
apk = os.path.join(target, "app.apk")
manifest = os.path.join(base, "src", "main", "AndroidManifest.xml")
for folder in (gen, classes):
    os.makedirs(folder, exist_ok=True)
subprocess.run(["aapt", "package", "-f", "-m", "-M", manifest, "-S", os.path.join(base, "src", "main", "res"),
                "-I", "/usr/share/android-framework-res/framework-res.apk", "-J", gen, "-F", apk], check=True)
if not os.path.isfile(apk):
    sys.exit("aapt wrote no " + apk)

ids = {}
aars = os.path.join(target, "aars")
for name in sorted(os.listdir(aars)):
    with zipfile.ZipFile(os.path.join(aars, name)) as aar:
        entries = aar.namelist()
        for entry in entries:
            if entry == "classes.jar" or (entry.startswith("libs/") and entry.endswith(".jar")):
                with zipfile.ZipFile(io.BytesIO(aar.read(entry))) as jar:
                    jar.extractall(classes)
        if "R.txt" not in entries:
            continue
        package = re.search(r'package="([^"]+)"', aar.read("AndroidManifest.xml").decode()).group(1)
        types = {}
        for line in aar.read("R.txt").decode().splitlines():
            if not line.strip():
                continue
            kind, kind_type, field, value = line.split(" ", 3)
            if kind == "int" and kind_type != "styleable":
                value = hex(ids.setdefault((kind_type, field), 0x7fa00000 + len(ids)))
            types.setdefault(kind_type, []).append(f"    public static {kind} {field} = {value};")
    folder = os.path.join(gen, *package.split("."))
    os.makedirs(folder, exist_ok=True)
    with open(os.path.join(folder, "R.java"), "w") as out:
        out.write(f"package {package};\n\npublic final class R {{\n")
        for kind_type, fields in types.items():
            out.write(f"  public static final class {kind_type} {{\n" + "\n".join(fields) + "\n  }\n")
        out.write("}\n")

config = os.path.join(classes, "com", "android", "tools")
os.makedirs(config, exist_ok=True)
with open(os.path.join(config, "test_config.properties"), "w") as out:
    out.write(f"android_resource_apk={apk}\nandroid_merged_manifest={manifest}\n"
              "android_custom_package=com.ffxiaomi.sdk\n")
