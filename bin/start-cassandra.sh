#!/usr/bin/env bash
# Starts a single-node Apache Cassandra 5.0 on 127.0.0.1:9042 for the history, statistics and
# activity-log services (findit/services/cassandra). Cassandra comes from Maven Central
# (org.apache.cassandra:cassandra-all, fetched with mvn through bin/cassandra/pom.xml) and runs
# on Java 17 with bin/cassandra/cassandra.yaml. Jars, data and log go under var/cassandra.
# Idempotent: does nothing when port 9042 already answers. The services create their keyspace
# and tables themselves (CassandraUtil.createKeySpace and each service's configure).
set -euo pipefail

ROOT="$(cd "$(dirname "${BASH_SOURCE[0]}")/.." && pwd)"
CONF="$ROOT/bin/cassandra"
HOME_DIR="$ROOT/var/cassandra"
LIB="$HOME_DIR/lib"
LOG="$HOME_DIR/cassandra.log"

up() { (exec 3<>/dev/tcp/127.0.0.1/9042) 2>/dev/null; }

if up; then
	echo "Cassandra already answers on 127.0.0.1:9042"
	exit 0
fi

if ! command -v mvn >/dev/null; then
	apt-get update && apt-get install -y maven
fi
# Cassandra 5.0 runs on Java 11 or 17, not later ones.
JAVA=""
for j in /usr/lib/jvm/java-17-openjdk-*/bin/java; do
	[ -x "$j" ] && JAVA="$j" && break
done
if [ -z "$JAVA" ]; then
	apt-get update && apt-get install -y openjdk-17-jdk-headless
	JAVA="$(ls /usr/lib/jvm/java-17-openjdk-*/bin/java | head -1)"
fi

mkdir -p "$HOME_DIR/data"
if [ ! -f "$LIB/.complete" ]; then
	(cd "$CONF" && mvn -q -B dependency:copy-dependencies -DincludeScope=runtime -DoutputDirectory="$LIB")
	touch "$LIB/.complete"
fi

# The JPMS flags of Cassandra's own conf/jvm17-server.options.
JPMS=(
	-Djdk.attach.allowAttachSelf=true
	--add-exports java.base/jdk.internal.misc=ALL-UNNAMED
	--add-exports java.base/jdk.internal.ref=ALL-UNNAMED
	--add-exports java.base/sun.nio.ch=ALL-UNNAMED
	--add-exports java.management.rmi/com.sun.jmx.remote.internal.rmi=ALL-UNNAMED
	--add-exports java.rmi/sun.rmi.registry=ALL-UNNAMED
	--add-exports java.rmi/sun.rmi.server=ALL-UNNAMED
	--add-exports java.sql/java.sql=ALL-UNNAMED
	--add-exports java.base/java.lang.ref=ALL-UNNAMED
	--add-exports jdk.unsupported/sun.misc=ALL-UNNAMED
	--add-opens java.base/java.lang.module=ALL-UNNAMED
	--add-opens java.base/jdk.internal.loader=ALL-UNNAMED
	--add-opens java.base/jdk.internal.ref=ALL-UNNAMED
	--add-opens java.base/jdk.internal.reflect=ALL-UNNAMED
	--add-opens java.base/jdk.internal.math=ALL-UNNAMED
	--add-opens java.base/jdk.internal.module=ALL-UNNAMED
	--add-opens java.base/jdk.internal.util.jar=ALL-UNNAMED
	--add-opens jdk.management/com.sun.management.internal=ALL-UNNAMED
	--add-opens java.base/sun.nio.ch=ALL-UNNAMED
	--add-opens java.base/java.io=ALL-UNNAMED
	--add-opens java.base/java.nio=ALL-UNNAMED
	--add-opens java.base/java.util.concurrent=ALL-UNNAMED
	--add-opens java.base/java.util=ALL-UNNAMED
	--add-opens java.base/java.util.concurrent.atomic=ALL-UNNAMED
	--add-opens java.base/java.lang=ALL-UNNAMED
	--add-opens java.base/java.math=ALL-UNNAMED
	--add-opens java.base/java.lang.reflect=ALL-UNNAMED
	--add-opens java.base/java.net=ALL-UNNAMED
)

nohup "$JAVA" -Xms1G -Xmx1G -XX:+UseG1GC -Xss256k -XX:+ExitOnOutOfMemoryError \
	"${JPMS[@]}" \
	-javaagent:"$(ls "$LIB"/jamm-*.jar)" \
	-Dcassandra.config="file://$CONF/cassandra.yaml" \
	-Dcassandra.storagedir="$HOME_DIR/data" \
	-Dcassandra.logdir="$HOME_DIR" \
	-Dlogback.configurationFile="$CONF/logback.xml" \
	-Dcassandra-foreground=yes \
	-Dcassandra.skip_wait_for_gossip_to_settle=0 \
	-cp "$LIB/*" org.apache.cassandra.service.CassandraDaemon >"$LOG" 2>&1 &
echo $! >"$HOME_DIR/cassandra.pid"

for _ in $(seq 1 180); do
	if up; then
		echo "Cassandra answers on 127.0.0.1:9042 (log: $LOG)"
		exit 0
	fi
	if ! kill -0 "$(cat "$HOME_DIR/cassandra.pid")" 2>/dev/null; then
		echo "Cassandra exited; see $LOG" >&2
		tail -30 "$LOG" >&2
		exit 1
	fi
	sleep 1
done
echo "Cassandra did not answer within 180 s; see $LOG" >&2
exit 1
