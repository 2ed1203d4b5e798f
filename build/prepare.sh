#!/usr/bin/env bash
# Build step run by Maven (generate-sources): puts the AARs' classes on the class path, links the
# app's resources with aapt into target/resources.ap_ and R.java, makes assets/kDevDb.sqlite from
# src/main/db/kDevDb.sql, builds the native-lib stand-in and writes Robolectric's test_config.
set -euo pipefail
cd "$(dirname "$0")/.."
T=${1:-target}
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aar-x $T/r-new $T/assets
mkdir -p $T/aar-x $T/classes $T/test-classes/com/android/tools $T/r-new $T/assets $T/native

res_args=()
pkgs=()
for aar in $T/aars-all/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aar-x/$name
  mkdir -p "$dir"
  unzip -q -o "$aar" -d "$dir"
  # Test-only AARs (e.g. androidx.test:monitor) go to the test class path, the rest to the main one.
  dest=$T/classes
  [ -f "$T/aars/$name.aar" ] || dest=$T/test-classes
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$dest" -x 'META-INF/*' 2>/dev/null || true
  # The old support and arch libraries only serve Glide 3's classes; their resources clash with androidx's.
  case "$name" in support-*|runtime-*|livedata*|viewmodel-*|asynclayoutinflater-28*|collections-*|coordinatorlayout-28*|cursoradapter-28*|customview-28*|documentfile-28*|drawerlayout-28*|interpolator-28*|loader-28*|localbroadcastmanager-28*|print-28*|slidingpanelayout-28*|swiperefreshlayout-28*|versionedparcelable-28*|viewpager-28*) continue ;; esac
  [ "$dest" = "$T/classes" ] || continue
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res_args+=(-S "$dir/res")
  if [ -s "$dir/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done

cp -r src/main/assets/. $T/assets/ 2>/dev/null || true
python3 - "$T" <<'PY'
import sqlite3, os
import sys
db = sys.argv[1] + '/assets/kDevDb.sqlite'
if os.path.exists(db): os.remove(db)
con = sqlite3.connect(db)
con.executescript(open('src/main/db/kDevDb.sql', encoding='utf-8').read())
con.commit(); con.close()
PY

extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -A $T/assets -I $FRAMEWORK -F $T/resources.ap_ -J $T/r-new --extra-packages "$extra"
rm -rf $T/generated-sources/r && mkdir -p $T/generated-sources && mv $T/r-new $T/generated-sources/r

cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$(realpath $T)/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=kDev.Zagron
PROPS

JH=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
gcc -shared -fPIC -O2 -I"$JH/include" -I"$JH/include/linux" stubs/native-lib/native-lib.c -o $T/native/libnative-lib.so
