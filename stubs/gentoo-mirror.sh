#!/bin/bash
# Stand-in Gentoo mirror: lays out in DIR the two files soo reads from a real mirror,
# releases/amd64/autobuilds/latest-stage3-amd64.txt and the stage3 tarball it names.
# The stage3 is a stand-in too, made on the spot from this machine's own programs:
# bash and a few tools with their libraries, and stand-ins for emerge, emerge-webrsync
# and the kernel's build in /usr/src/linux.
# Usage: stubs/gentoo-mirror.sh DIR
set -euo pipefail
mirror=$(realpath -m "${1:?usage: $0 DIR}")
date=$(date -u +%Y%m%dT%H%M%SZ)
autobuilds=$mirror/releases/amd64/autobuilds
root=$(mktemp -d)
trap 'rm -rf "$root"' EXIT

mkdir -p "$root"/{bin,etc,proc,sys,dev,boot,tmp,usr/bin,usr/src/linux,var/lib/portage,var/db/repos/gentoo/metadata}
chmod 1777 "$root/tmp"
for tool in bash make gzip mkdir mv cp cat; do
  cp -L "$(command -v $tool)" "$root/bin/$tool"
  for lib in $(ldd "$(command -v $tool)" | grep -o '/[^ ]*'); do
    cp -L --parents "$lib" "$root"
  done
done
ln -s bash "$root/bin/sh"

cat > "$root/usr/bin/emerge" <<'EOF'
#!/bin/bash
# Stand-in for Gentoo's emerge: prints each atom and records it in /var/lib/portage/world.
[ $# -gt 0 ] || { echo "Usage: emerge [options] [action] [atom...]"; exit 1; }
for atom in "$@"; do
  echo ">>> Emerging $atom"
  echo "$atom" >> /var/lib/portage/world
done
EOF
cat > "$root/usr/bin/emerge-webrsync" <<'EOF'
#!/bin/bash
# Stand-in for Gentoo's emerge-webrsync: prints the snapshot it syncs (--revert=SNAPSHOT,
# else latest) and records it in /var/db/repos/gentoo/metadata/timestamp.chk.
snapshot=latest
[[ ${1-} == --revert=* ]] && snapshot=${1#--revert=}
echo "Syncing local tree to snapshot $snapshot"
echo "$snapshot" > /var/db/repos/gentoo/metadata/timestamp.chk
EOF
chmod 755 "$root"/usr/bin/emerge*
cat > "$root/usr/src/linux/Makefile" <<'EOF'
# Stand-in for the Linux kernel's build: needs .config, writes a bzImage computed from it
# (the gzipped .config) and installs modules into /lib/modules/$(KERNELRELEASE).
KERNELRELEASE = 6.6.0-gentoo

all: arch/x86_64/boot/bzImage

arch/x86_64/boot/bzImage: .config
	mkdir -p arch/x86_64/boot
	gzip -9nc .config > $@
	@echo "Kernel: $@ is ready"

olddefconfig: .config
	@echo "# configuration written to .config"

modules_install:
	mkdir -p /lib/modules/$(KERNELRELEASE)
	echo "kernel/drivers/stand-in.ko:" > /lib/modules/$(KERNELRELEASE)/modules.dep

.PHONY: all olddefconfig modules_install
EOF

mkdir -p "$autobuilds/$date"
tar -cjf "$autobuilds/$date/stage3-amd64-$date.tar.bz2" -C "$root" .
size=$(stat -c %s "$autobuilds/$date/stage3-amd64-$date.tar.bz2")
cat > "$autobuilds/latest-stage3-amd64.txt" <<EOF
# Latest as of $(date -u -R)
# ts=$(date -u +%s)
$date/stage3-amd64-$date.tar.bz2 $size
EOF
echo "$mirror"
