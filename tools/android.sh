#!/usr/bin/env bash
# Android build steps Maven has no plugin for (run by pom.xml in generate-sources, from the project root):
#  1. the compiled sources: src/main/java less the exclusion list ($1) into target/src-main;
#  2. each AAR from target/aars: classes.jar and libs/*.jar into target/classes, res/ kept for aapt;
#  3. Debian's aapt: R.java for the app and every AAR package, and the packaged resources;
#  4. com/android/tools/test_config.properties, which tells Robolectric where they are.
set -euo pipefail
target=target
framework=/usr/share/android-framework-res/framework-res.apk

rm -rf "$target/src-main"
cp -a src/main/java "$target/src-main"
for path in $1; do
  rm -rf "$target/src-main/$path"
done

mkdir -p "$target/classes" "$target/aar"
res_args=()
packages=()
for aar in "$target"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$target/aar/$name"
  if [ ! -f "$dir/.done" ] || [ "$aar" -nt "$dir/.done" ]; then
    rm -rf "$dir"
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$target/classes"; fi
    done
    # Debian's aapt reads the build's copy: framework-res.apk is API 29, so attributes of later APIs
    # go, and <id name="x"/> is written in the older form it knows.
    if [ -d "$dir/res" ]; then
      grep -rl 'android:lStar' "$dir/res" | xargs -r sed -i '/android:lStar/d' || true
      grep -rl '<id name=' "$dir/res" | xargs -r sed -i 's|<id name="\([^"]*\)"\s*/>|<item name="\1" type="id"/>|g' || true
    fi
    touch "$dir/.done"
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done

# The support library (com.android.support, 28) defines attributes again that androidx.core defines:
# in its copy they become references to those.
python3 - "$target"/aar/support-compat-*/res/values/values.xml <<'PY'
import re, sys
for path in sys.argv[1:]:
    text = open(path).read()
    for name in ("fontProviderFetchStrategy", "fontProviderFetchTimeout", "fontStyle", "fontWeight",
                 "fontProviderAuthority", "fontProviderPackage", "fontProviderQuery", "fontProviderCerts",
                 "font", "ttcIndex", "fontVariationSettings"):
        text = re.sub(r'<attr (?:format="[^"]*" )?name="%s"(?: format="[^"]*")?\s*(?:/>|>.*?</attr>)' % name,
                      '<attr name="%s"/>' % name, text, flags=re.S)
    open(path, "w").write(text)
PY

app_res=()
[ -d src/main/res ] && app_res=(-S src/main/res)
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
mkdir -p "$target/generated-sources/r"
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${app_res[@]}" "${res_args[@]}" \
  --extra-packages "$extra" "${assets[@]}" -I "$framework" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"

base=$(pwd)
mkdir -p "$target/classes/com/android/tools"
cat > "$target/classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$base/$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_custom_package=de.pelsavia.webapp.oon
EOF
