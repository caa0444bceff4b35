#!/usr/bin/env bash
# Unpacks the support library AARs (copied to target/aar by maven-dependency-plugin) onto the class
# path, and runs Debian's aapt over the app's res/ and the AARs' res/ to make R and target/resources.ap_.
# Also writes Robolectric's test_config.properties so that tests find those resources.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
t="$base/target"
mkdir -p "$t/classes" "$t/test-classes" "$t/generated-sources/r" "$t/aar-unpacked"
res_args=()
for aar in "$t"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$t/aar-unpacked/$name"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
  fi
  if [ -f "$dir/classes.jar" ]; then
    unzip -q -o "$dir/classes.jar" -d "$t/classes"
  fi
  # the AARs' own R classes are generated below by aapt, with the app's ids
  find "$t/classes/android/support" -name 'R.class' -o -name 'R$*.class' 2>/dev/null | xargs -r rm -f
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
  fi
done
for aar in "$t"/aar-test/*.aar; do
  [ -e "$aar" ] || continue
  unzip -q -o -d "$t/aar-unpacked/test-$(basename "$aar" .aar)" "$aar" classes.jar
  unzip -q -o "$t/aar-unpacked/test-$(basename "$aar" .aar)/classes.jar" -d "$t/test-classes"
done
# appcompat's resources first, so that its attrs take the first ids (PidManager's range)
ordered=()
for a in "${res_args[@]}"; do [ "$a" = -S ] && continue; case "$a" in *appcompat*) ordered=(-S "$a" "${ordered[@]}");; *) ordered+=(-S "$a");; esac; done
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${ordered[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$t/generated-sources/r" \
  --extra-packages android.support.v7.appcompat:com.selteza.android:com.connectsdk \
  -F "$t/resources.ap_"
mkdir -p "$t/test-classes/com/android/tools"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<P
android_resource_apk=$t/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.selteza.android.mediaplayer
P
