#!/usr/bin/env bash
# Maven's generate-sources step (pom.xml): unpacks the AARs that maven-dependency-plugin copied into target/aar,
# makes R with Debian's aapt for the app and every AAR with resources, and writes Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")"
T=target
rm -rf $T/classes $T/aar-x $T/r
mkdir -p $T/classes $T/aar-x $T/r
res=(-S src/main/res)
packages=com.example.anzhuangbao
for aar in $T/aar/*.aar; do
  d=$T/aar-x/$(basename "$aar" .aar)
  unzip -q -o "$aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d $T/classes
  done
  if [ -d "$d/res" ]; then
    # aapt v1 reads neither aapt2's <id name=.../> nor the API 31 attribute android:lStar.
    find "$d/res" -path '*/values*/*.xml' -exec sed -i -e 's#<id name="\([^"]*\)"\s*/>#<item name="\1" type="id"/>#g' \
      -e 's#<attr name="android:lStar"\s*/>#<attr name="android_lStar" format="float"/>#g' {} +
    res+=(-S "$d/res")
    packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  fi
done
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" -J $T/r --extra-packages "$packages" \
  -F $T/resources.ap_
javac -nowarn -d $T/classes $(find $T/r -name R.java)
mkdir -p $T/classes/com/android/tools
cat > $T/classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.renlalio.anzhuangbao
PROPS
