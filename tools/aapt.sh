#!/usr/bin/env bash
# Build step (run by Maven in generate-sources): unpacks each AAR that Maven copied to target/aars,
# puts its classes on the classpath (target/classes), and makes R and the resource package
# (target/resources.ap_) from the app's and the AARs' resources with Debian's aapt.
# The test AARs in target/test-aars only give their classes, to target/test-classes.
set -eu
t=target
res=()
pkgs=()
mkdir -p "$t/classes" "$t/test-classes" "$t/generated-sources/r"
unpack() {
  rm -rf "$1"
  unzip -qo "$1.aar" -d "$1"
  for jar in "$1"/classes.jar "$1"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$2"
  done
  return 0
}
for aar in "$t"/test-aars/*.aar; do
  unpack "${aar%.aar}" "$t/test-classes"
done
for aar in "$t"/aars/*.aar; do
  d=${aar%.aar}
  unpack "$d" "$t/classes"
  [ -d "$d/res" ] && res+=(-S "$d/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
done
aapt package -f -m --auto-add-overlay -J "$t/generated-sources/r" -F "$t/resources.ap_" \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -I /usr/share/android-framework-res/framework-res.apk
