#!/usr/bin/env bash
# Unpacks the AARs that Maven copied, runs aapt for R and the resource APK, and writes kotlinc's
# class path. Arguments: the build folder (target) and the framework-res.apk that aapt links against.
set -euo pipefail
target=$1; framework=$2
base=$(cd "$target/.." && pwd)

cp_jars=$(cat "$target/jar-classpath.txt")
overlays=(); packages=()
for kind in main test; do
  for aar in "$target/aars/$kind"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar); dir="$target/aar/$kind/$name"
    sum=$(md5sum < "$aar")
    if [ "$(cat "$dir/.md5" 2>/dev/null)" != "$sum" ]; then
      rm -rf "$dir" && mkdir -p "$dir"
      unzip -qo "$aar" 'classes.jar' 'libs/*' 'res/*' 'R.txt' 'AndroidManifest.xml' -d "$dir" 2>/dev/null || true
      echo "$sum" > "$dir/.md5"
    fi
    [ "$kind" = main ] || continue
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do [ -e "$jar" ] && cp_jars="$cp_jars:$jar"; done
    if [ -s "$dir/R.txt" ]; then
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
      [ -d "$dir/res" ] && overlays+=(-S "$(bash "$base/build/aar-res.sh" "$dir")")
    fi
  done
done
printf '%s' "$cp_jars" > "$target/kotlin-classpath.txt"

# R classes for the app and every library package whose code reads R, and the resource APK.
mkdir -p "$target/generated-sources/r" "$target/tmp"
extra=$(IFS=:; echo "${packages[*]}:com.pushpole.sdk")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" -S "$base/stubs/res" "${overlays[@]}" -I "$framework" -A "$base/src/main/assets" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_" --extra-packages "$extra"
