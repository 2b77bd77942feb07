#!/usr/bin/env bash
# Called by exec-maven-plugin in generate-sources:  aapt.sh <basedir> <target dir> <framework-res.apk>
# Input: target/aar/<scope>/<groupId>.<artifactId>.aar (maven-dependency-plugin copy-dependencies)
# - unzips each AAR to target/aar/exploded/<name>/
# - puts its classes.jar (and libs/*.jar) on the class path by unzipping them into
#   target/classes (compile/provided/runtime AARs) or target/test-classes (test-only AARs, e.g. androidx.test:monitor)
# - compiles the app's and the AARs' resources with aapt into target/resources.ap_ and R.java for
#   the app and every AAR package
set -euo pipefail
BASE=$1; T=$2; FW=$3
X="$T/aar/exploded"
mkdir -p "$T/classes" "$T/test-classes" "$T/generated-sources/r" "$X"

res_args=(-S "$BASE/src/main/res")
pkgs=()
shopt -s nullglob
for aar in "$T"/aar/*/*.aar; do
  scope=$(basename "$(dirname "$aar")")
  name=$(basename "$aar" .aar)
  d="$X/$name"
  rm -rf "$d"; unzip -qo "$aar" -d "$d"
  dest="$T/classes"; [ "$scope" = test ] && dest="$T/test-classes"
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$j" ] || continue
    # exit 11 = nothing to extract (support-v4's classes.jar holds only META-INF)
    unzip -qqo "$j" -d "$dest" -x 'META-INF/*' >/dev/null 2>&1 || [ $? -eq 11 ]
  done
  [ "$scope" = test ] && continue
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res_args+=(-S "$d/res"); fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs+=("$p")
done

extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" \
  "${res_args[@]}" \
  -I "$FW" \
  -J "$T/generated-sources/r" \
  -F "$T/resources.ap_" \
  --extra-packages "$extra"
echo "aapt: $(( ${#res_args[@]} / 2 )) res dirs, R for com.example.nb.myapplication + $extra"
