# Draws the sample MBTiles map of central Munich (stand-in for the city map that ships in the patch
# expansion file): plain placeholder tiles, light land with the streets of stubs/obb/src/streets.osm
# drawn as lines when that extract exists. Standard library only.
# Usage: python3 stubs/obb/patch/tiles.py   (writes stubs/obb/patch/munich.mbtiles; then run build-obb.sh)
import math, os, sqlite3, struct, zlib
import xml.etree.ElementTree as ET

HERE = os.path.dirname(os.path.abspath(__file__))
OUT = os.path.join(HERE, 'munich.mbtiles')
OSM = os.path.join(HERE, '..', 'src', 'streets.osm')
WEST, SOUTH, EAST, NORTH = 11.54, 48.12, 11.60, 48.19
MINZOOM, MAXZOOM, SIZE = 12, 16, 256
LAND, CASING, STREET = (242, 239, 233), (200, 192, 184), (255, 255, 255)


def pixel(lat, lon, z):
    """Global pixel position of a point at zoom z (Web Mercator)."""
    n = SIZE * 2 ** z
    s = math.sin(math.radians(lat))
    return (lon + 180) / 360 * n, (0.5 - math.log((1 + s) / (1 - s)) / (4 * math.pi)) * n


def streets():
    """Each way of the street extract as a list of (lat, lon)."""
    if not os.path.exists(OSM):
        return []
    root = ET.parse(OSM).getroot()
    nodes = {n.get('id'): (float(n.get('lat')), float(n.get('lon'))) for n in root.iter('node')}
    return [[nodes[nd.get('ref')] for nd in w.iter('nd') if nd.get('ref') in nodes] for w in root.iter('way')]


def draw_line(tiles, z, a, b, width, color):
    """Draws segment a-b (global pixels) into every tile it crosses, as round-ended strokes."""
    length = math.hypot(b[0] - a[0], b[1] - a[1])
    steps = max(1, int(length * 2))
    r = width / 2.0
    for i in range(steps + 1):
        x = a[0] + (b[0] - a[0]) * i / steps
        y = a[1] + (b[1] - a[1]) * i / steps
        for py in range(int(y - r), int(y + r) + 1):
            for px in range(int(x - r), int(x + r) + 1):
                if (px + 0.5 - x) ** 2 + (py + 0.5 - y) ** 2 > r * r:
                    continue
                key = (px // SIZE, py // SIZE)
                if key in tiles:
                    o = ((py % SIZE) * SIZE + px % SIZE) * 3
                    tiles[key][o:o + 3] = bytes(color)


def png(rgb):
    rows = b''.join(b'\x00' + bytes(rgb[y * SIZE * 3:(y + 1) * SIZE * 3]) for y in range(SIZE))
    def chunk(t, d):
        return struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d) & 0xffffffff)
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', SIZE, SIZE, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(rows, 9)) + chunk(b'IEND', b''))


def main():
    ways = streets()
    if os.path.exists(OUT):
        os.remove(OUT)
    con = sqlite3.connect(OUT)
    con.executescript('''
      CREATE TABLE metadata (name TEXT, value TEXT);
      CREATE TABLE tiles (zoom_level INTEGER, tile_column INTEGER, tile_row INTEGER, tile_data BLOB);
      CREATE UNIQUE INDEX tile_index ON tiles (zoom_level, tile_column, tile_row);''')
    meta = {'name': 'munich', 'type': 'baselayer', 'version': '1', 'description': 'Munich sample map',
            'format': 'png', 'minzoom': str(MINZOOM), 'maxzoom': str(MAXZOOM),
            'bounds': '%s,%s,%s,%s' % (WEST, SOUTH, EAST, NORTH), 'center': '11.576124,48.137154,14'}
    con.executemany('INSERT INTO metadata VALUES (?, ?)', sorted(meta.items()))
    count = 0
    for z in range(MINZOOM, MAXZOOM + 1):
        x0, y0 = pixel(NORTH, WEST, z)
        x1, y1 = pixel(SOUTH, EAST, z)
        tiles = {(tx, ty): bytearray(bytes(LAND) * SIZE * SIZE)
                 for tx in range(int(x0) // SIZE, int(x1) // SIZE + 1)
                 for ty in range(int(y0) // SIZE, int(y1) // SIZE + 1)}
        width = 1.5 * 2 ** ((z - MINZOOM) / 2.0)
        for color, w in ((CASING, width + 2), (STREET, width)):
            for way in ways:
                pts = [pixel(lat, lon, z) for lat, lon in way]
                for a, b in zip(pts, pts[1:]):
                    draw_line(tiles, z, a, b, w, color)
        for (tx, ty), rgb in sorted(tiles.items()):
            # MBTiles rows count from the south (TMS)
            con.execute('INSERT INTO tiles VALUES (?, ?, ?, ?)', (z, tx, 2 ** z - 1 - ty, png(rgb)))
            count += 1
    con.commit()
    con.close()
    print('%s: %d tiles, zoom %d-%d, %d streets' % (OUT, count, MINZOOM, MAXZOOM, len(ways)))


if __name__ == '__main__':
    main()
