#!/usr/bin/env bash
# Build step (generate-sources): unpacks the aars, puts their classes on the class path, makes R with aapt
# from src/main/res and the aars' res, writes Robolectric's test config, and makes the backend stand-in's
# https certificate (never committed).
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
mkdir -p $t/classes $t/generated-sources/r $t/test-classes/com/android/tools $t/aar-x
res=(-S src/main/res)
pkgs=()
for aar in $t/aar/*.aar; do
    d=$t/aar-x/$(basename "$aar" .aar)
    if [ ! -d "$d" ]; then
        mkdir -p "$d" && unzip -q -o "$aar" -d "$d"
        [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d $t/classes -x 'META-INF/*'
    fi
    [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res+=(-S "$d/res")
    p=$(tr '\n' ' ' < "$d/AndroidManifest.xml" | sed -n 's/.*package="\([^"]*\)".*/\1/p')
    [ -n "$p" ] && pkgs+=("$p")
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --extra-packages "$extra" -J $t/generated-sources/r \
    -M src/main/AndroidManifest.xml "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -F $t/resources.ap_
cat > $t/test-classes/com/android/tools/test_config.properties <<EOF
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.prirarex.panyun
EOF
if [ ! -f $t/stub-trust.p12 ]; then
    san=$(sed '/^$/d; s/^/dns:/' stubs/https-hosts.txt | paste -sd,)
    keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stub-backend \
        -ext "SAN=$san" -keystore $t/stub-server.p12 -storetype PKCS12 -storepass changeit -keypass changeit
    keytool -exportcert -alias stub -keystore $t/stub-server.p12 -storepass changeit -file $t/stub.crt
    keytool -importcert -noprompt -alias stub -file $t/stub.crt -keystore $t/stub-trust.p12 \
        -storetype PKCS12 -storepass changeit
fi
