#!/usr/bin/env bash
# The test command: starts the server replacement, runs the build and its tests, then stops it.
cd "$(dirname "$0")/.." || exit 1
bash stubs/server/start.sh || exit 1
trap 'kill "$(cat target/stubs/server.pid)" 2>/dev/null' EXIT
mvn -B test "$@"
