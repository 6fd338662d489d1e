#!/usr/bin/env bash
# Starts the server replacement (StubServer.java) in the background on 127.0.0.1:80 and :443.
# First it makes, in target/stubs: the server's certificate (keytool) for every host the app calls,
# a trust store holding it, and a hosts file that points those hosts at 127.0.0.1; the app's JVM
# gets the last two (see pom.xml's argLine and stubs/start).
set -e
here=$(cd "$(dirname "$0")" && pwd)
out=$here/../../target/stubs
mkdir -p "$out"
names="api-server.example maps.googleapis.com api.foursquare.com api.instagram.com www.googleapis.com"
if [ ! -f "$out/trust.p12" ]; then
  rm -f "$out/server.p12"
  san=$(for n in $names; do printf 'dns:%s,' "$n"; done)
  keytool -genkeypair -keystore "$out/server.p12" -storetype PKCS12 -storepass stubpass -alias stub \
    -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=api-server.example" -ext "SAN=${san%,}" -ext bc:c >/dev/null 2>&1
  keytool -exportcert -keystore "$out/server.p12" -storepass stubpass -alias stub -rfc -file "$out/stub.crt" >/dev/null 2>&1
  keytool -importcert -noprompt -keystore "$out/trust.p12" -storetype PKCS12 -storepass stubpass \
    -alias stub -file "$out/stub.crt" >/dev/null 2>&1
fi
echo "127.0.0.1 localhost $(hostname) $names" > "$out/hosts"
pkill -f "StubServer.java" && sleep 1
java "$here/StubServer.java" "$here/data" "$out/server.p12" stubpass > "$out/server.log" 2>&1 &
echo $! > "$out/server.pid"
for i in $(seq 1 60); do
  if (exec 3<>/dev/tcp/127.0.0.1/443) 2>/dev/null && (exec 3<>/dev/tcp/127.0.0.1/80) 2>/dev/null; then exit 0; fi
  kill -0 "$(cat "$out/server.pid")" 2>/dev/null || { cat "$out/server.log"; exit 1; }
  sleep 0.5
done
echo "stub server did not start" >&2; cat "$out/server.log" >&2; exit 1
