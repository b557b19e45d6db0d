#!/usr/bin/env bash
# Unpacks the AAR dependencies that Maven copied to target/aar-deps (and the test-only ones in target/aar-all),
# puts their classes on the class path and links the app's resources with theirs using Debian's aapt, which writes
# R for the app and for every library package. Robolectric finds the result through test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FW=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"

unpack() {  # $1 aar, $2 where its classes go
    local d="$T/aar/$(basename "$1" .aar)"
    mkdir -p "$d" && unzip -qo "$1" -d "$d"
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
        [ -f "$j" ] && unzip -qo "$j" -d "$2" -x 'META-INF/*'
    done
    echo "$d"
}

res=(); pkgs=()
for a in "$T"/aar-deps/*.aar; do
    d=$(unpack "$a" "$T/classes")
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
        res+=(-S "$d/res")
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
    fi
done
for a in "$T"/aar-all/*.aar; do
    [ -f "$T/aar-deps/$(basename "$a")" ] || unpack "$a" "$T/test-classes" > /dev/null
done

aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml -S src/main/res -S stubs/res "${res[@]}" -I "$FW" \
    -J "$T/generated-sources/r" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
    -F "$T/resources.ap_"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.lorrolio.apps.igub2
PROPS
