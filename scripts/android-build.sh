#!/usr/bin/env bash
# Android build steps that Maven has no plugin for (called from pom.xml by antrun):
#   unpack: unzip each AAR into target/aar/NAME and its classes into target/classes
#           (test-only AARs into target/test-classes)
#   aapt:   generate R for the app and every AAR package, and target/resources.ap_ for Robolectric
set -euo pipefail
cd "$(dirname "$0")/.."
t=target

unpack() { # $1: folder of AARs, $2: class output folder, $3: folder of AARs to skip
  for f in "$1"/*.aar; do
    [ -e "$f" ] || continue
    n=$(basename "$f" .aar)
    [ -n "${3:-}" ] && [ -e "$3/$n.aar" ] && continue
    mkdir -p "$t/aar/$n" "$2"
    unzip -qo "$f" -d "$t/aar/$n"
    for j in "$t/aar/$n/classes.jar" "$t/aar/$n"/libs/*.jar; do
      if [ -e "$j" ]; then unzip -qo "$j" -d "$2"; fi
    done
  done
}

case "$1" in
  unpack)
    unpack "$t/aar-main" "$t/classes"
    unpack "$t/aar-test" "$t/test-classes" "$t/aar-main"
    ;;
  aapt)
    # aapt v1 with the API-29 framework: no <id name=".."/> and no android:lStar, no newer service types
    res=()
    pkgs=()
    for d in "$t"/aar/*; do
      if [ -d "$d/res" ]; then
        find "$d/res" -name '*.xml' -path '*values*' -exec sed -i \
          -e 's#<id name="\([^"]*\)"[^/]*/>#<item type="id" name="\1"/>#g' \
          -e '/<attr name="android:lStar"/d' {} +
        res+=(-S "$d/res")
      fi
      p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
      if [ -n "$p" ]; then pkgs+=("$p"); fi
    done
    mkdir -p "$t/aapt"
    sed 's/|health//' src/main/AndroidManifest.xml > "$t/aapt/AndroidManifest.xml"
    mkdir -p "$t/generated-sources/r"
    aapt package -f -m --auto-add-overlay -M "$t/aapt/AndroidManifest.xml" \
      -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" \
      -J "$t/generated-sources/r" -F "$t/resources.ap_" \
      --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
    # core's ColorStateListItem reads android:lStar under its own index
    grep -rl 'ColorStateListItem_lStar' "$t/generated-sources/r" | xargs -r sed -i \
      's/^\(\s*public static final int ColorStateListItem_\)lStar = \([0-9]*\);/&\n\1android_lStar = \2;/'
    ;;
esac
