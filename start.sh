#!/usr/bin/env bash
# Starts the app in Robolectric against the backend stand-in (HTTP 127.0.0.1:8065, socket 8066) and
# reads commands from standard input. See README.md.
set -euo pipefail
cd "$(dirname "$0")"
mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt -Dmdep.includeScope=test
exec java ${JAVA_OPTS:-} -Drobolectric.usePreinstrumentedJars=false --add-opens=java.base/java.nio=ALL-UNNAMED --add-opens=java.base/sun.nio.ch=ALL-UNNAMED -Dbenben.http.port=8065 -Dbenben.socket.port=8066 \
    -cp "target/test-classes:target/classes:$(cat target/classpath.txt)" \
    org.junit.runner.JUnitCore com.dalrino.benbenuser.StartShell
