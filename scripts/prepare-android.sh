#!/usr/bin/env bash
# Build step run by Maven (antrun, generate-sources): puts the AARs' classes on the class path,
# generates R with aapt, compiles the native stand-ins and writes Robolectric's test config.
# Usage: scripts/prepare-android.sh <target dir>
set -euo pipefail
target=$(cd "$1" && pwd)
top=$(pwd)
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/aar" "$target/classes" "$target/generated-sources/r" "$target/native" \
         "$target/generated-test-resources/com/android/tools"

# 1. Unpack each AAR into its own folder and its classes into target/classes.
res_args=()
packages=(com.huawei.ahdp com.huawei.ahdp.core com.huawei.ahdp.plugins)
for aar in "$target"/aar-files/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$target/aar/$name"
  if [ ! -f "$dir/.unpacked" ] || [ "$aar" -nt "$dir/.unpacked" ]; then
    rm -rf "$dir" && mkdir -p "$dir"
    (cd "$dir" && jar xf "$aar")
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && (cd "$target/classes" && jar xf "$jar" && rm -rf META-INF)
    done
    touch "$dir/.unpacked"
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done

# 2. R for the app and for every package whose R the code or the AARs use.
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$top/src/main/AndroidManifest.xml" -S "$top/src/main/res" "${res_args[@]}" \
  $( [ -d "$top/src/main/assets" ] && echo "-A $top/src/main/assets" ) \
  --extra-packages "$extra" -I "$framework" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"

# 3. Native stand-ins: one shared library per C file in stubs/native.
java_home=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
for c in "$top"/stubs/native/*.c; do
  [ -f "$c" ] || continue
  lib="$target/native/lib$(basename "$c" .c).so"
  if [ ! -f "$lib" ] || [ "$c" -nt "$lib" ] || [ "$top/stubs/native/stub.h" -nt "$lib" ]; then
    gcc -shared -fPIC -O1 -I"$java_home/include" -I"$java_home/include/linux" -I"$top/stubs/native" \
        -o "$lib" "$c"
  fi
done

# 4. Where Robolectric finds the resources and the manifest.
cat > "$target/generated-test-resources/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_custom_package=com.huawei.cloud
PROPS
