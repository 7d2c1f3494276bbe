#!/usr/bin/env bash
# Runs the app under Robolectric (host class AppHost) against the stand-in feed server.
#   stubs/start.sh [--offline] [STEP...]     e.g. stubs/start.sh 'tap "Choose a genre"' 'tap Bluegrass'
# Each argument is one step; they reach the app as the system property app.steps, joined by ";".
# With no steps, a new user's first run: the genre list, "All Stations", and the permission given
# (offline, after the splash's 9 s).
# --offline: no feed server and no proxy; -Dapp.offline=true instead.
set -euo pipefail
cd "$(dirname "$0")/.."

offline=false
if [[ "${1:-}" == "--offline" ]]; then offline=true; shift; fi

if [[ $# -eq 0 ]]; then
  set -- 'tap "Choose a genre"' 'tap "All Stations"' 'tap Continue'
  if $offline; then set -- 'wait 8' "$@"; fi
fi

# -D user properties (not argLine, which the pom sets itself) are copied by surefire into the
# test JVM as system properties, whatever spaces or quotes the steps contain.
props=("-Dapp.steps=$(IFS=';'; printf '%s' "$*")")

if $offline; then
  props+=(-Dapp.offline=true)
else
  log=$(mktemp -t feed-server.XXXXXX.log)
  java stubs/feed-server/FeedServer.java 0 >"$log" 2>&1 &
  feed_pid=$!
  trap 'kill "$feed_pid" 2>/dev/null || true' EXIT
  trap 'exit 130' INT TERM
  port=""
  for _ in $(seq 300); do
    port=$(sed -n '1s/.*listening on 127\.0\.0\.1:\([0-9]*\).*/\1/p' "$log")
    [[ -n "$port" ]] && break
    kill -0 "$feed_pid" 2>/dev/null || { cat "$log" >&2; echo "feed server did not start" >&2; exit 1; }
    sleep 0.1
  done
  [[ -n "$port" ]] || { echo "feed server printed no port" >&2; exit 1; }
  echo "feed server on 127.0.0.1:$port (log: $log)"
  props+=(-Dhttp.proxyHost=127.0.0.1 "-Dhttp.proxyPort=$port")
fi

# mvn builds first if anything changed
mvn -B test -Dtest=AppHost -Dsurefire.failIfNoSpecifiedTests=false "${props[@]}"
