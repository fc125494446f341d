#!/bin/bash
# Makes the run's settings for the backend stand-in: the TLS certificate it answers https with (trusted by the
# run as its trust store), and the hosts file that points Apache's DefaultHttpClient at it.
set -e
cd "$(dirname "$0")/.."
host=$1
mkdir -p target
# every backend host the app calls over https
names=dns:www.app-server.example,dns:www.friends-app.example,dns:www.other-app.example,dns:www.app-backend.example
names=$names,dns:www.app-host.example,dns:www.app-service.example,dns:www.app.example,dns:www.appserver.example
names=$names,dns:www.carapp.example,dns:www.challenge-server.example,dns:www.server.example,dns:www.sports-app.example
names=$names,dns:signup.example
if [ ! -f target/standin.p12 ]; then
  keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 3650 -dname CN=standin \
    -ext SAN=$names \
    -storetype PKCS12 -keystore target/standin.p12 -storepass standin -keypass standin 2>/dev/null
fi
printf '127.0.0.1 localhost\n%s www.media-server.example\n' "$host" > target/hosts
