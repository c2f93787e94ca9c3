#!/usr/bin/env bash
# Builds, then runs the app from its launcher under Robolectric, acting as the device (see
# src/test/java/.../Device.java for the steps it reads from standard input, one a line).
# Example: printf 'wait 3500\nback\ntap gp_update_rb_family\n' | bash run-app.sh
# BUILD_DIR and HOSTS_FILE may point the build and the hosts file elsewhere (default target, stubs/hosts).
set -e
cd "$(dirname "$0")"
B=${BUILD_DIR:-$PWD/target}
H=${HOSTS_FILE:-stubs/hosts}
mvn -q -B -DskipTests -Dbuild.dir="$B" -Dhosts.file="$H" test-compile dependency:build-classpath -Dmdep.outputFile="$B/classpath.txt" </dev/null
exec java -Djdk.net.hosts.file="$H" -Dbuild.dir="$B" -Drobolectric.usePreinstrumentedJars=false \
	-cp "$B/test-classes:$B/classes:$(cat "$B/classpath.txt"):$B/libs/monitor/classes.jar" \
	org.junit.runner.JUnitCore shouji.gexing.groups.main.frontend.ui.Device
