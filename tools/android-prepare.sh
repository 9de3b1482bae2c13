#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the AARs that copy-dependencies put in target/ (aar-test holds all,
# of which only the test-only ones are taken),
# puts their classes on the class path (target/classes, or target/test-classes for test AARs),
# links the app's res/ with theirs through Debian's aapt into R sources and target/resources.ap_,
# and tells Robolectric where that .ap_ and the manifest are.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/aar $T/classes $T/test-classes/com/android/tools $T/generated-sources/r

unpack() { # $1: folder of .aar files, $2: where their classes go
    for a in "$1"/*.aar; do
        [ -e "$a" ] || continue
        if [ "$1" != $T/aar-main ] && [ -e $T/aar-main/"$(basename "$a")" ]; then continue; fi
        d=$T/aar/$(basename "$a" .aar)
        # Only a new or changed AAR is unpacked, so a build with nothing new rewrites no class.
        if [ ! -d "$d" ] || [ "$a" -nt "$d" ]; then
            rm -rf "$d"; mkdir -p "$d"; unzip -qo "$a" -d "$d"
            for j in "$d"/classes.jar "$d"/libs/*.jar; do
                if [ -e "$j" ]; then unzip -qo "$j" -d "$2"; fi
            done
        fi
    done
}
unpack $T/aar-main $T/classes
unpack $T/aar-test $T/test-classes

res=() pkgs=()
for a in $T/aar-main/*.aar; do
    d=$T/aar/$(basename "$a" .aar)
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res+=(-S "$d/res"); fi
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
    if [ -n "$p" ]; then pkgs+=("$p"); fi
done
assets=()
if [ -d src/main/assets ]; then assets=(-A src/main/assets); fi
extra=$(IFS=:; echo "${pkgs[*]}")

# The app's res/ comes first, so its values win over the libraries'. R is made anew only when the
# manifest or a resource changed, so an unchanged build recompiles nothing.
if [ ! -e $T/resources.ap_ ] || [ -n "$(find src/main/res src/main/AndroidManifest.xml -newer $T/resources.ap_ | head -n 1)" ]; then
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S src/main/res "${res[@]}" "${assets[@]}" \
    --custom-package com.miriria.coc.tips --extra-packages "$extra" \
    -J $T/generated-sources/r -F $T/resources.ap_
fi

cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.miriria.coc.tips
PROPS
