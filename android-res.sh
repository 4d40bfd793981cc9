#!/usr/bin/env bash
# bash android-res.sh <basedir> <build dir>   (needs Debian's aapt, android-framework-res and unzip)
# Unzips the AARs' classes, makes R.java and the resource package with aapt, and writes the
# test_config.properties through which Robolectric finds the manifest and the resources.
set -euo pipefail
B=$(cd "$1" && pwd); T=$(cd "$2" && pwd); M="$B/src/main/AndroidManifest.xml"
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
pkg() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -n1; }
rm -rf "$T/aar-x" "$T/generated-sources/r" "$T/test-aar-classes"
mkdir -p "$T/aar-x" "$T/classes" "$T/test-aar-classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
res=(); pkgs=()
for scope in main all; do
  for aar in "$T/aar/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    n=$(basename "$aar" .aar); d="$T/aar-x/$n"
    if [ $scope = all ] && [ -e "$T/aar/main/$n.aar" ]; then continue; fi   # seen in main
    if [ $scope = main ]; then dest="$T/classes"; else dest="$T/test-aar-classes"; fi
    unzip -q -o "$aar" -d "$d"
    for j in "$d/classes.jar" "$d"/libs/*.jar; do if [ -f "$j" ]; then unzip -q -o "$j" -d "$dest"; fi; done
    if [ $scope = main ]; then
      if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then res+=(-S "$d/res"); fi
      pkgs+=("$(pkg "$d/AndroidManifest.xml")")
    fi
  done
done
aapt package -f -m --auto-add-overlay -M "$M" -S "$B/src/main/res" "${res[@]}" -I "$FW" \
  --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)" \
  -J "$T/generated-sources/r" -F "$T/app.ap_"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n' \
  "$M" "$T/app.ap_" "$(pkg "$M")" > "$T/test-classes/com/android/tools/test_config.properties"
