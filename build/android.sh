#!/usr/bin/env bash
# Android steps that Maven has no plugin for here, run from pom.xml:
#   android.sh clean BUILD_DIR          drop the AARs of an earlier build
#   android.sh main BUILD_DIR           unpack the runtime AARs (classes into BUILD_DIR/classes),
#                                       run Debian's aapt over the app's and the AARs' res: R sources
#                                       and BUILD_DIR/resources.ap_
#   android.sh test BUILD_DIR ALL_JAR   unpack the test-only AARs' classes into BUILD_DIR/test-classes
#                                       and point Robolectric at the manifest, resources and android-all
set -euo pipefail
mode=$1 build=$2
root=$(cd "$(dirname "$0")/.." && pwd)

unpack() { # $1: folder of .aar files, $2: where their classes go
  local aar dir
  mkdir -p "$2"
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    dir=${aar%.aar}
    rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$2"
    for jar in "$dir"/libs/*.jar; do [ -e "$jar" ] && unzip -qo "$jar" -d "$2"; done
  done
  return 0
}

if [ "$mode" = clean ]; then
  rm -rf "$build/aar" # stale AAR versions would clash in aapt
elif [ "$mode" = main ]; then
  unpack "$build/aar/main" "$build/classes"
  res=(-S "$root/src/main/res") pkgs=com.solnelia.cleaner_second:com.selrorel.adsdk
  for dir in "$build"/aar/main/*/; do
    [ -d "$dir/res" ] || continue
    # aapt2-only forms that aapt v1 refuses
    find "$dir/res" -path '*/values*/*.xml' -exec perl -0pi -e \
      's/<id name="([^"]+)"\s*\/>/<item type="id" name="$1"\/>/g; s/(<attr[^>]*name="android:[^"]*")\s+format="[^"]*"/$1/g; s/(<attr[^>]*)\s+format="[^"]*"([^>]*name="android:)/$1$2/g' {} +
    find "$dir/res" -path '*/layout*/*.xml' -exec perl -pi -e 's/="\@id\//="\@+id\//g' {} +
    res+=(-S "$dir/res")
    if [ -s "$dir/R.txt" ]; then
      pkgs+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    fi
  done
  rm -rf "$build/generated-sources/r" && mkdir -p "$build/generated-sources/r"
  aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$root/src/main/AndroidManifest.xml" "${res[@]}" -A "$root/src/main/assets" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$build/generated-sources/r" -F "$build/resources.ap_" --extra-packages "$pkgs"
else
  unpack "$build/aar/test" "$build/test-classes"
  mkdir -p "$build/test-classes/com/android/tools"
  cat > "$build/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$build/resources.ap_
android_custom_package=com.expert.cleaning
EOF
  echo "org.robolectric\:android-all\:15-robolectric-14663667-2=$3" > "$build/robolectric-deps.properties"
fi
