#!/usr/bin/env bash
# Called by exec-maven-plugin in generate-sources.
#  1. unzips every AAR that copy-dependencies put in target/aars/{main,test}
#  2. extracts each AAR's classes.jar (+ libs/*.jar): main -> target/classes, test -> target/test-classes
#  3. runs aapt over app res + all AAR res: R.java for the app package and for every AAR package,
#     plus target/resources.ap_ (binary resources for Robolectric)
set -euo pipefail
BASEDIR=$1
TARGET=$2
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AAPT=${AAPT:-aapt}

command -v "$AAPT" >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES missing: apt-get install android-framework-res" >&2; exit 1; }

extract_jar() { # zip destdir  (META-INF/* skipped)
  mkdir -p "$2"
  if command -v unzip >/dev/null; then
    local rc=0 out
    out=$(unzip -q -o "$1" -d "$2" -x 'META-INF/*' 2>&1) || rc=$?
    # rc 11 = "caution: excluded filename not matched" (zip has no META-INF): not an error
    if [ $rc -ne 0 ] && [ $rc -ne 11 ]; then echo "$out" >&2; return $rc; fi
  else
    (cd "$2" && jar xf "$1" && rm -rf META-INF)
  fi
}

RES_ARGS=()
PKGS=()
APP_PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$BASEDIR/src/main/AndroidManifest.xml" | head -1)

for scope in main test; do
  dest=$TARGET/classes; [ "$scope" = test ] && dest=$TARGET/test-classes
  for aar in "$TARGET"/aars/$scope/*.aar; do
    [ -e "$aar" ] || continue
    dir=${aar%.aar}
    rm -rf "$dir"; mkdir -p "$dir"
    extract_jar "$aar" "$dir"
    [ -f "$dir/classes.jar" ] && extract_jar "$dir/classes.jar" "$dest"
    for lib in "$dir"/libs/*.jar; do [ -e "$lib" ] && extract_jar "$lib" "$dest"; done
    if [ "$scope" = main ]; then
      if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then RES_ARGS+=(-S "$dir/res"); fi
      pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
      [ -n "$pkg" ] && [ "$pkg" != "$APP_PKG" ] && PKGS+=("$pkg")
    fi
  done
done

EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)
GEN=$TARGET/generated-sources/r
mkdir -p "$GEN"
ASSETS=()
[ -d "$BASEDIR/src/main/assets" ] && ASSETS=(-A "$BASEDIR/src/main/assets")

"$AAPT" package -f -m --auto-add-overlay \
  -M "$BASEDIR/src/main/AndroidManifest.xml" \
  -S "$BASEDIR/src/main/res" "${RES_ARGS[@]}" \
  "${ASSETS[@]}" \
  -I "$FRAMEWORK_RES" \
  -J "$GEN" \
  --extra-packages "$EXTRA" \
  -F "$TARGET/resources.ap_"
