#!/usr/bin/env bash
# The app's start command: opens the launcher in its host, Robolectric, with the backend
# replacement running, prints what the first screen shows and, on x86_64 (where Robolectric's
# native graphics can draw), saves target/screenshots/start.png.
set -euo pipefail
cd "$(dirname "$0")/.."
mode=LEGACY
[ "$(uname -m)" = x86_64 ] && mode=NATIVE
mvn -B -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false -Drobolectric.graphicsMode=$mode "$@"
