#!/bin/bash
# Developer check: re-runs aapt, then compiles every main source (the build's
# exclusion list ignored) and prints the errors of the files whose paths contain
# one of the given words (all errors with no word). One run at a time.
cd "$(dirname "$0")/.."
exec 9>/tmp/eber-check.lock; flock 9
[ -s target/cp.txt ] || mvn -q -f app.xml dependency:build-classpath -Dmdep.outputFile=target/cp.txt >/dev/null
bash scripts/android-res.sh target/aars . aapt-only >/tmp/aapt.out 2>&1 || { cat /tmp/aapt.out; echo "AAPT FAILED"; exit 1; }
out=$(mktemp -d)
find src/main/java stubs/android target/aars/gen -name '*.java' > "$out/files"
javac -nowarn -proc:none -encoding UTF-8 -Xmaxerrs 100000 -d "$out/classes" -cp "$(cat target/cp.txt)" @"$out/files" > "$out/log" 2>&1
if [ $# -eq 0 ]; then cat "$out/log"; else
  pat=$(printf '%s\n' "$@" | paste -sd'|'); awk -v p="$pat" '/^[^ ].*\.java:[0-9]+: error/ {show = ($0 ~ p)} show' "$out/log"; fi
echo "total errors: $(grep -c ': error:' "$out/log")"
rm -rf "$out"
