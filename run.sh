#!/bin/sh
# 构建并在 MicroEmulator (240x320) 中启动游戏; 论坛服务器的替身在 127.0.0.1:$FORUM_PORT 上一同启动,
# 游戏经 JVM 的 HTTP 代理设置访问它.
set -e
cd "$(dirname "$0")"
PORT=${FORUM_PORT:-8080}
mvn -q package -DskipTests
mvn -q dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/classpath.txt
CP="target/dalvizo-1.0.jar:$(cat target/classpath.txt)"
java -cp "$CP" forum.server.ForumServer "$PORT" &
SERVER=$!
trap 'kill $SERVER' EXIT
java -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="$PORT" -cp "$CP" org.microemu.app.Main \
    --resizableDevice 240 320 --propertiesjad dalvizo.jad dalvizo.GameMIDlet
