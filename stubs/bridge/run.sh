#!/usr/bin/env bash
# Starts the bridge stand-in (see src/main/kotlin/bridge/Main.kt).
# Usage: stubs/bridge/run.sh [--host 127.0.0.1] [--port 7777] [--token TOKEN] [--disk FOLDER]
set -euo pipefail
cd "$(dirname "$0")"
exec mvn -B -q compile exec:java -Dexec.args="$*"
