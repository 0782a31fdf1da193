#!/usr/bin/env bash
# Build step run by Maven (exec-maven-plugin, generate-sources). Maven copies each AAR into
# target/aars; this unpacks them, puts their classes where the compilers and Surefire see them,
# compiles the app's resources over theirs with Debian's aapt into target/res.apk and the R classes,
# and points Robolectric at that APK.
set -euo pipefail
cd "$(dirname "$0")/.."
out=target
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$out/classes" "$out/generated-sources/r" "$out/test-classes/com/android/tools"

res_dirs=(-S src/main/res)
packages=(com.lornelix.core_ui)
for file in "$out"/aars/*.aar; do
  aar="${file%.aar}"
  if [ ! -d "$aar" ]; then
    unzip -qo "$file" -d "$aar"
    # This aapt refuses a format on an <attr> that names an android: attribute, and reads ids
    # only as <item type="id">.
    if [ -f "$aar/res/values/values.xml" ]; then
      perl -pi -e 's{<attr\b[^>]*name="android:[^>]*>}{($m = $&) =~ s/\s+format="[^"]*"//; $m}ge;
        s{<id name="([^"]*)"\s*/>}{<item type="id" name="$1"/>}g' "$aar/res/values/values.xml"
    fi
  fi
  for jar in "$aar/classes.jar" "$aar"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d "$out/classes"; fi
  done
  package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)
  # androidx.cardview's R is kept as source in src/main/java.
  if [ -n "$package" ] && [ "$package" != androidx.cardview ]; then packages+=("$package"); fi
  if [ -n "$(ls -A "$aar/res" 2>/dev/null)" ]; then res_dirs+=(-S "$aar/res"); fi
done

aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml "${res_dirs[@]}" -I "$framework" \
  -J "$out/generated-sources/r" --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -F "$out/res.apk"

cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$PWD/$out/res.apk
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.lornelix.sa
PROPS
