#!/usr/bin/env bash
# Starts the app on this machine: the stub backend (stubs/server) on a free port, with the app's API
# setting pointed at it, then the launcher activity under Robolectric (src/test/.../AppStart.kt).
# Usage: tools/start.sh [name password]   (with them it signs in and shows home and account too)
set -euo pipefail
cd "$(dirname "$0")/.."
mkdir -p target
port=$(python3 -c 'import socket; s = socket.socket(); s.bind(("127.0.0.1", 0)); print(s.getsockname()[1])')
cp stubs/server/data.json target/server-data.json
python3 stubs/server/server.py --port "$port" --data target/server-data.json > target/server.log 2>&1 &
server=$!
trap 'kill $server 2>/dev/null' EXIT
until grep -q listening target/server.log; do kill -0 $server; sleep 0.1; done
if mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false -Dmotionvibe.api.url="http://127.0.0.1:$port/" \
    -Dstart.login="${1:-}" -Dstart.password="${2:-}" > target/start.log 2>&1; then
  sed -n '/^== /p; /^== .* screen$/,/^== saved/{/^== /!p}' target/start.log
else
  tail -n 40 target/start.log; exit 1
fi
