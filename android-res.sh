#!/bin/sh
# Android resource step of the Maven build, run by exec-maven-plugin at generate-sources
# after maven-dependency-plugin has copied every AAR to target/aar/<groupId>.<artifactId>.aar.
# Needs Debian packages: aapt android-framework-res unzip.
set -e
command -v aapt >/dev/null && command -v unzip >/dev/null && [ -f /usr/share/android-framework-res/framework-res.apk ] ||
  { echo "android-res.sh: run: apt-get install -y aapt android-framework-res unzip" >&2; exit 1; }
cd "$(dirname "$0")"
B=$PWD T=$PWD/target
mkdir -p "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
res= pkgs=
for f in "$T"/aar/*.aar; do
  a=${f%.aar}
  unzip -qo "$f" -d "$a"
  # Maven puts no AAR on a class path: add each AAR's classes to target/classes
  [ -f "$a/classes.jar" ] && unzip -qo "$a/classes.jar" -d "$T/classes"
  [ -d "$a/res" ] && res="$res -S $a/res"
  # an AAR whose code uses R (non-empty R.txt) needs an R class in its own package
  [ -s "$a/R.txt" ] && pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$a/AndroidManifest.xml")"
done
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res $res -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "${pkgs#:}" -J "$T/generated-sources/r" -F "$T/resources.ap_"
# read by Robolectric from the test class path (binary resource mode)
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
PROPS
