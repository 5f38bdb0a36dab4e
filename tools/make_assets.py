"""Writes the blank placeholder art and sounds into src/main/resources: each picture one flat
colour chosen by its role, at the size the layout code needs; each sound a small valid MIDI file.
Run from the project root: python3 tools/make_assets.py"""
import struct, zlib

OUT = "src/main/resources/"


def png(name, w, h, rgb, alpha=255):
    row = b"\0" + bytes([(rgb >> 16) & 255, (rgb >> 8) & 255, rgb & 255, alpha]) * w
    chunk = lambda t, d: struct.pack(">I", len(d)) + t + d + struct.pack(">I", zlib.crc32(t + d) & 0xffffffff)
    data = (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 6, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(row * h, 9)) + chunk(b"IEND", b""))
    open(OUT + name, "wb").write(data)


def midi(name, notes):
    track = b""
    for n in notes:
        track += b"\x00\x90" + bytes([n, 96]) + b"\x60\x80" + bytes([n, 0])
    track += b"\x00\xff\x2f\x00"
    open(OUT + name, "wb").write(b"MThd" + struct.pack(">IHHH", 6, 0, 1, 96)
                                 + b"MTrk" + struct.pack(">I", len(track)) + track)


# start: logo, sound prompt, logo animation, intro scenes
png("logo.png", 120, 60, 0xF4B700)
png("b.png", 200, 30, 0x404040)
png("soundAsk.png", 240, 30, 0x303080)
png("bg0.png", 240, 320, 0x10205A)
for i in range(6):
    png("logo%d.png" % i, 40, 40, 0xF4B700)
png("logo51.png", 40, 20, 0xF4B700)
png("logo52.png", 40, 20, 0xF4B700)
for i in (0, 2, 6, 7, 8, 9, 10, 11, 12, 21, 22, 23, 24, 25, 26):
    png("%d.png" % i, 160, 120, 0x2060A0)
png("SplashScreen.png", 240, 320, 0x2060A0)
# loading: menu backdrop, the five level pictures, the header strip (its height is the board's top)
png("grass.png", 240, 260, 0x3C8C28)
for i in range(1, 6):
    png("grass0%d.png" % i, 240, 240, 0x3C8C28)
png("headerfooter.png", 240, 60, 0x561400)
# soft keys: a sheet of 4 icons and six single icons
png("softIcons.png", 80, 20, 0xFFFFFF)
for i in range(6):
    png("b%d.png" % i, 40, 20, 0xFFFFFF)
# menus
png("popupboard.png", 210, 50, 0xF0D8A0)
png("popupboard_shadow.png", 210, 6, 0x202020)
png("highlighter.png", 200, 18, 0xFFE080)
png("notch.png", 40, 16, 0xC0A060)
png("modesWithHighlights.png", 150, 70, 0x3070C0)
png("difficultyWithHighlights.png", 150, 70, 0x3070C0)
png("difficultyWithHighlightsSmall.png", 120, 60, 0x3070C0)
png("freeplaySlider.png", 180, 24, 0xC0A060)
png("freeplay_lock.png", 16, 16, 0x808080)
png("freeplay_arrows.png", 32, 16, 0xFFFFFF)
png("speech_bubble_tip.png", 16, 12, 0xEEEEEE)
png("last.png", 240, 320, 0x10205A)
# playing: balls 12 frames by 2 rows of 24x24, blink 5 frames, the cursor's 2 frames, icons
for name, rgb in (("red", 0xE02020), ("yellow", 0xF0E020), ("green", 0x20C040), ("blue", 0x2050E0), ("pink", 0xF080C0)):
    png("ball_%s.png" % name, 288, 48, rgb)
png("blink.png", 120, 24, 0x202020)
png("selector1.png", 60, 30, 0xFFFFFF, 96)
png("Hints.png", 24, 20, 0xF0E020)
png("undo.png", 24, 20, 0x2050E0)
png("EndOfPuzzle.png", 120, 60, 0xF0D8A0)
png("timeBG.png", 16, 16, 0x404040)
png("timeSegments.png", 16, 144, 0x20C040)
png("arrow_right.png", 20, 20, 0xFFFFFF)
png("arrow_up.png", 20, 20, 0xFFFFFF)
png("wrong_move.png", 20, 20, 0xE02020)

for name, notes in (("theme", (60, 64, 67, 72)), ("gameover", (67, 64, 60)), ("complete", (60, 64, 67)), ("hit", (48,)),
                    ("hint", (72,)), ("undo", (55,)), ("fling", (64,)), ("sound1", (60, 67, 72))):
    midi(name + ".mid", notes)
