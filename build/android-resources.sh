#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars, puts their classes on the class paths,
# and has Debian's aapt make R for the app, every library package and net.fenvaro.promotionsdk.
set -euo pipefail
framework="$1"
t=target
mkdir -p "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/aapt"
res=()
packages=net.fenvaro.promotionsdk
for aar in "$t"/aars/main/*.aar "$t"/aars/test/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    dir="$t/aar/$name"
    rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    case "$aar" in */test/*) classes="$t/test-classes" ;; *) classes="$t/classes" ;; esac
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -e "$jar" ] && unzip -qq -o "$jar" -d "$classes" -x 'META-INF/*'
    done
    if [ "$classes" = "$t/classes" ] && [ -d "$dir/res" ]; then
        # aapt1 rejects <id name="x"/> and a format on an android: attribute that it already knows.
        find "$dir/res" -path '*values*' -name '*.xml' -exec sed -i -E \
            -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
            -e 's#(<attr) format="[^"]*" (name="android:[^"]*")#\1 \2#g' {} +
        res+=(-S "$dir/res")
        package=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
        packages="$packages:$package"
    fi
done
aapt package -f -m --auto-add-overlay -J "$t/generated-sources/aapt" -M src/main/AndroidManifest.xml \
    -S src/main/res "${res[@]}" -I "$framework" --extra-packages "$packages" -F "$t/resources.ap_"
root=$(pwd)
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$root/$t/resources.ap_
android_custom_package=fenvaro.app.tools.soundmeter.noisedetector
PROPS
