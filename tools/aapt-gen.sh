#!/usr/bin/env bash
# Maven generate-sources step (exec-maven-plugin). Needs: apt-get install -y aapt android-framework-res unzip
#  1. unpacks each AAR copied by maven-dependency-plugin (<aar-files>/main/*.aar, <aar-files>/test/*.aar):
#     classes.jar + libs/*.jar -> <classes dir> (main) or <test-classes dir> (test), res/ + manifest -> <out>/aar/<name>/
#  2. runs Debian's aapt (v1) over the app res + every AAR's res:
#     <out>/r/**/R.java (app package + each AAR package whose code uses its R), <out>/resources.ap_,
#     then tools/repackage-id.py moves the whole package (arsc, compiled XMLs, all R.java) from 0x7f to 0x7a
#  3. writes <out>/test-config/com/android/tools/test_config.properties for Robolectric
# Usage: aapt-gen.sh <AndroidManifest.xml> <res dir> <aar-files dir> <classes dir> <test-classes dir> <out dir> [extra R packages a:b:c]
set -euo pipefail
MANIFEST=$1 RES=$2 AAR_FILES=$3 CLASSES=$4 TEST_CLASSES=$5 OUT=$6 EXTRA_R=${7:-}
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
for t in aapt unzip python3; do command -v $t >/dev/null || { echo "$t missing: apt-get install -y aapt android-framework-res unzip python3" >&2; exit 1; }; done
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK missing: apt-get install -y android-framework-res" >&2; exit 1; }

mkdir -p "$OUT/aar" "$CLASSES" "$TEST_CLASSES"
rm -rf "$OUT/lib-res" "$OUT/r.tmp" "$OUT/test-config"
mkdir -p "$OUT/r" "$OUT/r.tmp" "$OUT/test-config/com/android/tools"

# --- 1. unpack AARs (only when the .aar is newer than its stamp, so rebuilds stay incremental) --
for kind in main test; do
  dest=$CLASSES; [ $kind = test ] && dest=$TEST_CLASSES
  for aar in "$AAR_FILES/$kind"/*.aar; do
    [ -e "$aar" ] || continue
    d="$OUT/aar/$(basename "$aar" .aar)"
    if [ ! -f "$dest/.aar-unpacked" ] || [ ! -f "$d/.stamp" ] || [ "$aar" -nt "$d/.stamp" ]; then
      rm -rf "$d"; mkdir -p "$d"
      unzip -q -o "$aar" 'classes.jar' 'libs/*.jar' 'res/*' 'AndroidManifest.xml' -d "$d" 2>/dev/null || true
      for j in "$d"/classes.jar "$d"/libs/*.jar; do
        if [ -f "$j" ]; then unzip -q -o "$j" -d "$dest"; fi
      done
      echo "$kind" > "$d/.kind"; touch "$d/.stamp"
    fi
  done
  rm -f "$dest"/META-INF/MANIFEST.MF "$dest"/META-INF/*.SF "$dest"/META-INF/*.RSA
  touch "$dest/.aar-unpacked"
done

# --- 2. aapt ----------------------------------------------------------------------------------
libres=(); pkgs=()
for d in "$OUT"/aar/*/; do
  [ "$(cat "$d/.kind")" = main ] || continue          # test-only AARs (androidx.test:monitor) carry no res
  name=$(basename "$d")
  if [ -d "$d/res" ]; then
    mkdir -p "$OUT/lib-res"; cp -r "$d/res" "$OUT/lib-res/$name"
    # aapt v1 lacks aapt2's <id name="x"/> shorthand; API-29 framework-res lacks android:lStar (API 31):
    # declare a local attr instead so R.styleable.ColorStateListItem_android_lStar still exists.
    find "$OUT/lib-res/$name" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr name="android:lStar"[[:space:]]*/>#<attr name="android_lStar" format="float"/>#g' {} +
    libres+=(-S "$OUT/lib-res/$name")
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  if [ -n "$pkg" ] && [ -f "$d/classes.jar" ] && unzip -p "$d/classes.jar" | grep -ac "${pkg//.//}/R\\$" >/dev/null; then
    pkgs+=("$pkg")
  fi
done
[ -n "$EXTRA_R" ] && pkgs+=(${EXTRA_R//:/ })
extra=(); [ ${#pkgs[@]} -gt 0 ] && extra=(--extra-packages "$(IFS=:; echo "${pkgs[*]}")")

assets=(); [ -d "$(dirname "$RES")/assets" ] && assets=(-A "$(dirname "$RES")/assets")   # src/main/assets beside res
aapt package -f -m --auto-add-overlay \
  -M "$MANIFEST" -S "$RES" "${libres[@]}" "${assets[@]}" \
  -I "$FRAMEWORK" \
  -J "$OUT/r.tmp" -F "$OUT/resources.ap_.tmp" "${extra[@]}"
# aapt v1 always writes package id 0x7f; the code hard-codes 0x7A ids (type/entry bytes pinned by res/values/public.xml)
python3 "$(dirname "$0")/repackage-id.py" "$OUT/resources.ap_.tmp" "$OUT/r.tmp" "${PACKAGE_ID:-0x7a}"
# replace outputs only when they changed, so javac/kotlinc see no spurious source change
(cd "$OUT/r.tmp" && find . -name R.java) | while read -r f; do
  cmp -s "$OUT/r.tmp/$f" "$OUT/r/$f" || { mkdir -p "$(dirname "$OUT/r/$f")"; cp "$OUT/r.tmp/$f" "$OUT/r/$f"; }
done
cmp -s "$OUT/resources.ap_.tmp" "$OUT/resources.ap_" || cp "$OUT/resources.ap_.tmp" "$OUT/resources.ap_"
rm -rf "$OUT/r.tmp" "$OUT/resources.ap_.tmp"

# --- 3. Robolectric config (read from the test class path, as with AGP's includeAndroidResources) --
cat > "$OUT/test-config/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$MANIFEST
android_resource_apk=$OUT/resources.ap_
android_custom_package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$MANIFEST" | head -1)
EOF
