#!/usr/bin/env bash
# The probe: compiles every source file (src/main/java, stubs, R) into a folder of its own, so that
# the errors left in each part can be seen while others work beside it. Needs one
# `mvn generate-sources` first (for the AARs and the class path).
# Usage: scripts/probe.sh OUT [--build]   (--build: leave out the files pom.xml excludes)
# Writes OUT/errors.log and prints the number of files with errors.
set -uo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
target=${PROBE_TARGET:-$base/target}
out=$(mkdir -p "$1" && cd "$1" && pwd)
mode=${2:-}
rm -rf "$out/classes" "$out/r"; mkdir -p "$out/classes" "$out/r"
if ! bash "$base/scripts/android-build.sh" "$base" "$target" /usr/share/android-framework-res/framework-res.apk "" "$out/r" "$out/app.apk" > "$out/aapt.log" 2>&1; then
  cat "$out/aapt.log"; echo "aapt failed"; exit 2
fi
cp=$(sed "s#$target/classes#$target/aar/classes-main#" "$target/classpath.txt")
( cd "$base" && find src/main/java stubs -name '*.java' 2>/dev/null ) | sort > "$out/sources.txt"
if [ "$mode" = "--build" ]; then
  sed -n '/<!-- EXCLUDED-SOURCES/,/<!-- \/EXCLUDED-SOURCES -->/p' "$base/pom.xml" | sed -n -E 's#.*<exclude>(.*)</exclude>.*#src/main/java/\1#p' | sort > "$out/excluded.txt"
  comm -23 "$out/sources.txt" "$out/excluded.txt" > "$out/sources.tmp" && mv "$out/sources.tmp" "$out/sources.txt"
fi
find "$out/r" -name '*.java' >> "$out/sources.txt"
( cd "$base" && javac --release 17 -nowarn -encoding UTF-8 -Xmaxerrs 100000 -implicit:none \
    -cp "$cp" -d "$out/classes" @"$out/sources.txt" ) > "$out/errors.log" 2>&1
grep -oE '^[^ :]+\.java' "$out/errors.log" | sort -u > "$out/error-files.txt"
echo "files with errors: $(wc -l < "$out/error-files.txt")"
