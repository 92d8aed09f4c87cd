#!/usr/bin/env python3
"""Writes the level files src/main/resources/5/N.bin that GameScene.loadLevel reads (big-endian).

Header, ten ints: levelA (coffee machine), levelB (show at key 0), levelC (walk speed), levelD
(cooking time), levelE (queue shifted right), unused, levelF (percent chance a table needs the
tool at key 2), bonus layout (1 = two table columns with three gates), goal score, expert score.
Then six tables (keys 4 to 9): int seat count (0, 2, 4 or 6) and six ints of chair colour (0 to 5,
-1 for none). Then int group count, and per group: short delay in ms after the group before,
byte levelConfig row (1 to 3), byte tutorial flag (0 outside the tutorial), byte size, and six
bytes of customer colour (1 to 5, -1 past the size).
Level 1 is the tutorial. Run: python3 make_levels.py
"""
import os
import struct

LEVELS = {
    1: ([0, 0, 2, 0, 0, 0, 0, 0, 300, 1000],
        [[1, 3], [1, 2, 1, 4], [], [], [], []],
        [(2000, 3, 1, [1])]),
    2: ([0, 0, 2, 1, 0, 0, 0, 0, 1200, 2400],
        [[2, 1], [3, 3, 4, 4], [5, 1], [2, 2, 5, 5], [1, 1, 2, 2, 3, 3], []],
        [(1500, 2, 0, [1, 2]), (6000, 1, 0, [3, 3, 4]), (8000, 2, 0, [5]),
         (9000, 1, 0, [2, 2, 5, 5]), (8000, 1, 0, [1, 1, 2, 3]), (9000, 2, 0, [4, 4])]),
    3: ([1, 0, 2, 1, 0, 0, 25, 0, 1500, 3000],
        [[1, 3], [2, 2, 4, 4], [3, 5, 3, 5], [4, 1], [1, 2, 3, 4, 5, 1], []],
        [(1500, 2, 0, [1, 3]), (5000, 1, 0, [2, 4, 4]), (7000, 1, 0, [3, 5]),
         (7000, 2, 0, [1, 2, 3, 4, 5]), (6000, 1, 0, [4]), (8000, 1, 0, [2, 2, 4, 4]),
         (8000, 2, 0, [5, 3])]),
    4: ([0, 1, 3, 1, 1, 0, 0, 1, 1500, 3000],
        [[1, 2, 1, 2], [3, 4], [], [5, 5], [1, 3, 5, 1, 3, 5], []],
        [(1500, 2, 0, [1, 2]), (4000, 1, 0, [3, 4]), (5000, 1, 0, [5, 5]),
         (6000, 1, 0, [1, 3, 5, 3]), (6000, 2, 0, [2, 1]), (7000, 1, 0, [4]),
         (7000, 1, 0, [1, 3, 5, 1, 3, 5])]),
    5: ([2, 2, 3, 2, 0, 0, 35, 0, 2000, 4000],
        [[1, 4], [2, 2, 3, 3], [5, 5, 1, 1], [4, 2], [1, 2, 3, 4, 5, 1], [3, 4, 5, 3, 4, 5]],
        [(1500, 1, 0, [1, 4]), (4000, 2, 0, [2, 3, 3]), (5000, 1, 0, [5, 1]),
         (5000, 1, 0, [4, 2]), (6000, 2, 0, [1, 2, 3, 4, 5]), (6000, 1, 0, [3, 4, 5, 3]),
         (6000, 1, 0, [2]), (7000, 2, 0, [5, 5, 1, 1]), (7000, 1, 0, [4, 3, 5, 4, 3, 5])]),
}

for number, (header, tables, groups) in LEVELS.items():
    data = struct.pack(">10i", *header)
    for chairs in tables:
        data += struct.pack(">7i", len(chairs), *(chairs + [-1] * (6 - len(chairs))))
    data += struct.pack(">i", len(groups))
    for delay, row, flag, colours in groups:
        data += struct.pack(">hbbb6b", delay, row, flag, len(colours), *(colours + [-1] * (6 - len(colours))))
    path = os.path.join(os.path.dirname(__file__), "src/main/resources/5/%d.bin" % number)
    with open(path, "wb") as f:
        f.write(data)
