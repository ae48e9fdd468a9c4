#!/usr/bin/env bash
# Called by Maven (phase generate-test-resources) as:
#   tools/test-tls.sh <project.build.directory> <java.home> <backend.ip>
# The app names its backend by placeholder host names. This writes a hosts file that maps each of
# them to <backend.ip> (the test JVM reads it through -Djdk.net.hosts.file), a self-signed
# certificate for all of them (the backend replacement's HTTPS key) and a trust store holding the
# JDK's CA certificates plus that one; surefire's argLine points the test JVM at both.
set -euo pipefail
out=$1/test-tls
java_home=$2
ip=$3
hosts="api.example account-service.example app-service.example app.example backend.example
  server.example service.example shop-api.example userapi.example vv-app.example vvuser.example
  api.cardshop.example app-server.example user-api.example wallet-api.example localhost"
mkdir -p "$out"
echo "$ip" $hosts > "$out/hosts"
[ -f "$out/truststore.p12" ] && exit 0
keytool=$java_home/bin/keytool
pass=changeit
san=$(printf 'dns:%s,' $hosts)ip:127.0.0.1,ip:$ip
"$keytool" -genkeypair -noprompt -alias server -keyalg RSA -keysize 2048 -validity 3650 \
  -dname "CN=api.example" -ext "SAN=$san" \
  -keystore "$out/server.p12" -storetype PKCS12 -storepass $pass -keypass $pass >/dev/null 2>&1
"$keytool" -exportcert -rfc -alias server -keystore "$out/server.p12" -storepass $pass \
  -file "$out/server.pem" >/dev/null 2>&1
"$keytool" -importkeystore -noprompt -srckeystore "$java_home/lib/security/cacerts" -srcstorepass $pass \
  -destkeystore "$out/truststore.p12" -deststoretype PKCS12 -deststorepass $pass >/dev/null 2>&1
"$keytool" -importcert -noprompt -alias test-server -file "$out/server.pem" \
  -keystore "$out/truststore.p12" -storetype PKCS12 -storepass $pass >/dev/null 2>&1
