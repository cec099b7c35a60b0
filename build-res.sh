#!/bin/bash
# Called by Maven (generate-sources): puts each AAR's classes on the class path, packages the
# resources, manifest and assets with Debian's aapt into the resource package that Robolectric
# loads, writes com.alipay.sdk.R, and tells Robolectric where all of it is.
set -e
cd "$(dirname "$0")"
T=$PWD/target; A=$T/aapt
for a in "$T"/aar/*.aar; do
  d=$T/aar/$(basename "$a" .aar)
  unzip -oq "$a" classes.jar 'res/*' -d "$d" || true
  if [ -f "$d/classes.jar" ]; then unzip -oq "$d/classes.jar" -x 'META-INF/*' -d "$T/classes"; fi
done
mkdir -p "$A/gen" "$T/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay --extra-packages com.alipay.sdk -M src/main/AndroidManifest.xml \
  -S src/main/res -S "$T/aar/alipaysdk-android/res" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -J "$A/gen" -F "$A/resources.ap_"
# R.java of the app is the given one; only com.alipay.sdk.R is taken from aapt.
rm "$A/gen/com/valtetia/mengtu3/R.java"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_merged_assets=%s\n' \
  "$PWD/src/main/AndroidManifest.xml" "$A/resources.ap_" "$PWD/src/main/assets" \
  > "$T/test-classes/com/android/tools/test_config.properties"
# Keeps the SDKs off the network in tests.
echo '127.0.0.1 localhost' > "$T/hosts"
