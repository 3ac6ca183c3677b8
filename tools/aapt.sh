#!/usr/bin/env bash
# exec-maven-plugin, generate-sources: aapt.sh BASEDIR TARGET FRAMEWORK_RES_APK
# Unpacks the AARs' classes into target/classes (test scope: target/test-classes), then runs Debian's aapt
# over the app's res and the AARs' res to make R.java for the app and each library, and target/resources.ap_.
set -euo pipefail
base=$1; target=$2; fw=$3
cd "$base"
command -v aapt >/dev/null && [ -f "$fw" ] || { echo "need Debian packages aapt and android-framework-res" >&2; exit 1; }
res=(-S src/main/res)          # app res first: aapt gives the first -S priority
pkgs=()
for scope in compile test; do
  [ "$scope" = compile ] && out=$target/classes || out=$target/test-classes
  mkdir -p "$out"
  for aar in "$target/aars/$scope"/*.aar; do
    [ -f "$aar" ] || continue
    d=$target/aars/x/$(basename "$aar" .aar)
    rm -rf "$d"; mkdir -p "$d"
    unzip -qo "$aar" -d "$d" 'classes.jar' 'libs/*' 'res/*' 'AndroidManifest.xml' 2>/dev/null || true
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] && { unzip -qo "$j" -d "$out" -x "META-INF/*" 2>/dev/null || [ $? -eq 11 ]; }
    done
    if [ "$scope" = compile ]; then
      [ -d "$d/res" ] && res+=(-S "$d/res")
      p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2 || true)
      [ -n "$p" ] && pkgs+=("$p")
    fi
  done
done
mkdir -p "$target/generated-sources/r"
extra=()
[ ${#pkgs[@]} -gt 0 ] && extra=(--extra-packages "$(IFS=:; echo "${pkgs[*]}")")
aapt package -f -m --auto-add-overlay "${extra[@]}" \
  -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets -I "$fw" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"
