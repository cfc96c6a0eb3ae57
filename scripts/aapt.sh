#!/usr/bin/env bash
# Runs Debian's aapt over the app's res/ and each unpacked AAR's res/: writes R for the app and
# every library package, the resource apk, and the test_config.properties that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
# each AAR: classes.jar (and libs/*.jar) into target/classes, the rest kept for its res/
for f in "$t"/aar-files/*.aar; do
  d="$t/aars/$(basename "$f" .aar)"
  [ -d "$d" ] && continue
  mkdir -p "$d" && unzip -qo "$f" -d "$d"
  # forms this older aapt can't read: <id> tags, and android: attributes given a format again
  [ -d "$d/res" ] && find "$d/res" -path '*values*' -name '*.xml' -exec sed -i -E \
    -e 's/<id name=/<item type="id" name=/g' -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' {} +
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$t/classes" -x 'META-INF/*' 2>/dev/null || true; done
done
fw=/usr/share/android-framework-res/framework-res.apk
args=(-S src/main/res)
pkgs=(com.vincent.filepicker)
for d in "$t"/aars/*/; do
  [ -f "$d/AndroidManifest.xml" ] || continue
  p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$p" ] && pkgs+=("$p")
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then args+=(-S "$d/res"); fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
mkdir -p "$t/generated-sources/r" "$t/classes/com/android/tools"
assets=src/main/assets
[ -d $assets ] || { assets=$t/empty-assets; mkdir -p $assets; }
aapt package -f -m --auto-add-overlay --no-version-vectors -J "$t/generated-sources/r" \
  -M src/main/AndroidManifest.xml "${args[@]}" -A $assets \
  --extra-packages "$extra" -I "$fw" -F "$t/resources.apk"
root=$(pwd)
cat > "$t/classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$root/$t/resources.apk
android_merged_assets=$root/$assets
android_custom_package=com.nordeza.gkwrong
PROPS
