#!/usr/bin/env bash
# Build step (run by Maven in generate-sources): unpacks the AARs that maven-dependency-plugin copied to <target>/aar,
# puts their classes beside the app's (<target>/classes), links src/main/res with every AAR's res/ through Debian's aapt
# into R classes (<target>/generated-sources/r) and a resource package (<target>/resources.ap_), and tells Robolectric
# where those are (com/android/tools/test_config.properties).
set -euo pipefail
framework_res="$1"
target="$2"
cd "$(dirname "$0")/.."
top=$(pwd)
mkdir -p "$target/classes" "$target/generated-sources/r"

res_args=()
packages=()
for aar in "$target"/aar/*.aar; do
  dir="${aar%.aar}"
  if [ ! -f "$dir/.unpacked" ] || [ "$aar" -nt "$dir/.unpacked" ]; then
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$target/classes" -x 'META-INF/*'
    done
    touch "$dir/.unpacked"
  fi
  # The old support library lends its classes to the sliding panel; androidx holds the same resources.
  case "$(basename "$dir")" in com.android.support.*) continue ;; esac
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    # me.dm7.barcodescanner.zxing has its own R class in src/main/java, with fixed numbers: aapt makes none for it.
    if [ -n "$package" ] && [ "$package" != "me.dm7.barcodescanner.zxing" ]; then
      packages+=("$package")
    fi
  fi
done

assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" "${assets[@]}" \
  -I "$framework_res" -J "$target/generated-sources/r" -F "$target/resources.ap_" \
  --custom-package com.pellatec --extra-packages "$extra"

mkdir -p "$target/classes/com/android/tools"
cat > "$target/classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.pellatec
PROPS
