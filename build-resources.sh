#!/bin/sh
# Run by Maven (generate-sources). Unpacks the AARs that the dependency plugin copied to target/aar
# (their classes go to target/classes), compiles the plug-in's resources into
# target/plugin-resources.apk and checks that aapt gives exactly the ids of the committed R.java,
# then compiles the host stand-in's resources, with the AARs' res/, into target/host-resources.apk
# and their R classes into target/generated-sources/aapt.
set -e
cd "$(dirname "$0")"
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p target/classes target/generated-sources/aapt
rm -rf target/r-check && mkdir target/r-check

RES_DIRS="-S stubs/res"
PACKAGES=""
for aar in target/aar/*.aar; do
    dir=${aar%.aar}
    unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d target/classes
    if [ -d "$dir/res" ] && [ -n "$(ls "$dir/res")" ]; then
        RES_DIRS="$RES_DIRS -S $dir/res"
        PACKAGES="$PACKAGES:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")"
    fi
done

aapt package -f -m -J target/r-check -M src/main/AndroidManifest.xml -S src/main/res -I "$FRAMEWORK" \
    -F target/plugin-resources.apk
ids() { grep -o '[A-Za-z_]*=0x[0-9a-f]*' "$1" | sort; }
ids src/main/java/pl/torrilor/plugins/ftpserver/R.java > target/r-check/committed.txt
ids target/r-check/pl/torrilor/plugins/ftpserver/R.java > target/r-check/generated.txt
if ! diff target/r-check/committed.txt target/r-check/generated.txt; then
    echo "aapt's resource ids differ from the committed R.java" >&2
    exit 1
fi

aapt package -f -m -J target/generated-sources/aapt -M stubs/AndroidManifest.xml $RES_DIRS \
    --auto-add-overlay --extra-packages "${PACKAGES#:}" -I "$FRAMEWORK" -F target/host-resources.apk
