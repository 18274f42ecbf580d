#!/usr/bin/env bash
# App module, generate-sources phase: the sources that are compiled.
#  - a copy of src/main/java and of every stubs/<library>/ tree, less the paths that build/excluded-sources.txt
#    lists (paths from the repository root; a folder drops all under it; '#' starts a comment), and beside it
#    (<output dir>-test) a copy of src/test/java less the test paths of that list
#  - jp/bravovel/wallet/BuildConfig.java with SERVER_MODE (the only field that the code reads)
#  - no classes of an earlier build (a class of a file now left out would hide the errors of its users)
# Usage: prepare-sources.sh <repository root> <output dir> <server mode> <classes dir>
set -euo pipefail
ROOT=$(cd "$1" && pwd); OUT=$2; MODE=$3; CLASSES=$4
rm -rf "$CLASSES" "$(dirname "$CLASSES")/test-classes"
LIST="$ROOT/build/excluded-sources.txt"
TESTS=$OUT-test
rm -rf "$OUT" "$TESTS"; mkdir -p "$OUT" "$TESTS"
cp -r "$ROOT/src/main/java/." "$OUT/"
[ -d "$ROOT/src/test/java" ] && cp -r "$ROOT/src/test/java/." "$TESTS/"
for lib in "$ROOT"/stubs/*/; do
  # a stub with a pom.xml is a module of its own (a program beside the app), not app code
  [ -d "$lib" ] && [ ! -f "${lib}pom.xml" ] && (cd "$lib" && find . \( -name '*.java' -o -name '*.kt' \) -exec cp --parents {} "$OUT/" \;)
done
n=0
if [ -f "$LIST" ]; then
  while IFS= read -r line || [ -n "$line" ]; do
    p=${line%%#*}; p=$(echo "$p" | xargs)
    [ -n "$p" ] || continue
    case "$p" in
      src/main/java/*) rel=${p#src/main/java/} ;;
      src/test/java/*) rm -rf "${TESTS:?}/${p#src/test/java/}"; n=$((n+1)); continue ;;
      stubs/*/*) rel=${p#stubs/*/} ;;
      *) echo "prepare-sources: not a source path: $p" >&2; exit 1 ;;
    esac
    rm -rf "${OUT:?}/$rel"; n=$((n+1))
  done < "$LIST"
fi
mkdir -p "$OUT/jp/bravovel/wallet"
cat > "$OUT/jp/bravovel/wallet/BuildConfig.java" <<JAVA
package jp.bravovel.wallet;

/** Written by build/prepare-sources.sh. */
public final class BuildConfig {
    public static final int SERVER_MODE = $MODE;
}
JAVA
echo "prepare-sources: $(find "$OUT" -name '*.kt' -o -name '*.java' | wc -l) source files in $OUT ($n paths left out)"
