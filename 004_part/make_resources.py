#!/usr/bin/env python3
"""Writes the game's resources into src/main/resources: python3 make_resources.py

The art is blank placeholders (single-color PNGs of the sizes the code draws) and the sounds are
one-note MIDI files. Resource files (*.dat but text.dat) are containers: a 2-byte little-endian
count (elements + 1), that many 4-byte little-endian offsets counted from the end of this header
(the last one is the end of the data), then the elements. text.dat is a 1-byte string count and
the strings in DataOutputStream.writeUTF form. Sprite and font elements are read by GameSprite.
"""
import os
import struct
import zlib

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), "src", "main", "resources")

# Font.STYLE_* and Font.SIZE_* values.
PLAIN, BOLD = 0, 1
SMALL, MEDIUM, LARGE = 8, 0, 16


def png(w, h, rgb):
    raw = b"".join(b"\0" + bytes.fromhex(rgb) * w for _ in range(h))
    def chunk(t, d):
        return struct.pack(">I", len(d)) + t + d + struct.pack(">I", zlib.crc32(t + d) & 0xffffffff)
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(raw, 9)) + chunk(b"IEND", b""))


def container(elements):
    offsets, pos = [], 0
    for e in elements:
        offsets.append(pos)
        pos += len(e)
    offsets.append(pos)
    return (struct.pack("<H", len(offsets)) + b"".join(struct.pack("<I", o) for o in offsets)
            + b"".join(elements))


def sprite(style=PLAIN, size=MEDIUM, half=8, color=0xFFFFFF, sheet=b"", frames=(), animations=()):
    """frames: lists of parts (sheet x, y, w, h, dx, dy); animations: lists of (frame, updates)."""
    out = struct.pack(">BBbbB", style, size, 0, 0, half) + struct.pack(">I", color)[1:]
    out += struct.pack(">H", len(sheet)) + sheet + struct.pack(">B", len(frames))
    for f in frames:
        out += struct.pack(">B", len(f)) + b"".join(struct.pack(">BBBBbb", *p) for p in f)
    out += struct.pack(">B", len(animations))
    for a in animations:
        out += struct.pack(">B", len(a)) + b"".join(struct.pack(">BB", *s) for s in a)
    return out


def box(w, h, dx, dy):
    return [(0, 0, w, h, dx, dy)]


def outline(w, h, dx, dy):
    return [(0, 0, w, 2, dx, dy), (0, 0, w, 2, dx, dy + h - 2), (0, 0, 2, h, dx, dy), (0, 0, 2, h, dx + w - 2, dy)]


def midi(note):
    track = bytes([0, 0x90, note, 0x60, 0x60, 0x80, note, 0x40, 0, 0xFF, 0x2F, 0])
    return b"MThd" + struct.pack(">IHHH", 6, 0, 1, 96) + b"MTrk" + struct.pack(">I", len(track)) + track


def ui_sprite():
    """Cursor, arrows, markers and key icons; the animations of the board cursor and the menu."""
    frames = [[] for _ in range(80)]
    cursor = outline(23, 23, 0, 0)
    frames[0] = cursor
    frames[1] = box(7, 3, 8, -5)       # move arrows: up, right, down, left; 3 is also "more"
    frames[2] = box(3, 7, 25, 8)
    frames[3] = box(7, 3, 8, 25)
    frames[4] = box(3, 7, -5, 8)
    frames[5] = outline(150, 20, -75, -10)   # main menu cursor
    for slot, (x, y) in enumerate([(5, 3), (14, 3), (5, 12), (14, 12)]):
        frames[6 + slot] = cursor + box(4, 4, x, y)  # note entry, one per slot
    frames[33] = cursor                # tutorial marker, blinking with the empty frame 34
    frames[35] = box(10, 8, -5, -10)   # back icon on the board bar
    frames[43] = box(12, 10, 0, 0)     # speech bubble tails
    frames[66] = box(10, 12, 0, 0)
    frames[60] = box(4, 4, -8, 0)      # busy dots
    frames[61] = box(4, 4, -2, 0)
    frames[62] = box(4, 4, 4, 0)
    frames[67] = box(8, 8, -8, -8)
    frames[68] = box(8, 8, 0, 2)       # key icons: '*', '#', '0', '#' in note mode
    frames[69] = box(8, 8, 0, 2)
    frames[70] = box(8, 8, 0, 2)
    frames[71] = outline(10, 10, -1, 1)
    frames[72] = box(8, 8, -4, -4)     # undo, and undo of the undo
    frames[73] = outline(8, 8, -4, -4)
    frames[74] = box(8, 10, 0, 0)      # lock
    frames[75] = box(24, 24, 0, 0)     # locked art
    frames[76] = box(10, 10, -5, -12)  # Back and OK soft keys
    frames[78] = box(14, 6, -7, -8)
    frames[79] = box(10, 6, 0, 0)      # "new"
    anims = [[(0, 1)] for _ in range(28)]
    anims[9] = [(34, 2), (0, 2), (34, 2), (0, 2)]   # digit entered
    anims[10] = [(34, 2), (0, 2)]                    # cell cleared
    anims[11] = [(34, 2), (0, 2)]                    # refused
    anims[12] = anims[16] = [(0, 4), (34, 4)]        # cell open for entry
    anims[18] = [(5, 1)]
    for slot in range(4):
        anims[20 + slot] = anims[24 + slot] = [(6 + slot, 4), (34, 4)]
    return sprite(sheet=png(160, 32, "FF8000"), frames=frames, animations=anims)


TEXTS = {
    # Tutorial, by the step that shows it.
    0: "Welcome to Sudoku!^^This tutorial shows^^you how to play.^^Press any key to go on.",
    1: "The board has 9 rows,^^9 columns and 9 boxes^^of 3x3 cells.",
    2: "Some cells already^^hold digits. These^^givens can't change.",
    3: "That is how a solved^^puzzle looks.",
    4: "Fill the board so that^^every row, column and^^box holds each digit^^from 1 to 9 once.",
    5: "Let's look at the^^rules one by one.",
    6: "A digit may appear^^only once in each row,^^column and box.",
    7: "Each row holds^^1 to 9 once, like^^this one.",
    8: "Each column holds^^1 to 9 once, like^^this one.",
    9: "And each 3x3 box^^holds 1 to 9 once,^^like this one.",
    10: "Now let's solve the^^top left box together.",
    11: "To find where a digit^^goes, look at the rows^^and columns that^^cross the box.",
    12: "A digit that is in a^^row can't go anywhere^^else in that row.",
    13: "This box is missing^^four digits: 1, 2, 7^^and 9.",
    14: "Let's start with^^the 1.",
    15: "Where can the 1 go^^in this box?",
    16: "Look at the rows and^^columns around it.",
    17: "The top two rows^^hold a 1 already, so^^the 1 can't go in^^those rows of the box.",
    18: "This column holds^^a 1 too, so that^^cell is out.",
    19: "Only one cell is left:^^the 1 goes here!",
    20: "Every digit you place^^helps you find^^the next one.",
    21: "Now the 2.",
    22: "The left column holds^^a 2 already, so the^^2 can't go there.",
    23: "So the 2 goes in the^^last free cell of^^the bottom row.",
    24: "Next, the 9.",
    25: "The top row holds^^a 9, so the top left^^cell can't hold it.",
    26: "The 9 goes in the^^only cell left for it.",
    27: "One cell of this box^^is still empty.",
    28: "Which digit is^^missing? Only the 7^^is left.",
    29: "Now it's your turn^^to fill it in.",
    30: "Move the cursor to^^the top left cell with^^the arrows or 2,4,6,8.",
    31: "Well done! The cursor^^is on the empty cell.",
    32: "Press 5 to open the^^cell, then pick the^^missing digit.",
    33: "Correct! The box^^is complete.",
    34: "Now move the cursor^^out of this box.",
    35: "Press * for hints.^^Each hint costs^^points.",
    36: "Press # to write notes:^^up to four small^^digits in a cell.",
    37: "Press 0 to clear a cell.^^The right soft key^^undoes your last move.",
    38: "Now solve the rest^^of the puzzle.^^Good luck!",
    39: "Move the cursor to^^the top left cell^^with the arrow keys.",
    40: "Now type the missing^^digit with the^^number keys.",
    41: "That digit is wrong.^^Wrong digits are^^shown in red.",
    163: "Each digit you enter^^is checked at once:^^you hear whether it^^was right or wrong.",
    162: "Type the missing digit with the number keys",
    57: "Arrows: move the cursor^Keys 1-9: enter a digit",
    58: "Keys 2, 4, 6, 8: move the cursor^5: open a cell",
    59: "Left, right: pick a digit^5: enter it",
    # Menus and labels.
    42: "Main menu", 43: "Pause", 44: "Full version", 45: "Play", 46: "Options", 47: "Exit",
    48: "Candidates", 49: "Reveal a cell", 50: "Check all",
    51: "Easy", 52: "Medium", 53: "Hard", 54: "Expert", 55: "Diagonal", 56: "Credits",
    60: "Resume", 61: "Checking all cells...", 62: "Continue", 63: "Statistics", 64: "Difficulty",
    66: "Puzzle:", 67: "Level", 68: "Time", 69: "Given", 70: "Cost", 71: "Points",
    72: "Shows the digits that^^can go in the^^selected cell.",
    73: "Fills in one empty^^cell, picked at^^random.",
    74: "Checks every cell:^^right digits are^^locked, wrong ones^^are marked.",
    75: "Solved! ", 76: "Digits: ", 77: "fit this cell.", 185: "fits this cell.",
    78: "Yes", 79: "No", 81: "Number style", 82: "Time:",
    83: "Great job!", 84: "Well played!", 85: "Excellent!", 86: "Brilliant!", 87: "Nicely done!",
    88: "Speed mode", 90: "Theme",
    94: "Check the puzzle^^now?", 95: "Some entries are^^marked wrong.^^Fix them first.",
    96: "Check", 97: "Checking the^^puzzle...", 98: "Please wait", 99: "There are^^some mistakes.",
    100: "Press 5", 101: "Start a new^^puzzle?", 103: "OK", 104: "Back", 106: "Themes",
    107: "Tutorial", 109: "Loading", 117: "Moves:", 119: "First try:",
    120: "No hints at^^this level.", 121: "Enable sound?", 122: "Loading...",
    123: "Please wait#Changing the look", 124: "Number style", 125: "Cursor lines", 126: "Difficulty",
    128: "Background", 130: "New puzzle",
    131: "Start a new puzzle?^^This one will^^be lost.",
    132: "Left", 133: "This cell is^^given already.", 134: "or", 135: "Sound", 136: "On", 137: "Off",
    155: "You don't have^^enough points.", 157: "Level", 158: "Background", 159: "Restart puzzle",
    160: "There is^^one mistake.", 161: "You finished^^the tutorial!", 164: "Puzzle",
    165: "Restart this puzzle?^^Your entries will^^be cleared.",
    175: "Unlocked", 176: "New mode", 177: "Check mode", 178: "New check game",
    181: "Check your^^entries now?", 182: "There are^^mistakes.", 183: "No mistakes^^so far!",
    186: "Candidates", 187: "The board is full.", 189: "Do you really^^want to quit?",
    191: "Go back to the^^main menu? This^^puzzle will be lost.",
    192: "More games", 194: "Auto hints", 195: "Cursor lines", 199: "Vibration",
    # Demo end screen and the operator's games page.
    203: "Buy", 204: "Quit", 205: "Thanks for trying^^the demo!", 206: "Get the full version",
    207: "for all levels and^^unlimited play!", 208: "Press 5 to buy", 209: "Demo",
    210: "Open the games page?^^The game will close.",
    211: "More games", 212: "Find more games", 213: "from your operator", 214: "on the games page.",
    # Credits pages: the first is shown whole ('#' is the version), the others lose their last character.
    138: "Sudoku^^Version #^^^^Demo",
    139: "Game design^^The Sudoku team.", 140: "Programming^^The Sudoku team.",
    141: "Graphics^^The art team.", 142: "Sound^^The audio team.",
    143: "Puzzle generator^^Every puzzle has^^one solution.", 144: "Quality assurance^^The test team.",
    145: "Producer^^The Sudoku team.", 146: "Rule 1^^Each row holds^^1 to 9 once.",
    147: "Rule 2^^Each column holds^^1 to 9 once.", 148: "Rule 3^^Each box holds^^1 to 9 once.",
    149: "Tip^^Use notes for^^cells you are^^not sure of.",
    150: "Tip^^Hints cost points:^^candidates 2,^^reveal 4,^^check all 10.",
    151: "Demo version^^Play up to 90^^seconds a game.", 152: "Get the full^^version for^^unlimited play.",
    153: "Thank you^^for playing!.",
}


def text_dat():
    strings = [TEXTS.get(i, "") for i in range(215)]
    out = bytes([len(strings)])
    for s in strings:
        b = s.encode("utf-8")
        out += struct.pack(">H", len(b)) + b
    return out


def main():
    files = {
        "text.dat": text_dat(),
        "res.dat": container([
            sprite(sheet=png(160, 60, "3070C0"), frames=[box(160, 60, -80, -30)], animations=[[(0, 40)]]),
            sprite(PLAIN, MEDIUM, half=9, color=0xFFFFFF),             # main font
            png(75, 75, "D8E8F8"),                                      # grid overlay of one box
            png(240, 320, "10386A"),                                    # menu and exit background
            sprite(sheet=png(120, 40, "F0C040"), frames=[box(120, 40, -60, -100)], animations=[[(0, 1)]]),
            sprite(PLAIN, SMALL, half=7, color=0xCDB0A8),               # text font
            sprite(BOLD, SMALL, half=7, color=0xFFFFFF),                # HUD font
            sprite(PLAIN, SMALL, half=7, color=0x000000),               # dialog font
            ui_sprite(),
            sprite(sheet=png(60, 90, "80C0F0"), frames=[box(60, 90, -70, -100), box(60, 84, -70, -94)],
                   animations=[[(0, 1)], [(0, 6), (1, 6)]] * 4),     # dialog characters
        ]),
        "font.dat": container([sprite(BOLD, LARGE, half=9, color=0x000000)]),
        "win.dat": container([sprite(sheet=png(100, 30, "F0D000"), frames=[box(100, 30, -50, -15), []],
                                     animations=[[(0, 4), (1, 4)]])]),
        "bg.dat": container([png(240, 320, "A8C8E8"), png(240, 320, "B8DCA8")]),
        "sound.dat": container([midi(note) for note in (72, 60, 67, 69, 76, 64, 48, 50, 74, 55)]),
        "gameloftIGP.png": png(100, 24, "E0E0E0"),
        "visitIGP.png": png(40, 16, "FFD000"),
    }
    os.makedirs(OUT, exist_ok=True)
    for name, data in files.items():
        with open(os.path.join(OUT, name), "wb") as f:
            f.write(data)


if __name__ == "__main__":
    main()
