#!/bin/bash
# 构建前一步（Maven generate-sources 调用）：按 deps.txt 拉取 Android 依赖并解包进 target/classes
# 或 target/test-classes，用 Debian 的 aapt 生成 R 与资源包，再写 Robolectric 读的 test_config.properties
set -e
cd "$(dirname "$0")"
T=$PWD/target
[ -f $T/resources.apk ] && exit 0
mkdir -p $T/deps $T/aar $T/gen $T/classes $T/test-classes/com/android/tools
pom="<project><modelVersion>4.0.0</modelVersion><groupId>x</groupId><artifactId>x</artifactId><version>1</version><dependencies>"
files=(); dest=classes
while read -r line; do
  case $line in ''|'#'*) continue;; '[test]') dest=test-classes; continue;; esac
  read -r g vt artifacts <<< "$line"; v=${vt%:*}; t=aar; [[ $vt == *:* ]] && t=${vt#*:}
  for a in $artifacts; do
    pom+="<dependency><groupId>$g</groupId><artifactId>$a</artifactId><version>$v</version><type>$t</type>"
    pom+="<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>"
    files+=("$dest:$a-$v.$t")
  done
done < deps.txt
echo "$pom</dependencies></project>" > $T/deps.xml
mvn -B -q -f $T/deps.xml org.apache.maven.plugins:maven-dependency-plugin:3.8.1:copy-dependencies -DoutputDirectory=$T/deps
res=(); pkgs=()
for f in "${files[@]}"; do
  dest=${f%%:*}; file=$T/deps/${f#*:}
  if [[ $file == *.jar ]]; then unzip -oq "$file" -d $T/$dest; continue; fi
  dir=$T/aar/$(basename "$file" .aar)
  unzip -oq "$file" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -oq "$dir/classes.jar" -d $T/$dest
  pkgs+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2)")
  if [ -d "$dir/res" ]; then
    # aapt v1 读不懂 <id name=…/> 和 API 31 的 android:lStar
    find "$dir/res" -name '*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/' -e '/android:lStar/d' {} +
    res+=(-S "$dir/res")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" --extra-packages "$extra" \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/gen -F $T/resources.apk.tmp
javac -nowarn -d $T/classes $(find $T/gen -name '*.java')
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' "$PWD/src/main/AndroidManifest.xml" "$T/resources.apk" \
  > $T/test-classes/com/android/tools/test_config.properties
mv $T/resources.apk.tmp $T/resources.apk
