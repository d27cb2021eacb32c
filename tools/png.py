#!/usr/bin/env python3
"""Writes a plain placeholder PNG: one solid shape (a filled rectangle or circle) in one colour.
Usage: png.py OUT.png RRGGBB [size] [circle]"""
import struct, sys, zlib
out, colour = sys.argv[1], sys.argv[2]
size = int(sys.argv[3]) if len(sys.argv) > 3 else 48
circle = len(sys.argv) > 4 and sys.argv[4] == "circle"
r, g, b = (int(colour[i:i + 2], 16) for i in (0, 2, 4))
rows = b""
c = (size - 1) / 2
for y in range(size):
    rows += b"\0"
    for x in range(size):
        inside = not circle or (x - c) ** 2 + (y - c) ** 2 <= (size / 2) ** 2
        rows += bytes((r, g, b, 255 if inside else 0))
def chunk(t, d):
    return struct.pack(">I", len(d)) + t + d + struct.pack(">I", zlib.crc32(t + d) & 0xffffffff)
png = b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", size, size, 8, 6, 0, 0, 0)) \
    + chunk(b"IDAT", zlib.compress(rows)) + chunk(b"IEND", b"")
open(out, "wb").write(png)
