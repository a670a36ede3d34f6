#!/usr/bin/env python3
"""Makes the placeholder art, meshes and sounds under src/main/resources.

Every image is one plain shape (a disc, ring, rounded square, diamond, band or triangle) on a
plain or clear ground, in a colour that tells the thing apart, with a short ASCII word on
icons whose button may show no label. Meshes are one solid shape each, written in the binary
layouts BattleConfig.loadModels and CachedAsset read. Sounds are short sine tones (WAV made here,
OGG made by Debian's oggenc from vorbis-tools; without oggenc the committed OGG files stay).

Python standard library only; run `python3 tools/make_assets.py` from the project root. The data
files (heroes.json, hero_meta.json, regions.json, version.txt, adventure/<region>.json) are plain
text written by hand and are not made here; the hero, item and spell ids below follow them and
battle.js.
"""
import math
import os
import shutil
import struct
import subprocess
import tempfile
import wave
import zlib

ROOT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources')

# ------------------------------------------------------------------ ids (roster order = heroes.json)
HEROES = {  # id: (colour, word)
    'pk_jianxian': ('4fb3e8', 'JX'), 'vagner': ('c0803a', 'VG'), 'lyra': ('b07ae8', 'LY'),
    'qingluan': ('3ccf9a', 'QL'), 'xuanwu': ('4a6fd0', 'XW'), 'yueying': ('8a8fb8', 'YY'),
    'leiting': ('e8d04a', 'LT'), 'baize': ('e4e4da', 'BZ'), 'zhuque': ('e8503a', 'ZQ'),
    'tieshan': ('8c6a4a', 'TS'),
}
ITEM_COLOURS = {'consumable': 'd04a4a', 'boots': '9a7440', 'basic': '7a8a8a', 'epic': '3a70c0',
                'legendary': 'd09a2a', 'support': '3aa070'}
ITEMS = {  # id: category (battle.js ITEMS)
    'health_potion': 'consumable', 'boots': 'boots', 'long_sword': 'basic', 'dagger': 'basic',
    'amp_tome': 'basic', 'ruby_crystal': 'basic', 'cloth_armor': 'basic', 'null_mantle': 'basic',
    'sapphire_crystal': 'basic', 'pickaxe': 'epic', 'bf_sword': 'epic', 'large_rod': 'epic',
    'berserker_greaves': 'boots', 'sorcerer_shoes': 'boots', 'plated_steelcaps': 'boots',
    'infinity_edge': 'legendary', 'bloodthirster': 'legendary', 'phantom_dancer': 'legendary',
    'youmuu': 'legendary', 'guardian_plate': 'legendary', 'rabadon': 'legendary',
    'ludens_tempest': 'legendary', 'void_staff': 'legendary', 'zhonya': 'legendary',
    'sunfire': 'legendary', 'thornmail': 'legendary', 'spirit_visage': 'legendary',
    'warmogs': 'legendary', 'redemption': 'support',
}
# summoner spells: battle.js ids and the client's s_ ids (LobbyUi.SPELLS, scoreboard defaults)
SPELLS = {'flash': ('f0d040', 'FLASH'), 'heal': ('50c060', 'HEAL'), 'ignite': ('f08030', 'IGNT'),
          'ghost': ('80c8f0', 'GHOST'), 'exhaust': ('a08050', 'EXH'), 'barrier': ('e0b050', 'BARR'),
          'smite': ('a060d0', 'SMITE'), 'tp': ('7070e0', 'TP'), 'cleanse': ('50d0d0', 'CLNS')}
TEAM = {'blue': '3a9ae0', 'red': 'e0503a', 'neutral': '9a7ad0'}

# ------------------------------------------------------------------ 5x7 font
FONT = {
    'A': '01110 10001 10001 11111 10001 10001 10001', 'B': '11110 10001 10001 11110 10001 10001 11110',
    'C': '01110 10001 10000 10000 10000 10001 01110', 'D': '11110 10001 10001 10001 10001 10001 11110',
    'E': '11111 10000 10000 11110 10000 10000 11111', 'F': '11111 10000 10000 11110 10000 10000 10000',
    'G': '01110 10001 10000 10111 10001 10001 01111', 'H': '10001 10001 10001 11111 10001 10001 10001',
    'I': '01110 00100 00100 00100 00100 00100 01110', 'J': '00111 00010 00010 00010 00010 10010 01100',
    'K': '10001 10010 10100 11000 10100 10010 10001', 'L': '10000 10000 10000 10000 10000 10000 11111',
    'M': '10001 11011 10101 10101 10001 10001 10001', 'N': '10001 10001 11001 10101 10011 10001 10001',
    'O': '01110 10001 10001 10001 10001 10001 01110', 'P': '11110 10001 10001 11110 10000 10000 10000',
    'Q': '01110 10001 10001 10001 10101 10010 01101', 'R': '11110 10001 10001 11110 10100 10010 10001',
    'S': '01111 10000 10000 01110 00001 00001 11110', 'T': '11111 00100 00100 00100 00100 00100 00100',
    'U': '10001 10001 10001 10001 10001 10001 01110', 'V': '10001 10001 10001 10001 10001 01010 00100',
    'W': '10001 10001 10001 10101 10101 10101 01010', 'X': '10001 10001 01010 00100 01010 10001 10001',
    'Y': '10001 10001 01010 00100 00100 00100 00100', 'Z': '11111 00001 00010 00100 01000 10000 11111',
    '0': '01110 10001 10011 10101 11001 10001 01110', '1': '00100 01100 00100 00100 00100 00100 01110',
    '2': '01110 10001 00001 00010 00100 01000 11111', '3': '11111 00010 00100 00010 00001 10001 01110',
    '4': '00010 00110 01010 10010 11111 00010 00010', '5': '11111 10000 11110 00001 00001 10001 01110',
    '6': '00110 01000 10000 11110 10001 10001 01110', '7': '11111 00001 00010 00100 01000 01000 01000',
    '8': '01110 10001 10001 01110 10001 10001 01110', '9': '01110 10001 10001 01111 00001 00010 01100',
    '+': '00000 00100 00100 11111 00100 00100 00000', '-': '00000 00000 00000 11111 00000 00000 00000',
    ' ': '00000 00000 00000 00000 00000 00000 00000',
}


def rgb(hex6, a=255):
    return (int(hex6[0:2], 16), int(hex6[2:4], 16), int(hex6[4:6], 16), a)


def shade(c, f):
    return tuple(max(0, min(255, int(v * f))) for v in c[:3]) + (c[3],)


def ink_for(c):
    """Dark ink on light shapes, light ink on dark ones."""
    lum = 0.299 * c[0] + 0.587 * c[1] + 0.114 * c[2]
    return (20, 24, 28, 255) if lum > 150 else (255, 250, 235, 255)


class Canvas:
    def __init__(self, w, h, ground=(0, 0, 0, 0)):
        self.w, self.h = w, h
        self.px = [ground] * (w * h)

    def fill_where(self, test, c):
        for y in range(self.h):
            for x in range(self.w):
                if test(x + 0.5, y + 0.5):
                    self.px[y * self.w + x] = c

    def disc(self, cx, cy, r, c):
        self.fill_where(lambda x, y: (x - cx) ** 2 + (y - cy) ** 2 <= r * r, c)

    def ring(self, cx, cy, r0, r1, c):
        self.fill_where(lambda x, y: r0 * r0 <= (x - cx) ** 2 + (y - cy) ** 2 <= r1 * r1, c)

    def rounded(self, x0, y0, x1, y1, r, c):
        def inside(x, y):
            if not (x0 <= x <= x1 and y0 <= y <= y1):
                return False
            dx = max(x0 + r - x, 0, x - (x1 - r))
            dy = max(y0 + r - y, 0, y - (y1 - r))
            return dx * dx + dy * dy <= r * r
        self.fill_where(inside, c)

    def diamond(self, cx, cy, rx, ry, c):
        self.fill_where(lambda x, y: abs(x - cx) / rx + abs(y - cy) / ry <= 1, c)

    def triangle(self, cx, cy, r, c, down=False):
        def inside(x, y):
            t = (y - (cy - r)) / (2 * r) if not down else ((cy + r) - y) / (2 * r)
            return 0 <= t <= 1 and abs(x - cx) <= r * t
        self.fill_where(inside, c)

    def band(self, width, c):
        """A diagonal band from the bottom-left to the top-right corner."""
        self.fill_where(lambda x, y: abs(x / self.w - (1 - y / self.h)) * min(self.w, self.h) <= width / 2, c)

    def word(self, text, cx, cy, c, max_w):
        text = text.upper()
        scale = 1
        for s in (4, 3, 2, 1):
            if len(text) * 6 * s - s <= max_w:
                scale = s
                break
        tw, th = len(text) * 6 * scale - scale, 7 * scale
        x0, y0 = int(round(cx - tw / 2)), int(round(cy - th / 2))
        for i, ch in enumerate(text):
            rows = FONT.get(ch, FONT[' ']).split()
            for ry, row in enumerate(rows):
                for rx, bit in enumerate(row):
                    if bit == '1':
                        for yy in range(scale):
                            for xx in range(scale):
                                x, y = x0 + i * 6 * scale + rx * scale + xx, y0 + ry * scale + yy
                                if 0 <= x < self.w and 0 <= y < self.h:
                                    self.px[y * self.w + x] = c


# ------------------------------------------------------------------ PNG and baseline JPEG writers
def png_bytes(cv):
    raw = bytearray()
    for y in range(cv.h):
        raw.append(0)
        for p in cv.px[y * cv.w:(y + 1) * cv.w]:
            raw.extend(p)

    def chunk(kind, data):
        return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data) & 0xffffffff)
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', cv.w, cv.h, 8, 6, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(bytes(raw), 9)) + chunk(b'IEND', b''))


ZIGZAG = [0, 1, 8, 16, 9, 2, 3, 10, 17, 24, 32, 25, 18, 11, 4, 5, 12, 19, 26, 33, 40, 48, 41, 34, 27, 20, 13, 6, 7, 14, 21, 28,
          35, 42, 49, 56, 57, 50, 43, 36, 29, 22, 15, 23, 30, 37, 44, 51, 58, 59, 52, 45, 38, 31, 39, 46, 53, 60, 61, 54, 47, 55, 62, 63]
QUANT = 6  # one flat quantiser for every coefficient and component
COS = [[(math.sqrt(0.5) if u == 0 else 1.0) * math.cos((2 * x + 1) * u * math.pi / 16) / 2 for x in range(8)] for u in range(8)]
# Huffman tables with equal code lengths: DC categories 0..11 as 4-bit codes, the 162 AC symbols as 8-bit codes.
DC_SYMBOLS = list(range(12))
AC_SYMBOLS = [0x00, 0xF0] + [(r << 4) | s for r in range(16) for s in range(1, 11)]


def jpeg_bytes(cv, quality_note=None):
    w, h = cv.w, cv.h
    out = bytearray(b'\xff\xd8')
    out += b'\xff\xe0' + struct.pack('>H', 16) + b'JFIF\x00\x01\x01\x00\x00\x01\x00\x01\x00\x00'
    out += b'\xff\xdb' + struct.pack('>H', 67) + b'\x00' + bytes([QUANT] * 64)
    out += b'\xff\xc0' + struct.pack('>HBHHB', 17, 8, h, w, 3) + b'\x01\x11\x00\x02\x11\x00\x03\x11\x00'

    def dht(cls, length, symbols):
        bits = [0] * 16
        bits[length - 1] = len(symbols)
        body = bytes([cls]) + bytes(bits) + bytes(symbols)
        return b'\xff\xc4' + struct.pack('>H', 2 + len(body)) + body
    out += dht(0x00, 4, DC_SYMBOLS) + dht(0x10, 8, AC_SYMBOLS)
    out += b'\xff\xda' + struct.pack('>HB', 12, 3) + b'\x01\x00\x02\x00\x03\x00' + b'\x00\x3f\x00'
    dc_code = {s: (i, 4) for i, s in enumerate(DC_SYMBOLS)}
    ac_code = {s: (i, 8) for i, s in enumerate(AC_SYMBOLS)}
    bitbuf, nbits, data = 0, 0, bytearray()

    def put(value, length):
        nonlocal bitbuf, nbits
        bitbuf = (bitbuf << length) | (value & ((1 << length) - 1))
        nbits += length
        while nbits >= 8:
            nbits -= 8
            b = (bitbuf >> nbits) & 0xff
            data.append(b)
            if b == 0xff:
                data.append(0)
        bitbuf &= (1 << nbits) - 1

    def category(v):
        v = abs(v)
        return v.bit_length()

    def amp(v, size):
        return v if v >= 0 else v + (1 << size) - 1

    def pixel(x, y):
        return cv.px[min(y, h - 1) * w + min(x, w - 1)]
    preds = [0, 0, 0]
    for by in range(0, h, 8):
        for bx in range(0, w, 8):
            blocks = [[0.0] * 64 for _ in range(3)]
            for y in range(8):
                for x in range(8):
                    r, g, b, a = pixel(bx + x, by + y)
                    blocks[0][y * 8 + x] = 0.299 * r + 0.587 * g + 0.114 * b - 128
                    blocks[1][y * 8 + x] = -0.168736 * r - 0.331264 * g + 0.5 * b
                    blocks[2][y * 8 + x] = 0.5 * r - 0.418688 * g - 0.081312 * b
            for comp in range(3):
                blk = blocks[comp]
                tmp = [[sum(COS[u][x] * blk[y * 8 + x] for x in range(8)) for u in range(8)] for y in range(8)]
                coef = [0] * 64
                for v in range(8):
                    for u in range(8):
                        coef[v * 8 + u] = int(round(sum(COS[v][y] * tmp[y][u] for y in range(8)) / QUANT))
                zz = [coef[i] for i in ZIGZAG]
                diff = zz[0] - preds[comp]
                preds[comp] = zz[0]
                size = category(diff)
                put(*dc_code[size])
                if size:
                    put(amp(diff, size), size)
                run = 0
                for k in range(1, 64):
                    v = zz[k]
                    if v == 0:
                        run += 1
                        continue
                    while run > 15:
                        put(*ac_code[0xF0])
                        run -= 16
                    size = category(v)
                    put(*ac_code[(run << 4) | size])
                    put(amp(v, size), size)
                    run = 0
                if run:
                    put(*ac_code[0x00])
    if nbits:
        put((1 << (8 - nbits)) - 1, 8 - nbits)
    return bytes(out + data + b'\xff\xd9')


def save(path, data):
    full = os.path.join(ROOT, path)
    os.makedirs(os.path.dirname(full), exist_ok=True)
    with open(full, 'wb') as f:
        f.write(data)


def save_image(path, cv):
    save(path, jpeg_bytes(cv) if path.endswith('.jpg') else png_bytes(cv))


# ------------------------------------------------------------------ image kinds
def icon(path, colour, word='', shape='disc'):
    """A 64x64 clear icon: one shape in colour and a word in contrasting ink (kept inside the
    inscribed circle, since round icons are cut to it)."""
    c = rgb(colour) if isinstance(colour, str) else colour
    cv = Canvas(64, 64)
    if shape == 'disc':
        cv.disc(32, 32, 30, c)
    elif shape == 'square':
        cv.rounded(5, 5, 59, 59, 9, c)
    elif shape == 'diamond':
        cv.diamond(32, 32, 29, 29, c)
    elif shape == 'triangle':
        cv.triangle(32, 34, 28, c)
    if word:
        cv.word(word, 32, 34 if shape == 'triangle' else 32, ink_for(c), 58 if shape != 'diamond' else 40)
    save_image(path, cv)


def ring_icon(path, colour, alpha=255, inner=24):
    cv = Canvas(64, 64)
    cv.ring(32, 32, inner, 31, rgb(colour, alpha))
    save_image(path, cv)


def backdrop(path, ground, accent, shape='disc', w=128, h=64):
    """A screen background: a dark ground with one quieter shape, dark enough for light text."""
    cv = Canvas(w, h, rgb(ground))
    if shape == 'disc':
        cv.disc(w * 0.5, h * 0.42, h * 0.34, rgb(accent))
    elif shape == 'band':
        cv.band(min(w, h) * 0.22, rgb(accent))
    elif shape == 'ring':
        cv.ring(w * 0.5, h * 0.45, h * 0.26, h * 0.36, rgb(accent))
    save_image(path, cv)


def cover(path, colour, w=96, h=64):
    """Cover art for mode, promotion and adventure cards: a darker ground of the colour with one
    centred disc of it, no word (the cards draw their own captions and crop the art to fit)."""
    c = rgb(colour)
    cv = Canvas(w, h, shade(c, 0.42))
    cv.disc(w * 0.5, h * 0.5, min(w, h) * 0.3, c)
    save_image(path, cv)


def hero_card(path, colour, word, w=64, h=96):
    """Hero card art: a darker ground with one plate of the hero colour in the upper part carrying
    the hero's initials; the lower part stays plain for the name and title drawn over it."""
    c = rgb(colour)
    cv = Canvas(w, h, shade(c, 0.42))
    x0, x1, y0, y1 = w * 0.1, w * 0.9, h * 0.12, h * 0.52
    cv.rounded(x0, y0, x1, y1, min(w, h) * 0.08, c)
    cv.word(word, w * 0.5, (y0 + y1) / 2, ink_for(c), x1 - x0 - 6)
    save_image(path, cv)


def solid(path, colour, size=16):
    save_image(path, Canvas(size, size, rgb(colour)))


# ------------------------------------------------------------------ meshes
def model_mesh(path, tris_pos):
    """models/<tag>.mesh for the CachedAsset binary constructor: int groups (1), int frames (1);
    then per group int vertexCount, int indexCount, int parent (-1 = owns its texture), uint16
    indices, vc x (u,v) floats, vc x 3 base floats, vc x 3 step floats, one frame of vc x 3 bytes.
    With step 0 and frame bytes 0 a vertex sits at its base position."""
    verts, uvs, idx = [], [], []
    for tri in tris_pos:
        for p, uv in tri:
            idx.append(len(verts))
            verts.append(p)
            uvs.append(uv)
    vc, ic = len(verts), len(idx)
    b = bytearray(struct.pack('<ii', 1, 1))
    b += struct.pack('<iii', vc, ic, -1)
    b += struct.pack('<%dH' % ic, *idx)
    for u, v in uvs:
        b += struct.pack('<ff', u, v)
    for p in verts:
        b += struct.pack('<fff', *p)
    b += struct.pack('<%df' % (vc * 3), *([0.0] * (vc * 3)))
    b += bytes(vc * 3)
    save(path, bytes(b))


def terrain_mesh(path, tris, grid=None):
    """world.mesh / adventure/*.mesh for BattleConfig.loadModels' terrain reader: int groups (1),
    int version (1); per group int vertexCount, int indexCount, uint16 indices, vc x (x,y,z,u,v)
    floats; optionally int gridSize, int mapScale (not for world) and gridSize^2 int16 heights."""
    verts, idx = [], []
    for tri in tris:
        for v in tri:
            idx.append(len(verts))
            verts.append(v)
    b = bytearray(struct.pack('<ii', 1, 1))
    b += struct.pack('<ii', len(verts), len(idx))
    b += struct.pack('<%dH' % len(idx), *idx)
    for v in verts:
        b += struct.pack('<fffff', *v)
    if grid:
        size, scale = grid
        b += struct.pack('<i', size)
        if scale is not None:
            b += struct.pack('<i', scale)
        b += struct.pack('<%dh' % (size * size), *([0] * (size * size)))
    save(path, bytes(b))


def quad(x0, z0, x1, z1, y=0.0, uv=(0, 0, 1, 1)):
    """A flat ground quad in GL space (world y is -z); v grows southwards so the image top is north."""
    u0, v0, u1, v1 = uv
    a, b, c, d = (x0, y, z0, u0, v1), (x1, y, z0, u1, v1), (x1, y, z1, u1, v0), (x0, y, z1, u0, v0)
    return [(a, b, c), (a, c, d)]


def prism(sides, radius, height, top_radius=None, base=0.0):
    """A closed prism (or frustum / cone with top_radius 0) standing on y = base, wound outwards."""
    tr = radius if top_radius is None else top_radius
    ring0 = [(radius * math.cos(2 * math.pi * i / sides), base, radius * math.sin(2 * math.pi * i / sides)) for i in range(sides)]
    ring1 = [(tr * math.cos(2 * math.pi * i / sides), base + height, tr * math.sin(2 * math.pi * i / sides)) for i in range(sides)]
    tris = []
    for i in range(sides):
        j = (i + 1) % sides
        u0, u1 = i / sides, (i + 1) / sides
        a, b, c, d = (ring0[i], (u0, 1)), (ring0[j], (u1, 1)), (ring1[j], (u1, 0)), (ring1[i], (u0, 0))
        tris.append((a, c, b))
        if tr > 0:
            tris.append((a, d, c))
    top, bottom = (0, base + height, 0), (0, base, 0)
    for i in range(sides):
        j = (i + 1) % sides
        if tr > 0:
            tris.append(((top, (0.5, 0.5)), (ring1[j], (0.5, 0)), (ring1[i], (0.5, 0))))
        tris.append(((bottom, (0.5, 0.5)), (ring0[i], (0.5, 1)), (ring0[j], (0.5, 1))))
    return tris


def octahedron(rx, ry, base=0.0):
    top, bottom = (0, base + 2 * ry, 0), (0, base, 0)
    mid = [(rx, base + ry, 0), (0, base + ry, rx), (-rx, base + ry, 0), (0, base + ry, -rx)]
    tris = []
    for i in range(4):
        a, b = mid[i], mid[(i + 1) % 4]
        tris.append(((top, (0.5, 0)), (b, (1, 0.5)), (a, (0, 0.5))))
        tris.append(((bottom, (0.5, 1)), (a, (0, 0.5)), (b, (1, 0.5))))
    return tris


def terrain_from(tris_pos):
    """Prop meshes use the terrain layout: (x, y, z, u, v) per vertex."""
    return [tuple((p[0], p[1], p[2], uv[0], uv[1]) for p, uv in t) for t in tris_pos]


# ------------------------------------------------------------------ sounds
def tone_wav(path, notes, rate=22050, volume=0.5):
    """notes: list of (frequency Hz, seconds); a short fade at both ends of each note."""
    frames = bytearray()
    # libGDX's OGG reader returned nothing for some very short low-quality streams: pad to 0.25 s (and encode at -q 3)
    notes = list(notes) + [(0, max(0.0, 0.25 - sum(t for _, t in notes)))]
    for freq, secs in notes:
        n = int(rate * secs)
        fade = max(1, int(rate * 0.01))
        for i in range(n):
            env = min(1.0, i / fade, (n - 1 - i) / fade)
            s = 0.0 if freq <= 0 else math.sin(2 * math.pi * freq * i / rate)
            frames += struct.pack('<h', int(32767 * volume * env * s))
    with wave.open(path, 'wb') as w:
        w.setnchannels(1)
        w.setsampwidth(2)
        w.setframerate(rate)
        w.writeframes(bytes(frames))


SOUNDS = {  # models/audio/<id>.ogg
    'ui_click': [(880, 0.06)], 'attack_melee': [(220, 0.08)], 'attack_ranged': [(660, 0.08)],
    'skill_cast': [(520, 0.07), (780, 0.07)], 'skill_ult': [(392, 0.1), (523, 0.1), (784, 0.15)],
    'skill_hit': [(160, 0.07)], 'recall_start': [(440, 0.12), (554, 0.12), (659, 0.16)],
    'buy_item': [(988, 0.06), (1319, 0.09)], 'level_up': [(523, 0.09), (659, 0.09), (784, 0.14)],
    'kill': [(330, 0.08), (247, 0.14)], 'victory': [(523, 0.15), (659, 0.15), (784, 0.15), (1047, 0.35)],
    'defeat': [(392, 0.2), (330, 0.2), (262, 0.4)],
    # music, looped by AudioManager2
    'lobby': [(262, 0.5), (330, 0.5), (392, 0.5), (330, 0.5)],
    'battle_normal': [(196, 0.25), (247, 0.25), (294, 0.25), (247, 0.25)] * 2,
}


def make_sounds():
    if not shutil.which('oggenc'):
        print('oggenc not found (Debian package vorbis-tools): the committed OGG files are kept')
        return
    with tempfile.TemporaryDirectory() as tmp:
        for sid, notes in SOUNDS.items():
            wav = os.path.join(tmp, sid + '.wav')
            tone_wav(wav, notes, volume=0.35 if sid in ('lobby', 'battle_normal') else 0.5)
            dst = os.path.join(ROOT, 'models', 'audio', sid + '.ogg')
            os.makedirs(os.path.dirname(dst), exist_ok=True)
            # a fixed stream serial keeps the output the same from run to run
            subprocess.run(['oggenc', '-Q', '-q', '3', '-s', str(zlib.crc32(sid.encode()) & 0x7fffffff), '-o', dst, wav], check=True)


# ------------------------------------------------------------------ the asset list
def make_images():
    # login gate and screen backgrounds (dark grounds so light text reads)
    backdrop('gate.jpg', '0d2a33', '174450', 'ring')
    for name, ground, accent, shape in [
            ('bg_pc_login_portal', '0d2a33', '174450', 'ring'), ('bg_pc_lobby_kunlun', '12303a', '1c4450', 'disc'),
            ('bg_pc_draft_hall', '1e2236', '2c3350', 'disc'), ('bg_victory_pavilion', '3a2a08', '5a4412', 'disc'),
            ('bg_defeat_inkmist', '1c1f2a', '2e3240', 'disc'), ('bg_ranked_hall', '2a1e3a', '3e2c54', 'disc'),
            ('bg_adv_world', '163a24', '245436', 'band'), ('bg_adv_stage', '3a1e16', '542c20', 'ring')]:
        backdrop('pc/%s.jpg' % name, ground, accent, shape)
    for name, ground, accent, shape in [
            ('lobby_hall_xianxia', '12303a', '1c4450', 'disc'), ('stage_bp_xianxia', '1e2236', '2c3350', 'disc'),
            ('victory_banner_bg', '3a2a08', '5a4412', 'disc'), ('defeat_banner_bg', '1c1f2a', '2e3240', 'disc')]:
        backdrop('mobile/%s.jpg' % name, ground, accent, shape)
    # minimaps: one diagonal mid-lane band on the jungle green
    for path in ('pc/minimap_rift.jpg', 'mobile/rift_lane_map.jpg'):
        cv = Canvas(64, 64, rgb('1f3a26'))
        cv.band(9, rgb('6a7a4a'))
        save_image(path, cv)
    # start-battle orb (decoration beside a labelled box) and the gate's portal button (label drawn on it)
    cv = Canvas(64, 64)
    cv.disc(32, 32, 30, rgb('d8a83a'))
    save_image('pc/orb_pc_v4_dragon_phoenix_taiji.png', cv)
    cv = Canvas(128, 32)
    cv.rounded(1, 1, 127, 31, 10, rgb('ecd28c'))
    save_image('pc/btn_pc_v4_login_portal.png', cv)
    # hero cards, avatars and skill icons
    for hid, (colour, word) in HEROES.items():
        hero_card('pc/card_%s.jpg' % hid, colour, word)
        cv = Canvas(64, 64, shade(rgb(colour), 0.45))
        cv.disc(32, 32, 27, rgb(colour))
        cv.word(word, 32, 32, ink_for(rgb(colour)), 40)
        save_image('models/avatar_%s.png' % hid, cv)
        for key in 'PQWER':
            icon('adventure/%s_%s.png' % (hid, key), shade(rgb(colour), 0.8 if key == 'P' else 1.0), key,
                 'disc' if key == 'P' else 'square')
    # mode cards, promotion cards, adventure covers
    for mode, colour in [('mode_5v5', '3a8ac0'), ('mode_10v10', '7a5ac0'), ('mode_3v3', '3aa08a'), ('mode_1v1', 'c08a3a'),
                         ('mode_quick5v5', 'c05a5a'), ('mode_aram', '5a8ad0'), ('mode_urf', 'd06a3a'), ('mode_training', '6a8a6a')]:
        cover('pc/%s.jpg' % mode, colour)
    for name, colour in [('promo_store', 'd09a2a'), ('promo_world', '3aa070'), ('promo_stage', 'c05a3a'),
                         ('promo_spectate', '5a7ad0'), ('promo_events', 'c05aa0')]:
        cover('mobile/%s.jpg' % name, colour)
    for n in range(1, 7):
        cover('mobile/adv_ch%d.jpg' % n, ['3aa08a', 'd06a3a', '7a8ad0'][(n - 1) % 3])
    for name, colour in [('activity', 'c05aa0'), ('taoyuan', 'e08aa0'), ('yujing', '8ab0d0'), ('yunhai', 'a0c0e0'), ('yaoyu', '4ab0a0'),
                         ('coop', '5a8ad0'), ('trial', 'c08a3a'), ('daily', '8ac05a'), ('tower', '9a7ad0'), ('pavilion', 'd0a05a')]:
        cover('mobile/adv_%s.jpg' % name, colour)
    # items and summoner spells (both id forms)
    for iid, cat in ITEMS.items():
        parts = iid.split('_')
        shape = 'diamond' if cat == 'legendary' else 'square'
        word = ''.join(p[0] for p in parts)[:3] if len(parts) > 1 else iid[:3 if shape == 'diamond' else 4]
        icon('adventure/%s.png' % iid, ITEM_COLOURS[cat], word, shape)
    for sid, (colour, word) in SPELLS.items():
        icon('adventure/%s.png' % sid, colour, word)
        icon('adventure/s_%s.png' % sid, colour, word)
    # battle and gate action icons (adventure/ icons, drawn round)
    for name, colour, word in [('act_attack', 'c83a3a', 'ATK'), ('act_recall', '3a7ad0', 'HOME'), ('act_ward', '8ac03a', 'WARD'),
                               ('act_lasthit', 'd0a03a', 'LAST'), ('act_tower', '9a6a4a', 'TOWER'), ('c_hp', 'd04a4a', 'HP'),
                               ('shop_pouch', 'd8a83a', 'SHOP'), ('icon_fullscreen', '5a8a9a', 'FULL'), ('icon_mail', 'd0a05a', 'MAIL'),
                               ('icon_friends', '3aa08a', 'FRND'), ('icon_audio', '7a8ad0', 'SND'), ('icon_settings', '8a9aa0', 'SET')]:
        icon('adventure/%s.png' % name, colour, word)
    # touch-layout icons under mobile/
    for name, colour, word, shape in [
            ('icon_settings', '8a9aa0', 'SET', 'disc'), ('icon_scoreboard', '5a7ad0', 'KDA', 'disc'), ('icon_mail', 'd0a05a', 'MAIL', 'disc'),
            ('icon_friends', '3aa08a', 'FRND', 'disc'), ('icon_events', 'c05aa0', 'EVNT', 'disc'), ('icon_audio', '7a8ad0', 'SND', 'disc'),
            ('nav_heroes', '4fb3e8', 'HERO', 'square'), ('nav_rank', 'd09a2a', 'RANK', 'square'), ('nav_sect', '3aa070', 'SECT', 'square'),
            ('nav_prep', 'c07a3a', 'PREP', 'square'), ('nav_custom', '7a5ac0', 'ROOM', 'square'), ('nav_bag', '9a7440', 'BAG', 'square'),
            ('shop_pouch', 'd8a83a', 'SHOP', 'disc'), ('mvp_crown', 'f0c040', 'MVP', 'triangle'), ('medallion_match', 'd8a83a', 'VS', 'disc'),
            ('ping_attack', 'd83a3a', 'ATK', 'disc'), ('ping_retreat', 'e0c040', 'BACK', 'disc'), ('ping_rally', '3ab0e0', 'RALLY', 'disc'),
            ('lane_top', 'c07a3a', 'TOP', 'disc'), ('lane_jungle', '3aa050', 'JG', 'disc'), ('lane_mid', '5a7ad0', 'MID', 'disc'),
            ('lane_bot', 'd0a03a', 'BOT', 'disc'), ('lane_sup', '3ab0a0', 'SUP', 'disc'),
            ('currency_spirit_stone', '50c8e0', '', 'diamond'), ('currency_immortal_jade', '50d080', '', 'diamond')]:
        icon('mobile/%s.png' % name, colour, word, shape)
    ring_icon('mobile/avatar_frame_gold.png', 'e0b84a', inner=27)
    ring_icon('mobile/avatar_frame_legendary.png', 'c070f0', inner=27)
    ring_icon('mobile/joystick_base.png', 'e8efe4', alpha=90, inner=26)
    cv = Canvas(64, 64)
    cv.disc(32, 32, 30, rgb('e8efe4', 200))
    save_image('mobile/joystick_knob.png', cv)


MODEL_SHAPES = {}


def make_meshes():
    # battle terrain: one ground quad over 0..14870, a mid-lane band on its texture
    terrain_mesh('world.mesh', quad(0, 0, 14870, -14870))
    cv = Canvas(64, 64, rgb('3e5a3a'))
    cv.band(7, rgb('6e6a4a'))
    save_image('world0.jpg', cv)
    # unit models: unit height ~1 (heroes are drawn at scale 120, towers 220 ...)
    models = {}
    for hid, (colour, _) in HEROES.items():
        models['hero_' + hid] = (prism(8, 0.22, 1.0), colour)
    for team in ('blue', 'red'):
        tc = TEAM[team]
        models['tower_celestial_' + team] = (prism(4, 0.35, 1.6), tc)
        models['inhibitor_crystal_' + team] = (octahedron(0.45, 0.5), tc)
        models['nexus_citadel_' + team] = (prism(6, 0.6, 1.0, 0.0), tc)
        models['ward_' + team] = (prism(4, 0.2, 1.2, 0.0), tc)
        for kind, shape in (('melee', prism(4, 0.4, 0.8)), ('ranged', prism(3, 0.4, 0.8)),
                            ('siege', prism(6, 0.5, 0.6)), ('super', prism(8, 0.45, 1.0))):
            models['minion_%s_%s' % (kind, team)] = (shape, tc)
    for tag, colour in (('monster_dragon', 'd06a3a'), ('monster_baron', '8a5ac0'), ('monster_spirit', 'e08aa0'),
                        ('monster_golem', '8a9aa0'), ('monster_serpent', '4ab0a0'), ('monster_roc', 'c0a05a'),
                        ('monster_jade', '3aa08a'), ('monster_flame', 'e0603a'), ('monster_celestial', '7a8ad0')):
        models[tag] = (prism(6, 0.55, 0.7, 0.3), colour)
    for tag, colour in (('npc_elder', 'e8e0c0'), ('npc_merchant', 'd0a05a'), ('npc_guide', '8ac0e0')):
        models[tag] = (prism(8, 0.3, 1.0, 0.15), colour)
    models['gather_herb'] = (octahedron(0.4, 0.4), '7ad05a')
    for tag, (shape, colour) in models.items():
        model_mesh('models/%s.mesh' % tag, shape)
        solid('models/%s0.jpg' % tag, colour)
    MODEL_SHAPES.update(models)
    # adventure maps: a ground quad centred on 0 with a flat 2x2 height grid carrying the map half-width
    grounds = {'stage_arena_jade': ('2e5a4a', 2000), 'stage_arena_flame': ('5a3a2a', 2000), 'stage_arena_celestial': ('3a4466', 2000),
               'world_taoyuan': ('4a6a3a', 4500), 'world_yujing': ('5a6a7a', 4500), 'world_yaoyu': ('2e5a5a', 4500),
               'world_yunhai': ('6a7a8a', 4500)}
    for region, (colour, half) in grounds.items():
        edge = half + 600
        terrain_mesh('adventure/%s.mesh' % region, quad(-edge, edge, edge, -edge), grid=(2, half))
        solid('adventure/%s0.jpg' % region, colour, 32)
    # adventure props (terrain layout, world units)
    props = {'prop_pillar': (prism(4, 70, 380), 'b0a890'), 'prop_tree': (prism(6, 140, 420, 0.0), '3a7a3a'),
             'prop_rock': (prism(5, 120, 110, 70), '7a7a72')}
    for ptype, (shape, colour) in props.items():
        terrain_mesh('adventure/%s.mesh' % ptype, terrain_from(shape))
        solid('adventure/%s0.jpg' % ptype, colour)


if __name__ == '__main__':
    make_images()
    make_meshes()
    make_sounds()
    print('assets written under', os.path.normpath(ROOT))
