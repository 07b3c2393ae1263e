#!/bin/bash
# Unpacks the AARs Maven copied to target/aars (classes into the class path, res for aapt)
# and runs Debian's aapt to make R for the app and each library, plus the resource
# table Robolectric loads in tests.
set -e
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/test-classes/com/android/tools $T/generated-sources/r $T/unpacked
RES_ARGS=()
PACKAGES="com.example.oppom3d:com.example.text"
for dir in aars test-aars; do
  [ -d $T/$dir ] || continue
  out=$T/classes; [ $dir = test-aars ] && out=$T/test-classes
  for aar in $T/$dir/*.aar; do
    name=$(basename "$aar" .aar)
    u=$T/unpacked/$name
    if [ ! -d "$u" ]; then
      mkdir -p "$u" && unzip -q -o "$aar" -d "$u"
      [ -f "$u/classes.jar" ] && unzip -q -o "$u/classes.jar" -d $out -x 'META-INF/*'
    fi
    [ $dir = test-aars ] && continue
    if [ -d "$u/res" ] && [ -n "$(ls -A "$u/res")" ]; then
      RES_ARGS+=(-S "$u/res")
      pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$u/AndroidManifest.xml" | head -1)
      PACKAGES="$PACKAGES:$pkg"
    fi
  done
done
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${RES_ARGS[@]}" -A src/main/assets \
  -I $FRAMEWORK -J $T/generated-sources/r --extra-packages "$PACKAGES" -F $T/app.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/app.ap_
android_custom_package=com.zalvatro.heziskined
PROPS
