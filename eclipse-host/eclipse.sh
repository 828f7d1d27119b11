#!/usr/bin/env bash
# Starts the Eclipse IDE workbench with the instance editor plug-in on the workspace folder given:
#   eclipse-host/eclipse.sh WORKSPACE [more launcher arguments]
# after "mvn -B package -DskipTests" at the root; DISPLAY must name an X display.
set -euo pipefail
eclipse="$(cd "$(dirname "$0")" && pwd)/target/${ECLIPSE_LAYOUT:-eclipse}"
workspace="$1"
shift
exec java ${JAVA_OPTS:-} -jar "$eclipse"/plugins/org.eclipse.equinox.launcher_*.jar \
	-configuration "$eclipse/configuration" -data "$workspace" \
	-application org.eclipse.ui.ide.workbench -nosplash -consoleLog -clean "$@"
