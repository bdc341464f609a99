#!/usr/bin/env bash
# Builds the suite, then starts one of its MIDlets in MicroEmulator:
#   ./run.sh launcher    the Launcher, with the content server stand-in (stubs/) on 127.0.0.1:18080
#   ./run.sh autostart   the same, as the handset starts it at boot through push autostart
#   ./run.sh tasks       TestTaskManager
# HEADLESS=1 runs the emulator without a window. The handset's values come from MCC, MNC,
# NETWORK_TYPE and MIDLETS (installed suites, vendor/name,...).
set -e
cd "$(dirname "$0")"
mvn -q -DskipTests test-compile
CP=target/classes:target/test-classes:$(cat target/classpath.txt)
MAIN=org.microemu.app.Main
JVM=
if [ -n "$HEADLESS" ]; then MAIN=org.microemu.app.Headless; JVM=-Djava.awt.headless=true; fi
JAD="--propertiesjad src/main/jad/GlobalLauncher.jad"
case "$1" in
tasks)
    exec java $JVM -cp "$CP" $MAIN --appclassloader system com.lorvozo.globallauncher.TestTaskManager $JAD ;;
launcher|autostart)
    java -cp target/test-classes stubs.ContentServer 18080 stubs/content &
    trap "kill $!" EXIT
    IMPL=
    if [ "$1" = autostart ]; then IMPL="--impl stubs.AutostartPushRegistry"; fi
    java $JVM -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=18080 \
        -Dhandset.mcc=${MCC:-222} -Dhandset.mnc=${MNC:-1} -Dhandset.networktype=${NETWORK_TYPE:-3} \
        -Dhandset.midlets=${MIDLETS:-Lorvozo/Scacchi} \
        -cp "$CP" $MAIN --appclassloader system $IMPL com.lorvozo.globallauncher.Launcher $JAD ;;
*)
    echo "usage: $0 launcher|autostart|tasks" >&2; exit 2 ;;
esac
