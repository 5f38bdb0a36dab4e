"""Writes src/main/resources/compactLevelData.dat, the puzzles that Board.loadLevelFile reads:
100 records of 14 bytes for each of the 3 difficulties, each a puzzle that this solver of Board's
rules has solved. Record: [id][8 bytes, one a column, bit r set for a piece in row r, rows 0-6]
[the cells of the first 4 solution moves, row*8+col][1 byte, move i's direction code in bits
2i..2i+1, code c meaning direction {2,3,0,1}[c]: 0 col+1, 1 col-1, 2 row+1, 3 row-1].
Run from the project root: python3 tools/make_levels.py"""
import random

STEP = {0: (0, 1), 1: (0, -1), 2: (1, 0), 3: (-1, 0)}
CODE = {2: 0, 3: 1, 0: 2, 1: 3}


def fling(pieces, cell, d):
    """Board's move: None when blocked (a piece beside it) or stuck (nothing in the way), else the
    pieces after the chain of knocks, the last one knocked off the board."""
    dr, dc = STEP[d]
    r, c = cell
    if not (0 <= r + dr < 8 and 0 <= c + dc < 8) or (r + dr, c + dc) in pieces:
        return None
    line = []
    rr, cc = r + 2 * dr, c + 2 * dc
    while 0 <= rr < 8 and 0 <= cc < 8:
        if (rr, cc) in pieces:
            line.append((rr, cc))
        rr, cc = rr + dr, cc + dc
    if not line:
        return None
    after = set(pieces) - {cell} - set(line)
    chain = [cell] + line
    for i in range(len(chain) - 1):
        hit = line[i]
        after.add((hit[0] - dr, hit[1] - dc))
    return frozenset(after)


def solve(pieces, seen):
    if len(pieces) == 1:
        return []
    if pieces in seen:
        return None
    seen.add(pieces)
    for cell in sorted(pieces):
        for d in range(4):
            nxt = fling(pieces, cell, d)
            if nxt is not None:
                rest = solve(nxt, seen)
                if rest is not None:
                    return [(cell, d)] + rest
    return None


def puzzle(rnd, count):
    while True:
        cells = set()
        while len(cells) < count:
            cells.add((rnd.randrange(7), rnd.randrange(8)))
        moves = solve(frozenset(cells), set())
        if moves:
            return cells, moves


def main():
    rnd = random.Random(7)
    data = bytearray()
    for difficulty, counts in enumerate(((4, 5, 6), (6, 7, 8), (8, 9, 10))):
        for i in range(100):
            cells, moves = puzzle(rnd, counts[i * len(counts) // 100])
            data.append(i + 1)
            for col in range(8):
                data.append(sum(1 << r for r in range(7) if (r, col) in cells))
            first = moves[:4]
            data.extend([r * 8 + c for (r, c), d in first] + [0] * (4 - len(first)))
            data.append(sum(CODE[d] << (2 * k) for k, (cell, d) in enumerate(first)))
    open("src/main/resources/compactLevelData.dat", "wb").write(bytes(data))


if __name__ == "__main__":
    main()
