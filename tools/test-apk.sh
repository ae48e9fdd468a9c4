#!/usr/bin/env bash
# Called by Maven (phase generate-test-resources) as:
#   tools/test-apk.sh <project.build.directory> <java.home>
# The update packages that the backend replacement offers (its system property backend.packages):
# the resource package that aapt writes (<target>/app.ap_, an unsigned APK of the app) signed with
# the app's test key (vvuser.apk, the app as installed) and with another key (vvuser-other.apk).
set -euo pipefail
out=$1/test-apk
bin=$2/bin
pass=changeit
mkdir -p "$out"
for key in app other; do
  [ -f "$out/$key.p12" ] || "$bin/keytool" -genkeypair -noprompt -alias $key -keyalg RSA -keysize 2048 -validity 3650 \
    -dname "CN=vvuser $key" -keystore "$out/$key.p12" -storetype PKCS12 -storepass $pass >/dev/null 2>&1
done
for apk in vvuser:app vvuser-other:other; do
  f=$out/${apk%:*}.apk
  [ "$f" -nt "$1/app.ap_" ] && continue
  cp "$1/app.ap_" "$f.tmp"
  "$bin/jarsigner" -keystore "$out/${apk#*:}.p12" -storepass $pass "$f.tmp" ${apk#*:} >/dev/null
  mv "$f.tmp" "$f"
done
