#!/usr/bin/env bash
# Runs at generate-sources, after Maven has copied every AAR to target/aar. Each AAR's classes
# (classes.jar and libs/*.jar) go into target/classes, where javac and surefire see them; one aapt
# call links src/main/res with the AARs' res folders against Debian's framework-res.apk ($1), writes
# R for the app and for each AAR's package into target/generated-sources/r, and packs the manifest,
# resources and assets into target/resources.ap_, which Robolectric loads.
set -euo pipefail
framework_res=$1
mkdir -p target/classes target/generated-sources/r
res_args=(-S src/main/res)
packages=()
for aar in target/aar/*.aar; do
  dir=target/aar-unpacked/$(basename "$aar" .aar)
  rm -rf "$dir" && mkdir -p "$dir"
  unzip -qo "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d target/classes -x 'META-INF/*'; fi
  done
  if [ -d "$dir/res" ]; then res_args+=(-S "$dir/res"); fi
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
extra_packages=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res_args[@]}" \
  -A src/main/assets -I "$framework_res" -J target/generated-sources/r \
  --extra-packages "$extra_packages" -F target/resources.ap_
