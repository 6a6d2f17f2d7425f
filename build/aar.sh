#!/bin/bash
# Maven puts no AAR on a class path. This unpacks the AARs that maven-dependency-plugin copied
# to TARGET/aar-files/<scope>/, puts their classes on the class paths (test-scope ones on the
# test one only), runs aapt for the R classes and the resource apk, and writes the
# test_config.properties through which Robolectric finds the app's manifest and resources.
set -euo pipefail
shopt -s nullglob
t=$(realpath -m "${1:-target}")
manifest=$PWD/src/main/AndroidManifest.xml
pkg() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -n1; }
res=(-S src/main/res) pkgs=()
for aar in "$t"/aar-files/*/*.aar; do
  scope=$(basename "$(dirname "$aar")")
  d=$t/aar/$(basename "$aar" .aar)
  rm -rf "$d"; mkdir -p "$d"; unzip -qo "$aar" -d "$d"
  out=$t/classes; [ "$scope" = test ] && out=$t/test-classes
  mkdir -p "$out"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ ! -f "$j" ] || unzip -qo "$j" -d "$out"; done
  if [ "$scope" != test ] && [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
    res+=(-S "$d/res"); pkgs+=("$(pkg "$d/AndroidManifest.xml")")
  fi
done
rm -rf "$t/classes/META-INF" "$t/test-classes/META-INF"  # the jars' manifests, not ours
mkdir -p "$t/generated-sources/r"
aapt package -f -m --auto-add-overlay -M "$manifest" \
  -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" \
  --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)" \
  -J "$t/generated-sources/r" -F "$t/resources.ap_"
mkdir -p "$t/test-classes/com/android/tools"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$manifest
android_resource_apk=$t/resources.ap_
android_custom_package=$(pkg "$manifest")
PROPS
