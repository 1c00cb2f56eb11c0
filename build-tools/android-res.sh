#!/usr/bin/env bash
# The Android steps Maven can't do itself; run by maven-antrun-plugin in generate-sources, after
# maven-dependency-plugin copied every AAR (direct + transitive) to
#   <build>/aar-files/main/ (compile + runtime scope) and <build>/aar-files/all/ (every scope).
#  1. unpacks each AAR into <build>/aars/<groupId.artifactId>/ and extracts its classes.jar (and
#     libs/*.jar) into <build>/classes (main AARs: then on the javac, kotlinc and surefire class
#     paths) or into <build>/test-classes (test-only AARs such as androidx.test:monitor)
#  2. runs Debian's aapt on src/main/res + every AAR's res/: R.java for the library package and
#     for every AAR package that has an R.txt (--extra-packages) into <build>/generated-sources/r,
#     and the resource APK <build>/resources.ap_ that Robolectric loads.
#  <game packages> (colon-separated) also get an R of the same resources: the game's R that the
#     host-facing code imports.
# Usage: android-res.sh <basedir> <build dir> [game packages]
set -euo pipefail
BASEDIR=${1:?basedir}; TARGET=${2:?build dir}; GAME_PKGS=${3:-}
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MANIFEST=$BASEDIR/src/main/AndroidManifest.xml
for t in aapt unzip; do
  command -v $t >/dev/null || { echo "$t not found: run .ci/run, or apt-get install aapt android-framework-res unzip" >&2; exit 1; }
done
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK not found: apt-get install android-framework-res" >&2; exit 1; }
pkg_of() { tr '\n' ' ' < "$1" | sed -n 's/.*<manifest[^>]*[[:space:]]package="\([^"]*\)".*/\1/p'; }

# 1. AARs (skipped when unchanged since the last build)
AARS=$TARGET/aars
mkdir -p "$AARS" "$TARGET/classes" "$TARGET/test-classes"
for f in "$TARGET"/aar-files/all/*.aar; do
  [ -e "$f" ] || continue
  name=$(basename "$f" .aar); d=$AARS/$name
  if [ -d "$d" ] && [ ! "$f" -nt "$d" ]; then continue; fi
  rm -rf "$d"; unzip -q -o "$f" -d "$d"
  if [ -e "$TARGET/aar-files/main/$name.aar" ]; then out=$TARGET/classes; else out=$TARGET/test-classes; fi
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -q -o "$j" -d "$out" -x 'META-INF/MANIFEST.MF' 2>/dev/null || [ $? -eq 11 ]; fi
  done
  # aapt2-only syntax that Debian's aapt (v1) rejects: <id name="x"/> -> <item type="id" name="x"/>
  if [ -d "$d/res" ]; then
    find "$d/res" -path '*/values*/*.xml' -exec sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
  fi
done

# 2. resources
# Debian's framework-res.apk is API 29, but AndroidX core >= 1.7 uses android:lStar (API 31). A tiny
# "android" package holding that attribute under its real public id is given to aapt as a second -I,
# so the AARs' R fields (e.g. androidx.core.R.styleable.ColorStateListItem_android_lStar) exist.
SUPP=$TARGET/framework-supplement
if [ ! -f "$SUPP/supplement.apk" ]; then
  mkdir -p "$SUPP/res/values"
  echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' > "$SUPP/AndroidManifest.xml"
  cat > "$SUPP/res/values/attrs.xml" <<'XML'
<resources>
  <attr name="lStar" format="float"/>
  <public type="attr" name="lStar" id="0x01010647"/>
</resources>
XML
  aapt package -f -x -M "$SUPP/AndroidManifest.xml" -S "$SUPP/res" -F "$SUPP/supplement.apk"
fi
self=$(pkg_of "$MANIFEST")
res=(-S "$BASEDIR/src/main/res")          # the first -S wins on conflicts
pkgs=()
if [ -n "$GAME_PKGS" ]; then IFS=: read -r -a pkgs <<< "$GAME_PKGS"; fi
for d in "$AARS"/*/; do
  [ -f "$d/AndroidManifest.xml" ] || continue
  if [ -d "${d}res" ] && [ -n "$(ls -A "${d}res")" ]; then res+=(-S "${d}res"); fi
  if [ -s "$d/R.txt" ]; then             # the AAR's code refers to <its package>.R
    p=$(pkg_of "$d/AndroidManifest.xml")
    if [ -n "$p" ] && [ "$p" != "$self" ]; then pkgs+=("$p"); fi
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
GEN=$TARGET/generated-sources/r
rm -rf "$GEN"; mkdir -p "$GEN"
aapt package -f -m --auto-add-overlay \
  -M "$MANIFEST" -I "$FRAMEWORK" -I "$SUPP/supplement.apk" "${res[@]}" \
  -J "$GEN" -F "$TARGET/resources.ap_" ${extra:+--extra-packages "$extra"} 2>&1 \
  | { grep -v 'entry index(1607) is beyond type entryCount\|ResTable_typeSpec entry count inconsistent' || true; }
echo "aapt: R for $self + ${#pkgs[@]} AAR packages from $(( ${#res[@]} / 2 )) res dirs -> $TARGET/resources.ap_"
