#!/bin/sh
# Starts the app-server stand-in for one server of ierp/bin/prop.xml, or for each when no name is
# given, in the background; returns once it listens. Output goes to logs/<server>.log, the process
# id to logs/<server>.pid. The java command is $JAVA (default: java on the PATH); the class path is
# $APPSERVER_CP, else the file ./classpath, else the repository's build (target/classes and
# target/cp.txt, three folders up from the shipped stubs/appserver/nchome).
NC_HOME=$(cd "$(dirname "$0")" && pwd)
CP=${APPSERVER_CP:-$(cat "$NC_HOME/classpath" 2>/dev/null)}
if [ -z "$CP" ]; then
	ROOT=$NC_HOME/../../..
	CP=$ROOT/target/classes:$(cat "$ROOT/target/cp.txt")
fi
NAMES=${1:-$(sed -n 's:.*<name>\(.*\)</name>.*:\1:p' "$NC_HOME/ierp/bin/prop.xml")}
mkdir -p "$NC_HOME/logs"
for S in $NAMES; do
	PIDFILE=$NC_HOME/logs/$S.pid
	if [ -f "$PIDFILE" ] && kill -0 "$(cat "$PIDFILE")" 2>/dev/null; then
		echo "$S is running"
		continue
	fi
	LOG=$NC_HOME/logs/$S.log
	nohup "${JAVA:-java}" -cp "$CP" appserver.AppServer "$NC_HOME" "$S" </dev/null >"$LOG" 2>&1 &
	echo $! >"$PIDFILE"
	I=0
	until grep -q listening "$LOG" 2>/dev/null; do
		if [ $I -ge 300 ] || ! kill -0 "$(cat "$PIDFILE")" 2>/dev/null; then
			echo "$S did not start, see $LOG"
			rm -f "$PIDFILE"
			exit 1
		fi
		sleep 0.1
		I=$((I + 1))
	done
	echo "$S started"
done
