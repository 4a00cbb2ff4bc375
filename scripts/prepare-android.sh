#!/usr/bin/env bash
# Build step run by Maven (generate-sources): puts the AARs' classes on the class path,
# makes R and the resource package with Debian's aapt, copies the sources that compile
# into target/src-main, writes Robolectric's test_config.properties.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
t=$base/target
excluded=${1:-$base/excluded-sources.txt}
framework=/usr/share/android-framework-res/framework-res.apk

mkdir -p "$t/classes" "$t/test-classes" "$t/aar-x"

# 1. AARs: classes.jar (and libs/*.jar) into the class path, res into an aapt input.
unpack() { # aar dest
  local aar=$1 dest=$2 name d
  name=$(basename "$aar" .aar); d=$t/aar-x/$name
  if [ ! -f "$d/.done" ] || [ "$aar" -nt "$d/.done" ]; then
    rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$aar" -d "$d"
    if [ -d "$d/res" ]; then
      find "$d/res" -path '*/values*/*.xml' -exec sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    fi
    touch "$d/.done"
  fi
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -q -o "$j" -d "$dest" -x 'META-INF/MANIFEST.MF' 2>/dev/null || true
  done
  return 0
}
res_args=(); packages=()
for aar in "$t"/aar/*.aar; do
  [ -e "$aar" ] || continue
  unpack "$aar" "$t/classes"
  d=$t/aar-x/$(basename "$aar" .aar)
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res_args+=(-S "$d/res")
    pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    [ "$pkg" != androidx.lifecycle.runtime ] && packages+=("$pkg")
  fi
done
for aar in "$t"/test-aar/*.aar; do
  [ -e "$aar" ] && [ ! -e "$t/aar/$(basename "$aar")" ] && unpack "$aar" "$t/test-classes"
done

# 2. R classes and the resource package.
app_packages=(com.cyderel.account com.cyderel.antivirusmodule com.cyderel.mobile.backup com.cyderel.utils com.cyderel.vpnmodule)
extra=$(IFS=:; echo "${app_packages[*]}:${packages[*]}")
rm -rf "$t/generated-sources/r"; mkdir -p "$t/generated-sources/r"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
  -I "$framework" -J "$t/generated-sources/r" -F "$t/resources.ap_" \
  --extra-packages "$extra"

# 3. The sources that compile.
rm -rf "$t/src-main"; cp -r "$base/src/main/java" "$t/src-main"
if [ -f "$excluded" ]; then
  grep -v -e '^[[:space:]]*#' -e '^[[:space:]]*$' "$excluded" | while read -r f _; do
    rm -rf "$t/src-main/$f"
  done || true
fi

# 4. Robolectric finds the app through this file.
mkdir -p "$t/test-classes/com/android/tools"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.cyderel.mobile.mobilesecurity
PROPS

# 5. The scanner engine's stand-in (stubs/native), loaded through java.library.path.
jdk=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
mkdir -p "$t/native"
gcc -shared -fPIC -O2 -I"$jdk/include" -I"$jdk/include/linux" "$base/stubs/native/antivirus.c" -o "$t/native/libantivirus.so"
