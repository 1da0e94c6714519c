#!/bin/sh
# Unpacks the AAR libraries that Maven copied to target/aars: their classes go to target/classes,
# their resources join the app's in one aapt run that writes R (constant ids) and resources.ap_.
set -e
cd "$(dirname "$0")/.."
T=${1:-target}
mkdir -p $T/classes $T/generated-sources/r $T/aar
RES="-S src/main/res"
PKGS=""
for aar in $T/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$T/aar/$name
    rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d $T/classes
    done
    case "$name" in support-compat-*|localbroadcastmanager-28*) continue ;; esac
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        RES="$RES -S $dir/res"
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
        PKGS="${PKGS:+$PKGS:}$pkg"
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -A src/main/assets $RES \
    ${PKGS:+--extra-packages $PKGS} -I /usr/share/android-framework-res/framework-res.apk \
    -J $T/generated-sources/r -F $T/resources.ap_
