#!/usr/bin/env bash
# Unpacks the AAR dependencies onto the class paths, compiles src/main/res (with src/main/assets) with aapt
# into R for every R package the code imports, and writes Robolectric's test_config.properties.
# Usage (run by Maven in generate-sources): bash tools/prepare.sh <build directory>
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
target=${1:-$root/target}
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/classes" "$target/test-classes" "$target/unpacked" "$target/generated-sources/r"

# R packages the code imports besides the app's own (and the AARs' packages, added below).
packages="com.meituan.epassport com.meituan.epassport.manage com.meituan.epassport.base
  com.meituan.epassport.subaccount com.meituan.passport com.meituan.roodesign
  com.meituan.roodesign.widgets.iconfont com.sankuai.xm.integration.nativepage com.sankuai.xm.imui
  com.meituan.qcs.r.dart_exception_hint com.meituan.android.yoda com.dianping.video
  com.google.zxing.client.android com.meituan.debug com.sankuai.meituan.switchtestenv"

unpack() { # aar, class output directory
  local aar=$1 out=$2 name dir
  name=$(basename "$aar" .aar)
  dir=$target/unpacked/$name
  if [ ! -f "$dir/.done" ] || [ "$aar" -nt "$dir/.done" ]; then
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    touch "$dir/.done"
  fi
  if [ -f "$dir/classes.jar" ] && [ ! -f "$out/.aar-$name" ]; then
    unzip -q -o "$dir/classes.jar" -d "$out" -x 'META-INF/*'
    touch "$out/.aar-$name"
  fi
}

res_args=()
for aar in "$target"/aars/*.aar; do
  [ -e "$aar" ] || continue
  unpack "$aar" "$target/classes"
  dir=$target/unpacked/$(basename "$aar" .aar)
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res_args+=(-S "$dir/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && packages="$packages $pkg"
done
for aar in "$target"/test-aars/*.aar; do
  [ -e "$aar" ] || continue
  unpack "$aar" "$target/test-classes"
done

extra=$(echo $packages | tr ' ' '\n' | sort -u | paste -sd: -)
stamp=$target/generated-sources/r/.stamp
if [ ! -f "$stamp" ] || [ -n "$(find "$root/src/main/res" "$root/src/main/assets" "$root/src/main/AndroidManifest.xml" "$0" -newer "$stamp" -print -quit)" ]; then
  rm -rf "$target/generated-sources/r" && mkdir -p "$target/generated-sources/r"
  aapt package -f -m --auto-add-overlay \
    -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${res_args[@]}" -A "$root/src/main/assets" \
    -I "$framework" -J "$target/generated-sources/r" -F "$target/resources.ap_" \
    --extra-packages "$extra"
  touch "$stamp"
fi

mkdir -p "$target/classes/com/android/tools"
cat > "$target/classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_merged_assets=$root/src/main/assets
android_custom_package=com.sankuai.meituan.mtmallbiz
PROPS
