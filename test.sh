#!/bin/bash
# Builds the app and runs its tests under Robolectric against the stand-in server (started and stopped here).
cd "$(dirname "$0")"
stubs/server/start.sh || exit 1
mvn -B test "$@"; rc=$?
stubs/server/stop.sh
exit $rc
