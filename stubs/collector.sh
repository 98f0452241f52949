#!/usr/bin/env bash
# Starts the stand-in collection server (stubs/Collector.java) in the background on 127.0.0.1:443,
# unless this checkout's one already listens. Makes its key store (target/collector.p12, also the
# tests' trust store) when missing. It checks sign with the app key and sign way of
# src/main/AndroidManifest.xml.
set -eu
cd "$(dirname "$0")/.."
store=$PWD/target/collector.p12
pass=collector
meta() { sed -n "s/.*\"$1\" android:value=\"\([^\"]*\)\".*/\1/p" src/main/AndroidManifest.xml; }
listening() { (exec 3<>/dev/tcp/127.0.0.1/443) 2>/dev/null; }
mkdir -p target
if [ ! -f "$store" ]; then
  keytool -genkeypair -keystore "$store" -storetype PKCS12 -storepass "$pass" -keypass "$pass" \
    -alias collector -keyalg RSA -keysize 2048 -validity 3650 -dname CN=c.analytics.example \
    -ext SAN=dns:c.analytics.example,dns:collectiontest.analytics.example >/dev/null 2>&1
fi
if listening && ! pgrep -f "stubs/Collector.java .* $store " >/dev/null; then
  pkill -f 'stubs/Collector.java' || true
  while listening; do sleep 0.2; done
fi
if ! listening; then
  nohup java stubs/Collector.java "$(meta PeldeVo_appKey)" "$(meta PeldeVo_signWay)" "$store" "$pass" \
    "$PWD/target/collector.log" >target/collector.out 2>&1 &
  for _ in $(seq 1 150); do listening && break; sleep 0.2; done
  listening || { cat target/collector.out; exit 1; }
fi
echo "collector: 127.0.0.1:443, log target/collector.log"
