#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unzips the AARs that the dependency plugin copied
# into target/aar, puts their classes on the class path (target/classes), rewrites the three
# aapt2-era constructs that Debian's aapt 1 rejects, links the app's and the libraries' resources
# with aapt (R sources, resource apk with the assets) and writes Robolectric's test config.
set -euo pipefail
framework="$1"
t="$PWD/target"
x="$t/aar-x"
rm -rf "$x" "$t/generated-sources/r"
mkdir -p "$x" "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"
res=(-S src/main/res)
packages=(androidx.constraintlayout.widget com.davemorrissey.labs.subscaleview)
for aar in "$t"/aar/*/*.aar; do
    d="$x/$(basename "$aar" .aar)"
    unzip -qo "$aar" -d "$d"
    if [ -f "$d/classes.jar" ]; then
        unzip -qo "$d/classes.jar" -x 'META-INF/*' -d "$t/classes"
    fi
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
        find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
            -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
            -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' \
            -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' {} +
        find "$d/res" -path '*/layout*' -name '*.xml' -exec sed -i 's#@id/#@+id/#g' {} +
        res+=(-S "$d/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework" \
    "${res[@]}" -A src/main/assets -J "$t/generated-sources/r" -F "$t/resources.ap_" \
    --extra-packages "$extra"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<CONF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.jalvovia.metromantb
CONF
