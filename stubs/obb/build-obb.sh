#!/bin/bash
# Builds the two sample expansion files (stand-ins for the city content that the store serves):
#   main.<v>.net.jalsavo.jitt.munich.zh.obb  - zip of every file in stubs/obb/main/ plus jitt.db,
#                                              made from stubs/obb/src/munich.sql by python3's sqlite3
#   patch.<v>.net.jalsavo.jitt.munich.zh.obb - the MBTiles map from stubs/obb/patch/ (an empty,
#                                              valid MBTiles while that folder holds none)
# and writes the versions and sizes into src/main/res/values/obb.xml.
# Content of stubs/obb/main/: images/<name>.png (placeholder solid images, VisitablePOI.getCurrentImage()),
# audio/poi_<id>.wav and audio/snippet_<id>.wav (0.2 s placeholder tones), map-gh/foot/ (walking graph),
# the map layers' XML data.
# Usage: bash stubs/obb/build-obb.sh   (from anywhere; rerun after changing stubs/obb/main/)
set -e
here="$(cd "$(dirname "$0")" && pwd)"
root="$(cd "$here/../.." && pwd)"
pkg=net.jalsavo.jitt.munich.zh
xml="$root/src/main/res/values/obb.xml"
version=1
patch_version=1
if [ -f "$xml" ]; then
	version=$(sed -n 's/.*name="obb_version">\([0-9]*\)<.*/\1/p' "$xml")
	patch_version=$(sed -n 's/.*name="obb_patch_version">\([0-9]*\)<.*/\1/p' "$xml")
fi
main="$here/main.$version.$pkg.obb"
patch="$here/patch.$patch_version.$pkg.obb"
rm -f "$here"/main.*."$pkg".obb "$here"/patch.*."$pkg".obb

python3 - "$here" "$main" "$patch" <<'EOF'
import os, sqlite3, sys, tempfile, zipfile, glob, shutil
here, main, patch = sys.argv[1:4]

# main: the content files, stored uncompressed with fixed dates so that the output is reproducible
tmp = tempfile.mkdtemp()
db = os.path.join(tmp, 'jitt.db')
con = sqlite3.connect(db)
con.executescript(open(os.path.join(here, 'src', 'munich.sql'), encoding='utf-8').read())
con.commit()
con.close()
files = [('jitt.db', db)]
content = os.path.join(here, 'main')
for d, dirs, names in os.walk(content):
    dirs.sort()
    for n in sorted(names):
        p = os.path.join(d, n)
        files.append((os.path.relpath(p, content), p))
with zipfile.ZipFile(main, 'w', zipfile.ZIP_STORED) as z:
    for name, path in files:
        info = zipfile.ZipInfo(name, (1980, 1, 1, 0, 0, 0))
        info.external_attr = 0o644 << 16
        z.writestr(info, open(path, 'rb').read())
shutil.rmtree(tmp)

# patch: the MBTiles that the map screen's tile source reads
tiles = sorted(glob.glob(os.path.join(here, 'patch', '*.mbtiles')))
if tiles:
    shutil.copyfile(tiles[0], patch)
else:
    con = sqlite3.connect(patch)
    con.executescript('''
      CREATE TABLE metadata (name TEXT, value TEXT);
      CREATE TABLE tiles (zoom_level INTEGER, tile_column INTEGER, tile_row INTEGER, tile_data BLOB);
      CREATE UNIQUE INDEX tile_index ON tiles (zoom_level, tile_column, tile_row);
      INSERT INTO metadata VALUES ('name', 'munich'), ('type', 'baselayer'), ('version', '1'),
        ('description', 'Munich sample map'), ('format', 'png'), ('minzoom', '13'), ('maxzoom', '16'),
        ('bounds', '11.54,48.12,11.60,48.19'), ('center', '11.576124,48.137154,14');''')
    con.commit()
    con.close()
EOF

main_size=$(stat -c %s "$main")
patch_size=$(stat -c %s "$patch")
cat > "$xml" <<EOF
<?xml version="1.0" encoding="utf-8"?>
<!-- Written by stubs/obb/build-obb.sh: versions and byte sizes of the sample expansion files. -->
<resources>
    <string name="obb_version">$version</string>
    <string name="obb_patch_version">$patch_version</string>
    <string name="obb_size">$main_size</string>
    <string name="obb_size_patch">$patch_size</string>
</resources>
EOF
echo "$main ($main_size bytes)"
echo "$patch ($patch_size bytes)"
