#!/bin/sh
# Stands in for the app server profile's bin/stopServer.sh <server> (the profile bin folder that a
# MasterHA scheme names; its switch and recovery scripts call it): stops the server through
# NC_HOME's stop.sh.
exec sh "$(dirname "$0")/../stop.sh" "$@"
