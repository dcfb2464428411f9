/*
 * Holds one layer object of a tile map, read from a binary stream and drawn onto a Canvas. read
 * fills the fields in stream order: a type byte, a name, optional offset tables, then data that
 * depends on the type. Types 0 and 1 carry a position, two frame counts and 6 or 2 shorts, type 2
 * carries a short per map cell, and type 3 a byte per cell. draw and drawRegion use image, x and
 * y, and treat the low two bits of frameData[0] as flags, so image and frameData must be set
 * first.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class Sprite {

    public byte type;

    public TileMap tileMap;

    public short[] frameData;

    public byte[] byteData;

    public Image image;

    public String name;

    public boolean hasOffsets = false;

    public byte offsetType = -1;

    public int tag;

    // they used only when hasOffsets = true

    public int[] offsetsX;

    public int[] offsetsY;

    public int originX;
    public int originY;

    public int depth;

    public int x;
    public int y;

    public int hiddenFrames, shownFrames;

    public boolean outward = true;

    public Sprite(final TileMap tile) {
        tileMap = tile;
    }

    /**
     * x and y are the camera's top-left corner in map coordinates, so the sprite lands at its
     * position minus that offset; a sprite at 100,40 with the camera at 80,0 is drawn at 20,40.
     */
    public final void draw(final Canvas g, final int x, final int y) {
        final int x1 = this.x - x;
        final int y1 = this.y - y;

        // Draws only when the image bounds overlap the visible rectangle of clipWidth by clipHeight.
        if (UiScreen.intersects(this.x, this.y,
                this.x + image.getWidth(), this.y + image.getHeight(),
                x, y, x + tileMap.clipWidth, y + tileMap.clipHeight)) {

            // Bits 0 and 1 of the first frame value become the two flags passed to encodeFlags; a
            // zero result means no transform, so the plain drawImage path is taken.
            final int transform = UiScreen.encodeFlags((frameData[0] & 1) != 0, (frameData[0] & 2) != 0);

            if (transform == 0) {
                g.drawImage(image,
                        x1, y1, 0);
            } else {
                g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(),
                        transform,
                        x1, y1, 0);
            }
        }
    }

    public final void drawRegion(final Canvas g, final int x1, final int y1, final int regionLeft, final int regionTop, final int regionWidth, final int regionHeight) {

        // Sets the clip to the destination rectangle and then intersects it with the same
        // rectangle before drawing.
        g.setClip(x1, y1, regionWidth, regionHeight);
        g.clipRect(x1, y1, regionWidth, regionHeight);

        // Maps the map position into the region; a sprite at 50,30 with region top-left 40,20
        // drawn at x1=10, y1=5 lands at 20,15.
        final int x = this.x - regionLeft + x1;
        final int y = this.y - regionTop + y1;

        final int transform = UiScreen.encodeFlags((frameData[0] & 1) != 0, (frameData[0] & 2) != 0);

        if (transform == 0) {
            g.drawImage(image,
                    x, y, 0);
        } else {
            g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(),
                    transform,
                    x, y, 0);
        }

    }

    public final void read(final DataInputStream dis) throws IOException {

        type = dis.readByte();

        name = dis.readUTF();

        Battle.setBackgroundByName(name);

        hasOffsets = dis.readBoolean();

        if (hasOffsets) {
            offsetType = dis.readByte();
            tag = dis.readInt();

            // The stored short is halved to give the entry count for each of the two tables, so 8
            // gives 4 X values followed by 4 Y values; an odd value rounds down, and a negative
            // one makes the array allocation throw.
            final int length = dis.readShort() / 2;

            offsetsX = new int[length];
            offsetsY = new int[length];

            for (int i = 0; i < length; i++)
                offsetsX[i] = dis.readInt();
            for (int i = 0; i < length; i++)
                offsetsY[i] = dis.readInt();

        }

        // Type 0 falls through into the type 1 case; any other type value reads nothing further
        // and leaves frameData and byteData unchanged.
        switch (type) {

            case 0:

            case 1:

                x = dis.readShort();
                y = dis.readShort();

                // The origin keeps the position as read, so x and y can change later while the
                // starting point stays.
                originX = x;
                originY = y;

                hiddenFrames = dis.readShort();
                shownFrames = dis.readShort();

                int count = 0;

                if (type == 0) {
                    count = 6;
                } else {
                    count = 2;
                }

                frameData = new short[count];

                for (int i = 0; i < count; i++) {
                    frameData[i] = dis.readShort();
                }

                break;

            case 2:

                // Cases 2 and 3 need tileMap's columns and rows set before read; a 20 by 15 map
                // reads 300 values.
                frameData = new short[tileMap.columns * tileMap.rows];
                for (int i = 0; i < frameData.length; i++) {
                    frameData[i] = dis.readShort();
                }

                break;

            case 3:

                byteData = new byte[tileMap.columns * tileMap.rows];

                for (int i = 0; i < byteData.length; i++) {
                    byteData[i] = dis.readByte();
                }

                break;

        }
    }

}
