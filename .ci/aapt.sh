#!/usr/bin/env bash
# Build step (run by Maven in generate-sources): unpacks each AAR's classes into the build's
# classes folder and runs aapt once over the app's and the AARs' resources, which makes R.java
# for the app and each AAR package and the resource table Robolectric reads.
set -eu
build=$1
root=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$build/classes/com/android/tools" "$build/exploded" "$build/generated-sources/r"
res_args=() packages=()
for aar in "$build"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$build/exploded/$name"
  if [ ! -f "$dir/.done" ]; then
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then unzip -q -o "$dir/classes.jar" -d "$build/classes"; fi
    touch "$dir/.done"
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res_args+=(-S "$dir/res"); fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  if [ -n "$pkg" ]; then packages+=("$pkg"); fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${res_args[@]}" \
  --extra-packages "$extra" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$build/generated-sources/r" -F "$build/resources.ap_"
cat > "$build/classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$build/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_custom_package=in.zalvelin.store_exchange_instacash
PROPS
