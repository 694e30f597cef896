#!/usr/bin/env bash
# Runs in generate-sources (exec-maven-plugin), after maven-dependency-plugin copied every AAR, transitive
# ones too, to target/aar/ and kotlin-android-extensions + jetifier-core to target/tools/.
# Usage: prepare.sh <target dir> <app package>
set -euo pipefail
OUT=$1 PKG=$2 BASE=$PWD
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
rm -rf "$OUT/aars" "$OUT/generated-sources/r"
mkdir -p "$OUT/aars" "$OUT/classes" "$OUT/generated-sources/r" "$OUT/test-classes/com/android/tools"

# 1. Unpack each AAR; jetify the non-androidx ones (e.g. SmartRefreshLayout 2.1.0 still uses android.support.*).
jetify=()
for aar in "$OUT"/aar/*.aar; do
  d=$OUT/aars/$(basename "$aar" .aar)
  mkdir -p "$d" && (cd "$d" && jar xf "$aar")
  case $(basename "$aar") in androidx.*) ;; *) jetify+=("$d") ;; esac
done
java "$BASE/tools/Rewrite.java" jetify "$OUT/tools/jetifier-core.jar" "${jetify[@]}"

# 2. AAR classes (classes.jar + libs/*.jar) go straight into target/classes: that directory is on the
#    Kotlin/Java compile class path and on surefire's test class path.
res=() pkgs=()
for d in "$OUT"/aars/*/; do
  for j in "$d"classes.jar "$d"libs/*.jar; do
    if [ -f "$j" ]; then (cd "$OUT/classes" && jar xf "$j"); fi
  done
  if [ -d "$d"res ]; then
    res+=(-S "$d"res)
    # aapt2-only shorthand that aapt 1 rejects ("Found tag id where item is expected")
    find "$d"res -path '*/values*/*.xml' -exec sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
  fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d"AndroidManifest.xml | head -n1)
  if [ -n "$p" ] && [ "$p" != "$PKG" ]; then pkgs+=("$p"); fi
done
rm -rf "$OUT/classes/META-INF/MANIFEST.MF" "$OUT/classes/module-info.class" "$OUT/classes/META-INF/versions"

# 3. One aapt run over app + all library res (app first = highest priority): resources.ap_ for Robolectric,
#    R.java for the app package and, with the same ids, for every library package (androidx.appcompat.R, ...).
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" $( [ -d src/main/assets ] && echo -A src/main/assets ) \
  -I "$FW" --min-sdk-version 21 --target-sdk-version 29 \
  --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)" \
  -J "$OUT/generated-sources/r" -F "$OUT/resources.ap_"

# 4. Tell Robolectric (binary resources mode) where things are.
cat > "$OUT/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_merged_assets=$BASE/src/main/assets
android_resource_apk=$OUT/resources.ap_
android_custom_package=$PKG
PROPS

# 5. kotlin-android-extensions, re-pointed from kotlin-compiler-embeddable to the plain kotlin-compiler.
java "$BASE/tools/Rewrite.java" unshade "$OUT/tools/kotlin-android-extensions-embeddable.jar" "$OUT/tools/kotlin-android-extensions.jar"
