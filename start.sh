#!/usr/bin/env bash
# Starts the MQTT broker, then the app from its launcher under Robolectric (its host here) against the stand-in
# server, which the launcher starts in-process on 127.0.0.1:80. Prints each screen that shows and writes its PNG
# to target/screens/.
set -euo pipefail
cd "$(dirname "$0")"
(exec 3<>/dev/tcp/127.0.0.1/1883) 2> /dev/null || mosquitto -d -p 1883
mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
