#!/usr/bin/env bash
# Unpack AARs and compile app + AAR resources with Debian's aapt.
# Args: <basedir> <build dir>. Inputs (':'-separated .aar paths written by dependency:build-classpath):
#   <build>/aar-main.txt         classes -> <build>/classes, res -> aapt (+ R class per package)
#   <build>/aar-classes-only.txt classes -> <build>/classes only
#   <build>/aar-test.txt         classes -> <build>/test-classes only (androidx.test for Robolectric)
# Outputs: AAR classes in <build>/classes, <build>/generated-sources/r/**/R.java, <build>/resources.ap_
set -euo pipefail
base=$1
out=$2
fw=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}

unpack() { # <list file> <classes dir> <tag>
  local list=$1 classes=$2 tag=$3 aar name dir j
  [ -s "$list" ] || return 0
  mkdir -p "$classes"
  IFS=: read -r -a aars < "$list" || true  # file has no trailing newline
  for aar in "${aars[@]}"; do
    [ -n "$aar" ] || continue
    name=$(basename "$aar" .aar)
    dir=$out/aars/$name
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    for j in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -f "$j" ] && unzip -qq -o "$j" -x 'META-INF/*' -d "$classes"
    done
    echo "$dir" >> "$out/aars/.dirs-$tag"
  done
}
rm -rf "$out/aars"; mkdir -p "$out/aars"
unpack "$out/aar-main.txt" "$out/classes" main
unpack "$out/aar-classes-only.txt" "$out/classes" classes-only
unpack "$out/aar-test.txt" "$out/test-classes" test

res_args=(-S "$base/src/main/res")
pkgs=()
if [ -f "$out/aars/.dirs-main" ]; then
  while read -r d; do
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res_args+=(-S "$d/res"); fi
    # a library whose R.txt is non-empty may reference its own R class
    if [ -s "$d/R.txt" ] && [ -n "$pkg" ]; then pkgs+=("$pkg"); fi
  done < "$out/aars/.dirs-main"
fi
rm -rf "$out/generated-sources/r"; mkdir -p "$out/generated-sources/r"
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" \
  "${res_args[@]}" \
  -I "$fw" \
  -J "$out/generated-sources/r" \
  --extra-packages "$extra" \
  -F "$out/resources.ap_"
