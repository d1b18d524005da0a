#!/bin/sh
# Stands in for the app server profile's bin/startServer.sh <server> (the profile bin folder that a
# MasterHA scheme names; its switch and recovery scripts call it): starts the server through
# NC_HOME's startup.sh.
exec sh "$(dirname "$0")/../startup.sh" "$@"
