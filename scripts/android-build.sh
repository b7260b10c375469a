#!/usr/bin/env bash
# Android resource step of the Maven build (run by exec-maven-plugin at generate-sources):
# unzips the AARs that maven-dependency-plugin copied, puts their classes on the class path,
# and runs Debian's aapt over the app's res and every AAR's res, making R for the app and
# each library package and the resource apk that Robolectric loads.
# Usage: android-build.sh BASEDIR TARGET FRAMEWORK_RES CLASSPATH [R_DIR APK]
set -euo pipefail
base=$1 target=$2 framework=$3 classpath=${4:-}
rdir=${5:-$target/generated-sources/r} apk=${6:-$target/app-resources.apk}
manifest=$base/src/main/AndroidManifest.xml
unpacked=$target/aar/unpacked
mkdir -p "$unpacked" "$target/classes" "$target/test-classes" "$rdir"
[ -n "$classpath" ] && echo "$classpath" > "$target/classpath.txt"

unpack() { # $1 aar, $2 class folder
  local aar=$1 dir=$unpacked/$(basename "$1" .aar)
  if [ ! -f "$dir/.done" ] || [ "$aar" -nt "$dir/.done" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    # aapt v1 does not know aapt2's <id name="x"/> shorthand
    find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' {} + 2>/dev/null || true
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      # SmartRefreshLayout's AARs were built against the old support library: rename as Jetifier does
      [ -f "$jar" ] && unzip -q -o "$jar" -d "$2" && python3 "$base/scripts/jetify.py" --jar "$jar" "$2"
    done
    touch "$dir/.done"
  fi
}

res_args=(-S "$base/src/main/res")
packages=()
for aar in "$target"/aar/main/*.aar; do
  [ -e "$aar" ] || continue
  unpack "$aar" "$target/aar/classes-main"
  dir=$unpacked/$(basename "$aar" .aar)
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
for aar in "$target"/aar/test/*.aar; do
  [ -e "$aar" ] || continue
  [ -f "$target/aar/main/$(basename "$aar")" ] && continue
  unpack "$aar" "$target/aar/classes-test"
done
# library classes onto Maven's class path (the probe reads them from target/aar/classes-*)
[ "$rdir" = "$target/generated-sources/r" ] && {
  cp -r "$target/aar/classes-main/." "$target/classes/"
  [ -d "$target/aar/classes-test" ] && cp -r "$target/aar/classes-test/." "$target/test-classes/"
}

assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$manifest" -I "$framework" "${res_args[@]}" "${assets[@]}" \
  ${extra:+--extra-packages "$extra"} \
  -J "$rdir" -F "$apk"
