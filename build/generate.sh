#!/usr/bin/env bash
# Makes R (net.jalsavo.jitt.R and net.jalsavo.jitt_library.R) and the resource apk with Debian's aapt,
# the AIDL interfaces with Debian's aidl, and Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
t=${1:-target}; t=${t#$PWD/}; gen=$t/generated-sources
mkdir -p $gen/r $gen/aidl $t/test-classes/com/android/tools $t/aar/monitor
[ -f $t/aar/monitor.aar ] && unzip -o -q $t/aar/monitor.aar classes.jar -d $t/aar/monitor
aapt package -f -m --auto-add-overlay -J $gen/r --custom-package net.jalsavo.jitt \
  --extra-packages net.jalsavo.jitt_library -M src/main/AndroidManifest.xml -S src/main/res \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk -F $t/resources.ap_
echo "parcelable android.os.Bundle;" > $t/bundle.aidl
for f in $(find src/main/aidl -name '*.aidl'); do
  aidl --lang=java -Isrc/main/aidl -p$t/bundle.aidl -o$gen/aidl "$f"
done
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=net.jalsavo.jitt\n' \
  "$PWD/$t/resources.ap_" "$PWD/src/main/AndroidManifest.xml" > $t/test-classes/com/android/tools/test_config.properties
