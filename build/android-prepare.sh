#!/usr/bin/env bash
# Build step run by Maven (generate-sources): puts the AARs' classes on the class path and
# compiles src/main/res with the AARs' res through Debian's aapt v1, which generates every R.
set -euo pipefail
FRAMEWORK_RES="$1"
cd "$(dirname "$0")/.."
T=target
rm -rf "$T/aar" "$T/aar-res" "$T/aapt-ids" "$T/generated-sources/aapt"
mkdir -p "$T/aar" "$T/aar-res" "$T/aapt-ids/values" "$T/generated-sources/aapt" "$T/classes"

# uCrop 2.2.0 (the only version served) is built on the old support library: convert it to androidx.
for aar in "$T"/aars/ucrop-*.aar; do
  [ -f "$aar" ] || continue
  java -cp "$T/jetifier/*" build/Jetify.java "$aar" "$aar.androidx"
  mv "$aar.androidx" "$aar"
done

packages=()
resdirs=()
for aar in "$T"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$T/aar/$name"
  mkdir -p "$dir"
  unzip -q -o "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -q -o "$jar" -x 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA' -d "$T/classes" >/dev/null 2>&1 || true; fi
  done
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(perl -0 -ne 'print $1 if /<manifest\b[^>]*?\bpackage="([^"]+)"/s' "$dir/AndroidManifest.xml")")
  fi
  if [ -d "$dir/res" ]; then
    out="$T/aar-res/$name"
    cp -r "$dir/res" "$out"
    # aapt v1 knows no API level above 29.
    for d in "$out"/*-v*; do
      [ -d "$d" ] || continue
      lvl=$(echo "$d" | perl -ne 'print $1 if /-v(\d+)$/')
      if [ -n "$lvl" ] && [ "$lvl" -gt 29 ]; then rm -rf "$d"; fi
    done
    # Rewrite what aapt v1 cannot read: <id/>, formats on android: attrs, macros, percent dimens.
    find "$out" -path '*/values*' -name '*.xml' -print0 | xargs -0 -r perl -0pi -e '
      s{<id\s+name=}{<item type="id" name=}g;
      s{<attr\s+format="[^"]*"\s+(name="android:[^"]+")}{<attr $1}g;
      s{(<attr\s+name="android:[^"]+")\s+format="[^"]*"}{$1}g;
      s{<dimen\s+name="([^"]+)"\s*>([^<]*%)</dimen>}{<item type="dimen" format="fraction" name="$1">$2</item>}g;
    '
    find "$out" -path "*/values*" -name "*.xml" -print0 | xargs -0 -r perl -0ne 'while(/<macro\s+name="([^"]+)"\s*>([^<]*)<\/macro>/g){print "$1\t$2\n"}' > "$T/aar/$name.macros" || true
    if [ -s "$T/aar/$name.macros" ]; then
      find "$out" -name '*.xml' -print0 | xargs -0 -r perl -0pi -e '
        BEGIN { open(my $m, "<", "'"$T/aar/$name.macros"'"); while(<$m>){chomp; my($k,$v)=split /\t/; $M{$k}=$v} }
        s{<macro\s+name="[^"]+"\s*>[^<]*</macro>\s*}{}g;
        s{\@macro/([A-Za-z0-9_.]+)}{$M{$1}}g;
      '
    fi
    resdirs+=("-S" "$out")
  fi
done

# aapt v1 needs each id declared before an @id/ use: declare all @+id/ up front.
{
  echo '<?xml version="1.0" encoding="utf-8"?>'
  echo '<resources>'
  grep -rhoE '@\+id/[A-Za-z0-9_.]+' src/main/res "$T/aar-res" 2>/dev/null | sed 's/@+id\///' | sort -u |
    sed 's/.*/    <item type="id" name="&"\/>/'
  echo '</resources>'
} > "$T/aapt-ids/values/ids.xml"

extra="com.veltatix.base:com.veltatix.myvideo:com.veltatix.player:com.zentazo.edit_platform:com.zentazo.edit_business"
for p in "${packages[@]}"; do extra="$extra:$p"; done

aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -I "$FRAMEWORK_RES" \
  -S src/main/res "${resdirs[@]}" -S "$T/aapt-ids" \
  -J "$T/generated-sources/aapt" -F "$T/resources.ap_" \
  --extra-packages "$extra"

# The replacement of the native library edit_nativelib (NativeLib loads it), built for this machine.
jdk=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
mkdir -p "$T/native"
gcc -O2 -shared -fPIC -I"$jdk/include" -I"$jdk/include/linux" -o "$T/native/libedit_nativelib.so" \
  stubs/native/edit_nativelib.c -lm -lpthread
