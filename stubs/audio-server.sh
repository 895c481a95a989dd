#!/usr/bin/env bash
# Stand-in for the word audio server, which can't be had: serves the sounds in stubs/audio/ (made
# here with espeak-ng, one file for each path in tbl_Audio) on this machine, where url_audio points.
cd "$(dirname "$0")/audio" && exec python3 -m http.server 8765 --bind 127.0.0.1
