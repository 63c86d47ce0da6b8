#!/bin/bash
# Turns the AARs that pom.xml names into one class-path jar (build/android-libs.jar) and runs Debian's
# aapt over src/main/res and the AARs' res: R classes (compiled into the same jar) and build/resources.ap_.
set -euo pipefail
cd "$(dirname "$0")"
B=build
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p $B
[ -s $B/android-libs.jar ] || python3 -c "import zipfile; zipfile.ZipFile('$B/android-libs.jar','w').writestr('empty','')"
rm -rf $B/aars $B/aar $B/classes $B/gen
mvn -q -B org.apache.maven.plugins:maven-dependency-plugin:3.6.1:copy-dependencies -DincludeTypes=aar -DoutputDirectory=$B/aars
mkdir -p $B/aar $B/classes $B/gen
RES=() PKGS=()
for a in $B/aars/*.aar; do
  d=$B/aar/$(basename "$a" .aar)
  unzip -q -o "$a" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qq -o "$j" -d $B/classes -x 'META-INF/MANIFEST.MF'; done
  if [ -d "$d/res" ] && [ -s "$d/R.txt" ]; then
    RES+=(-S "$d/res")
    PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
# aapt v1 (API 29) can't read parts of newer AAR res: fix the extracted copies.
python3 - $B/aar <<'PY'
import os, re, sys, shutil, glob
root = sys.argv[1]
macros = {}
for f in glob.glob(root + '/*/res/values*/*.xml'):
    for m in re.finditer(r'<macro name="([^"]+)">([^<]*)</macro>', open(f).read()):
        macros[m.group(1)] = m.group(2)
for d in glob.glob(root + '/*/res/*-v3[0-9]*'):
    shutil.rmtree(d)
for f in glob.glob(root + '/*/res/*/*.xml'):
    s = t = open(f).read()
    t = re.sub(r'\s*<attr name="android:lStar"\s*/>', '', t)
    t = re.sub(r'@macro/([A-Za-z0-9_.]+)', lambda m: macros[m.group(1)], t)
    t = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', '', t)
    t = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', t)
    t = re.sub(r'(<attr name="android:[^"]+")\s+format="[^"]*"', r'\1', t)
    t = re.sub(r'<attr format="[^"]*" (name="android:[^"]+")', r'<attr \1', t)
    t = re.sub(r'<dimen name="([^"]+)">([0-9.]+%)</dimen>', r'<item type="dimen" format="fraction" name="\1">\2</item>', t)
    t = t.replace('"@id/', '"@+id/')
    if t != s:
        open(f, 'w').write(t)
PY
aapt package -f -m --auto-add-overlay -I $FW -M src/main/AndroidManifest.xml -S src/main/res "${RES[@]}" \
  -J $B/gen --extra-packages "$(IFS=:; echo "${PKGS[*]}")" -F $B/resources.ap_
# androidx.core reads ColorStateListItem_android_lStar on API 31+: give it the index of ColorStateListItem_lStar.
for r in $(grep -rl 'ColorStateListItem_lStar' $B/gen); do
  i=$(sed -n 's/.*int ColorStateListItem_lStar\s*=\s*\([0-9]*\);.*/\1/p' "$r" | head -1)
  grep -q ColorStateListItem_android_lStar "$r" || sed -i "0,/int ColorStateListItem_lStar/s//int ColorStateListItem_android_lStar=$i;\n    public static final int ColorStateListItem_lStar/" "$r"
done
javac -nowarn -d $B/classes $(find $B/gen -name R.java)
rm -f $B/android-libs.jar
(cd $B/classes && jar cf ../android-libs.jar .)
