#!/usr/bin/env bash
# Android resource step for a plain Maven build (run by exec-maven-plugin in generate-sources).
# Input : target/aar/{main,test}/*.aar  (copied by maven-dependency-plugin)
# Output: target/classes (+test-classes) <- every AAR's classes.jar and libs/*.jar
#         target/generated-sources/aapt   <- R.java for the app and each library package (aapt v1)
#         target/resources.ap_            <- binary resource package for Robolectric
#         target/test-classes/com/android/tools/test_config.properties
set -euo pipefail
cd "$(dirname "$0")/.."
B=target
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v aapt >/dev/null || { echo "aapt missing: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FW" ] || { echo "$FW missing: apt-get install android-framework-res" >&2; exit 1; }

unzip_classes() {  # $1 = AAR dir, $2 = class output dir
  for j in "$1"/classes.jar "$1"/libs/*.jar; do
    [ -f "$j" ] || continue
    unzip -qo "$j" -d "$2" -x 'META-INF/MANIFEST.MF' 2>/dev/null || [ $? -eq 11 ]  # 11: nothing excluded
  done
}
# unzip the AARs that maven-dependency-plugin copied to target/aar/{main,test}/*.aar
for a in $B/aar/*/*.aar; do [ -f "$a" ] || continue; rm -rf "${a%.aar}"; unzip -qo "$a" -d "${a%.aar}"; done
rm -rf $B/aar-res $B/generated-sources/aapt $B/merged-assets 
mkdir -p $B/classes $B/test-classes/com/android/tools $B/aar-res $B/generated-sources/aapt $B/merged-assets
APP_PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' src/main/AndroidManifest.xml | head -1)

APP_RES=src/main/res
[ -d src/main/assets ] && cp -r src/main/assets/. $B/merged-assets/

res=(); pkgs=()
for m in $(find $B/aar/main -name AndroidManifest.xml -not -path '*/res/*' | sort); do
  d=$(dirname "$m")
  unzip_classes "$d" $B/classes
  [ -d "$d/assets" ] && cp -r "$d/assets/." $B/merged-assets/
  if [ -s "$d/R.txt" ] && [ -d "$d/res" ]; then
    n=$(basename "$d")
    cp -r "$d/res" $B/aar-res/$n
    res+=(-S $B/aar-res/$n)
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$m" | head -1)")
  fi
done
if [ -d $B/aar/test ]; then
  for m in $(find $B/aar/test -name AndroidManifest.xml -not -path '*/res/*'); do unzip_classes "$(dirname "$m")" $B/test-classes; done
fi
pkgs+=("$APP_PKG.design" "$APP_PKG.service")
[ ${#res[@]} -gt 0 ] && python3 tools/aapt1_compat.py $B/aar-res/*

# app res first (highest priority), then the libraries as auto-added overlays
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S $APP_RES "${res[@]}" \
  -I "$FW" -J $B/generated-sources/aapt -F $B/resources.ap_

# library R classes: aapt --extra-packages would write the full 2 MB R.java once per library (~50 MB of
# source for AppCompat+Material); instead each library R$type extends the app's (field lookup in
# the JVM walks up to the superclass, so the libraries' bytecode resolves unchanged)
APP_R=$B/generated-sources/aapt/${APP_PKG//.//}/R.java
sed -i 's/public static final class \([a-z_]*\) {/public static class \1 {/' "$APP_R"
types=$(sed -n 's/^    public static class \([a-z_]*\) {/\1/p' "$APP_R")
for p in $(printf '%s\n' "${pkgs[@]}" | sort -u); do
  [ "$p" = "$APP_PKG" ] && continue
  f=$B/generated-sources/aapt/${p//.//}/R.java; mkdir -p "$(dirname "$f")"
  { echo "package $p;"; echo "public final class R {"
    for t in $types; do echo "  public static final class $t extends $APP_PKG.R.$t {}"; done
    echo "}"; } > "$f"
done

P=$(pwd)/$B
cat > $B/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_merged_assets=$P/merged-assets
android_resource_apk=$P/resources.ap_
android_custom_package=$APP_PKG
PROPS
