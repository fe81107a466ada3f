#!/usr/bin/env bash
# Unpacks the AARs that copy-dependencies left in target/aar: their classes go to target/classes,
# where Kotlin and the tests see them. Debian's aapt then packs src/main/res with every AAR's res
# into target/resources.ap_ and makes R for the app and for each AAR's package, compiled first.
set -euo pipefail
cd "$(dirname "$0")/.."
out=target/generated-sources/r
res=(-S src/main/res)
packages=()
mkdir -p target/classes "$out"
for aar in target/aar/*.aar; do
  dir=${aar%.aar}
  rm -rf "$dir" && unzip -qo "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d target/classes -x 'META-INF/*'
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  packages+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml"))
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -J "$out" -F target/resources.ap_
javac -nowarn -d target/classes $(find "$out" -name R.java)
