#!/usr/bin/env bash
# The in-workbench test: starts the workbench with the test fragment on a new workspace holding a
# copy of the sample project, under Xvfb unless DISPLAY is set, and reports the fragment's result.
set -uo pipefail
cd "$(dirname "$0")/../.."
work=$(mktemp -d)
mkdir "$work/workspace"
cp -r ../control/src/test/resources/projects/TestDU "$work/workspace/TestDU"
xvfb=
if [ -z "${DISPLAY:-}" ]; then
	Xvfb -displayfd 3 -screen 0 1280x1024x24 -nolisten tcp 3>"$work/display" 2>/dev/null &
	xvfb=$!
	for _ in $(seq 50); do [ -s "$work/display" ] && break; sleep 0.1; done
	export DISPLAY=":$(cat "$work/display")"
fi
JAVA_OPTS="-Dfesa.uitest.result=$work/result" ECLIPSE_LAYOUT=eclipse-test timeout 300 ./eclipse.sh "$work/workspace" >"$work/console.log" 2>&1
[ -n "$xvfb" ] && kill "$xvfb"
if grep -qx "1 passed, 0 failed" "$work/result" 2>/dev/null; then
	echo "instance editor in the workbench: 1 passed, 0 failed"
	exit 0
fi
cat "$work/result" 2>/dev/null
tail -40 "$work/console.log"
echo "instance editor in the workbench: 0 passed, 1 failed"
exit 1
