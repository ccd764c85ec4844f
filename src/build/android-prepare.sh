#!/usr/bin/env bash
# Run by exec-maven-plugin in generate-sources (see pom.xml), after the dependency
# plugin copied the AARs to $AAR_DIR/main (compile scope) and $AAR_DIR/test (test scope).
#  1. unzips each AAR; its classes.jar and libs/*.jar go into $CLASSES_DIR (test AARs:
#     $TEST_CLASSES_DIR), which javac, kotlinc and surefire all have on the class path;
#  2. runs Debian's aapt over src/main/res plus every AAR's res/: R.java for the app
#     package, $EXTRA_PACKAGES and each AAR's package into $R_DIR, and $RESOURCE_APK.
set -euo pipefail

: "${AAR_DIR:?}" "${CLASSES_DIR:?}" "${TEST_CLASSES_DIR:?}" "${R_DIR:?}" "${MANIFEST:?}"
: "${RES_DIR:?}" "${FRAMEWORK_RES:?}" "${RESOURCE_APK:?}"
EXTRA_PACKAGES="${EXTRA_PACKAGES:-}"
AAPT="${AAPT:-aapt}"

command -v "$AAPT" >/dev/null || { echo "android-prepare: '$AAPT' not found: apt-get install aapt" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "android-prepare: no framework to link against: $FRAMEWORK_RES" >&2; exit 1; }

mkdir -p "$CLASSES_DIR" "$TEST_CLASSES_DIR" "$R_DIR"

unpack_aars() { # $1 = folder with *.aar, $2 = class output folder
  local dir=$1 out=$2 aar x jar
  for aar in "$dir"/*.aar; do
    x="${aar%.aar}"
    rm -rf "$x" && mkdir -p "$x"
    unzip -qq -o "$aar" -d "$x"
    for jar in "$x"/classes.jar "$x"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -qq -o "$jar" -d "$out"; fi
    done
  done
  # jar metadata that must not sit in a class folder (a module-info.class would make
  # javac treat the project as a module); META-INF/*.kotlin_module stays: kotlinc
  # needs it to see top-level functions
  rm -rf "$out/module-info.class" "$out/META-INF/MANIFEST.MF" "$out/META-INF/versions"
}
shopt -s nullglob
unpack_aars "$AAR_DIR/main" "$CLASSES_DIR"
unpack_aars "$AAR_DIR/test" "$TEST_CLASSES_DIR"

# aapt2 wrote the AARs' values; aapt (v1) reads <id name="x"/>, aapt2's short form, as
# "Found tag id where item is expected": rewrite it as an item
for f in "$AAR_DIR"/main/*/res/values*/*.xml; do
  sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' "$f"
done

# Resource folders and R packages of the compile-scope AARs. The app's res comes first:
# for aapt (v1) the first -S wins, the others are overlays (hence --auto-add-overlay).
res_args=(-S "$RES_DIR")
packages="$EXTRA_PACKAGES"
for x in "$AAR_DIR"/main/*/; do
  x="${x%/}"
  [ -f "$x/AndroidManifest.xml" ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -n1)
  if [ -d "$x/res" ] && [ -n "$(ls -A "$x/res")" ]; then
    res_args+=(-S "$x/res")
  fi
  # an AAR's classes read ids from <its package>.R: give every AAR package an R class
  if [ -n "$pkg" ] && [[ ":$packages:" != *":$pkg:"* ]]; then
    packages="${packages:+$packages:}$pkg"
  fi
done

rm -rf "$R_DIR" && mkdir -p "$R_DIR" "$(dirname "$RESOURCE_APK")"
if [ -n "${VERBOSE:-}" ]; then set -x; fi
"$AAPT" package -f -m --auto-add-overlay \
  -M "$MANIFEST" \
  -I "$FRAMEWORK_RES" \
  "${res_args[@]}" \
  -J "$R_DIR" \
  ${packages:+--extra-packages "$packages"} \
  -F "$RESOURCE_APK"
