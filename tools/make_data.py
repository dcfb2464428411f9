#!/usr/bin/python3
"""Writes the game's data files into src/main/assets/ in the formats the code reads.

Run: /usr/bin/python3 tools/make_data.py (needs Debian's python3-pil and fonts-wqy-microhei)

Everything here is plain placeholder content: solid-colour tiles and sprites, two small scenes,
three heroes (and a fourth record the party table needs), three monsters, two enemy teams, a few
items and skills. Resource names map to assets as SystemManager.openAsset does: "/s0" -> s0.a_b,
"/hero.bin" -> hero.bin, "/t1.png" -> t1.png. All numbers are big-endian (DataInputStream), except
the sprite sequence entries, which are little-endian.

Files and their readers:
  s0.a_b          scene archive, scenes 1 and 2           MapScene.loadScene / readMap, Actor.load
  b0.a_b          level archive, levels 1 and 2           TileMap.loadLevel, Sprite.read
  a.a_b           map sprite pack, 75 entries             SpriteAnimation.loadAll
  <name>.bin      standalone sprites                      SpriteAnimation(String, int, boolean)
  d.a_b           tables: equipment, items, skills,       GameUtil.loadBlocks("/d"), UnitData.loadData,
                  enemy teams                             EnemyTeam (offsets UnitData.levelRequirements)
  u.a_b           unit records: heroes 0-3, monsters 4-6  GameUtil.loadBlocks("/u"), Combatant/Hero/
                                                          Monster.loadFromStream
  *.png           tiles, sprite sheets, battle background, UI images, digit strips
  data_text.txt   (in target/) every text of the data, for make_font.py
"""
import os
import re
import struct
from PIL import Image, ImageDraw, ImageFont

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
OUT = os.path.join(ROOT, 'src/main/assets')
TEXT_OUT = os.path.join(ROOT, 'target/data_text.txt')
FONT_PATH = '/usr/share/fonts/truetype/wqy/wqy-microhei.ttc'

ALL_TEXT = []


# ------------------------------------------------------------------------------ binary helpers

def u8(v):
    return struct.pack('>B', v & 0xFF)


def s8(v):
    return struct.pack('>b', v)


def s16(v):
    return struct.pack('>h', v)


def u16(v):
    return struct.pack('>H', v)


def s32(v):
    return struct.pack('>i', v)


def s64(v):
    return struct.pack('>q', v)


def boolean(v):
    return b'\x01' if v else b'\x00'


def utf(text):
    """DataOutputStream.writeUTF; the texts have no NUL and no characters outside the BMP, where
    modified UTF-8 equals UTF-8."""
    ALL_TEXT.append(text)
    data = text.encode('utf-8')
    return u16(len(data)) + data


def shorts(values):
    return b''.join(s16(v) for v in values)


def write(name, data):
    with open(os.path.join(OUT, name), 'wb') as f:
        f.write(data)
    WRITTEN.append(name)


WRITTEN = []


def archive(entries):
    """Scene and level archives: u16 count, s32 offsets counted from the end of the table."""
    out = u16(len(entries))
    offset = 0
    for e in entries:
        out += s32(offset)
        offset += len(e)
    return out + b''.join(entries)


def package(blocks):
    """GameUtil.loadBlocks layout: s32 num, s32 offset[num], num-1 blocks back to back."""
    offsets = [0]
    for b in blocks:
        offsets.append(offsets[-1] + len(b))
    return s32(len(offsets)) + b''.join(s32(o) for o in offsets) + b''.join(blocks)


# ------------------------------------------------------------------------------ images

def rgb(c):
    return ((c >> 16) & 255, (c >> 8) & 255, c & 255)


def save_png(img, name):
    """Saves as an indexed PNG (PLTE, tRNS) when it has at most 256 colours, else as RGBA."""
    img = img.convert('RGBA')
    colours = img.getcolors(256)
    path = os.path.join(OUT, name)
    if colours is None:
        img.save(path, optimize=True)
    else:
        palette = [c for _, c in colours]
        # transparent entries first, so tRNS stays short
        palette.sort(key=lambda c: c[3])
        index = {c: i for i, c in enumerate(palette)}
        p = Image.new('P', img.size)
        p.putdata([index[px] for px in img.getdata()])
        flat = []
        for c in palette:
            flat += [c[0], c[1], c[2]]
        p.putpalette(flat)
        alphas = bytes(c[3] for c in palette)
        if any(a < 255 for a in alphas):
            p.info['transparency'] = alphas
            p.save(path, optimize=True, transparency=alphas)
        else:
            p.save(path, optimize=True)
    WRITTEN.append(name)


def font(size):
    return ImageFont.truetype(FONT_PATH, size)


def solid(w, h, colour):
    return Image.new('RGBA', (w, h), rgb(colour) + (255,))


def blank(w, h):
    return Image.new('RGBA', (w, h), (0, 0, 0, 0))


def draw_shape(img, box, shape, colour):
    """One solid shape in box (x0, y0, x1, y1), inclusive."""
    d = ImageDraw.Draw(img)
    x0, y0, x1, y1 = box
    c = rgb(colour) + (255,)
    cx = (x0 + x1) / 2.0
    cy = (y0 + y1) / 2.0
    if shape == 'rect':
        d.rectangle(box, fill=c)
    elif shape == 'ellipse':
        d.ellipse(box, fill=c)
    elif shape == 'diamond':
        d.polygon([(cx, y0), (x1, cy), (cx, y1), (x0, cy)], fill=c)
    elif shape == 'up':       # house shape pointing up
        d.polygon([(cx, y0), (x1, y0 + (y1 - y0) * 0.35), (x1, y1), (x0, y1), (x0, y0 + (y1 - y0) * 0.35)], fill=c)
    elif shape == 'down':
        d.polygon([(x0, y0), (x1, y0), (x1, y1 - (y1 - y0) * 0.35), (cx, y1), (x0, y1 - (y1 - y0) * 0.35)], fill=c)
    elif shape == 'left':
        d.polygon([(x0, cy), (x0 + (x1 - x0) * 0.45, y0), (x1, y0), (x1, y1), (x0 + (x1 - x0) * 0.45, y1)], fill=c)
    elif shape == 'right':
        d.polygon([(x0, y0), (x1 - (x1 - x0) * 0.45, y0), (x1, cy), (x1 - (x1 - x0) * 0.45, y1), (x0, y1)], fill=c)
    elif shape == 'tri_right':
        d.polygon([(x0, y0), (x1, cy), (x0, y1)], fill=c)
    elif shape == 'tri_up':
        d.polygon([(cx, y0), (x1, y1), (x0, y1)], fill=c)
    elif shape == 'frame':    # hollow rectangle, 2 px wide
        d.rectangle(box, outline=c, width=2)
    else:
        raise ValueError(shape)


def text_image(w, h, text, fg, bg, size=12):
    """A label: solid background with the word centred in the machine font."""
    img = solid(w, h, bg)
    put_text(img, (0, 0, w, h), text, fg, size)
    return img


def put_text(img, box, text, fg, size=12):
    d = ImageDraw.Draw(img)
    f = font(size)
    x0, y0, x1, y1 = box
    l, t, r, b = d.textbbox((0, 0), text, font=f)
    x = x0 + (x1 - x0 - (r - l)) // 2 - l
    y = y0 + (y1 - y0 - (b - t)) // 2 - t
    d.text((x, y), text, font=f, fill=rgb(fg) + (255,))
    ALL_TEXT.append(text)


def rows_image(w, row_h, labels, fg, bgs, size=12):
    """One row per label, each on its own background colour."""
    img = blank(w, row_h * len(labels))
    for i, label in enumerate(labels):
        row = text_image(w, row_h, label, fg, bgs[i % len(bgs)], size)
        img.paste(row, (0, i * row_h))
    return img


def cells_image(cw, ch, count, colours, shape='rect', vertical=False, inset=0):
    """A strip of count cells, each one solid shape in its own colour."""
    img = blank(cw, ch * count) if vertical else blank(cw * count, ch)
    for i in range(count):
        x = 0 if vertical else i * cw
        y = i * ch if vertical else 0
        draw_shape(img, (x + inset, y + inset, x + cw - 1 - inset, y + ch - 1 - inset), shape, colours[i % len(colours)])
    return img


# Digit strips: cell i holds character i of GameMenu.textCells.
TEXT_CELLS = '0123456789/+-%: \u66b4\u62b1\u95ea\u907f'


def read_text_cells():
    """Keeps the strips in step with GameMenu.textCells when it is there."""
    path = os.path.join(ROOT, 'src/main/java/unnamed/GameMenu.java')
    try:
        src = open(path, encoding='utf-8').read()
        m = re.search(r'textCells\s*=\s*"((?:[^"\\]|\\.)*)"', src)
        if m:
            return m.group(1).encode('latin-1', 'backslashreplace').decode('unicode_escape')
    except OSError:
        pass
    return TEXT_CELLS


def read_menu_items():
    path = os.path.join(ROOT, 'src/main/java/unnamed/GameMenu.java')
    try:
        src = open(path, encoding='utf-8').read()
        m = re.search(r'menuItems\s*=\s*\{([^}]*)\}', src, re.S)
        if m:
            items = re.findall(r'"((?:[^"\\]|\\.)*)"', m.group(1))
            return [s.encode('latin-1', 'backslashreplace').decode('unicode_escape') for s in items]
    except OSError:
        pass
    return ['\u65b0\u6e38\u620f', '\u7ee7\u7eed\u6e38\u620f', '\u6e38\u620f\u5e2e\u52a9', '\u5173\u4e8e\u6e38\u620f',
            '\u9000\u51fa\u6e38\u620f']


def glyph_mask(ch, size=48):
    """The character drawn large in the machine font, as an 'L' mask, and its ink box."""
    canvas = Image.new('L', (size * 2, size * 2), 0)
    ImageDraw.Draw(canvas).text((size // 4, size // 4), ch, font=font(size), fill=255)
    return canvas, canvas.getbbox()


def digit_strip(cw, ch, colour, cells):
    """One glyph per cell. Digits and signs share one scale, set by the height of '0', and one
    baseline; other characters are fitted to the cell."""
    img = blank(cw * len(cells), ch)
    ref_canvas, ref = glyph_mask('0')
    ref_top, ref_bottom = ref[1], ref[3]
    scale = min((ch - 1) / float(ref_bottom - ref_top), 1.0)
    for i, c in enumerate(cells):
        if c == ' ':
            continue
        canvas, bbox = glyph_mask(c)
        if bbox is None:
            continue
        if ord(c) < 128:
            top = min(bbox[1], ref_top)
            crop = canvas.crop((bbox[0], top, bbox[2], max(bbox[3], ref_bottom)))
            w = max(1, int(round(crop.width * scale)))
            h = max(1, int(round(crop.height * scale)))
            if w > cw:
                w = cw
            y = ch - h
        else:
            crop = canvas.crop(bbox)
            k = min(cw / float(crop.width), ch / float(crop.height))
            w = max(1, int(crop.width * k))
            h = max(1, int(crop.height * k))
            y = (ch - h) // 2
        mask = crop.resize((w, h), Image.LANCZOS)
        if ch <= 8:
            # cells this small read better with hard edges
            mask = mask.point(lambda a: 255 if a >= 72 else 0)
        glyph = Image.new('RGBA', (w, h), rgb(colour) + (255,))
        glyph.putalpha(mask)
        img.alpha_composite(glyph, (i * cw + (cw - w) // 2, max(0, y)))
    return img


# ------------------------------------------------------------------------------ sprites

class Sheet:
    """A sprite sheet: one solid shape per cell, each cell a frame of one part."""

    def __init__(self, cell_w, cell_h, cells, anchor=None):
        self.cw = cell_w
        self.ch = cell_h
        self.img = blank(cell_w * len(cells), cell_h)
        # part offset: the sprite's position is the bottom centre of the cell by default
        self.dx, self.dy = anchor if anchor else (-(cell_w // 2), -cell_h)
        for i, cell in enumerate(cells):
            shape, colour, box = cell
            x0, y0, x1, y1 = box
            draw_shape(self.img, (i * cell_w + x0, y0, i * cell_w + x1, y1), shape, colour)
        self.rects = [(i * cell_w, 0, cell_w, cell_h) for i in range(len(cells))]
        self.frames = [[(i, 0, self.dx, self.dy)] for i in range(len(cells))]
        self.sequences = []

    def seq(self, entries):
        """entries: (frame, ticks) pairs."""
        self.sequences.append(entries)
        return self

    def tables(self):
        out = s32(len(self.rects))
        for r in self.rects:
            out += b''.join(s32(v) for v in r)
        out += u8(len(self.frames))
        for parts in self.frames:
            out += b'\x00\x00' + u8(len(parts))
            for rect, flags, dx, dy in parts:
                out += u16(rect) + u16(flags) + s16(dx) + s16(dy)
        out += u8(len(self.sequences))
        for entries in self.sequences:
            out += b'\x00' + u8(len(entries))
            for frame, ticks in entries:
                v = (frame & 0x3FF) | ((ticks & 0x3F) << 10)
                out += struct.pack('<H', v)
            out += s16(0) + s16(0)
        return out


def standalone(name, sheet, image=None):
    """/<name>.bin: UTF image base ('.png' is added by the reader), then the tables."""
    base = image if image else '/' + name
    write(name + '.bin', utf(base) + sheet.tables())
    if image is None:
        save_png(sheet.img, name + '.png')


def pack_entry(image_name, sheet):
    """An /a entry: UTF image name with '.png', no recolour, then the tables."""
    return utf(image_name) + boolean(False) + sheet.tables()


def shade(colour, k):
    r, g, b = rgb(colour)
    f = lambda v: max(0, min(255, int(v * k)))
    return (f(r) << 16) | (f(g) << 8) | f(b)


def walker_sheet(colour, fly_colour, w=16, h=24):
    """Map walker: 4 directions standing (0-3), walking (4-7), flying (8-11), flying move (12-15).
    Directions are 0 up, 1 down, 2 left, 3 right. Each frame is one house shape pointing the way
    it faces; walking frames are lighter, flying frames in the flying colour."""
    dirs = ['up', 'down', 'left', 'right']
    box = (1, 1, w - 2, h - 1)
    cells = [(d, colour, box) for d in dirs]
    cells += [(d, shade(colour, 1.35), box) for d in dirs]
    cells += [(d, fly_colour, box) for d in dirs]
    sheet = Sheet(w, h, cells, (-(w // 2), -(h - 2)))
    for i in range(4):
        sheet.seq([(i, 4)])
    for i in range(4):
        sheet.seq([(4 + i, 3), (i, 3)])
    for i in range(4):
        sheet.seq([(8 + i, 4)])
    for i in range(4):
        sheet.seq([(8 + i, 3), (i, 3)])
    return sheet


def battler_sheet(colour, w, h, facing):
    """Battle unit: 0 idle, 1 attack, 2 cast, 3 weak idle, 4 dead, 5 move, 6 and 7 idle. Cells
    are w x h, anchored at the bottom centre."""
    cells = [
        ('rect', colour, (2, 2, w - 3, h - 1)),                      # idle
        (facing, shade(colour, 1.4), (0, 2, w - 1, h - 1)),          # attack: points at the enemy
        ('ellipse', shade(colour, 1.7), (1, 1, w - 2, h - 1)),       # cast
        ('rect', shade(colour, 0.6), (2, h // 3, w - 3, h - 1)),     # weak
        ('rect', 0x606060, (0, h - h // 4, w - 1, h - 1)),           # dead: lying flat
    ]
    sheet = Sheet(w, h, cells)
    sheet.seq([(0, 4)])
    sheet.seq([(1, 6)])
    sheet.seq([(2, 6)])
    sheet.seq([(3, 4)])
    sheet.seq([(4, 4)])
    sheet.seq([(0, 3)])
    sheet.seq([(0, 4)])
    sheet.seq([(0, 4)])
    return sheet


# ------------------------------------------------------------------------------ colours

C_HERO = 0x2F5FE0      # blue
C_HERO_FLY = 0x40D8F0  # cyan
C_COMPANION = 0xE04FA0  # pink
C_BRUTE = 0x2FA040     # green
C_FOURTH = 0x8A8A20    # olive
C_NPC = 0xD08A20       # orange
C_CHEST = 0xF0C020     # gold
C_CHEST_OPEN = 0x7A5A10
C_DOOR = 0x8B3A1A      # dark red-brown
C_MONSTER = 0xD02020   # red
C_SPIDER = 0x7030C0    # violet
C_BOSS = 0x202020      # black
C_MARK = 0xFFF000      # yellow


# ------------------------------------------------------------------------------ map sprite pack

SPR_HERO, SPR_COMPANION, SPR_BRUTE, SPR_NPC, SPR_CHEST, SPR_DOOR, SPR_MONSTER, SPR_MARK, SPR_BOSS = range(9)


def make_pack():
    entries = {}
    sheets = {}
    sheets[SPR_HERO] = ('/p_hero.png', walker_sheet(C_HERO, C_HERO_FLY))
    sheets[SPR_COMPANION] = ('/p_companion.png', walker_sheet(C_COMPANION, shade(C_COMPANION, 1.5)))
    sheets[SPR_BRUTE] = ('/p_brute.png', walker_sheet(C_BRUTE, shade(C_BRUTE, 1.6)))
    npc = Sheet(16, 24, [('ellipse', C_NPC, (1, 1, 14, 23)), ('ellipse', shade(C_NPC, 1.3), (1, 3, 14, 23))],
                (-8, -22))
    npc.seq([(0, 4)]).seq([(1, 3), (0, 3)])
    sheets[SPR_NPC] = ('/p_npc.png', npc)
    chest = Sheet(16, 16, [('rect', C_CHEST, (1, 3, 14, 15)), ('rect', C_CHEST_OPEN, (1, 8, 14, 15))], (-8, -12))
    chest.seq([(0, 4)]).seq([(1, 4)])
    sheets[SPR_CHEST] = ('/p_chest.png', chest)
    door = Sheet(16, 32, [('rect', C_DOOR, (0, 0, 15, 31))], (-8, -16))
    door.seq([(0, 4)])
    sheets[SPR_DOOR] = ('/p_door.png', door)
    mon = Sheet(20, 20, [('diamond', C_MONSTER, (0, 0, 19, 19)), ('diamond', shade(C_MONSTER, 1.4), (1, 2, 18, 19))],
                (-10, -16))
    for i in range(4):
        mon.seq([(0, 3), (1, 3)])
    sheets[SPR_MONSTER] = ('/p_monster.png', mon)
    mark = Sheet(10, 12, [('diamond', C_MARK, (0, 0, 9, 11)), ('diamond', shade(C_MARK, 0.8), (1, 1, 8, 10))],
                 (-5, -12))
    mark.seq([(0, 3), (1, 3)])
    sheets[SPR_MARK] = ('/p_mark.png', mark)
    boss = Sheet(40, 40, [('diamond', C_BOSS, (0, 0, 39, 39)), ('diamond', shade(C_BOSS, 1.6), (2, 2, 37, 39))],
                 (-20, -40))
    boss.seq([(0, 5)]).seq([(0, 3), (1, 3)])
    sheets[SPR_BOSS] = ('/p_boss.png', boss)
    out = s16(75)
    for i in range(75):
        if i in sheets:
            image, sheet = sheets[i]
            entry = pack_entry(image, sheet)
            save_png(sheet.img, image[1:])
        else:
            entry = b''
        out += s16(len(entry)) + entry
    write('a.a_b', out)


def hashes(indices):
    """dependencyHashes: two longs, bit i set for pack entry i."""
    lo = 0
    hi = 0
    for i in indices:
        if i < 64:
            lo |= 1 << i
        else:
            hi |= 1 << (i - 64)
    if lo >= 1 << 63:
        lo -= 1 << 64
    return [lo, hi]


# ------------------------------------------------------------------------------ levels

TILE_FLOOR, TILE_WALL, TILE_DOOR = 0, 1, 2
# collision: 4 open floor (team 0, standable), 0 blocks everyone
COLLIDE = {'.': 4, '#': 0, 'D': 4, 'n': 0}
TILE = {'.': TILE_FLOOR, '#': TILE_WALL, 'D': TILE_DOOR, 'n': TILE_FLOOR}


def new_grid(cols, rows):
    return [['#'] * cols for _ in range(rows)]


def carve(grid, c0, r0, c1, r1, ch='.'):
    for r in range(r0, r1 + 1):
        for c in range(c0, c1 + 1):
            grid[r][c] = ch


def level_record(grid, tileset):
    rows = len(grid)
    cols = len(grid[0])
    out = s8(1) + s32(0) + u8(16) + u8(16) + u8(cols) + u8(rows) + s16(2)
    # element 0: tile layer
    out += s8(2) + utf(tileset) + boolean(False)
    out += shorts(TILE[grid[r][c]] for r in range(rows) for c in range(cols))
    # element 1: collision layer (no image)
    out += s8(3) + utf('') + boolean(False)
    out += b''.join(s8(COLLIDE[grid[r][c]]) for r in range(rows) for c in range(cols))
    return out


def tileset(name, floor, wall, door):
    img = blank(48, 16)
    for i, c in enumerate([floor, wall, door]):
        draw_shape(img, (i * 16, 0, i * 16 + 15, 15), 'rect', c)
    save_png(img, name)


def scene1_grid():
    g = new_grid(32, 26)
    carve(g, 2, 2, 11, 11)      # room A: start room with the village chief
    carve(g, 12, 2, 19, 3)      # corridor A-B, along the north wall (walls lead the way)
    carve(g, 20, 2, 29, 11)     # room B: chest and the door east
    carve(g, 30, 10, 30, 11, 'D')  # door to the cave, by the south wall
    carve(g, 24, 12, 25, 17)    # corridor B-C
    carve(g, 16, 18, 29, 23)    # room C: the roaming monster
    carve(g, 8, 2, 8, 3, 'n')   # the chief's spot (floor drawn, blocked)
    return g


def scene2_grid():
    g = new_grid(24, 24)
    carve(g, 2, 2, 21, 21)      # the cave
    carve(g, 9, 8, 11, 14, '#')  # a rock pillar
    carve(g, 1, 10, 1, 11, 'D')  # door back to the village
    carve(g, 16, 2, 18, 4, 'n')  # the demon king's seat (floor drawn, blocked)
    return g


# ------------------------------------------------------------------------------ scripts

def V(n, t=0):
    """A value operand: type 0 literal, 1 built-in, 2 GameData.vars."""
    return [t, n]


def VAR(n):
    return V(n, 2)


def STATE2():
    return V(2, 1)     # stateVar2: the touching actor's index


KEY_FIRE = V(18, 1)    # key mask 256 newly pressed (1 << (18 - 10))


def act(op, *operands):
    ops = []
    for o in operands:
        if isinstance(o, list):
            ops += o
        else:
            ops.append(o)
    return [2 * (1 + len(ops)), op] + ops


def cond_eq(left, right):
    return [0] + left + [0] + right


def cond_and(*conds):
    out = [1, len(conds)]
    for c in conds:
        out += c
    return out


COND_TRUE = [1, 0]


def block(actions):
    body = []
    for a in actions:
        body += a
    return [0, len(actions)] + body


def if_else(cond, then_actions, else_actions):
    operands = [0] + cond + block(then_actions) + block(else_actions)
    return [2 * (1 + len(operands)), 4] + operands


def trigger(ids, cond, actions):
    code = list(cond) + [len(actions)]
    for a in actions:
        code += a
    return (ids, code)


OP_SET, OP_IF, OP_KILL, OP_CUTSCENE, OP_SCENE, OP_DIALOG, OP_MESSAGE = 1, 4, 22, 25, 26, 27, 28
OP_FADE_IN, OP_FADE_OUT, OP_DISPLAY_ON = 32, 33, 35
OP_CHOOSE, OP_CONFIRM, OP_STORY, OP_JOIN, OP_BATTLE, OP_LAND = 38, 39, 62, 69, 81, 90
OP_CG, OP_CREDITS, OP_FORGE, OP_REALM, OP_CULTIVATE, OP_FATE, OP_DROP_TIP = 42, 57, 84, 92, 93, 94, 99
OP_ADD = 67


def op_set(var, value):
    return act(OP_SET, 2, var, value)


def op_dialog(title, actor, body):
    return act(OP_DIALOG, V(title), V(actor), V(0), V(body))


def scene_record(name, map_id, pack_ids, strings, actors, cutscenes, triggers):
    out = utf(name) + s16(map_id)
    hs = hashes(pack_ids)
    out += s8(len(hs)) + b''.join(s64(h) for h in hs)
    # actor layers 0 (doors), 1 (walkers), 2 (marker, flying hero); loadScene replaces the last
    # entry with the last element index
    out += s8(3) + s8(0) + s8(0) + s8(1)
    out += s16(len(strings)) + b''.join(utf(s) for s in strings)
    out += s16(len(actors)) + b''.join(actors)
    out += s16(len(cutscenes))
    for rows, entry in cutscenes:
        out += s8(len(rows))
        for row in rows:
            out += s16(2 * len(row)) + shorts(row)
    for rows, entry in cutscenes:
        out += s16(2 * len(entry)) + shorts(entry)
    out += s16(len(triggers))
    for ids, code in triggers:
        out += s8(len(ids)) + b''.join(s8(i) for i in ids) + s16(2 * len(code)) + shorts(code)
    return out


F_FLIPX, F_ALIVE, F_ACTIVE, F_SLOT, F_PATROL, F_CHEST, F_MARK, F_TELEPORT = 1, 4, 8, 32, 2048, 4096, 16384, 131072


def actor(sprite, anim, kind, flags, x, y, hit, attack=None, params=()):
    attack = attack if attack else hit
    out = u8(sprite) + u8(anim) + s8(kind) + s32(flags) + b'\x00' + s16(x) + s16(y)
    out += shorts(hit) + shorts(attack) + shorts(params)
    return s16(28 + 2 * len(params)) + out


HERO_BOX = (-8, -11, 15, 15)


def party_actors(x, y):
    """Actor 0 is the leader (party slot 0); 1 and 2 the followers for unitKinds 1 and 2, not alive
    until they join (relinkActors brings them in)."""
    return [
        actor(SPR_HERO, 1, 1, F_ALIVE | F_ACTIVE | F_SLOT, x, y, HERO_BOX, params=[0]),
        actor(SPR_COMPANION, 1, 1, F_ACTIVE | F_SLOT, x, y, HERO_BOX, params=[1]),
        actor(SPR_BRUTE, 1, 1, F_ACTIVE | F_SLOT, x, y, HERO_BOX, params=[2]),
    ]


ITEM_PILL, ITEM_SPIRIT, ITEM_REVIVE = 0, 1, 2
EQUIP_SWORD, EQUIP_ROBE = 0, 1
EQUIP_THUNDER, ITEM_ESSENCE = 2, 3   # the forge's result and its essence (GameData.forgeRecipes)
SKILL_SLASH, SKILL_SWEEP, SKILL_HEAL, SKILL_FANG, SKILL_FIRE = 0, 1, 2, 3, 4
TEAM_WEAK, TEAM_BOSS, TEAM_IMP = 0, 1, 2
MON_IMP, MON_SPIDER, MON_BOSS = 4, 5, 6

SCENE1, SCENE2 = 1, 2
S1_START = (88, 140)
S2_START = (88, 176)
S1_DOOR = (488, 176)
S2_DOOR = (24, 176)
V_INTRO_DONE, V_ANSWER_KIND, V_CHOICE, V_CHALLENGE, V_RESULT = 10, 20, 21, 22, 23
V_SAGE_CHOICE, V_FATE_GIVEN, V_SMITH_GIFT = 24, 25, 26


def make_scene1():
    strings = [
        '\u65c1\u767d',   # 0 旁白
        '\u5929\u4e0b\u5927\u4e71\uff0c\u5996\u9b54\u6a2a\u884c\u3002|\u5c11\u5e74\u4e91\u5929\u884c\u81ea\u5e7c\u5728\u9752\u77f3\u6751\u957f\u5927\uff0c|\u8fd9\u4e00\u65e5\uff0c\u6751\u957f\u5524\u4ed6\u524d\u53bb\u8bae\u4e8b\u2026\u2026',
        '\u6751\u957f',   # 2 村长
        '\u5929\u884c\uff0c\u4f60\u6765\u4e86\u3002\u6751\u4e1c\u7684\u5c71\u6d1e\u8fd1\u6765\u5996\u6c14\u51b2\u5929\uff0c|\u82cf\u59d1\u5a18\u548c\u77f3\u5144\u5f1f\u4f1a\u4e0e\u4f60\u540c\u884c\u3002',
        '\u540e\u751f\uff0c\u6751\u4e1c\u5c71\u6d1e\u91cc\u7684\u5996\u738b\u4e3a\u7978\u4e00\u65b9\u3002',
        '\u4f60\u613f\u610f\u53bb\u9664\u6389\u5996\u738b\u5417\uff1f',
        '\u613f\u610f|\u4e0d\u613f\u610f',
        '\u597d\uff01\u8fd9\u624d\u662f\u6211\u9752\u77f3\u6751\u7684\u597d\u513f\u90ce\u3002|\u4e1c\u8fb9\u5c4b\u91cc\u7684\u5b9d\u7bb1\u6709\u4e9b\u4e39\u836f\uff0c\u4f60\u62ff\u53bb\u7528\u5427\u3002',
        '\u5509\uff0c\u4eba\u5404\u6709\u5fd7\uff0c\u4e0d\u5fc5\u52c9\u5f3a\u3002|\u82e5\u662f\u6539\u4e86\u4e3b\u610f\uff0c\u518d\u6765\u627e\u6211\u3002',
        '\u53bb\u6751\u4e1c\u7684\u5c71\u6d1e\u770b\u770b\uff0c\u5c0f\u5fc3\u8def\u4e0a\u7684\u5996\u602a\u3002',
        '\u94c1\u5320',   # 10 铁匠
        '\u628a\u88c5\u5907\u548c\u7cbe\u9b44\u4ea4\u7ed9\u6211\uff0c\u6211\u66ff\u4f60\u953b\u9020\u3002',
        '\u4ed9\u4eba',   # 12 仙人
        '\u4f60\u60f3\u505a\u4ec0\u4e48\uff1f',
        '\u4fee\u70bc\u5883\u754c|\u5143\u5a74\u4fee\u70bc|\u89c2\u770b\u753b\u5377|\u5236\u4f5c\u540d\u5355|\u602a\u7269\u6389\u843d|\u9886\u53d6\u4ed9\u7f18',
        '\u5e7d\u51a5\u6d1e\u5916\uff0c\u9ed1\u98ce\u5996\u738b\u7684\u5996\u706b\u6620\u7ea2\u4e86\u534a\u8fb9\u5929\u3002',
        '\u5143\u5a74\u8fd0\u8f6c\uff0c\u4fee\u70bc\u72b6\u6001\u5df2\u53d8\u3002',
        '\u8d60\u4f60\u4ed9\u7f18\u4e00\u767e\uff0c\u597d\u751f\u4fee\u70bc\u3002',
        '\u4ed9\u7f18\u5df2\u7ecf\u7ed9\u8fc7\u4f60\u4e86\u3002',
        '\u521d\u6b21\u89c1\u9762\uff0c\u8fd9\u4e9b\u88c5\u5907\u548c\u7cbe\u9b44\u9001\u4f60\u8bd5\u8bd5\u3002|\u9752\u950b\u5251\u52a0\u7384\u51b0\u7cbe\u9b44\u53ef\u953b\u6210\u7d2b\u7535\u5251\uff0c\u5de5\u94b1\u4e00\u767e\u91d1\u3002',
    ]
    npc = 3
    smith, sage = 8, 9
    actors = party_actors(*S1_START) + [
        actor(SPR_NPC, 0, 1, F_ALIVE | F_ACTIVE, 136, 60, (-16, -16, 32, 40), (-8, -12, 16, 14)),
        actor(SPR_CHEST, 0, 1, F_ALIVE | F_ACTIVE | F_CHEST, 464, 48, (-8, -8, 16, 16), params=[1, ITEM_PILL, 0]),
        actor(SPR_DOOR, 0, 0, F_ALIVE | F_ACTIVE | F_TELEPORT, S1_DOOR[0], S1_DOOR[1], (-8, -16, 16, 32),
              params=[SCENE2, S2_START[0], S2_START[1], 0]),
        actor(SPR_MONSTER, 0, 1, F_ALIVE | F_ACTIVE | F_PATROL, 368, 336, (-8, -8, 16, 16),
              params=[1, TEAM_WEAK, TEAM_IMP]),
        actor(SPR_MARK, 0, 2, F_MARK, 0, 0, (0, 0, 0, 0)),
        # the smith (forge) and the sage (realm, cultivation, CG, credits, drop tip, fate), in
        # the south of room A
        actor(SPR_NPC, 0, 1, F_ALIVE | F_ACTIVE, 56, 176, (-12, -14, 24, 28)),
        actor(SPR_NPC, 0, 1, F_ALIVE | F_ACTIVE, 120, 176, (-12, -14, 24, 28)),
    ]
    # cutscene 0: the chief walks two cells down, speaks (the script's only action), walks back
    rows = [[npc, 0, 136, 60, 1, -1, 8, 136, 92, 1, -1, 12, 136, 92, 0, 0, 20, 136, 60, 1, -1, 24, 136, 60, 0, -1]]
    entry = [0] + op_dialog(2, npc, 3)
    triggers = [
        # event 0, first visit: start on a black screen
        trigger([0], cond_eq(VAR(V_INTRO_DONE), V(0)), [act(OP_DISPLAY_ON, V(0))]),
        # event 1, first visit: narration, two heroes join, story tip, fade in, cutscene
        trigger([1], cond_eq(VAR(V_INTRO_DONE), V(0)), [
            op_dialog(0, -1, 1),
            act(OP_JOIN, V(1)),
            act(OP_JOIN, V(2)),
            act(OP_STORY, V(0), V(1), V(9)),
            act(OP_FADE_IN, V(1)),
            act(OP_CUTSCENE, V(1), V(0)),
            op_set(V_INTRO_DONE, V(1)),
        ]),
        # event 4 (the chief's box touches the hero) with FIRE: dialog and a two-way choice
        trigger([4], cond_and(cond_eq(STATE2(), V(npc)), cond_eq(KEY_FIRE, V(1))), [
            op_dialog(2, npc, 4),
            act(OP_CHOOSE, [0, V_CHOICE], V(5), V(6), V(0), V(0)),
            if_else(cond_eq(VAR(V_CHOICE), V(0)),
                    [op_dialog(2, npc, 7), op_set(V_ANSWER_KIND, V(1))],
                    [op_dialog(2, npc, 8), op_set(V_ANSWER_KIND, V(2))]),
        ]),
        # event 4 with FIRE on the smith: his line (the first time with a sword, a robe and two
        # essences to try the forge with), then the forge
        trigger([4], cond_and(cond_eq(STATE2(), V(smith)), cond_eq(KEY_FIRE, V(1))), [
            if_else(cond_eq(VAR(V_SMITH_GIFT), V(0)),
                    [op_dialog(10, smith, 19), act(OP_ADD, V(0), V(EQUIP_SWORD), V(1)),
                     act(OP_ADD, V(0), V(EQUIP_ROBE), V(1)), act(OP_ADD, V(1), V(ITEM_ESSENCE), V(2)),
                     op_set(V_SMITH_GIFT, V(1))],
                    [op_dialog(10, smith, 11)]),
            act(OP_FORGE, V(0)),
        ]),
        # event 4 with FIRE on the sage: a choice of the realm upgrade, cultivation, a CG page, the
        # credits, the drop tip, and (once) 100 fate
        trigger([4], cond_and(cond_eq(STATE2(), V(sage)), cond_eq(KEY_FIRE, V(1))), [
            act(OP_CHOOSE, [0, V_SAGE_CHOICE], V(13), V(14), V(0), V(0)),
            if_else(cond_eq(VAR(V_SAGE_CHOICE), V(0)), [act(OP_REALM)], []),
            if_else(cond_eq(VAR(V_SAGE_CHOICE), V(1)), [act(OP_CULTIVATE), op_dialog(12, sage, 16)], []),
            if_else(cond_eq(VAR(V_SAGE_CHOICE), V(2)), [act(OP_CG, V(0), V(15), V(250), V(0))], []),
            if_else(cond_eq(VAR(V_SAGE_CHOICE), V(3)), [act(OP_CREDITS)], []),
            if_else(cond_eq(VAR(V_SAGE_CHOICE), V(4)), [act(OP_DROP_TIP)], []),
            if_else(cond_eq(VAR(V_SAGE_CHOICE), V(5)),
                    [if_else(cond_eq(VAR(V_FATE_GIVEN), V(0)),
                             [act(OP_FATE, V(100)), op_set(V_FATE_GIVEN, V(1)), op_dialog(12, sage, 17)],
                             [op_dialog(12, sage, 18)])], []),
        ]),
    ]
    pack = [SPR_HERO, SPR_COMPANION, SPR_BRUTE, SPR_NPC, SPR_CHEST, SPR_DOOR, SPR_MONSTER, SPR_MARK]
    return scene_record('\u9752\u77f3\u6751', 1, pack, strings, actors, [(rows, entry)], triggers)


def make_scene2():
    strings = [
        '\u6d1e\u4e2d\u9634\u98ce\u9635\u9635\uff0c\u5996\u6c14\u903c\u4eba\u2026\u2026',
        '\u9ed1\u98ce\u5996\u738b',   # 1 黑风妖王
        '\u54fc\uff0c\u53c8\u6765\u4e86\u51e0\u4e2a\u9001\u6b7b\u7684\u51e1\u4eba\uff01',
        '\u8981\u6311\u6218\u9ed1\u98ce\u5996\u738b\u5417\uff1f',
        '\u8fd8\u662f\u5148\u56de\u53bb\u51c6\u5907\u4e00\u4e0b\u5427\u3002',
        '\u9ed1\u98ce\u5996\u738b',
        '\u533a\u533a\u51e1\u4eba\uff0c\u4e5f\u6562\u95ef\u6211\u6d1e\u5e9c\uff01',
        '\u4f60\u4eec\u88ab\u9ed1\u98ce\u5996\u738b\u6253\u8d25\u4e86\uff0c|\u6751\u6c11\u628a\u4f60\u4eec\u6551\u56de\u4e86\u9752\u77f3\u6751\u3002',
        '\u9ed1\u98ce\u5996\u738b\u843d\u8352\u800c\u9003\uff01',
        '\u9ed1\u98ce\u5996\u738b\u6cd5\u529b\u9ad8\u5f3a\uff0c\u5148\u5728\u6751\u5916\u5386\u7ec3\u4e00\u756a\u518d\u6765\u3002',
        '\u65c1\u767d',   # 10 旁白
    ]
    boss = 3
    actors = party_actors(*S2_START) + [
        actor(SPR_BOSS, 0, 1, F_ALIVE | F_ACTIVE, 280, 76, (-28, -40, 56, 56), (-20, -36, 40, 36)),
        actor(SPR_CHEST, 0, 1, F_ALIVE | F_ACTIVE | F_CHEST, 328, 312, (-8, -8, 16, 16), params=[0, EQUIP_SWORD, 0]),
        actor(SPR_DOOR, 0, 0, F_ALIVE | F_ACTIVE | F_TELEPORT, S2_DOOR[0], S2_DOOR[1], (-8, -16, 16, 32),
              params=[SCENE1, 472, 176, 0]),
        actor(SPR_MARK, 0, 2, F_MARK, 0, 0, (0, 0, 0, 0)),
    ]
    # flags read in the order 2, 8, 4, 16, 32, 64, 128, 256, 512, 1024, 2048: no flight (4), the
    # party healed afterwards (1024), a defeat goes on to event 13 (2048)
    battle_flags = [0, 0, 1, 0, 0, 0, 0, 0, 0, 1, 1]
    battle = act(OP_BATTLE, [0, V_RESULT], V(TEAM_BOSS), V(5), V(6), V(0), V(0), V(0),
                 *[V(b) for b in battle_flags])
    triggers = [
        # event 0: black screen, and land if the party came in flying
        trigger([0], COND_TRUE, [act(OP_DISPLAY_ON, V(0)), act(OP_LAND, V(0))]),
        # event 1: sweep fade in, a message, chapter 8 (flying now needs the permission)
        trigger([1], COND_TRUE, [act(OP_FADE_IN, V(0)), act(OP_MESSAGE, V(40), V(0)), act(OP_STORY, V(0), V(8), V(9))]),
        # event 4 with FIRE on the demon king: his line, a yes/no, then the set battle
        trigger([4], cond_and(cond_eq(STATE2(), V(boss)), cond_eq(KEY_FIRE, V(1))), [
            op_dialog(1, boss, 2),
            act(OP_CONFIRM, 2, V_CHALLENGE, V(3)),
            if_else(cond_eq(VAR(V_CHALLENGE), V(1)), [battle], [op_dialog(10, -1, 4)]),
        ]),
        # event 13, after the set battle: a defeat sends the party back to the village
        trigger([13], COND_TRUE, [
            if_else(cond_eq(VAR(V_RESULT), V(2)),
                    [op_dialog(10, -1, 7), act(OP_SCENE, V(SCENE1), V(S1_START[0]), V(S1_START[1]), V(0))],
                    [op_dialog(10, -1, 8), act(OP_KILL, V(boss))]),
        ]),
    ]
    pack = [SPR_HERO, SPR_COMPANION, SPR_BRUTE, SPR_CHEST, SPR_DOOR, SPR_MARK, SPR_BOSS]
    return scene_record('\u5e7d\u51a5\u6d1e', 2, pack, strings, actors, [], triggers)


def make_world():
    tileset('t1.png', 0x9CC48A, 0x4A4A4A, 0xB0602A)
    tileset('t2.png', 0x8C8070, 0x2C2640, 0xB0602A)
    write('b0.a_b', archive([level_record(scene1_grid(), '/t1.png'), level_record(scene2_grid(), '/t2.png')]))
    write('s0.a_b', archive([make_scene1(), make_scene2()]))
    make_pack()


# ------------------------------------------------------------------------------ tables (/d)

def table_record(rank, label, title, rid, b=(), s=(), i=(), f=(), t=(), bg=(), sg=(), lv=(), tail=None):
    out = s8(rank) + utf(label) + utf(title) + s16(rid)
    out += s8(len(b)) + b''.join(s8(v) for v in b)
    out += s8(len(s)) + shorts(s)
    out += s8(len(i)) + b''.join(s32(v) for v in i)
    out += s8(len(f)) + b''.join(boolean(v) for v in f)
    out += s8(len(t)) + b''.join(utf(v) for v in t)
    out += s8(len(bg)) + b''.join(s8(len(g)) + b''.join(s8(v) for v in g) for g in bg)
    out += s8(len(sg)) + b''.join(s8(len(g)) + shorts(g) for g in sg)
    out += s8(len(lv)) + b''.join(s8(v) for v in lv)
    if tail is not None:
        out += s8(tail[0]) + s8(tail[1])
    return out


def equipment_table():
    recs = [
        # weapon (rank 2): b1 level; s1 buy, s2 sell, s3 min damage, s4 max damage, s5, s6;
        # levels gemA, countB, modeCode, class+1 (0 any), classType+1 (0 any), icon
        table_record(2, '\u9752\u950b\u5251', '\u4e00\u628a\u950b\u5229\u7684\u957f\u5251\u3002', EQUIP_SWORD,
                     b=[1, 0, 0], s=[200, 100, 10, 15, 0, 0], i=[0], lv=[0, 0, 0, 0, 0, 0]),
        # armour (rank 1): b1 level; s1 buy, s2 sell, s3..s11 stats; levels gemA, modeCode,
        # class+1, classType+1, icon
        table_record(1, '\u5e03\u8863', '\u7c97\u5e03\u7f1d\u7684\u8863\u88f3\uff0c\u806a\u80dc\u4e8e\u65e0\u3002',
                     EQUIP_ROBE, b=[1], s=[80, 40, 30, 5, 0, 0, 0, 0, 0, 0, 0], i=[0], lv=[0, 0, 0, 0, 0]),
        # made by the forge from the sword and the essence
        table_record(2, '\u7d2b\u7535\u5251', '\u5251\u8eab\u9690\u6709\u7d2b\u7535\u6d41\u8f6c\u3002',
                     EQUIP_THUNDER, b=[2, 0, 0], s=[600, 300, 20, 30, 0, 0], i=[0], lv=[0, 0, 0, 0, 0, 1]),
    ]
    return s16(len(recs)) + b''.join(recs)


def item_table():
    # rank 0: b1 targets, b2 HP %, b3 energy %, b4 rage %; s1 buy, s2 sell, s3 HP, s4 energy,
    # s5 rage, s6; f0 locked, f1 revives; levels gemA, target mode (0 one ally), icon (136+v)
    recs = [
        table_record(0, '\u56de\u6625\u4e39', '\u6062\u590d80\u70b9\u4f53\u529b\u3002', ITEM_PILL,
                     b=[1, 0, 0, 0], s=[20, 10, 80, 0, 0, 0], i=[0], f=[False, False], lv=[0, 0, 120]),
        table_record(0, '\u51dd\u795e\u6563', '\u6062\u590d50\u70b9\u771f\u6c14\u3002', ITEM_SPIRIT,
                     b=[1, 0, 0, 0], s=[30, 15, 0, 50, 0, 0], i=[0], f=[False, False], lv=[0, 0, 121]),
        table_record(0, '\u8fd8\u9b42\u4e39', '\u590d\u6d3b\u5e76\u6062\u590d\u4e09\u6210\u4f53\u529b\u3002',
                     ITEM_REVIVE, b=[1, 30, 0, 0], s=[100, 50, 0, 0, 0, 0], i=[0], f=[False, True], lv=[0, 0, 122]),
        # rank 5 (material): s1 buy, s2 sell, s3; levels gemA, icon (143+v, byte), modeCode
        table_record(5, '\u7384\u51b0\u7cbe\u9b44', '\u953b\u9020\u88c5\u5907\u7684\u6750\u6599\u3002',
                     ITEM_ESSENCE, s=[50, 25, 0], i=[0], lv=[0, 116, 0]),
    ]
    return s16(len(recs)) + b''.join(recs)


def skill_table():
    def attack(sid, label, title, level, count, hp_cost, energy_cost, dmg_pct, dmg_flat, mode, status, chance,
               turns, icon, anim, shake):
        # rank 0: b1 codeB, b2 level, b3, b4 HP %, b5 energy %, b6 rage %, b7 targets, b8 status
        # chance, b9 status turns, b10; s1 HP, s2 energy, s3 rage, s4 damage %, s5 damage, s6,
        # s7, s8 prerequisite; 5 flags; 2 names; 4 short groups; levels icon, target mode, status,
        # flagCodeA..F (D shake axis); then effect animation and weaponBonus
        return table_record(0, label, title, sid, b=[0, level, 0, 0, 0, 0, count, chance, turns, 0],
                            s=[hp_cost, energy_cost, 0, dmg_pct, dmg_flat, 0, 0, -1], f=[False] * 5, t=['', ''],
                            sg=[[], [], [], []], lv=[icon, mode, status, 0, 0, 0, shake, 0, 0], tail=(anim, 0))
    recs = [
        attack(SKILL_SLASH, '\u5251\u6c14\u65a9', '\u5251\u6c14\u4f24\u654c\uff0c\u5a01\u529b\u589e\u52a0\u4e94\u6210\u3002',
               1, 1, 0, -10, 50, 5, 3, 0, 0, 0, 110, 8, 1),
        attack(SKILL_SWEEP, '\u6a2a\u626b\u5343\u519b', '\u653b\u51fb\u5168\u90e8\u654c\u4eba\u3002',
               1, 3, 0, -20, 0, 0, 5, 0, 0, 0, 111, 9, 1),
        # rank 1: b1 codeB, b2 level, b3, b4 HP %, b5 energy %, b6 rage %, b7 heal %, b8 energy
        # gain %, b9 targets, b10 buff turns, b11 buff %; s1 HP, s2 energy, s3 rage, s4 heal,
        # s5 energy gain, s6 buff, s7, s8, s9 prerequisite; f0 revives, 5 flags; 2 names;
        # 3 short groups; levels icon, target mode, buff type, flagCodeA..F
        table_record(1, '\u56de\u6625\u672f', '\u6062\u590d\u540c\u4f34\u4e09\u6210\u4f53\u529b\u3002', SKILL_HEAL,
                     b=[0, 1, 0, 0, 0, 0, 30, 0, 1, 0, 0], s=[0, -15, 0, 20, 0, 0, 0, 0, -1], f=[False] * 6,
                     t=['', ''], sg=[[], [], []], lv=[112, 0, 0, 0, 0, 0, 0, 0, 0], tail=(10, 0)),
        attack(SKILL_FANG, '\u6bd2\u7259', '\u6bd2\u7259\u54ac\u4eba\uff0c\u53ef\u4f7f\u5bf9\u624b\u707c\u70e7\u3002',
               1, 1, 0, 0, 20, 0, 3, 2, 50, 3, 113, 11, 0),
        attack(SKILL_FIRE, '\u5996\u706b', '\u5996\u706b\u711a\u70e7\u5168\u90e8\u654c\u4eba\u3002',
               1, 3, 0, 0, 50, 0, 5, 0, 0, 0, 114, 12, 3),
    ]
    return s16(len(recs)) + b''.join(recs)


def team_table():
    """Team t sits at UnitData.levelRequirements[t]; the two bytes before team 0 hold the count.
    Teams 0-2 are the game's; 3-113 are filler (one imp) so that any battle id reads a team."""
    offsets = [2, 10, 18, 28, 36, 46, 54, 62, 72, 80, 88, 96, 104, 112, 120, 130,
               140, 150, 162, 176, 188, 200, 214, 228, 240, 254, 266, 280, 292, 304, 316, 330, 342, 352, 366, 378,
               392, 404, 418, 430, 444, 458, 472, 486, 498, 510, 520, 534, 548, 562, 576, 582, 592, 602, 608, 618,
               628, 634, 644, 654, 664, 674, 684, 694, 704, 714, 724, 730, 740, 746, 752, 758, 766, 776, 788, 794,
               804, 810, 824, 838, 848, 858, 866, 874, 884, 898, 912, 918, 926, 940, 950, 956, 962, 968, 974, 980,
               986, 992, 998, 1008, 1014, 1028, 1034, 1040, 1054, 1060, 1066, 1072, 1082, 1092, 1102, 1108, 1114,
               1120]
    read = check_levels_table()
    assert read is None or read == offsets, 'UnitData.levelRequirements changed'
    teams = {TEAM_WEAK: [MON_IMP, MON_SPIDER], TEAM_BOSS: [MON_BOSS], TEAM_IMP: [MON_IMP]}
    buf = bytearray(s16(len(offsets)))
    for t, off in enumerate(offsets):
        ids = teams.get(t, [MON_IMP])
        rec = s16(t) + s16(len(ids)) + shorts(ids)
        end = offsets[t + 1] if t + 1 < len(offsets) else off + len(rec)
        assert off + len(rec) <= end, t
        buf += b'\x00' * (off - len(buf))
        buf += rec
    return bytes(buf)


def check_levels_table():
    """The offsets in team_table must be UnitData.levelRequirements."""
    src = open(os.path.join(ROOT, 'src/main/java/unnamed/UnitData.java'), encoding='utf-8').read()
    m = re.search(r'levelRequirements\s*=\s*\{([^}]*)\}', src)
    return [int(v) for v in re.findall(r'\d+', m.group(1))] if m else None


# ------------------------------------------------------------------------------ units (/u)

def unit_record(name, kind, atk_lo, atk_hi, agility, evade, crit, hp, hit, armor, level, sprite, quote, skills):
    out = utf(name) + utf('') + s16(kind) + s16(0)
    out += s32(atk_lo) + s32(atk_hi) + s32(agility) + s32(evade) + s32(crit) + s32(hp)
    out += s16(0) + s16(hit) + s16(armor) + s16(10) + s16(0) + s16(0)
    out += shorts([0] * 9)                       # resistances and buff bases
    out += s16(level) + u16(0)                    # rawLevel, extraFlags (hero exp)
    out += utf(sprite) + s16(0)                   # battle sprite /<sprite>.bin, image category 0
    out += utf(quote) + s16(0) + s16(30)          # quote before the attack, 30 %
    out += s16(0) + s16(0)                        # width, height (set from the sprite)
    out += s16(len(skills)) + shorts(skills)
    return out


def hero_record(name, kind, atk_lo, atk_hi, hp, sprite, quote, skills, class_type):
    out = unit_record(name, kind, atk_lo, atk_hi, 10, 500, 800, hp, 90, 5, 1, sprite, quote, skills)
    # max energy, max rage, class, -, energy, rage, attack, defence, agility, evasion, crit and HP
    # gains per level, skipped list, starting equipment (discarded), a discarded text
    out += s16(100) + s16(100) + s16(class_type) + s16(0) + s16(5) + s16(5)
    out += s16(3) + s16(4) + s16(1) + s16(10) + s16(10) + s16(25)
    out += s16(0) + s16(0) + utf('')
    return out


def monster_record(name, atk_lo, atk_hi, agility, evade, crit, hp, hit, armor, level, sprite, skills, gold,
                   skill_chance, items, gems, skill_chances, exp):
    out = unit_record(name, 0, atk_lo, atk_hi, agility, evade, crit, hp, hit, armor, level, sprite, '', skills)
    out += s16(gold) + s16(skill_chance)
    out += s16(len(items)) + shorts(i for i, _ in items)
    out += s16(len(items)) + shorts(p for _, p in items)
    out += s16(len(gems)) + shorts(g for g, _ in gems)
    out += s16(len(gems)) + shorts(p for _, p in gems)
    out += s16(len(skill_chances)) + shorts(skill_chances)
    out += s16(exp) + s16(0) + s16(0)
    return out


HEROES = [
    # name, attack low..high, HP, battle sprite, quote, skills, class
    ('\u4e91\u5929\u884c', 18, 26, 220, 'r_hero0', '\u770b\u5251\uff01', [SKILL_SLASH, SKILL_SWEEP], 0),
    ('\u82cf\u9752\u7476', 12, 18, 180, 'r_hero1', '\u5f97\u7f6a\u4e86\uff01', [SKILL_HEAL, SKILL_SLASH], 1),
    ('\u77f3\u731b', 22, 30, 260, 'r_hero2', '\u5403\u6211\u4e00\u62f3\uff01', [SKILL_SWEEP], 2),
    ('\u58a8\u79bb', 15, 22, 200, 'r_hero3', '', [SKILL_SLASH], 3),
]
HERO_COLOURS = [C_HERO, C_COMPANION, C_BRUTE, C_FOURTH]


def make_units():
    blocks = [hero_record(n, k, lo, hi, hp, spr, q, sk, ct) for k, (n, lo, hi, hp, spr, q, sk, ct) in enumerate(HEROES)]
    blocks.append(monster_record('\u5c0f\u5996', 8, 14, 0, 300, 300, 90, 75, 0, 1, 'm_imp', [], 30, 0,
                                 [(ITEM_PILL, 100)], [], [], 60))
    blocks.append(monster_record('\u6bd2\u86db', 10, 16, 0, 300, 300, 110, 80, 0, 1, 'm_spider', [SKILL_FANG], 40, 30,
                                 [(ITEM_SPIRIT, 50)], [(EQUIP_ROBE, 40)], [100], 80))
    blocks.append(monster_record('\u9ed1\u98ce\u5996\u738b', 150, 200, 200, 2000, 2000, 9000, 100, 40, 20, 'm_boss',
                                 [SKILL_FIRE], 500, 30, [(ITEM_REVIVE, 100)], [], [100], 1000))
    write('u.a_b', package(blocks))
    write('d.a_b', package([equipment_table(), item_table(), skill_table(), team_table()]))


# ------------------------------------------------------------------------------ battle sprites

def make_battle_sprites():
    for k, (name, lo, hi, hp, spr, q, sk, ct) in enumerate(HEROES):
        sheet = battler_sheet(HERO_COLOURS[k], 24, 32, 'left')
        standalone(spr, sheet)
        # character screen sprites /a_role01../a_role04 share the battle images
        standalone('a_role0%d' % (k + 1), sheet, image='/' + spr)
    standalone('m_imp', battler_sheet(C_MONSTER, 28, 28, 'right'))
    standalone('m_spider', battler_sheet(C_SPIDER, 32, 24, 'right'))
    standalone('m_boss', battler_sheet(C_BOSS, 56, 56, 'right'))
    head = Sheet(40, 40, [('ellipse', 0xE0A0C0, (2, 2, 37, 37))], (-20, -40))
    head.seq([(0, 4)])
    standalone('a_rolehead07', head)
    # f_effect: 24 sequences; 2 item use, 6 monster death, 7 hit spark, 8-12 skill effects, 22
    # instant kill. Each plays a big then a small shape.
    colours = [0xFFFFFF, 0x60FF60, 0xFF4040, 0xFFD000, 0xC060FF, 0xFF8000, 0x40C0FF, 0xFF60C0]
    cells = []
    for c in colours:
        cells.append(('diamond', c, (0, 0, 31, 31)))
        cells.append(('ellipse', c, (8, 8, 23, 23)))
    effect = Sheet(32, 32, cells, (-16, -32))
    for i in range(24):
        c = i % len(colours)
        effect.seq([(2 * c, 3), (2 * c + 1, 3)])
    standalone('f_effect', effect)
    # f_debuff: 0 burn, 1 confusion, 2 freeze, 3-5 buffs 1-3
    dcols = [0xFF5020, 0xD040FF, 0x80E0FF, 0xFFE040, 0x40FF80, 0x4080FF]
    debuff = Sheet(16, 16, [('diamond', c, (0, 0, 15, 15)) for c in dcols] + [('ellipse', c, (3, 3, 12, 12)) for c in dcols],
                   (-8, -16))
    for i in range(6):
        debuff.seq([(i, 4), (6 + i, 4)])
    standalone('f_debuff', debuff)
    tip = Sheet(12, 12, [('tri_up', 0xFFFFFF, (0, 0, 11, 11))], (-6, -12))
    tip.seq([(0, 4)])
    standalone('f_tip', tip)
    helm = Sheet(16, 16, [('ellipse', 0xC0C0C0, (0, 0, 15, 15))], (-8, -16))
    helm.seq([(0, 4)])
    standalone('f_helm', helm)
    save_png(solid(360, 300, 0x3A5A48), 'b_bat1.png')


# ------------------------------------------------------------------------------ UI images

MAIN_TABS = ['\u72b6\u6001', '\u7269\u54c1', '\u6280\u80fd', '\u4efb\u52a1', '\u79d8\u9274', '\u7cfb\u7edf']
FRAME_TITLES = ['\u4eba\u7269', '\u7269\u54c1', '\u6280\u80fd', '\u4efb\u52a1', '\u7cfb\u7edf', '\u4fee\u771f',
                '\u953b\u9020']
FRAME_TITLES_B = ['\u5546\u5e97', '\u56fe\u9274', '\u5883\u754c']
STAMPS = ['\u672a\u8fbe\u6210', '\u53ef\u9886\u53d6', '\u5df2\u9886\u53d6']


def make_ui():
    cells = read_text_cells()
    # digit strips drawn by UiRenderer.drawDigitRow, fonts 3-9 (fonts 0-2 are not drawn as digits;
    # their files are the scroll bar, the frame titles and the grid cursor, below)
    for name, (w, h), colour in [('u_32.png', (5, 5), 0xFFFFFF), ('u_17.png', (6, 7), 0xFFF4C0),
                                 ('u_15.png', (6, 7), 0xFFFFFF), ('u_26.png', (6, 7), 0x80FFFF),
                                 ('u_48.png', (14, 19), 0xFF3030), ('u_50.png', (14, 33), 0xFF9000),
                                 ('u_49.png', (11, 13), 0x40FF60)]:
        save_png(digit_strip(w, h, colour, cells), name)
    # frame and panels
    save_png(cells_image(24, 24, 1, [0x6A4A2A]), 'u_3.png')
    save_png(solid(16, 16, 0xB89A6A), 'u_5.png')
    save_png(cells_image(48, 20, 1, [0xC8A060]), 'u_4.png')
    save_png(cells_image(6, 6, 1, [0x6A4A2A]), 'u_8.png')
    save_png(cells_image(6, 6, 1, [0xFFE000]), 'u_9.png')
    save_png(rows_image(80, 16, FRAME_TITLES, 0xFFFFFF, [0x5A3A1A, 0x6A4A22]), 'u_11.png')
    save_png(rows_image(80, 16, FRAME_TITLES_B, 0xFFFFFF, [0x3A4A6A, 0x44547A]), 'u_52.png')
    save_png(cells_image(36, 18, 1, [0x9A8A6A]), 'u_6.png')
    save_png(cells_image(36, 18, 1, [0xE0C070]), 'u_7.png')
    save_png(cells_image(36, 18, 1, [0xF0D080]), 'u_13.png')
    save_png(solid(20, 18, 0x3A2A1A), 'u_18.png')
    save_png(solid(20, 54, 0x2A2A3A), 'u_19.png')
    save_png(cells_image(8, 8, 1, [0x7A5A3A]), 'ui_1.png')
    # /ui_2.png quarters: corner, horizontal edge, vertical edge, centre (the dialog strip fill,
    # light because dialog text is dark)
    ui2 = blank(16, 16)
    for (x, y), c in zip([(0, 0), (8, 0), (0, 8), (8, 8)], [0x5A3A1A, 0x8A6A3A, 0x7A5A2A, 0xF2E8CC]):
        draw_shape(ui2, (x, y, x + 7, y + 7), 'rect', c)
    save_png(ui2, 'ui_2.png')
    # lists and menus
    bar = blank(12, 8)
    draw_shape(bar, (0, 0, 5, 7), 'rect', 0x6A4A2A)      # track cap
    draw_shape(bar, (6, 0, 11, 7), 'rect', 0xFFD040)     # thumb
    save_png(bar, 'u_10.png')
    save_png(cells_image(24, 24, 1, [0xFFE000], 'frame'), 'u_12.png')
    save_png(cells_image(38, 7, 1, [0x2A1A0A]), 'u_14.png')
    save_png(rows_image(40, 16, STAMPS, 0xFFFFFF, [0x808080, 0x20A040, 0xC03020]), 'u_16.png')
    save_png(cells_image(72, 16, 1, [0xFFE6A0]), 'u_27.png')
    save_png(cells_image(9, 5, 1, [0xFFE000], 'tri_up'), 'u_40.png')
    save_png(cells_image(12, 20, 1, [0x6A4A2A]), 'u_28.png')
    # the top bar's six tabs step 24 px (a tab frame is drawn plain and mirrored)
    save_png(cells_image(12, 30, 1, [0xC8A060]), 'u_29.png')
    save_png(cells_image(24, 20, 6, [0xE05050, 0xE0A030, 0x50B050, 0x40A0E0, 0x9060E0, 0x909090], inset=2), 'u_30.png')
    save_png(rows_image(24, 14, MAIN_TABS, 0xFFFFFF, [0x5A3A1A, 0x6A4A22]), 'u_2.png')
    save_png(cells_image(15, 15, 6, [0xE05050, 0x50B050, 0x40A0E0, 0xE0A030, 0x9060E0, 0xFFFFFF], vertical=True),
             'u_02.png')
    forge = blank(60, 40)
    forge.paste(text_image(60, 20, '\u953b\u9020', 0xB0B0B0, 0x505050), (0, 0))
    forge.paste(text_image(60, 20, '\u953b\u9020', 0xFFFFFF, 0xC06020), (0, 20))
    save_png(forge, 'u_33.png')
    save_png(solid(40, 15, 0x7A5A3A), 'u_34.png')
    save_png(solid(40, 40, 0x6A4A2A), 'u_35.png')
    save_png(cells_image(12, 12, 1, [0x4080FF], 'diamond'), 'u_37.png')
    save_png(cells_image(12, 12, 1, [0xFFD020], 'ellipse'), 'u_41.png')
    # battle HUD
    save_png(cells_image(150, 16, 1, [0x3A3A5A]), 'u_20.png')
    save_png(cells_image(100, 3, 3, [0x202020, 0xE03030, 0x3070F0], vertical=True), 'u_21.png')
    save_png(solid(240, 30, 0x2A2A40), 'u_22.png')
    save_png(cells_image(12, 12, 2, [0xE03030, 0x3070F0], 'diamond', vertical=True), 'u_23.png')
    save_png(cells_image(80, 44, 1, [0x4A3A2A]), 'u_24.png')
    save_png(cells_image(80, 44, 1, [0x9A7A3A]), 'u_36.png')
    save_png(cells_image(60, 3, 3, [0x202020, 0xE03030, 0x3070F0], vertical=True), 'u_25.png')
    save_png(cells_image(48, 48, 3, HERO_COLOURS[:3], 'ellipse'), 'u_38.png')
    save_png(cells_image(20, 20, 3, HERO_COLOURS[:3], 'ellipse'), 'u_39.png')
    rage = blank(24, 60)
    draw_shape(rage, (0, 0, 11, 59), 'rect', 0x303030)
    draw_shape(rage, (12, 0, 23, 59), 'rect', 0xFF6020)
    save_png(rage, 'u_47.png')
    save_png(cells_image(48, 48, 1, [C_MONSTER], 'diamond'), 'u_53.png')
    # title
    save_png(solid(360, 320, 0x24365A), 'fengmian.png')
    save_png(rows_image(96, 20, read_menu_items(), 0xFFFFFF, [0x8A3A1A, 0x7A3A2A], 14), 'u_54.png')
    save_png(cells_image(12, 12, 1, [0xFFD040], 'tri_right'), 'u_55.png')
    save_png(cells_image(8, 8, 3, [0xFFFFA0, 0xFFC040, 0xFF8020], 'diamond'), 'lizi.png')
    # CG picture 0 (script opcode 42)
    save_png(cells_image(240, 180, 1, [0x4A7AB0]), 'cg0.png')
    # item icons, 16 x 16 cells by icon index (0..127)
    icons = [((i * 53) % 256) << 16 | ((i * 97 + 80) % 256) << 8 | ((i * 151 + 40) % 256) for i in range(128)]
    save_png(cells_image(16, 16, 128, icons, 'diamond', inset=1), 'tubiao.png')


def main():
    make_world()
    make_units()
    make_battle_sprites()
    make_ui()
    with open(TEXT_OUT, 'w', encoding='utf-8') as f:
        f.write('\n'.join(sorted(set(t for t in ALL_TEXT if t))) + '\n')
    print('wrote %d files into %s' % (len(WRITTEN), OUT))


if __name__ == '__main__':
    main()
