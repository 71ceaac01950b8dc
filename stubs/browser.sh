#!/bin/sh
# Stand-in for a web browser (no browser exists on this machine). The help window runs it as
# help.br.command with the page URL as the last argument when the external viewer is chosen,
# and so does the execute module as viewer 2 (exec.br.command).
# It shows nothing: it appends its arguments to a log file and exits 0.
# Log file: $BROWSER_STUB_LOG, else browser.log beside this script.
LOG="${BROWSER_STUB_LOG:-$(dirname "$0")/browser.log}"
echo "$(date '+%Y-%m-%d %H:%M:%S') $*" >> "$LOG"
exit 0
