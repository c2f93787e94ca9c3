#!/usr/bin/env bash
# Builds, then runs the app from its launcher under Robolectric, acting as the device (see
# src/test/java/.../Device.java for the steps it reads from standard input, one a line).
# Example: printf 'wait 3500\ntap gp_update_rb_family\n' | bash run-app.sh
set -e
cd "$(dirname "$0")"
mvn -q -B -DskipTests test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt </dev/null
exec java -Djdk.net.hosts.file=stubs/hosts -Drobolectric.usePreinstrumentedJars=false \
	-cp "target/test-classes:target/classes:$(cat target/classpath.txt):target/libs/monitor/classes.jar" \
	org.junit.runner.JUnitCore shouji.gexing.groups.main.frontend.ui.Device
