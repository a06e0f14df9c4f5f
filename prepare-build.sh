#!/usr/bin/env bash
# Build step run by Maven (initialize): unpacks the aars that copy-dependencies put in target/aars,
# puts their classes in target/classes, runs aapt for R and the resource apk that Robolectric reads,
# and makes the key pair and hosts file of the stand-in server (stubs/standin).
set -euo pipefail
cd "$(dirname "$0")"
t=$PWD/target
mkdir -p "$t/aar" "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r" "$t/standin" "$t/catalogue"
res=()
for aar in "$t"/aars/*.aar; do
    d="$t/aar/$(basename "$aar" .aar)"
    if [ ! -d "$d" ]; then
        mkdir -p "$d" && (cd "$d" && jar xf "$aar")
        for j in "$d"/classes.jar "$d"/libs/*.jar; do
            [ -f "$j" ] && (cd "$t/classes" && jar xf "$j")
        done
        rm -rf "$t/classes/META-INF"
    fi
    [ -d "$d/res" ] && res+=(-S "$d/res")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
    --extra-packages android.support.v7.appcompat:android.support.design:android.support.compat:android.support.coordinatorlayout:android.support.v7.recyclerview:android.support.v7.cardview:android.support.mediacompat:android.support.transition:com.balysv.materialripple \
    -J "$t/generated-sources/r" -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.dorvatix.englishmanga.manga
EOF
echo "127.0.0.1 www.mangaeden.com cdn.mangaeden.com reader-api.example localhost" > "$t/standin/hosts"
if [ ! -f "$t/standin/trust.jks" ]; then
    keytool -genkeypair -keystore "$t/standin/server.p12" -storetype PKCS12 -storepass standin \
        -alias server -keyalg RSA -keysize 2048 -validity 3650 -dname CN=localhost \
        -ext SAN=dns:www.mangaeden.com,dns:cdn.mangaeden.com,dns:reader-api.example,dns:localhost,ip:127.0.0.1
    keytool -exportcert -keystore "$t/standin/server.p12" -storepass standin -alias server -file "$t/standin/server.cer"
    keytool -importcert -noprompt -keystore "$t/standin/trust.jks" -storetype JKS -storepass standin \
        -alias server -file "$t/standin/server.cer"
fi
