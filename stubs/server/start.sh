#!/bin/bash
# Starts the stand-in server (StandInServer.java) in the background; run from the repo root. Makes a fresh
# self-signed certificate for the four host names, a trust store and a hosts file for the test JVM.
set -e
D=target/server
GSON=$HOME/.m2/repository/com/google/code/gson/gson/2.10.1/gson-2.10.1.jar
mkdir -p $D
[ -f $GSON ] || mvn -q dependency:get -Dartifact=com.google.code.gson:gson:2.10.1
rm -f $D/server.jks $D/truststore.jks $D/server.crt
keytool -genkeypair -keystore $D/server.jks -storepass changeit -keypass changeit -alias server -keyalg RSA \
  -keysize 2048 -validity 3650 -dname CN=api.example \
  -ext SAN=dns:api.example,dns:api.vendor.example,dns:api.headset-service.example,dns:api.ximalaya.com 2>/dev/null
keytool -exportcert -keystore $D/server.jks -storepass changeit -alias server -rfc -file $D/server.crt 2>/dev/null
keytool -importcert -noprompt -keystore $D/truststore.jks -storetype JKS -storepass changeit -alias server -file $D/server.crt 2>/dev/null
for h in localhost api.example api.vendor.example api.headset-service.example api.ximalaya.com; do echo "127.0.0.1 $h"; done > $D/hosts
rm -rf $D/server.log $D/behavior.jsonl $D/files
nohup java -cp $GSON stubs/server/StandInServer.java > $D/server.out 2>&1 &
echo $! > $D/server.pid
for i in $(seq 60); do
  grep -qs LISTENING $D/server.log && exit 0
  kill -0 $(cat $D/server.pid) 2>/dev/null || break
  sleep 1
done
echo "stand-in server did not start:" >&2; cat $D/server.out >&2; exit 1
