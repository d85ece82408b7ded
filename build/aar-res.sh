#!/usr/bin/env bash
# Gives a copy of an AAR's res that Debian's aapt 1 accepts, and prints its path: newer attributes
# (android:lStar) go, and <id name=".."/> becomes <item type="id" name=".."/>.
set -eu
dir=$1
rm -rf "$dir/res-aapt" && cp -r "$dir/res" "$dir/res-aapt"
find "$dir/res-aapt" -name '*.xml' -path '*values*' -exec sed -i -E \
  -e '/android:lStar/d' -e 's#<id name="([^"]*)"[^/]*/>#<item type="id" name="\1"/>#g' {} +
echo "$dir/res-aapt"
