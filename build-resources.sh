#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar, puts their classes on the class paths and
# links the resources with Debian's aapt2: target/resources.ap_ for Robolectric, and the R classes
# of the app and of each library with resources (androidx.core's R stays in src/main/java, its ids
# pinned with --stable-ids).
set -euo pipefail
cd "$(dirname "$0")"
app=internet.speedtest.networkspeedtest
t=target
rm -rf $t/aar/x $t/res-zip $t/generated-sources/r
mkdir -p $t/aar/x $t/res-zip $t/generated-sources/r $t/classes $t/test-classes
overlays=()
packages=()
for aar in $t/aar/main/*.aar $t/aar/test/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$t/aar/x/$name
    classes=$t/classes
    [[ $aar == $t/aar/test/* ]] && classes=$t/test-classes
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d $classes
    done
    if [[ $classes == $t/classes && -n "$(ls -A "$dir/res" 2>/dev/null)" ]]; then
        aapt2 compile --dir "$dir/res" -o $t/res-zip/$name.zip
        overlays+=(-R $t/res-zip/$name.zip)
        package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
        [ "$package" != androidx.core ] && packages+=("$package")
    fi
done
aapt2 compile --dir src/main/res -o $t/res-zip/app.zip
# One line per id of androidx/core/R.java: <package>:<type>/<name> = 0x7f......
awk -v app=$app '
    /static final class/ { type = $5 }
    /static final int / && type != "styleable" {
        name = $5; value = $7; sub(";", "", value)
        if (type == "style") gsub("_", ".", name)
        printf "%s:%s/%s = 0x%08x\n", app, type, name, value
    }' src/main/java/androidx/core/R.java > $t/stable-ids.txt
aapt2 link -o $t/resources.ap_ -I /usr/share/android-framework-res/framework-res.apk \
    --manifest src/main/AndroidManifest.xml --auto-add-overlay --stable-ids $t/stable-ids.txt \
    --java $t/generated-sources/r --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    "${overlays[@]}" -R $t/res-zip/app.zip
