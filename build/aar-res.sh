#!/usr/bin/env bash
# Links the app's res/ with every AAR's res/ (as overlays) by Debian's aapt2, writes R for the app,
# the AAR packages and EXTRA_R_PACKAGES, the resource apk, and Robolectric's test_config.properties.
# The R classes are compiled here into the classes dir (the first commit's own R*.java stay out of the build).
# $1 aar dir  $2 R sources out  $3 test-classes dir  $4 app manifest  $5 classes dir  [$6 app res dir] [$7 assets dir]
set -euo pipefail
AAR_DIR=$1; RGEN=$2; TESTRES=$3; MANIFEST=$4; CLASSES=$5; APPRES=${6:-}; ASSETS=${7:-}
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
HERE=$(cd "$(dirname "$0")" && pwd)
OUT=$AAR_DIR/../aapt2; rm -rf "$OUT" "$RGEN"; mkdir -p "$OUT/flat" "$RGEN"
overlays=(); pkgs=()
for d in "$AAR_DIR"/*/; do
  d=${d%/}; n=$(basename "$d")
  [ -f "$d/AndroidManifest.xml" ] && pkgs+=("$(grep -oE 'package="[^"]+"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  if [ -d "$d/res" ]; then aapt2 compile --dir "$d/res" -o "$OUT/flat/$n.zip"; overlays+=(-R "$OUT/flat/$n.zip"); fi
done
app=()
if [ -n "$APPRES" ] && [ -d "$APPRES" ]; then aapt2 compile --dir "$APPRES" -o "$OUT/flat/app.zip"; app=("$OUT/flat/app.zip"); fi
extra=$(printf '%s\n' "${pkgs[@]}" ${EXTRA_R_PACKAGES//:/ } | sort -u | paste -sd: -)
opts=()
[ -f "$HERE/stable-ids.txt" ] && opts+=(--stable-ids "$HERE/stable-ids.txt")
[ -n "$ASSETS" ] && [ -d "$ASSETS" ] && opts+=(-A "$ASSETS")
cp "$MANIFEST" "$OUT/AndroidManifest.xml"
# the app's res is also the last overlay, so its values win over an AAR's of the same name
aapt2 link -I "$FRAMEWORK" --manifest "$OUT/AndroidManifest.xml" --auto-add-overlay "${opts[@]}" \
  "${app[@]}" "${overlays[@]}" ${app:+-R "${app[0]}"} --java "$RGEN" --extra-packages "$extra" -o "$OUT/resources.ap_"
# R's ids are constants copied into every class: when they change, Maven must recompile all.
sum=$(cat $(find "$RGEN" -name R.java | sort) | sha1sum)
if [ "$sum" != "$(cat "$AAR_DIR/../r.sha1" 2>/dev/null)" ]; then rm -rf "$AAR_DIR/../maven-status"; echo "$sum" > "$AAR_DIR/../r.sha1"; fi
mkdir -p "$CLASSES"
javac -nowarn -source 8 -target 8 -encoding UTF-8 -d "$CLASSES" $(find "$RGEN" -name R.java) 2>&1 | grep -v "^warning\|^Note\|^1 warning" || true
mkdir -p "$TESTRES/com/android/tools"
pkg=$(grep -oE 'package="[^"]+"' "$MANIFEST" | head -1 | cut -d'"' -f2)
cat > "$TESTRES/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$(cd "$OUT" && pwd)/AndroidManifest.xml
android_resource_apk=$(cd "$OUT" && pwd)/resources.ap_
android_custom_package=$pkg
PROPS
