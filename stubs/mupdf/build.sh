#!/usr/bin/env bash
# Builds the MuPDF native library stand-in (mupdf.c) as <outdir>/libmupdf.so, for loading through
# java.library.path. Needs gcc and Debian's libmupdf-dev, libfreetype-dev, libmujs-dev,
# libopenjp2-7-dev, libjbig2dec0-dev and libjpeg-dev.
set -euo pipefail
out=${1:?usage: build.sh <outdir>}
jdk=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
mkdir -p "$out"
# MuPDF, FreeType, Brotli and zlib go in statically, with their symbols kept private (--exclude-libs
# also lets their position-independent-executable code link into a shared object). Debian builds the
# other codecs' archives in a way that cannot go into a shared object on x86_64, so they are shared.
"${CC:-gcc}" -shared -fPIC -O2 -o "$out/libmupdf.so" "$(dirname "$0")/mupdf.c" \
  -I"$jdk/include" -I"$jdk/include/linux" -s -Wl,--gc-sections -Wl,--no-undefined -Wl,--exclude-libs,ALL \
  -Wl,-Bstatic -lmupdf -lfreetype -lbrotlidec -lbrotlicommon -lz \
  -Wl,-Bdynamic -lmujs -lopenjp2 -ljbig2dec -ljpeg -lpng16 -lm
