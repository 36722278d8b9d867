#!/usr/bin/env bash
# Run by Maven before compiling: unpacks the AndroidX AARs' classes (main ones into target/classes,
# test-only ones into target/test-classes), links src/main/res with the libraries' res/ through
# Debian's aapt2 into target/app.apk and R.java, and tells Robolectric where both are.
set -euo pipefail
t=target
fw=/usr/share/android-framework-res/framework-res.apk
rm -rf "$t/aar/x" "$t/aar/flat"
mkdir -p "$t/aar/x" "$t/aar/flat" "$t/classes" "$t/test-classes" "$t/generated-sources/r"
overlays=() packages=()
for scope in main test; do
  for aar in "$t/aar/$scope"/*.aar; do
    name=$(basename "$aar" .aar) dir="$t/aar/x/$name" out="$t/classes"
    if [ "$scope" = test ]; then [ -e "$t/aar/main/$name.aar" ] && continue; out="$t/test-classes"; fi
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
    done
    if [ "$scope" = main ] && [ -s "$dir/R.txt" ]; then
      # framework-res.apk is API 29: newer folders and android:lStar do not link against it.
      rm -rf "$dir"/res/*-v3[0-9]*
      grep -rls '"android:lStar"/>' "$dir/res" | xargs -r sed -i 's/"android:lStar"\/>/"android_lStar" format="float"\/>/' || true
      if [ -d "$dir/res" ]; then
        aapt2 compile --dir "$dir/res" -o "$t/aar/flat/$name.zip"
        overlays+=(-R "$t/aar/flat/$name.zip")
      fi
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
    fi
  done
done
aapt2 compile --dir src/main/res -o "$t/aar/flat/app.zip"
aapt2 link -o "$t/app.apk" -I "$fw" --manifest src/main/AndroidManifest.xml --auto-add-overlay \
  "${overlays[@]}" -R "$t/aar/flat/app.zip" --java "$t/generated-sources/r" --non-final-ids \
  --extra-packages "$(IFS=:; echo "${packages[*]}")"
mkdir -p "$t/test-classes/com/android/tools"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/app.apk
android_custom_package=com.syrotro.fishtracing
PROPS
