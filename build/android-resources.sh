#!/usr/bin/env bash
# Puts the AARs' classes on the class paths and has Debian's aapt make R and the resource table
# (run by Maven in generate-sources, from the project's root).
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
rm -rf "$t/aar" "$t/test-aar-classes" "$t/generated-sources/r" "$t/test-config"
mkdir -p "$t/aar" "$t/classes" "$t/test-aar-classes" "$t/generated-sources/r" "$t/test-config/com/android/tools"

unpack() { # aar, folder for its classes
    local name dir
    name=$(basename "$1" .aar)
    dir="$t/aar/$name"
    mkdir -p "$dir"
    unzip -q -o "$1" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -x 'META-INF/*' -d "$2" 2> /dev/null
    done
    return 0
}

resources=() packages=()
for aar in "$t"/aars/compile/*.aar; do
    unpack "$aar" "$t/classes"
    dir="$t/aar/$(basename "$aar" .aar)"
    [ -d "$dir/res" ] && resources+=(-S "$dir/res")
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    if [ -s "$dir/R.txt" ] && [ "$package" != androidx.cardview ]; then
        packages+=("$package")
    fi
done
for aar in "$t"/aars/test/*.aar; do
    [ -f "$t/aars/compile/$(basename "$aar")" ] || unpack "$aar" "$t/test-aar-classes"
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml -S src/main/res "${resources[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$t/generated-sources/r" -F "$t/resources.ap_" --extra-packages "$extra"

cat > "$t/test-config/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.renrenor.keepdiving
PROPS
