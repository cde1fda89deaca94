#!/usr/bin/env bash
# Generates R.java (app package + every AAR package) and, for tests, a resource APK for Robolectric.
# usage: aapt.sh main|test <basedir> <builddir> <framework-res.apk>
set -euo pipefail
mode=$1; base=$2; out=$3; fw=$4
aapt=${AAPT:-aapt}

# unpack each AAR copied by maven-dependency-plugin:copy (target/aar-files/NAME.aar -> target/aar/NAME/)
if [ "$mode" = main ]; then
  for f in "$out"/aar-files/*.aar; do
    n=$(basename "$f" .aar); d="$out/aar/$n"
    if [ ! -f "$d/.stamp" ] || [ "$f" -nt "$d/.stamp" ]; then
      rm -rf "$d"; mkdir -p "$d"
      (cd "$d" && "${JAR:-jar}" xf "$f") && touch "$d/.stamp"
      [ -f "$d/classes.jar" ] || { echo "aapt.sh: $f has no classes.jar" >&2; exit 1; }
    fi
  done
fi

res=()
if [ "$mode" = test ] && [ -d "$base/src/test/res" ]; then res+=(-S "$base/src/test/res"); fi
[ -d "$base/src/main/res" ] && res+=(-S "$base/src/main/res")
pkgs=()
for d in "$out"/aar/*/; do
  d=${d%/}
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res+=(-S "$d/res"); fi
  # an R class is needed for every library package whose R.txt is not empty
  if [ -s "$d/R.txt" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && pkgs+=("$p")
  fi
done
# com.bodi.icokit: the R namespace that com.hannesdorfmann.mosby.mvp.MainActivity imports
pkgs+=(com.bodi.icokit)
extra=$(IFS=:; echo "${pkgs[*]}")

if [ "$mode" = main ]; then
  gen="$out/generated-sources/r"
  rm -rf "$gen"; mkdir -p "$gen"
  "$aapt" package -f -m --auto-add-overlay --non-constant-id --no-version-vectors \
     -M "$base/src/main/AndroidManifest.xml" -I "$fw" -J "$gen" \
     --extra-packages "$extra" "${res[@]}"
else
  gen="$out/generated-test-sources/r"
  rm -rf "$gen"; mkdir -p "$gen"
  apk="$out/robolectric/resources.apk"
  mkdir -p "$(dirname "$apk")"
  # one manifest for the library and its tests, unless the tests bring their own
  man="$base/src/test/AndroidManifest.xml"; [ -f "$man" ] || man="$base/src/main/AndroidManifest.xml"
  "$aapt" package -f -m --auto-add-overlay --non-constant-id --no-version-vectors \
     -M "$man" -I "$fw" -J "$gen" -F "$apk" \
     --extra-packages "$extra" "${res[@]}"
  cfg="$out/generated-test-resources/robolectric/com/android/tools"
  mkdir -p "$cfg"
  cat > "$cfg/test_config.properties" <<PROPS
android_merged_manifest=$man
android_resource_apk=$apk
android_custom_package=com.selbeno.loopinkit
PROPS
fi
