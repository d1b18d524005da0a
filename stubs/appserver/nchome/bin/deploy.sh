#!/bin/sh
# Stands in for the app server's bin/deploy.sh, which the patch managers run after a patch that
# needs deploying (through patch/temp/callforpatch.sh, output appended to callforpatch.log): it
# deploys each module of NC_HOME/modules; the stand-in loads no modules, so this lists each module
# with its file count and writes the time to logs/deploy.time.
NC_HOME=$(cd "$(dirname "$0")/.." && pwd)
for M in "$NC_HOME"/modules/*/; do
	[ -d "$M" ] || continue
	echo "deploy $(basename "$M"): $(find "$M" -type f | wc -l) files"
done
mkdir -p "$NC_HOME/logs"
date '+%Y-%m-%d %H:%M:%S' >"$NC_HOME/logs/deploy.time"
echo "deploy done"
