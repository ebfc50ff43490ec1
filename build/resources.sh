#!/usr/bin/env bash
# Unpacks the AAR dependencies (classes onto the class path, res/ into aapt), makes the R classes
# with aapt and tells Robolectric where the resources and the manifest are.
set -euo pipefail
out="$1"
root="$(cd "$(dirname "$0")/.." && pwd)"
gen="$out/generated-sources/r"
mkdir -p "$out/classes" "$out/test-classes/com/android/tools" "$gen" "$out/aar"
res_args=(-S "$root/src/main/res")
pkgs="com.renvatec.apps.framework"
for aar in "$out"/aars/*.aar; do
  name="$(basename "$aar" .aar)"
  dir="$out/aar/$name"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$out/classes"
  fi
  if [ -d "$dir/res" ]; then res_args+=(-S "$dir/res"); fi
  if [ -s "$dir/R.txt" ]; then
    pkg="$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n1)"
    pkgs="$pkgs:$pkg"
  fi
done
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$gen" --extra-packages "$pkgs" \
  -F "$out/resources.ap_"
# The app keeps its own Manifest class with the custom permission.
rm -f "$gen/com/renvatec/apps/note/Manifest.java"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<EOT
android_resource_apk=$out/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_custom_package=com.renvatec.apps.note
EOT
