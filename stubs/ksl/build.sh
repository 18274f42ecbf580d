#!/bin/sh
# Builds the KSL stand-in (ksl.c) for this machine and puts it where
# WalletApplication.loadLibraryFromAssets looks: assets/jniLibs/<abi>/lib0x000013-KSL-0x01.so,
# under both ABI folders it may pick (arm64-v8a when Build.SUPPORTED_64_BIT_ABIS is non-empty,
# else armeabi-v7a); the library itself is built for the host the JVM runs on.
# Usage: stubs/ksl/build.sh [assets-dir]   (default: src/main/assets next to stubs/)
set -e
here=$(cd "$(dirname "$0")" && pwd)
assets=${1:-$here/../../src/main/assets}
jdk=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
[ -f "$jdk/include/jni.h" ] || jdk=$(dirname "$(dirname "$(ls /usr/lib/jvm/*/include/jni.h | head -1)")")
out=$(mktemp -d)
${CC:-gcc} -O2 -Wall -shared -fPIC -I"$jdk/include" -I"$jdk/include/linux" \
    -o "$out/lib0x000013-KSL-0x01.so" "$here/ksl.c"
for abi in arm64-v8a armeabi-v7a; do
    mkdir -p "$assets/jniLibs/$abi"
    cp "$out/lib0x000013-KSL-0x01.so" "$assets/jniLibs/$abi/"
done
rm -rf "$out"
echo "KSL stand-in built into $assets/jniLibs/{arm64-v8a,armeabi-v7a}/"
