#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs, makes R.java and the resource APK with
# Debian's aapt, builds the camera stand-in's native libraries and writes Robolectric's test config.
set -euo pipefail
JHOME="$1"
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
if ! command -v aapt >/dev/null || [ ! -f "$FRAMEWORK" ]; then
    echo "aapt or framework-res.apk missing: apt-get install aapt android-framework-res" >&2
    exit 1
fi

# AARs: classes.jar onto the class path (androidx.test's into the test classes), res/ to aapt
rm -rf "$T/aar"; mkdir -p "$T/aar" "$T/classes" "$T/test-classes"
res_args=(); pkgs=()
for aar in "$T"/aars/*.aar; do
    name=$(basename "$aar" .aar); dir="$T/aar/$name"
    mkdir -p "$dir"; unzip -qo "$aar" -d "$dir"
    case "$name" in monitor-*|espresso-*) out="$T/test-classes" ;; *) out="$T/classes" ;; esac
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$out"
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done

rm -rf "$T/generated-sources/r"; mkdir -p "$T/generated-sources/r"
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m -J "$T/generated-sources/r" -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    --auto-add-overlay ${extra:+--extra-packages "$extra"} -I "$FRAMEWORK" -F "$T/resources.apk"

# Camera stand-in: liblgP2P.so from stubs/native/*.c, and an empty liblxffmpeg.so
mkdir -p "$T/native" "$T/lgp2p-devices"
shopt -s nullglob
srcs=(stubs/native/*.c)
[ ${#srcs[@]} -gt 0 ] || srcs=(-x c /dev/null)
gcc -shared -fPIC -O2 -I"$JHOME/include" -I"$JHOME/include/linux" "${srcs[@]}" -o "$T/native/liblgP2P.so" -lpthread -lm
gcc -shared -fPIC -x c /dev/null -o "$T/native/liblxffmpeg.so"

# Robolectric reads the resources and the manifest through this file
mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOT
android_resource_apk=$PWD/$T/resources.apk
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.drarivan.iovedoez
EOT
echo "$(cat "$T/deps-cp.txt"):$PWD/$T/classes" > "$T/cp.txt"
