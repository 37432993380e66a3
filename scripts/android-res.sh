#!/bin/bash
# Unpacks the AARs that aars.xml fetched, joins their classes (and the plain jars
# beside them) into android-libs.jar, and runs Debian's aapt over the app's
# resources and the AARs' ones: R.java for the app and each AAR package, and the
# resource package (app.ap_) that Robolectric loads.
set -euo pipefail
out=$(realpath "$1"); root=$(realpath "$2")
lib=$out/lib; x=$out/x
if [ "${3:-}" != aapt-only ]; then
rm -rf "$x" "$out/gen" "$out/classes"; mkdir -p "$x" "$out/gen" "$out/classes"
for f in "$lib"/*.aar; do n=$(basename "$f" .aar); mkdir -p "$x/$n"; unzip -qo "$f" -d "$x/$n"; done
# aapt takes no <id name=".."/> in values files
find "$x" -path '*/res/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
(cd "$out/classes" && for j in "$x"/*/classes.jar "$lib"/*.jar; do unzip -qo "$j" -x 'META-INF/*'; done)
# the map's renderer is not rebuilt: the classes that stubs/android stands in for leave the jar
(cd "$root/stubs/android" && find . -name '*.java') | while read -r s; do rm -f "$out/classes/${s%.java}.class" "$out/classes/${s%.java}"\$*.class; done
jar cf "$out/android-libs.jar" -C "$out/classes" .
fi
args=(); pkgs=()
for d in "$x"/*/; do
  n=$(basename "$d")
  case "$n" in play-services-*|firebase-*|app-update-*|core-common-*|android-maps-utils-*) continue;; esac
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] || continue
  args+=(-S "$d/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
assets=(); [ -d "$root/src/main/assets" ] && assets=(-A "$root/src/main/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$root/src/main/AndroidManifest.xml" -I /usr/share/android-framework-res/framework-res.apk \
  -S "$root/src/main/res" "${args[@]}" "${assets[@]}" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J "$out/gen" -F "$out/app.ap_"
