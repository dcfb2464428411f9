#!/usr/bin/env python3
"""Makes the music pack /s.bin (asset src/main/assets/s.bin) as GameUtil.loadMusic reads it.

Layout (big-endian):
    int N                       number of offsets = number of blocks + 1
    int offset[N]               block i runs from offset[i] to offset[i+1]; the last is the end
                                sentinel (only the differences are used)
    blocks, back to back        each a Standard MIDI File (played as "audio/midi")

Block indices the code asks for:
    0  title    GameUtil.soundId starts as GameData.musicTable[0][0] (keep it 0); replaySound
    1  map      MapScene.runGameLoop playSound(1, true); Battle end playSoundId(1)
    2  battle   Actor encounter / MapScene opcode 81 with no track: playSoundId(2)
Two tunes are made; the title and the map share the first one.
"""
import os
import struct

OUT = os.path.join(os.path.dirname(os.path.dirname(os.path.abspath(__file__))), "src/main/assets/s.bin")

TICKS = 96  # per quarter note


def vlq(n):
    out = [n & 0x7F]
    n >>= 7
    while n:
        out.insert(0, (n & 0x7F) | 0x80)
        n >>= 7
    return bytes(out)


def smf(program, tempo_us, notes):
    """Format 0 Standard MIDI File: one track, one channel, notes as (key, quarters)."""
    ev = b"\x00\xff\x51\x03" + tempo_us.to_bytes(3, "big")
    ev += b"\x00" + bytes([0xC0, program])
    for key, quarters in notes:
        ev += b"\x00" + bytes([0x90, key, 100])
        ev += vlq(int(TICKS * quarters)) + bytes([0x80, key, 64])
    ev += b"\x00\xff\x2f\x00"
    header = b"MThd" + struct.pack(">IHHH", 6, 0, 1, TICKS)
    return header + b"MTrk" + struct.pack(">I", len(ev)) + ev


CALM = smf(0, 600000, [(60, 1), (64, 1), (67, 1), (72, 2), (67, 1), (64, 1), (60, 2)])
BATTLE = smf(30, 350000, [(57, 0.5), (57, 0.5), (60, 0.5), (57, 0.5), (64, 1), (62, 0.5), (60, 0.5), (57, 2)])

BLOCKS = [CALM, CALM, BATTLE]  # 0 title, 1 map, 2 battle


def main():
    offsets = [0]
    for b in BLOCKS:
        offsets.append(offsets[-1] + len(b))
    data = struct.pack(">i", len(offsets)) + b"".join(struct.pack(">i", o) for o in offsets)
    data += b"".join(BLOCKS)
    os.makedirs(os.path.dirname(OUT), exist_ok=True)
    with open(OUT, "wb") as f:
        f.write(data)
    print("%s: %d bytes, N=%d, offsets=%s" % (OUT, len(data), len(offsets), offsets))


if __name__ == "__main__":
    main()
