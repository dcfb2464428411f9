#!/usr/bin/python3
# Builds src/main/assets/ui.x6f (the X6 bitmap font UiScreen.loadFont reads) from the machine's
# WenQuanYi Micro Hei, for ASCII and every CJK character in the code's literals and given text files
# (run after make_data.py: /usr/bin/python3 tools/make_font.py target/data_text.txt).
import re, struct, sys, glob
from PIL import Image, ImageDraw, ImageFont
ROOT = __import__('os').path.dirname(__import__('os').path.dirname(__import__('os').path.abspath(__file__)))
chars = set(chr(c) for c in range(32, 127))
for p in glob.glob(ROOT + '/src/main/java/**/*.java', recursive=True) + sys.argv[1:]:
    t = open(p, encoding='utf-8', errors='ignore').read()
    for lit in re.findall(r'"((?:[^"\\\n]|\\.)*)"|\'((?:[^\'\\\n]|\\.))\'', t):
        for s in lit:
            chars.update(ch for ch in s if ord(ch) > 127 and not (0xD800 <= ord(ch) <= 0xDFFF))
    # \uXXXX escapes in the Java sources name characters too
    chars.update(chr(int(h, 16)) for h in re.findall(r'\\u([0-9a-fA-F]{4})', t) if int(h, 16) > 127)
    if not p.endswith('.java'):
        chars.update(ch for ch in t if ord(ch) > 127)
chars.update('，。！？：；“”、（）…—·')
chars = ''.join(sorted(chars))
W = H = 12
font = ImageFont.truetype('/usr/share/fonts/truetype/wqy/wqy-microhei.ttc', 12)
rowbytes = (W + 7) // 8
data = bytearray()
for ch in chars:
    im = Image.new('1', (W, H), 0)
    ImageDraw.Draw(im).text((0, -1), ch, font=font, fill=1)
    for y in range(H):
        row = bytearray(rowbytes)
        for x in range(W):
            if im.getpixel((x, y)):
                row[x // 8] |= 1 << (x % 8)
        data += row
def utf(s):
    b = s.encode('utf-8')  # modified UTF-8 equals UTF-8 for BMP chars without NUL
    return struct.pack('>H', len(b)) + b
out = utf('ui') + struct.pack('>i', 1) + utf(chars) + struct.pack('>iii', W, H, len(data)) + bytes(data)
open(ROOT + '/src/main/assets/ui.x6f', 'wb').write(out)
print(len(chars), 'chars,', len(out), 'bytes')
