#!/bin/bash
# Builds the applet and starts it in javaws from example/lens.jnlp, served on 127.0.0.1:$PORT (default 8765)
set -e
cd "$(dirname "$0")"
port=${PORT:-8765}
mvn -B -q package -DskipTests
python3 -m http.server "$port" --bind 127.0.0.1 --directory example >/dev/null 2>&1 &
server=$!
trap 'kill $server' EXIT
sleep 1
javaws -Xnofork "http://127.0.0.1:$port/lens.jnlp"
