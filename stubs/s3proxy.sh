#!/usr/bin/env bash
# Starts S3Proxy, the stand-in for Amazon S3 (stubs/s3proxy.properties), in the background unless port 443
# answers already, and waits until it answers. Its buckets are docs and archive.
cd "$(dirname "$0")/.." || exit 1
up() { (exec 3<>/dev/tcp/127.0.0.1/443) 2>/dev/null; }
up && exit 0
jar=target/s3proxy-2.6.0-jar-with-dependencies.jar
[ -f $jar ] || mvn -B -q org.apache.maven.plugins:maven-dependency-plugin:3.8.1:copy \
	-Dartifact=org.gaul:s3proxy:2.6.0:jar:jar-with-dependencies -DoutputDirectory=target || exit 1
[ -f target/s3proxy.jks ] || keytool -genkeypair -alias s3proxy -keyalg RSA -dname CN=s3.amazonaws.com \
	-validity 3650 -keystore target/s3proxy.jks -storepass s3proxy-local -keypass s3proxy-local || exit 1
mkdir -p target/s3/docs target/s3/archive
nohup java -jar $jar --properties stubs/s3proxy.properties > target/s3proxy.log 2>&1 &
pid=$!
for i in $(seq 60); do
	up && exit 0
	kill -0 $pid 2>/dev/null || break
	sleep 1
done
echo "S3Proxy did not answer on port 443: see target/s3proxy.log" >&2
exit 1
