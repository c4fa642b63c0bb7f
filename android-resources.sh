#!/usr/bin/env bash
# Run by Maven (generate-sources): unpacks the AARs that maven-dependency-plugin copied, puts their
# classes on the class path, and runs Debian's aapt to make R for the app and every library package
# and the resource APK that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/target"
mkdir -p classes test-classes/com/android/tools generated-sources/r unpacked
res=()
packages=()
unpack() { # $1: AAR, $2: where its classes go
  local dir="unpacked/$(basename "$1" .aar)"
  unzip -qo "$1" -d "$dir"
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qqo "$jar" -d "$2"
  done
  [ "$2" = classes ] || return 0
  if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
}
for aar in aars/*.aar; do unpack "$aar" classes; done
for aar in aars-test/*.aar; do [ -f "$aar" ] && unpack "$aar" test-classes; done
# The leftmost -S wins, so the app's own resources come first.
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J generated-sources/r \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -F resources.ap_
cat > test-classes/com/android/tools/test_config.properties <<EOF
android_resource_apk=$PWD/resources.ap_
android_merged_manifest=$(cd .. && pwd)/src/main/AndroidManifest.xml
android_custom_package=ralsavel.rebootie.infinity.vk.com.schedulerestart
EOF
