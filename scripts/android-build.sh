#!/usr/bin/env bash
# Stands in for the Android Gradle plugin's resource and AAR steps, called by Maven (pom.xml) in
# generate-sources: unpacks each AAR's classes into target/classes, runs Debian's aapt over
# src/main/res and the AARs' res to make R and a resource APK (holding the AARs' assets), and
# writes Robolectric's test_config.properties.
# Usage: android-build.sh <file listing the AAR paths, ':'-separated>
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
AARS=$T/aars
GEN=$T/generated-sources/r
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$AARS" "$GEN" "$T/merged-assets" "$T/resources.ap_"
mkdir -p "$AARS" "$GEN" "$T/classes" "$T/merged-assets" "$T/test-classes/com/android/tools" "$T/aapt-ids/values"

res_dirs=()
packages=()
for aar in $(tr ':' '\n' < "$1"); do
    name=$(basename "$aar" .aar)
    dir=$AARS/$name
    mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$dir/classes"
    done
    rm -rf "$dir/classes/META-INF"
    [ -d "$dir/assets" ] && cp -r "$dir/assets/." "$T/merged-assets/"
    # The old support libraries' resources clash with androidx's: only their classes are kept.
    case "$aar" in */com/android/support/*|*/android/arch/*) ;; *)
        if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
            res_dirs+=("$dir/res")
            pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
            # R only for the packages whose classes read it; androidx.cardview's R is in the sources.
            if [ "$pkg" != androidx.cardview ] && [ -d "$dir/classes" ] \
                && grep -rqaF "${pkg//.//}/R\$" "$dir/classes"; then
                packages+=("$pkg")
            fi
        fi ;;
    esac
    [ -d "$dir/classes" ] && cp -r "$dir/classes/." "$T/classes/"
done
find "$T/classes" -name module-info.class -delete

# Debian's aapt (v1) does not read a few newer forms: rewrite them in the AARs' copies.
for r in "${res_dirs[@]}"; do
    find "$r" -path '*/values*' -name '*.xml' -exec perl -pi \
        -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="$1"/>#g;' \
        -e 's#(<attr\b[^>]*)\sformat="[^"]*"([^>]*name="android:)#$1$2#g;' \
        -e 's#(<attr\b[^>]*name="android:[^"]*"[^>]*?)\sformat="[^"]*"#$1#g' {} +
done
# Layouts refer to ids declared further on: declare every id up front.
{
    echo '<?xml version="1.0" encoding="utf-8"?><resources>'
    grep -rhoE '@\+id/[A-Za-z0-9_]+' src/main/res "${res_dirs[@]}" | sort -u \
        | sed -E 's#@\+id/(.*)#<item type="id" name="\1"/>#'
    echo '</resources>'
} > "$T/aapt-ids/values/ids.xml"

s_args=(-S src/main/res)
for r in "${res_dirs[@]}"; do s_args+=(-S "$r"); done
s_args+=(-S "$T/aapt-ids")
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${s_args[@]}" \
    -A "$T/merged-assets" -I "$FRAMEWORK" -J "$GEN" -F "$T/resources.ap_" --extra-packages "$extra"

ROOT=$(pwd)
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$ROOT/src/main/AndroidManifest.xml
android_resource_apk=$ROOT/$T/resources.ap_
android_merged_assets=$ROOT/$T/merged-assets
android_custom_package=com.mivolin.zainmalonga.mivolin_app
EOF
