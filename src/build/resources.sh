#!/usr/bin/env bash
# Maven's generate-resources step: unpacks the AARs, links all resources with aapt2 into
# target/app.ap_ for Robolectric, and compiles R.
set -euo pipefail
out=target/android
rm -rf "$out"
mkdir -p "$out/aar" "$out/gen"
links=()
packages=()
for aar in target/aars/*.aar; do
    dir="$out/aar/$(basename "$aar" .aar)"
    unzip -qo "$aar" -d "$dir"
    [ ! -f "$dir/classes.jar" ] || unzip -qo "$dir/classes.jar" -d target/classes
    if [ -d "$dir/res" ]; then
        aapt2 compile --dir "$dir/res" -o "$dir.zip"
        links+=(-R "$dir.zip")
    fi
    packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2)")
done
aapt2 compile --dir src/main/res -o "$out/app.zip"
aapt2 link -I /usr/share/android-framework-res/framework-res.apk --manifest src/main/AndroidManifest.xml \
    -A src/main/assets --auto-add-overlay "${links[@]}" -R "$out/app.zip" --java "$out/gen" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -o target/app.ap_
javac -nowarn -d target/classes $(find "$out/gen" -name R.java)
