#!/usr/bin/env bash
# The Kafka broker of the 005 streaming jobs (FriesSample, PushFries) and tests: a single KRaft node on
# 127.0.0.1:9092, in a JVM of its own with its own classpath (the jars of pom.xml beside this script, copied
# into target/kafka-broker/lib on first use).
#   005_ibm/broker/kafka.sh start   formats a fresh log directory, starts the broker, creates the topic testtopic
#   005_ibm/broker/kafka.sh stop    stops the broker by its pid (target/kafka-broker/kafka.pid)
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
dir="$(cd "$here/../.." && pwd)/target/kafka-broker"
pidfile="$dir/kafka.pid"
cp="$dir/lib/*"

case "${1:-}" in
start)
  if [ -f "$pidfile" ] && kill -0 "$(cat "$pidfile")" 2>/dev/null; then
    echo "kafka broker already running (pid $(cat "$pidfile"))"; exit 0
  fi
  if [ ! -f "$dir/lib/kafka_2.12-3.9.1.jar" ]; then
    mvn -q -B -f "$here/pom.xml" dependency:copy-dependencies -DoutputDirectory="$dir/lib"
  fi
  rm -rf "$dir/data"
  mkdir -p "$dir/data"
  cat > "$dir/server.properties" <<PROPS
process.roles=broker,controller
node.id=1
controller.quorum.voters=1@127.0.0.1:9093
listeners=PLAINTEXT://127.0.0.1:9092,CONTROLLER://127.0.0.1:9093
advertised.listeners=PLAINTEXT://127.0.0.1:9092
controller.listener.names=CONTROLLER
listener.security.protocol.map=PLAINTEXT:PLAINTEXT,CONTROLLER:PLAINTEXT
log.dirs=$dir/data
num.partitions=1
offsets.topic.replication.factor=1
offsets.topic.num.partitions=1
transaction.state.log.replication.factor=1
transaction.state.log.min.isr=1
group.initial.rebalance.delay.ms=0
PROPS
  cat > "$dir/log4j.properties" <<PROPS
log4j.rootLogger=INFO, file
log4j.appender.file=org.apache.log4j.FileAppender
log4j.appender.file.File=$dir/server.log
log4j.appender.file.layout=org.apache.log4j.PatternLayout
log4j.appender.file.layout.ConversionPattern=[%d] %p %m (%c)%n
PROPS
  log4j="-Dlog4j.configuration=file:$dir/log4j.properties"
  java $log4j -cp "$cp" kafka.tools.StorageTool format -t "$(java $log4j -cp "$cp" kafka.tools.StorageTool random-uuid)" \
    -c "$dir/server.properties" >/dev/null
  nohup java -Xmx512m $log4j -cp "$cp" kafka.Kafka "$dir/server.properties" >"$dir/kafka.out" 2>&1 &
  echo $! >"$pidfile"
  for _ in $(seq 1 120); do
    (exec 3<>/dev/tcp/127.0.0.1/9092) 2>/dev/null && break
    kill -0 "$(cat "$pidfile")" 2>/dev/null || { echo "kafka broker failed to start, see $dir/server.log" >&2; exit 1; }
    sleep 0.5
  done
  java $log4j -cp "$cp" org.apache.kafka.tools.TopicCommand --bootstrap-server 127.0.0.1:9092 --create --if-not-exists \
    --topic testtopic --partitions 1 --replication-factor 1
  echo "kafka broker running on 127.0.0.1:9092 (pid $(cat "$pidfile")), topic testtopic"
  ;;
stop)
  if [ -f "$pidfile" ]; then
    pid=$(cat "$pidfile")
    if kill "$pid" 2>/dev/null; then
      for _ in $(seq 1 60); do kill -0 "$pid" 2>/dev/null || break; sleep 0.5; done
    fi
    rm -f "$pidfile"
  fi
  ;;
*)
  echo "usage: $0 start|stop" >&2; exit 1
  ;;
esac
