#!/usr/bin/env bash
# Called by the build (pom.xml, generate-sources): unpacks the AARs that maven-dependency-plugin
# copied to target/aars, puts their classes on the class path (androidx.test's on the tests'),
# lets aapt make R and target/resources.ap_ from src/main/res and the AARs' res, and tells
# Robolectric where that resource package is.
set -eu
T=$1 FRAMEWORK_RES=$2
rm -rf "$T/aar"
mkdir -p "$T/aar" "$T/generated-sources/r" "$T/classes" "$T/test-classes/com/android/tools"
pkgs=() res=()
for a in "$T"/aars/*.aar; do
  d=$T/aar/$(basename "$a" .aar)
  unzip -qo "$a" -x '*/' -d "$d"   # directory entries left out, so an empty res/ doesn't count
  case $(basename "$a") in
    androidx.test*) out=$T/test-classes ;;
    *) out=$T/classes
       if [ -d "$d/res" ]; then
         res+=(-S "$d/res")
         pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
       fi ;;
  esac
  [ ! -f "$d/classes.jar" ] || unzip -qo "$d/classes.jar" -x 'META-INF/*' -d "$out"
done
aapt package -f -m --auto-add-overlay --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -I "$FRAMEWORK_RES" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
echo "android_resource_apk=$T/resources.ap_" > "$T/test-classes/com/android/tools/test_config.properties"
