#!/bin/bash
# Runs from ${project.basedir} (exec-maven-plugin, phase generate-sources, after maven-dependency-plugin
# copied the AARs). Needs: apt-get install -y aapt android-framework-res ; JDK's `jar`.
#   target/aar/main/*.aar  compile-scope AARs -> classes into target/classes, res into the aapt run
#   target/aar/test/*.aar  test-scope AARs (androidx.test:monitor, ...) -> classes into target/test-classes
# Produces target/generated-sources/r/**/R.java (one R per package), target/app.ap_ (resources.arsc,
# compiled XML, binary manifest, assets) and target/test-classes/com/android/tools/test_config.properties.
set -euo pipefail
export LC_ALL=C   # stable glob order of AARs (-S order)
APP_R_PKGS=${APP_R_PKGS:?set APP_R_PKGS (extra R packages, colon-separated)}
FRAMEWORK=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
B=$PWD; T=$B/target
command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK missing: apt-get install -y android-framework-res" >&2; exit 1; }

# kotlinc reads a copy of src/main/java without WebViewFragment, which stays out of the build (its AgentWeb is served by no registry)
rm -rf "$T/src" && cp -r "$B/src/main/java" "$T/src" && rm "$T/src/com/elmemex/cleaning/ui/fragment/WebViewFragment.kt"
rm -rf "$T/generated-sources/r" "$T/aar/x"
mkdir -p "$T/generated-sources/r" "$T/classes" "$T/test-classes/com/android/tools" "$T/aar/x"
res=(-S "$B/src/main/res"); pkgs=$APP_R_PKGS
for kind in main test; do
  out=$T/classes; [ $kind = test ] && out=$T/test-classes
  for aar in "$T"/aar/$kind/*.aar; do
    [ -f "$aar" ] || continue
    d=$T/aar/x/$(basename "$aar" .aar)
    mkdir -p "$d" && (cd "$d" && jar xf "$aar")
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] && (cd "$out" && jar xf "$j" && rm -rf META-INF/MANIFEST.MF)
    done
    if [ $kind = main ] && [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
      res+=(-S "$d/res")
      pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
    fi
  done
done
assets=(); [ -d "$B/src/main/assets" ] && assets=(-A "$B/src/main/assets")
set -x
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$B/src/main/AndroidManifest.xml" "${res[@]}" "${assets[@]}" \
  -I "$FRAMEWORK" --extra-packages "$pkgs" \
  -J "$T/generated-sources/r" -F "$T/app.ap_"
{ set +x; } 2>/dev/null
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_resource_apk=$T/app.ap_
android_custom_package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$B/src/main/AndroidManifest.xml" | head -1)
PROPS
