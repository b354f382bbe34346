#!/bin/sh
# Builds the JNI stand-ins libBELRERIX_DTCSP_JNI.so and libBELRERIX_MSCSP_JNI.so (see README,
# stubs/) into the folder given (default: target/native). Needs gcc, a JDK and libssl-dev.
set -e
src=$(cd "$(dirname "$0")" && pwd)
out=${1:-target/native}
jdk=${JAVA_HOME:-}
[ -f "$jdk/include/jni.h" ] || jdk=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
mkdir -p "$out"
for lib in DTCSP:dtcsp MSCSP:mscsp; do
  gcc -shared -fPIC -O2 -Wall -I"$jdk/include" -I"$jdk/include/linux" \
    -o "$out/libBELRERIX_${lib%%:*}_JNI.so" "$src/${lib#*:}_jni.c" "$src/softrsa.c" -lcrypto
done
