#!/bin/sh
# Stand-in for the AdminUI launcher: the AdminUI is the host program and can't be had here.
# The upgrader starts it with no arguments; it only leaves a trace that it was started, a line
# appended to adminui-started.log in its working folder (the folder the upgrader was started in).
echo "AdminUI started $(date)" >> adminui-started.log
