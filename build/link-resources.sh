#!/usr/bin/env bash
# Maven step (generate-sources): unpacks the AARs that dependency:copy-dependencies left in
# target/aar-files, puts their classes on the class path (target/classes), rewrites their resources
# into a form Debian's aapt 1 (API 29) reads, links them with src/main/res into target/resources.ap_
# with R for every package, and writes the test config Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

# A changed pom.xml may bring other versions: drop what was derived from the old ones.
if [ -f $T/aars/.stamp ] && [ pom.xml -nt $T/aars/.stamp ]; then
    rm -rf $T/aars $T/classes $T/resources.ap_
fi

if [ ! -f $T/aars/.stamp ]; then
    mkdir -p $T/aars $T/classes
    for aar in $T/aar-files/*.aar; do
        name=$(basename "$aar" .aar)
        mkdir -p "$T/aars/$name"
        unzip -qo "$aar" -d "$T/aars/$name"
        for jar in "$T/aars/$name/classes.jar" "$T/aars/$name"/libs/*.jar; do
            [ -f "$jar" ] && unzip -qo "$jar" -d $T/classes -x 'META-INF/*' 2>/dev/null
        done
        res="$T/aars/$name/res"
        [ -d "$res" ] || continue
        find "$res" -maxdepth 1 -type d \( -name '*-v3?' -o -name '*-v4?' \) -exec rm -rf {} +
        find "$res" -name '*.xml' -path '*/values*' -print0 | xargs -0 -r sed -i -E \
            -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
            -e 's#<dimen name="([^"]*)">([^<]*%)</dimen>#<item name="\1" type="dimen">\2</item>#g' \
            -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' \
            -e 's#<attr name="android:lStar"\s*/>#<attr format="float" name="android_lStar"/>#g'
        find "$res" -name '*.xml' ! -path '*/values*' -print0 | xargs -0 -r sed -i -e 's#="@id/#="@+id/#g'
        # material's <macro> entries: inline each @macro/NAME, then drop the definitions.
        python3 - "$res" <<'PY'
import pathlib, re, sys
files = list(pathlib.Path(sys.argv[1]).rglob('*.xml'))
macros = {}
for f in files:
    text = f.read_text()
    found = dict(re.findall(r'<macro name="([^"]*)">([^<]*)</macro>', text))
    if found:
        macros.update(found)
        f.write_text(re.sub(r'\s*<macro name="[^"]*">[^<]*</macro>', '', text))
def value(name):
    v = macros[name]
    return value(v[7:]) if v.startswith('@macro/') else v
for f in files:
    text = f.read_text()
    if '@macro/' in text:
        f.write_text(re.sub(r'@macro/([A-Za-z0-9_.]+)', lambda m: value(m.group(1)), text))
PY
    done
    touch $T/aars/.stamp
fi
# copy-dependencies copies the AARs anew on every build, so none of an older pom stays behind.
rm -rf $T/aar-files

# aapt 1 has no navigation type: the app's navigation graphs are linked as xml.
newest=$(find src/main/res src/main/AndroidManifest.xml $T/aars/.stamp -newer $T/resources.ap_ 2>/dev/null | head -1 || true)
if [ ! -f $T/resources.ap_ ] || [ -n "$newest" ]; then
    rm -rf $T/app-res $T/generated-sources/r
    mkdir -p $T/app-res
    cp -r src/main/res/. $T/app-res/
    for d in $T/app-res/navigation*; do
        [ -d "$d" ] || continue
        mkdir -p "$T/app-res/xml${d##*/navigation}"
        mv "$d"/* "$T/app-res/xml${d##*/navigation}/" && rmdir "$d"
    done
    grep -rl '@navigation/' $T/app-res | xargs -r sed -i 's#@navigation/#@xml/#g'
    args=(-S $T/app-res)
    packages=()
    for d in $T/aars/*/; do
        [ -d "$d/res" ] && args+=(-S "$d/res")
        p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
        [ -n "$p" ] && packages+=("$p")
    done
    mkdir -p $T/generated-sources/r
    aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
        -I $FRAMEWORK "${args[@]}" --extra-packages "$(IFS=:; echo "${packages[*]}")" \
        -J $T/generated-sources/r -F $T/resources.ap_
fi

mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.veltefen.bighealthjava
EOF
