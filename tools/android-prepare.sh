#!/usr/bin/env bash
# Called by Maven (exec-maven-plugin, phase generate-sources) after maven-dependency-plugin
# has copied every AAR to $AAR_MAIN_DIR/*.aar (compile scope) and $AAR_TEST_DIR/*.aar (test).
#  1. unzips each AAR to <dir>/<name>/ and its classes.jar (+ libs/*.jar) onto the class path:
#     main AARs -> target/classes, test AARs (androidx.test monitor ...) -> target/test-classes
#  2. runs aapt over the app's res/ plus every AAR's res/, writing R.java for the app
#     package and for every AAR package (their classes read their own R at run time),
#     and the binary resource apk that Robolectric loads (test_config.properties points at it).
set -euo pipefail

for tool in aapt unzip; do
  command -v "$tool" >/dev/null || { echo "android-prepare: '$tool' not found (apt-get install aapt android-framework-res unzip)" >&2; exit 1; }
done
[ -f "$FRAMEWORK_APK" ] || { echo "android-prepare: $FRAMEWORK_APK missing (apt-get install android-framework-res)" >&2; exit 1; }

explode() { # aar-file classes-dest -> prints unpacked dir
  local aar=$1 dest=$2 d=${1%.aar}
  rm -rf "$d"; mkdir -p "$d" "$dest"
  unzip -qo "$aar" -d "$d"
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d "$dest"; fi
  done
  echo "$d"
}

res_args=()
pkgs=()
merged_assets="$(dirname "$RESOURCE_APK")/assets"
rm -rf "$merged_assets"; mkdir -p "$merged_assets"
for aar in "$AAR_MAIN_DIR"/*.aar; do
  [ -f "$aar" ] || continue
  d=$(explode "$aar" "$CLASSES_DIR")
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res_args+=(-S "$d/res"); fi
  if [ -d "$d/assets" ]; then cp -r "$d/assets/." "$merged_assets/"; fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)
  if [ -n "$p" ] && [ "$p" != "$ANDROID_PACKAGE" ]; then pkgs+=("$p"); fi
done
for aar in "${AAR_TEST_DIR:-/nonexistent}"/*.aar; do
  if [ -f "$aar" ]; then explode "$aar" "$TEST_CLASSES_DIR" >/dev/null; fi
done

for p in ${EXTRA_R_PACKAGES//:/ }; do pkgs+=("$p"); done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
# the app's assets and every AAR's (DeviceName reads its android-devices.db from them)
if [ -d "$ASSETS_DIR" ]; then cp -r "$ASSETS_DIR/." "$merged_assets/"; fi
assets=(-A "$merged_assets")

# aapt writes into a scratch dir; R_DIR is replaced only when its content changed,
# so an unchanged res/ does not make maven-compiler-plugin recompile everything.
tmp="$R_DIR.tmp"
rm -rf "$tmp"; mkdir -p "$tmp" "$(dirname "$RESOURCE_APK")"
set -x
aapt package -f -m --auto-add-overlay \
  -M "$MANIFEST" \
  -I "$FRAMEWORK_APK" \
  -S "$RES_DIR" "${res_args[@]}" \
  "${assets[@]}" \
  --custom-package "$ANDROID_PACKAGE" \
  --extra-packages "$extra" \
  -J "$tmp" \
  -F "$RESOURCE_APK"
{ set +x; } 2>/dev/null
if diff -rq "$tmp" "$R_DIR" >/dev/null 2>&1; then rm -rf "$tmp"; else rm -rf "$R_DIR"; mv "$tmp" "$R_DIR"; fi
