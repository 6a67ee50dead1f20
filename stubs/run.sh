#!/usr/bin/env bash
# Runs the example host (stubs/example/PluginHost.java) from the project's root, with S3Proxy started first:
# stubs/run.sh <command> <arguments>
cd "$(dirname "$0")/.." || exit 1
bash stubs/s3proxy.sh || exit 1
mvn -B compile org.apache.maven.plugins:maven-dependency-plugin:3.8.1:build-classpath \
	-Dmdep.outputFile=target/classpath.txt > target/build.log 2>&1 || { cat target/build.log >&2; exit 1; }
exec java -Djdk.net.hosts.file=stubs/hosts -Dcom.amazonaws.sdk.disableCertChecking=true \
	-Daws.java.v1.disableDeprecationAnnouncement=true \
	-cp "target/classes:$(cat target/classpath.txt)" example.PluginHost "$@"
