/*
 * Loads a level's layers from a packed resource and renders them as a scrolling scene. loadLevel
 * reads the cell grid and a list of Sprite elements. update moves elements along their paths and
 * bumps a frame counter each tick. draw paints one element at a time relative to the scroll offset
 * offsetX/offsetY inside a clipWidth by clipHeight window, handling type 0 as a single image, type
 * 1 as a repeating background and type 2 as a grid of tiles cut from a tileset image. drawLayer
 * instead paints a block of cells into a wrap-around buffer through the shared static graphics,
 * and the counter from update drives the show/hide cycle in draw.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.enhance.MIDPHelper;

public final class TileMap {
    /**
     * Grid size in cells and cell size in pixels, all read as unsigned bytes by loadLevel; tile
     * layers index frameData as column + row * columns.
     */
    public int columns;
    public int rows;
    public int cellWidth;
    public int cellHeight;
    int drawnFirstColumn;
    int drawnLastColumn;
    int drawnLastRow;
    int drawnFirstRow;
    /**
     * Size of the wrap-around buffer that drawLayer paints into; both are used there as divisors,
     * so they must be nonzero before drawLayer runs.
     */
    int viewWidth;
    int viewHeight;
    /**
     * Scroll position in level pixels; tile and background layers subtract it so the level point
     * (offsetX, offsetY) lands at the window's top-left.
     */
    public int offsetX;
    public int offsetY;
    /**
     * Visible window size; draw stops stepping cells and background copies once these are passed.
     */
    public int clipWidth;
    public int clipHeight;
    /**
     * Counted up once per update call; draw uses it for each element's shown/hidden cycle.
     */
    public int frameCounter;
    public boolean fullRedraw;
    public boolean buffered;
    /**
     * Level elements in stream order, elementCount long; indices passed to draw and drawLayer
     * refer to this array.
     */
    public Sprite[] elements;
    /**
     * First element of type 3 met while loading, or null if there is none.
     */
    public Sprite triggerElement;
    public byte version;
    public int duration;
    public int elementCount;
    /**
     * Static, so every TileMap shares this image and the graphics target used by drawClipped and
     * drawLayer.
     */
    public static Image tileBuffer;
    static Canvas graphics;

    /**
     * Only loadLevel builds maps; fullRedraw starts true and the frame counter at zero.
     */
    private TileMap(int clipWidth, int clipHeight) {
        super();
        this.frameCounter = 0;
        this.fullRedraw = true;
        this.buffered = false;
        this.clipWidth = clipWidth;
        this.clipHeight = clipHeight;
    }

    /**
     * The whole tile buffer is drawn shifted so the point (srcX, srcY) lands on (x, y), and the clip
     * leaves only a width by height window showing.
     */
    static void drawClipped(final Canvas canvas, final int srcX, final int srcY, final int width, final int height, final int x, final int y) {
        TileMap.graphics.setClip(x, y, width, height);
        TileMap.graphics.clipRect(x, y, width, height);
        canvas.drawImage(TileMap.tileBuffer, x - srcX, y - srcY, 0);
    }

    /**
     * Reads level levelId from resource /b followed by levelId / 10 and uses entry levelId % 10 -
     * 1 of its offset table, so level 23 uses resource /b2, entry 2. Any exception is printed and
     * the map is still returned, with fields read so far set and elements possibly null or partly
     * filled.
     */
    public static TileMap loadLevel(final int levelId, final int clipWidth, final int clipHeight) {
        final TileMap obj = new TileMap(clipWidth, clipHeight);
        try {
            // Levels are packed ten to a resource, preceded by a table of offsets.
            final InputStream rsc = MIDPHelper.m("/b" + levelId / 10);
            final DataInputStream in = new DataInputStream(rsc);
            final int entryCount = in.readUnsignedShort();
            int levelOffset = 0;
            // Every offset is read, even after the wanted one, so the stream sits just past the
            // table and the chosen offset counts from there.
            for (int i = 0; i < entryCount; ++i) {
                final int offset = in.readInt();
                if (i == levelId % 10 - 1) {
                    levelOffset = offset;
                }
            }
            in.skipBytes(levelOffset);
            obj.version = in.readByte();
            obj.duration = in.readInt();
            obj.cellWidth = in.readUnsignedByte();
            obj.cellHeight = in.readUnsignedByte();
            obj.columns = in.readUnsignedByte();
            obj.rows = in.readUnsignedByte();
            obj.elementCount = in.readShort();
            obj.elements = new Sprite[obj.elementCount];
            // Each Sprite gets a back reference to this map and reads its own record, so records
            // must follow the header in order.
            for (int j = 0; j < obj.elementCount; ++j) {
                (obj.elements[j] = new Sprite(obj)).read(in);
                if (obj.triggerElement == null && obj.elements[j].type == 3) {
                    obj.triggerElement = obj.elements[j];
                }
            }
            in.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return obj;
    }

    /**
     * Draws element index at the current scroll offset; indices outside the array are ignored.
     * Tile layers narrow the canvas clip per cell and restore the clip they found; background
     * drawing does not touch the clip.
     */
    public final void draw(final Canvas canvas, final int index) {
        if (index < 0 || index >= this.elementCount) {
            return;
        }
        final Sprite sprite = this.elements[index];
        int offsetX = this.offsetX;
        int offsetY = this.offsetY;
        // The element is drawn for shownFrames frames, then hidden for hiddenFrames frames. With
        // hiddenFrames 4 and shownFrames 6 the cycle is 10 frames: frames 0-5 are drawn and frames
        // 6-9 are skipped.
        if (sprite.hiddenFrames > 0 && sprite.shownFrames > 0 && sprite.tileMap.frameCounter % (sprite.hiddenFrames + sprite.shownFrames) >= sprite.shownFrames) {
            return;
        }
        if (sprite.type == 0) {
            sprite.draw(canvas, offsetX, offsetY);
        } else if (sprite.type == 1) {
            // Bit 1 of frameData[0] repeats across and bit 2 down; frameData[1] scales the phase
            // period, so with width 40 and scale 50 the phase repeats every 20 pixels and offsetX
            // - x = 55 puts the first copy at -15.
            final boolean repeatX = (sprite.frameData[0] & 0x1) != 0x0;
            final boolean repeatY = (sprite.frameData[0] & 0x2) != 0x0;
            final int scale = sprite.frameData[1];
            final int width = sprite.image.getWidth();
            final int height = sprite.image.getHeight();
            if (!repeatX && !repeatY) {
                sprite.draw(canvas, offsetX, offsetY);
            } else if (repeatX) {
                int drawX = -((offsetX - sprite.x) % (width * scale / 100));
                for (int drawY = -((offsetY - sprite.y) % (scale * height / 100)); drawX < sprite.tileMap.clipWidth; drawX += width) {
                    canvas.drawImage(sprite.image, drawX, drawY, 0);
                    if (repeatY) {
                        for (int rowY = drawY + height; rowY < sprite.tileMap.clipHeight; rowY += height) {
                            canvas.drawImage(sprite.image, drawX, rowY, 0);
                        }
                    }
                }
            } else {
                // Vertical repeat alone: one column at drawX, stepped down by the image height
                // until past clipHeight.
                int drawX = -((offsetX - sprite.x) % (width * scale / 100));
                for (int drawY = -((offsetY - sprite.y) % (scale * height / 100)); drawY < sprite.tileMap.clipHeight; drawY += height) {
                    canvas.drawImage(sprite.image, drawX, drawY, 0);
                }
            }
        } else if (sprite.type == 2) {
            final int clipX = canvas.getClipX();
            final int clipY = canvas.getClipY();
            final int clipWidth = canvas.getClipWidth();
            final int clipHeight = canvas.getClipHeight();
            final int firstColumnX = (offsetX % sprite.tileMap.cellWidth != 0) ? (-(offsetX % sprite.tileMap.cellWidth)) : 0;
            // Row and column positions start at minus the offset's remainder within a cell, so a
            // partly scrolled cell overlaps the window edge; offsetY 40 with cellHeight 16 starts
            // at -8.
            int tileY = (offsetY % sprite.tileMap.cellHeight != 0) ? (-(offsetY % sprite.tileMap.cellHeight)) : 0;
            // The tileset is cut into whole cells in reading order: a 128-pixel-wide sheet of
            // 16-pixel cells holds 8 per row, so tileIndex 19 comes from srcX 48, srcY 32.
            final int tilesetCols = sprite.image.getWidth() / sprite.tileMap.cellWidth;
            final int tileCount = tilesetCols * (sprite.image.getHeight() / sprite.tileMap.cellHeight);
            // Rows run from the one holding offsetY through the one holding offsetY + clipHeight,
            // inclusive, so offsetY 40, cellHeight 16 and clipHeight 100 visit rows 2 to 8; rows
            // past the map are skipped without advancing tileY.
            for (int row = offsetY / sprite.tileMap.cellHeight; row <= (sprite.tileMap.clipHeight + offsetY) / sprite.tileMap.cellHeight; ++row) {
                if (row < sprite.tileMap.rows) {
                    int tileX = (offsetX % sprite.tileMap.cellWidth != 0) ? (-(offsetX % sprite.tileMap.cellWidth)) : 0;
                    for (int column = offsetX / sprite.tileMap.cellWidth; column <= (sprite.tileMap.clipWidth + offsetX) / sprite.tileMap.cellWidth; ++column) {
                        if (column < sprite.tileMap.columns) {
                            // low 12 bits hold the tile index, bits 0x4000 and 0x2000 the flip flags
                            final short tile = sprite.frameData[column + row * sprite.tileMap.columns];
                            final int tileIndex = tile & 0xFFF;
                            // -1 marks an empty cell and indices past the tileset are skipped, but
                            // tileX still advances so later cells stay aligned.
                            if (tile != -1 && tileIndex >= 0 && tileIndex < tileCount) {
                                final int transform = UiScreen.encodeFlags((tile & 0x4000) != 0x0, (tile & 0x2000) != 0x0);
                                final int srcX = tileIndex % tilesetCols * sprite.tileMap.cellWidth;
                                final int srcY = tileIndex / tilesetCols * sprite.tileMap.cellHeight;
                                // Clipping to one cell lets the whole sheet be drawn shifted by
                                // (srcX, srcY) so only this tile shows; flipped tiles use
                                // drawRegion with the transform from UiScreen.encodeFlags instead.
                                canvas.setClip(tileX, tileY, sprite.tileMap.cellWidth, sprite.tileMap.cellHeight);
                                canvas.clipRect(tileX, tileY, sprite.tileMap.cellWidth, sprite.tileMap.cellHeight);
                                if (transform == 0) {
                                    canvas.drawImage(sprite.image, tileX - srcX, tileY - srcY, 20);
                                } else {
                                    canvas.drawRegion(sprite.image, srcX, srcY, sprite.tileMap.cellWidth, sprite.tileMap.cellHeight, transform, tileX, tileY, 0);
                                }
                            }
                            tileX += sprite.tileMap.cellWidth;
                        }
                    }
                    tileY += sprite.tileMap.cellHeight;
                }
            }
            // Restores the clip saved on entry, since each drawn tile replaced it.
            canvas.setClip(clipX, clipY, clipWidth, clipHeight);
            canvas.clipRect(clipX, clipY, clipWidth, clipHeight);
        }
    }

    /**
     * Paints elements firstElement through lastElement, both inclusive, for the cell block
     * firstColumn..lastColumn by firstRow..lastRow through graphics. Level positions map into the
     * buffer modulo viewWidth and viewHeight: cellWidth 16, firstColumn 20 and viewWidth 240 start
     * the block at buffer x 80. Only types 0 and 2 are painted.
     */
    void drawLayer(final int firstElement, final int lastElement, final int firstColumn, final int firstRow, final int lastColumn, final int lastRow) {
        int startX = this.cellWidth * firstColumn % this.viewWidth;
        for (int i = firstElement; i <= lastElement; ++i) {
            if (this.elements[i].type == 0) {
                // The block's area in level pixels, one cell more than last minus first in each
                // direction because both ends are inclusive.
                final int areaX = firstColumn * this.cellWidth;
                final int areaY = firstRow * this.cellHeight;
                final int areaWidth = (lastColumn - firstColumn) * this.cellWidth + this.cellWidth;
                final int areaHeight = (lastRow - firstRow) * this.cellHeight + this.cellHeight;
                final int startY = this.cellHeight * firstRow % this.viewHeight;
                // Skips elements whose image rectangle, passed as left, top, right and bottom
                // edges, misses the block.
                if (UiScreen.intersects(this.elements[i].x, this.elements[i].y, this.elements[i].x + this.elements[i].image.getWidth(), this.elements[i].y + this.elements[i].image.getHeight(), areaX, areaY, areaX + areaWidth, areaY + areaHeight)) {
                    this.elements[i].drawRegion(TileMap.graphics, startX, startY, areaX, areaY, areaWidth, areaHeight);
                    // the buffer wraps around, so parts past its edges are drawn again on the other side
                    final boolean wrapX = this.elements[i].x - areaX + startX + this.elements[i].image.getWidth() > this.viewWidth;
                    final boolean wrapY = this.elements[i].y - areaY + startY + this.elements[i].image.getHeight() > this.viewHeight;
                    if (wrapX) {
                        this.elements[i].drawRegion(TileMap.graphics, startX - this.viewWidth, startY, areaX, areaY, areaWidth, areaHeight);
                    }
                    if (wrapY) {
                        this.elements[i].drawRegion(TileMap.graphics, startX, startY - this.viewHeight, areaX, areaY, areaWidth, areaHeight);
                    }
                    if (wrapX && wrapY) {
                        this.elements[i].drawRegion(TileMap.graphics, startX - this.viewWidth, startY - this.viewHeight, areaX, areaY, areaWidth, areaHeight);
                    }
                }
            }
            if (this.elements[i].type == 2) {
                final int tilesetCols = this.elements[i].image.getWidth() / this.cellWidth;
                final int tileCount = tilesetCols * (this.elements[i].image.getHeight() / this.cellHeight);
                for (int row = firstRow; row <= lastRow; ++row) {
                    if (row < this.rows) {
                        // A row's buffer y is its level y modulo viewHeight, so rows wrap from the
                        // bottom back to the top.
                        int tileY = this.cellHeight * row % this.viewHeight;
                        if (tileY >= this.viewHeight) {
                            tileY -= this.viewHeight;
                        }
                        // Each row restarts at startX, and columns wrap to the left once they pass
                        // viewWidth.
                        int tileX = startX;
                        for (int column = firstColumn; column <= lastColumn; ++column) {
                            if (column < this.columns) {
                                final short tile = this.elements[i].frameData[column + row * this.columns];
                                final int tileIndex = tile & 0xFFF;
                                if (tile != -1 && tileIndex >= 0 && tileIndex < tileCount) {
                                    final int transform = UiScreen.encodeFlags((tile & 0x4000) != 0x0, (tile & 0x2000) != 0x0);
                                    final int srcX = tileIndex % tilesetCols * this.cellWidth;
                                    final int srcY = tileIndex / tilesetCols * this.cellHeight;
                                    TileMap.graphics.setClip(tileX, tileY, this.cellWidth, this.cellHeight);
                                    TileMap.graphics.clipRect(tileX, tileY, this.cellWidth, this.cellHeight);
                                    if (transform == 0) {
                                        TileMap.graphics.drawImage(this.elements[i].image, tileX - srcX, tileY - srcY, 20);
                                    } else {
                                        TileMap.graphics.drawRegion(this.elements[i].image, srcX, srcY, this.cellWidth, this.cellHeight, transform, tileX, tileY, 0);
                                    }
                                }
                                tileX += this.cellWidth;
                                if (tileX >= this.viewWidth) {
                                    tileX -= this.viewWidth;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Advances one tick: moves each type 0 element whose frameData[1] picks a path, then bumps
     * frameCounter. Mode 1 walks frameData[4] steps of (frameData[2], frameData[3]) pixels from
     * (originX, originY); mode 2 circles the origin with radius frameData[2].
     */
    public final void update() {
        for (int i = 0; i < this.elementCount; ++i) {
            final Sprite sprite = this.elements[i];
            if (sprite.type == 0) {
                if (sprite.frameData[1] == 1) {
                    ++sprite.depth;
                    // depth counts steps taken, and reaching frameData[4] applies the end mode;
                    // mode 0 steps back one, so depth stays at frameData[4] - 1.
                    if (sprite.depth == sprite.frameData[4]) {
                        // At the end, 0 holds the element there, 1 restarts and flips outward,
                        // which reverses the direction, and 2 jumps back to the start.
                        if (sprite.frameData[5] == 0) {
                            --sprite.depth;
                        } else if (sprite.frameData[5] == 1) {
                            sprite.depth = 0;
                            sprite.outward = !sprite.outward;
                        } else if (sprite.frameData[5] == 2) {
                            sprite.depth = 0;
                        }
                    }
                    // Outward positions count from the origin, inward ones from the far end:
                    // origin 100, step 3, 10 steps and depth 4 give 112 outward and 118 inward.
                    sprite.x = sprite.originX + (sprite.outward ? (sprite.depth * sprite.frameData[2]) : ((sprite.frameData[4] - sprite.depth) * sprite.frameData[2]));
                    sprite.y = sprite.originY + (sprite.outward ? (sprite.depth * sprite.frameData[3]) : ((sprite.frameData[4] - sprite.depth) * sprite.frameData[3]));
                } else if (sprite.frameData[1] == 2) {
                    // Here depth is an angle; values of zero or below get 360 added before the
                    // lookup, so 0 is looked up as 360.
                    int sinOfAngle = 0;
                    if (sprite.depth > 0) {
                        sinOfAngle = GameUtil.sineOfAngle(sprite.depth);
                    } else {
                        sinOfAngle = GameUtil.sineOfAngle(sprite.depth + 360);
                    }
                    // The shift by 8 treats sine and cosine as 8-bit fixed point, so radius 40
                    // with a sine value of 128 adds 20 to originX; the result is cut to a short.
                    sprite.x = (short)(((sprite.originX << 8) + sprite.frameData[2] * sinOfAngle) >> 8);
                    int cosOfAngle = 0;
                    if (sprite.depth > 0) {
                        cosOfAngle = GameUtil.cosOfAngle(sprite.depth);
                    } else {
                        cosOfAngle = GameUtil.cosOfAngle(sprite.depth + 360);
                    }
                    sprite.y = (short)(((sprite.originY << 8) + sprite.frameData[2] * cosOfAngle) >> 8);
                    // The angle grows by frameData[4] each tick and is not wrapped here.
                    sprite.depth += sprite.frameData[4];
                }
            }
        }
        // Incremented after all elements move; draw reads it for the blink cycle.
        ++this.frameCounter;
    }
}
