#!/bin/bash
# Starts or stops the app server stand-in (AppServer.java) on 127.0.0.1:443.
# Usage: bash stubs/server.sh start|stop. The first start makes a self-signed certificate for
# api.example and leaderboard.example (server.p12) and a trust store holding it (truststore.p12).
set -euo pipefail
cd "$(dirname "$0")"
stop() { if [ -f server.pid ]; then kill "$(cat server.pid)" 2>/dev/null || true; rm -f server.pid; sleep 0.5; fi; }
case "${1:-start}" in
  stop) stop; exit 0 ;;
  start) stop ;;
  *) echo "usage: $0 start|stop"; exit 2 ;;
esac
if [ ! -f truststore.p12 ]; then
  rm -f server.p12 server.crt
  keytool -genkeypair -alias api -keyalg RSA -keysize 2048 -validity 3650 -dname CN=api.example \
    -ext SAN=dns:api.example,dns:leaderboard.example \
    -keystore server.p12 -storetype PKCS12 -storepass changeit -keypass changeit 2>/dev/null
  keytool -exportcert -alias api -keystore server.p12 -storepass changeit -rfc -file server.crt 2>/dev/null
  keytool -importcert -noprompt -alias api -file server.crt \
    -keystore truststore.p12 -storetype PKCS12 -storepass changeit 2>/dev/null
fi
nohup java AppServer.java . > server.log 2>&1 &
echo $! > server.pid
for _ in $(seq 100); do
  grep -q listening server.log 2>/dev/null && exit 0
  sleep 0.2
done
echo "the server stand-in did not start:"; cat server.log; exit 1
