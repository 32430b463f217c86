#!/bin/bash
# Stops the stand-in server started by start.sh; run from the repo root.
[ -f target/server/server.pid ] && kill $(cat target/server/server.pid) && rm target/server/server.pid
