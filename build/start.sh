#!/usr/bin/env bash
# The program's start: builds, brings the backend stand-in (stubs/backend) up on 127.0.0.1, then
# runs the app from its launcher under Robolectric (AppStart). Screens: target/screens/*.png
set -euo pipefail
cd "$(dirname "$0")/.."
PORT=${BACKEND_PORT:-8787}
mvn -B -q test-compile dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/start-cp.txt
CP=target/test-classes:target/classes:$(cat target/start-cp.txt)
java -cp "$CP" backend.BackendServer "$PORT" &
BACKEND=$!
trap 'kill $BACKEND 2>/dev/null' EXIT
for _ in $(seq 50); do (exec 3<>/dev/tcp/127.0.0.1/$PORT) 2>/dev/null && break; sleep 0.2; done
java -Dbaidu.location=${BAIDU_LOCATION:-23.1380,113.3300} -Drobolectric.usePreinstrumentedJars=false -cp "$CP" com.jalvonex.supercarstore.start.AppStart "http://127.0.0.1:$PORT"
