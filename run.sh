#!/bin/bash
# Starts one of the two programs together with the stand-ins it needs from stubs/.
#   ./run.sh wizard [local]   the registration wizard (bza.Main)
#   ./run.sh player           the player (com.zalbetor.backsound.Main)
#   ./run.sh standins         only the stand-ins, until Ctrl+C
set -e
cd "$(dirname "$0")"
ROOT_DIR=$(pwd)
what=${1:-player}; shift || true

mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
CP="$ROOT_DIR/target/classes:$(cat target/classpath.txt)"
STANDINS_CP="$ROOT_DIR/target/test-classes:$CP"
SETTINGS=(-Djdk.net.hosts.file="$ROOT_DIR/stubs/hosts"
          -Djavax.net.ssl.trustStore="$ROOT_DIR/target/stubs/standins.p12" -Djavax.net.ssl.trustStorePassword=standins)

pids=()
trap 'kill "${pids[@]}" 2>/dev/null || true' EXIT
java -Dstubs.data="$ROOT_DIR/stubs/data" -Dstubs.work="$ROOT_DIR/target/stubs" -cp "$STANDINS_CP" stubs.StandIns &
pids+=($!)
if [ "$what" = player ]; then
    [ -d stubs/remote/node_modules ] || npm ci --prefix stubs/remote --no-audit --no-fund --silent
    node stubs/remote/server.js &
    pids+=($!)
fi
for _ in $(seq 50); do [ -f target/stubs/standins.p12 ] && break; sleep 0.2; done
sleep 1

case "$what" in
    wizard) cd 001_bza && java "${SETTINGS[@]}" -cp "$CP" bza.Main "$@" ;;
    # each runs in its part's folder (its Languages.ini); the player's classpath holds the stand-in sound device,
    # its library path the stand-in mixer library, its folder and PATH the stand-in support tool and reg
    player) JDK=$(dirname "$(dirname "$(readlink -f "$(command -v java)")")")
            mkdir -p target/stubs/native
            gcc -shared -fPIC -I"$JDK/include" -I"$JDK/include/linux" stubs/native/backsound.c -o target/stubs/native/libbacksound.so
            ln -sf ../stubs/support/quicksupport.sh 002_zalbetor/BACKSOUND_QUICKSUPPORT.exe
            cd 002_zalbetor && PATH="$PWD:$ROOT_DIR/stubs/support:$PATH" java "${SETTINGS[@]}" \
                -Djava.library.path="$ROOT_DIR/target/stubs/native" -cp "$STANDINS_CP" com.zalbetor.backsound.Main "$@" ;;
    standins) wait ;;
esac
