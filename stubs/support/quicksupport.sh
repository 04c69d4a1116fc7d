#!/bin/sh
# Stand-in, not part of Backsound: TeamViewer QuickSupport, which the player starts as BACKSOUND_QUICKSUPPORT.exe
# from its own folder (run.sh and SupportTest put a copy of this file there). It connects nowhere: it takes this
# machine's support id (9 digits from /etc/machine-id and the host name), keeps it where QuickSupport does, in the
# registry as HKCU\Software\TeamViewer ClientID (REG_DWORD; the stand-in registry that stubs/support/reg reads),
# and shows it.
id=$(( $( { cat /etc/machine-id 2>/dev/null; hostname; } | cksum | cut -d' ' -f1) % 900000000 + 100000000 ))
key="$HOME/.standin-registry/HKCU/Software/TeamViewer"
mkdir -p "$(dirname "$key")"
printf 'ClientID REG_DWORD 0x%x\n' "$id" > "$key"
echo "Your ID: $id"
