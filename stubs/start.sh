#!/usr/bin/env bash
# Runs the app under Robolectric (host class AppHost) against the stand-in feed server.
#   stubs/start.sh [--offline] [STEP...]     e.g. stubs/start.sh 'tap "Country Hits"' 'wait 5' back
# Each argument is one step; they reach the app as the system property app.steps, joined by ";".
# --offline: no feed server and no proxy; -Dapp.offline=true instead.
set -euo pipefail
cd "$(dirname "$0")/.."

offline=false
if [[ "${1:-}" == "--offline" ]]; then offline=true; shift; fi

if [[ -z "$(find target/test-classes -name AppHost.class 2>/dev/null | head -n 1)" ]]; then
  mvn -B -q -DskipTests test-compile
fi

# -D user properties (not argLine, which the pom sets itself) are copied by surefire into the
# test JVM as system properties, whatever spaces or quotes the steps contain.
props=()
if [[ $# -gt 0 ]]; then props+=("-Dapp.steps=$(IFS=';'; printf '%s' "$*")"); fi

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

mvn -B test -Dtest=AppHost -Dsurefire.failIfNoSpecifiedTests=false \
  "-DargLine=-Drobolectric.usePreinstrumentedJars=false -Xmx3g" "${props[@]}"
