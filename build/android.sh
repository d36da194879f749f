#!/usr/bin/env bash
# Android step of the build, run by exec-maven-plugin at generate-sources, after
# maven-dependency-plugin copied every AAR dependency to target/aar-files/.
#  0. unzip each AAR to target/aar/<group.artifact-version>/ and the classes in its classes.jar and
#     libs/*.jar to target/classes, which Maven puts on the compile and the test class path.
#  1. aapt (Debian's, Android 10) compiles the app's res/ plus every AAR's res/ into one
#     resource APK (target/resources.ap_) and writes R.java for the app package AND every
#     library package (--extra-packages), all with the same ids.
#  2. every AAR's assets/ (e.g. Iconify's font) and the app's assets/ go into one folder.
#  3. Robolectric is told where these are via com/android/tools/test_config.properties.
# usage: android.sh <basedir> <build directory> <app package>
set -euo pipefail
BASEDIR=$1; TARGET=$2; APP_PKG=$3
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AAPT=${AAPT:-aapt}
command -v "$AAPT" >/dev/null && command -v unzip >/dev/null && [ -f "$FRAMEWORK_RES" ] || {
  echo "need Debian packages aapt, android-framework-res and unzip" >&2; exit 1; }

AAR_DIR=$TARGET/aar
rm -rf "$AAR_DIR"; mkdir -p "$AAR_DIR" "$TARGET/classes"
for f in "$TARGET"/aar-files/*.aar; do
  d=$AAR_DIR/$(basename "$f" .aar)
  unzip -q -o "$f" -d "$d"
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -q -o "$j" -d "$TARGET/classes"; fi
  done
  # aapt 1 doesn't know aapt 2's <id name="x"/> (lifecycle 2.3, savedstate 1.1): write it the old way
  if [ -d "$d/res" ]; then
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
  fi
done
# copy-dependencies copies them again on the next build: no stale AAR survives a version change
rm -rf "$TARGET/aar-files"
GEN=$TARGET/generated-sources/aapt
ASSETS=$TARGET/merged-assets
APK=$TARGET/resources.ap_
rm -rf "$GEN" "$ASSETS" "$APK"; mkdir -p "$GEN" "$ASSETS"

# app resources first: with aapt 1 the first -S wins over later ones
RES=(); [ -d "$BASEDIR/src/main/res" ] && RES+=(-S "$BASEDIR/src/main/res")
PKGS=()
for d in "$AAR_DIR"/*/; do
  d=${d%/}
  pkg=$(tr '\n' ' ' < "$d/AndroidManifest.xml" | sed -n 's/.*<manifest[^>]*package="\([^"]*\)".*/\1/p')
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then RES+=(-S "$d/res"); PKGS+=("$pkg")
  elif [ -s "$d/R.txt" ]; then PKGS+=("$pkg"); fi
  if [ -d "$d/assets" ]; then cp -r "$d/assets/." "$ASSETS/"; fi
done
if [ -d "$BASEDIR/src/main/assets" ]; then cp -r "$BASEDIR/src/main/assets/." "$ASSETS/"; fi
# assets/tessdata/eng.traineddata (SingleGroup.copyTessData): Debian's tesseract-ocr-eng data
mkdir -p "$ASSETS/tessdata"
cp "${TESSDATA:-/usr/share/tesseract-ocr/5/tessdata}/eng.traineddata" "$ASSETS/tessdata/"
EXTRA=$(printf '%s\n' "${PKGS[@]}" | { grep -vx "$APP_PKG" || true; } | sort -u | paste -sd: -)

"$AAPT" package -f -m --auto-add-overlay --no-crunch \
  -M "$BASEDIR/src/main/AndroidManifest.xml" "${RES[@]}" -A "$ASSETS" \
  -I "$FRAMEWORK_RES" -J "$GEN" -F "$APK" --extra-packages "$EXTRA"

CFG=$TARGET/test-classes/com/android/tools
mkdir -p "$CFG"
cat > "$CFG/test_config.properties" <<PROPS
android_merged_manifest=$BASEDIR/src/main/AndroidManifest.xml
android_merged_assets=$ASSETS
android_resource_apk=$APK
android_custom_package=$APP_PKG
PROPS
echo "aapt: $(( ${#RES[@]} / 2 )) res dirs, R for $APP_PKG + ${#PKGS[@]} library packages"
