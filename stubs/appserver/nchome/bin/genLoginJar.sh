#!/bin/sh
# Stands in for the app server's bin/genLoginJar.sh, which the patch managers run after a patch
# that changes the client's login classes (through patch/temp/callforpatch.sh, output appended to
# callforpatch.log): packs the client classes of NC_HOME/modules/*/client/classes into
# NC_HOME/ncLogin.jar with the JDK's jar tool.
NC_HOME=$(cd "$(dirname "$0")/.." && pwd)
ARGS=
for D in "$NC_HOME"/modules/*/client/classes; do
	[ -d "$D" ] && ARGS="$ARGS -C $D ."
done
if [ -z "$ARGS" ]; then
	echo "no client classes under modules/*/client/classes"
	exit 0
fi
"${JAVA_HOME:+$JAVA_HOME/bin/}jar" cf "$NC_HOME/ncLogin.jar" $ARGS && echo "ncLogin.jar written: $NC_HOME/ncLogin.jar"
