#!/usr/bin/env bash
# Makes the stand-in servers' own TLS key and certificate for service.example and chat.service.example, and a trust
# store holding that certificate, which the app's JVM trusts through javax.net.ssl.trustStore.
set -euo pipefail
cd "$(dirname "$0")/.."
D=target/standin
[ -f "$D/truststore.p12" ] && exit 0
mkdir -p "$D"
keytool -genkeypair -keystore "$D/keystore.p12" -storetype PKCS12 -storepass changeit -alias standin \
    -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=service.example" \
    -ext "san=dns:service.example,dns:chat.service.example" 2>/dev/null
keytool -exportcert -rfc -keystore "$D/keystore.p12" -storepass changeit -alias standin -file "$D/standin.cer" 2>/dev/null
keytool -importcert -noprompt -keystore "$D/truststore.p12" -storetype PKCS12 -storepass changeit -alias standin \
    -file "$D/standin.cer" 2>/dev/null
