#!/bin/bash
# Starts the app as a user would: builds it, runs the replacement backend on its default ports (8089, 8090:
# the app's setting res/values/api.xml), launches SplashScreenActivity in Robolectric (src/test/java/start),
# prints the screen it opens and saves its picture to target/start.png, then stops the backend.
# Extra arguments go to Maven (e.g. -o).
set -e
cd "$(dirname "$0")/.."
mvn -B -q -f stubs/backend compile "$@"
mkdir -p target
java -cp "stubs/backend/target/classes:$(cat stubs/backend/target/classpath.txt)" backend.Main > target/backend.log 2>&1 &
backend=$!
trap 'kill $backend' EXIT
until (echo > /dev/tcp/127.0.0.1/8089) 2>/dev/null; do kill -0 $backend; sleep 0.2; done
mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false "$@"
