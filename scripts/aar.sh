#!/usr/bin/env bash
# Build step run by Maven (antrun, generate-sources): Maven puts no AAR on a class path, so this
# unpacks each AAR's classes into target/classes (test-only AARs into target/test-classes), runs
# aapt over the app's resources and the AARs' resources (app first, then dependency order), and
# writes the config that tells Robolectric where the binary resources and manifest are.
set -euo pipefail
cd "$(dirname "$0")/.."
T=${1:-target}
A=$T/aars
U=$A/unpacked
GEN=$T/generated-sources/r
APK=$T/resources.ap_
MANIFEST=src/main/AndroidManifest.xml
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

mkdir -p $U $T/classes $T/test-classes $GEN src/main/assets

unpack() { # aar, classes dir; prints the unpacked folder
    local dir=$U/$(echo "$1" | tr / _)
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -q -o "$1" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -q -o "$jar" -x 'META-INF/*' -d "$2"
        done
    fi
    echo "$dir"
}

# The AARs, in dependency order (Maven writes the lists without a final newline).
IFS=: read -r -a main < $A/main.txt || true
IFS=: read -r -a test < $A/test.txt || true

# Resource directories and packages of the AARs, app first.
res=(-S src/main/res)
pkgs=()
for aar in "${main[@]}"; do
    dir=$(unpack "$aar" $T/classes)
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    [ -n "$pkg" ] && pkgs+=("$pkg")
done
for aar in "${test[@]}"; do
    [[ " ${main[*]} " == *" $aar "* ]] || unpack "$aar" $T/test-classes > /dev/null
done
extra=$(IFS=:; echo "${pkgs[*]}")

# aapt again only when an input is newer than its output.
if [ ! -f $APK ] || [ -n "$(find src/main/res src/main/assets $MANIFEST $A/main.txt -newer $APK -print -quit)" ]; then
    rm -rf $GEN && mkdir -p $GEN
    aapt package -f -m --auto-add-overlay --no-crunch -M $MANIFEST -I $FRAMEWORK \
        -A src/main/assets "${res[@]}" --extra-packages "$extra" -J $GEN -F $APK
fi

mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$(realpath $APK)
android_merged_manifest=$PWD/$MANIFEST
android_custom_package=com.telrorio.leadtracker
PROPS
