#!/usr/bin/env bash
# The README's start command: builds, then runs the app in its host (Robolectric) with the backend stand-in.
# Commands are read from standard input, one a line (see README.md).
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -q -B test-compile >&2 </dev/null
exec java -Drobolectric.usePreinstrumentedJars=false -Djdk.net.hosts.file=stubs/hosts \
    -Djavax.net.ssl.trustStore=target/stub-trust.p12 -Djavax.net.ssl.trustStorePassword=changeit \
    -cp "target/test-classes:target/classes:$(cat target/cp.txt)" host.AppHost
