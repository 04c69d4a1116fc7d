#!/bin/bash
# Starts one of the two programs together with the stand-ins it needs from stubs/.
#   ./run.sh wizard [local]   the registration wizard (bza.Main)
#   ./run.sh player           the player (com.zalbetor.backsound.Main)
#   ./run.sh standins         only the stand-ins, until Ctrl+C
set -e
cd "$(dirname "$0")"
ROOT_DIR=$(pwd)
what=${1:-player}; shift || true

mvn -q -B -DskipTests package dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
CP="$ROOT_DIR/target/classes:$(cat target/classpath.txt)"
STANDINS_CP="$ROOT_DIR/target/test-classes:$CP"
SETTINGS=(-Djdk.net.hosts.file="$ROOT_DIR/stubs/hosts"
          -Djavax.net.ssl.trustStore="$ROOT_DIR/target/stubs/standins.p12" -Djavax.net.ssl.trustStorePassword=standins)

pids=()
trap 'kill "${pids[@]}" 2>/dev/null || true' EXIT
java -Dstubs.data="$ROOT_DIR/stubs/data" -Dstubs.work="$ROOT_DIR/target/stubs" -cp "$STANDINS_CP" stubs.StandIns &
pids+=($!)
if [ "$what" = player ] && [ -d stubs/remote/node_modules ]; then
    node stubs/remote/server.js &
    pids+=($!)
fi
for _ in $(seq 50); do [ -f target/stubs/standins.p12 ] && break; sleep 0.2; done
sleep 1

case "$what" in
    wizard) cd 001_bza && java "${SETTINGS[@]}" -cp "$CP" bza.Main "$@" ;;
    # each runs in its part's folder (its Languages.ini); the player's classpath holds the stand-in sound device
    player) cd 002_zalbetor && java "${SETTINGS[@]}" -cp "$STANDINS_CP" com.zalbetor.backsound.Main "$@" ;;
    standins) wait ;;
esac
