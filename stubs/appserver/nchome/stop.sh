#!/bin/sh
# Stops the app-server stand-in of one server, or of each server of ierp/bin/prop.xml when no name
# is given (the process ids are in logs/<server>.pid).
NC_HOME=$(cd "$(dirname "$0")" && pwd)
NAMES=${1:-$(sed -n 's:.*<name>\(.*\)</name>.*:\1:p' "$NC_HOME/ierp/bin/prop.xml")}
for S in $NAMES; do
	PIDFILE=$NC_HOME/logs/$S.pid
	[ -f "$PIDFILE" ] || continue
	PID=$(cat "$PIDFILE")
	kill "$PID" 2>/dev/null
	I=0
	while kill -0 "$PID" 2>/dev/null && [ $I -lt 100 ]; do
		sleep 0.1
		I=$((I + 1))
	done
	kill -0 "$PID" 2>/dev/null && kill -9 "$PID"
	rm -f "$PIDFILE"
	echo "$S stopped"
done
