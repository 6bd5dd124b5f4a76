#!/bin/bash
# Starts the packaged launcher against the stand-ins in this folder (client service and sign-in
# server, browser, client program) on this kind of machine (Debian, Java 17, Maven).
#   stubs/run-launcher.sh [launcher arguments]
# Environment:
#   CLIENT_VERSION=1.0.0  the client version that the service stand-in offers (its jar is added
#                         to the service folder; older ones stay there)
#   SERVER=off            run without the server (walter.client.service points at a closed port)
#   HEADLESS=1            run with -Djava.awt.headless=true instead of a display
#   WORK=/tmp/walter-stand-ins   state kept between runs: service folder, client folder, logs;
#                         remove it to start from an empty client folder
# Uses $DISPLAY when set, else Xvfb through xvfb-run.
set -euo pipefail
ROOT=$(cd "$(dirname "$0")/.." && pwd)
WORK=${WORK:-/tmp/walter-stand-ins}
CLIENT_VERSION=${CLIENT_VERSION:-1.0.0}
JAR=$ROOT/002_launcher/target/walter-client-launcher-1.0.0.jar

need=()
for p in xvfb:xvfb-run libgtk-3-0:/usr/lib/x86_64-linux-gnu/libgtk-3.so.0 gvfs:/usr/libexec/gvfsd \
    gvfs-backends:/usr/libexec/gvfsd-http dbus:dbus-run-session curl:curl; do
  command -v "${p#*:}" >/dev/null 2>&1 || [ -e "${p#*:}" ] || need+=("${p%%:*}")
done
if [ ${#need[@]} -gt 0 ]; then
  apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq "${need[@]}" >/dev/null
fi
[ -f "$JAR" ] || (cd "$ROOT" && mvn -q -B package -DskipTests)

mkdir -p "$WORK/service" "$WORK/client" "$WORK/classes" "$WORK/xdg/applications"
# package the client stand-in as the offered version
javac -d "$WORK/classes" "$ROOT/stubs/client/WalterClientStub.java"
[ -f "$WORK/service/walter_v$CLIENT_VERSION.jar" ] || jar cfe "$WORK/service/walter_v$CLIENT_VERSION.jar" WalterClientStub -C "$WORK/classes" .

# the browser stand-in as default http handler
cat > "$WORK/xdg/applications/stub-browser.desktop" <<DESKTOP
[Desktop Entry]
Type=Application
Name=Stand-in browser
Exec=$ROOT/stubs/browser %u
MimeType=x-scheme-handler/http;x-scheme-handler/https;
DESKTOP
printf '[Default Applications]\nx-scheme-handler/http=stub-browser.desktop\nx-scheme-handler/https=stub-browser.desktop\n' \
  > "$WORK/xdg/mimeapps.list"
export XDG_CONFIG_HOME=$WORK/xdg XDG_DATA_HOME=$WORK/xdg

PORT=9
if [ "${SERVER:-on}" != off ]; then
  rm -f "$WORK/port"
  java "$ROOT/stubs/StubServer.java" "$WORK/service" "$WORK/port" > "$WORK/server.log" 2>&1 &
  SERVER_PID=$!
  trap 'kill $SERVER_PID 2>/dev/null' EXIT
  for _ in $(seq 100); do [ -s "$WORK/port" ] && break; sleep 0.2; done
  PORT=$(cat "$WORK/port")
fi

args=(-Dwalter.client.directory="$WORK/client" -Dwalter.client.service="http://localhost:$PORT"
      -Dwalter.client.keycloak="http://localhost:$PORT")
set +e
if [ -n "${HEADLESS:-}" ]; then
  java -Djava.awt.headless=true "${args[@]}" -jar "$JAR" "$@"
elif [ -n "${DISPLAY:-}" ]; then
  dbus-run-session -- java "${args[@]}" -jar "$JAR" "$@"
else
  xvfb-run -a dbus-run-session -- java "${args[@]}" -jar "$JAR" "$@"
fi
code=$?
echo "launcher exit code: $code"
exit $code
