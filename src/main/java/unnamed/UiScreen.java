/*
 * Runs a 360 by 360 game screen: game code draws into an offscreen image through the shared
 * graphics and static helpers, and paint copies that image to the display with an optional
 * horizontal shake, or shows a pause, connecting or rotation message instead. Key and touch events
 * become bits in keysDown through mapKeyToMask, and once per frame updateKeyState turns them into
 * the one-frame keysPressed set that isNewlyPressed, checkKeyHold and the other queries read.
 * While active is true and connecting is false, key events only reset input, and a press or
 * release of mask 8192 clears active and returns to game drawing. Text is drawn either with the
 * platform font, placed by the ink bounds that calcGlyphBounds measures, or with a bitmap font
 * read from /ui.x6f, whose glyphs are rendered into styled images and cached per font. loadFont
 * must have run before getStyledGlyph, because that method reads fontChars and glyphCaches first.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.enhance.MIDPHelper;

public final class UiScreen extends BaseScreen {
    public static int scrollOffset = 0;
    public static int screenWidth = 0;
    public static UiScreen instance;
    public static final BitmapFont smallFont = BitmapFont.create(0, 0, 8);
    public static final BitmapFont largeFont = BitmapFont.create(0, 0, 16);
    /**
     * One Hashtable per bitmap font, keyed by the string getStyledGlyph builds from character,
     * style type, alpha and colors. The first loadFont creates them and later calls keep them, so
     * cached images outlive reloads until clearGlyphCaches empties them.
     */
    private static Hashtable[] glyphCaches;
    /**
     * All game drawing lands in this image through graphics; paint shows it, and drawImageClipped
     * and drawBackground write to it.
     */
    private Image offscreenImage;
    private Canvas graphics;
    private int bannerWidth = 0;
   
    
    static {
    	PurchaseRegistry.a(GameMIDlet.instance);
        isLargeScreen = PurchaseRegistry.ar() > 2;
    }

    /**
     * Sets instance, which the static drawBackground uses, so a screen must be constructed before
     * that call; lineHeight is the small font's height plus two pixels of leading.
     */
    public UiScreen() {
        screenWidth = 360;
        lineHeight = smallFont.getHeight() + 2;
        offscreenImage = Image.createMutable(360, 360);
        graphics = offscreenImage.getGraphics();
        graphics.setFont(smallFont);
        instance = this;
        repaint();
    }

  

	public static boolean isMenuKeyPressed() {
        return isBackKeyPressed(false);
    }

    /**
     * 16383 covers bits 0 to 13, every mask mapKeyToMask can return, so any mapped key counts.
     */
    public static boolean isAnyKeyPressed() {
        return isNewlyPressed(16383);
    }

    /**
     * 8192 is the mask for key code 7, which a press on the second touch button sends.
     */
    public static boolean isFireKeyPressed() {
        return isNewlyPressed(8192);
    }

    /**
     * Packs two booleans into two bits with first as the high bit: (true, false) gives 2 and
     * (false, true) gives 1.
     */
    public static int encodeFlags(boolean first, boolean second) {
        return first ? (second ? 3 : 2) : (second ? 1 : 0);
    }

	private String[] fontChars;
    int savedButtonWidth;
    int savedButtonHeight;
    public int[] charAdvances;
    public int[] charHeights;
    int savedButtonX;
    int savedButton2X;
    int savedButtonY;
    private byte[][] glyphBitmaps;

    // type: 0 plain, 1 layered diagonal strokes, 2 even strokes, 3 horizontal gradient, 4 vertical gradient
    private Image getStyledGlyph(int font, char ch, int[] colors, int type){

        Image result;
        // A character that is absent from the font's table yields null, and callers skip drawing
        // it.
        if(fontChars[font].indexOf(ch)<0)
            result=null;
        else
        {
            // alpha is part of the cache key and is passed to GameUtil.fadeImage once the image is
            // built.
            int alpha= GameUtil.clampPercent(100, 100);
            StringBuffer buf=new StringBuffer();
            buf.append(ch);
            buf.append(type);
            buf.append(alpha);
            for(int i=0; i<colors.length; i++ )
            {
                // A color whose top byte is zero gets full alpha, written back into the caller's
                // array, so 0xffffff becomes 0xffffffff. Because >>24 keeps the sign, 0xff000000
                // shifts to -1 and stays unchanged.
                if(colors[i]>>24==0)
                    colors[i]|=0xff000000;
                buf.append(colors[i]);
            }

            String key=buf.toString();

            // The same character, type, alpha and colors produce the same key, so a repeated
            // request returns the cached Image without rebuilding it.
            if(glyphCaches[font].containsKey(key))
                result=(Image)glyphCaches[font].get(key);
            else
            {
                // The size starts at the font's cell size; the outlined and layered styles below
                // widen it.
                int width=charAdvances[font];
                int height=charHeights[font];
                int pixels[];
                switch(type)
                {
                    case 0: // '\0'
                        width=charAdvances[font];
                        height=charHeights[font];
                        pixels=getGlyphPixels(font, ch,colors[0]);
                        break;

                    // Each color after the first adds 2 pixels each way. With two colors the cell
                    // grows by 2, colors[1] is placed at all nine offsets 0..2, and colors[0] is
                    // placed once at (1, 1).
                    case 2: // '\002'
                        width+=(colors.length-1)*2;
                        height+=(colors.length-1)*2;
                        pixels=new int[width*height];
                        for(int i=colors.length-1; i>=0; i--)
                        {
                            int buffer[]=getGlyphPixels(font, ch, colors[i]);
                            // Layer i is placed at every offset from n-1-i to n-1+i on both axes,
                            // a square of side 2i+1. Layers run from the last color down to
                            // colors[0], so earlier colors sit on top, and colors[0] (i 0) lands
                            // once at the centre (n-1, n-1).
                            int offsetX=colors.length-i-1;
                            for(int y=0; y<i*2+1; y++)
                            {
                                for(int x=0; x<i*2+1; x++)
                                    GameUtil.drawPixels(pixels, width, buffer, charAdvances[font], offsetX+x, offsetX+y, true);

                            }

                        }

                        break;

                    // Each extra color adds one pixel. Layer i goes at (i, i) using colors[n-1-i],
                    // so the last color sits at the top-left and colors[0] is placed last, over
                    // the others; with three colors the cell grows by 2 and colors[0] ends at (2,
                    // 2).
                    case 1: // '\001'
                        width+=colors.length-1;
                        height+=colors.length-1;
                        pixels=new int[width*height];
                        int buffers[][]=new int[colors.length][];
                        for(int i=0; i<buffers.length; i++)
                            buffers[i]=getGlyphPixels(font, ch, colors[i]);

                        for(int i=0; i<buffers.length; i++)
                            GameUtil.drawPixels(pixels, width, buffers[buffers.length-i-1], charAdvances[font], i, i, true);

                        break;

                    case 3: // '\003'
                    case 4: // '\004'
                        // The glyph is built in the last color. With three or more colors it is
                        // first placed at the nine offsets of a 3 by 3 square to make a one-pixel
                        // outline, which happens before the recoloring below changes buffer; the
                        // gradient copy then goes at offset 1.
                        int buffer[]=getGlyphPixels(font, ch, colors[colors.length-1]);
                        width+=colors.length>=3 ? 2 : 0;
                        height+=colors.length>=3 ? 2 : 0;
                        pixels=new int[width*height];
                        int offset=0;
                        if(colors.length>=3)
                        {
                            for(int y=0; y<3; y++)
                            {
                                for(int x=0; x<3; x++)
                                    GameUtil.drawPixels(pixels, width, buffer, charAdvances[font], x, y, true);

                            }

                            offset++;
                        }
                        for(int x=0; x<charAdvances[font]; x++)
                        {
                            for(int y=0; y<charHeights[font]; y++)
                            {
                                int i=charAdvances[font]*y+x;
                                // Only ink pixels are recolored, blending from colors[0] to
                                // colors[1] across the width (type 3) or down the height (type 4),
                                // with x or y taken against the cell size.
                                if(buffer[i]!=0)
                                    if(type==3)
                                        buffer[i]=GameUtil.blendColor(x, charAdvances[font], colors[0], colors[1]);
                                    else
                                        buffer[i]=GameUtil.blendColor(y, charHeights[font], colors[0], colors[1]);
                            }

                        }

                        GameUtil.drawPixels(pixels, width, buffer, charAdvances[font], offset, offset, true);
                        break;

                    default:
                        pixels=null;
                        break;
                }
                result=Image.createFromRgb(pixels, width, height, true);
                result=GameUtil.fadeImage(result, alpha);
                glyphCaches[font].put(key, result);
            }
        }
        return result;
    }

    /**
     * Saves the current clip into savedClip*, then sets the new clip and records it in clipX to
     * clipHeight. Calls do not nest: a second call before restoreClip overwrites the saved clip.
     */
    public static void setClipRect(Canvas g, int x, int y, int w, int h){
        savedClipX=g.getClipX();
        savedClipY=g.getClipY();
        savedClipWidth=g.getClipWidth();
        savedClipHeight=g.getClipHeight();
        g.setClip(x, y, w, h);
        g.clipRect(x, y, w, h);
        clipX=x;
        clipY=y;
        clipWidth=w;
        clipHeight=h;
    }

    public static void drawLine(Canvas g, int x1, int y1, int x2, int y2, int color){
        g.setColor(color);
        g.drawLine(x1, y1, x2, y2);
    }

    /**
     * Straight edges are shortened by bevel at each end, and diagonals close the corners. For x 0,
     * width 10 and bevel 2, the top edge runs from 2 to 7 and a diagonal joins (2, 0) to (0, 2).
     */
    public static void drawBevelBorder(Canvas g, int x, int y, int width, int height, int bevel, int color){
        g.setColor(color);
        g.drawLine(x+bevel, y, ((x+width)-bevel)-1, y);
        g.drawLine(x+bevel, (y+height)-1, ((x+width)-bevel)-1, (y+height)-1);
        g.drawLine(x, y+bevel, x, ((y+height)-bevel)-1);
        g.drawLine((x+width)-1, y+bevel, (x+width)-1, ((y+height)-bevel)-1);
        if(bevel>0)
        {
            g.drawLine(x+bevel, y, x, y+bevel);
            g.drawLine(((x+width)-bevel)-1, y, (x+width)-1, y+bevel);
            g.drawLine(x+bevel, (y+height)-1, x, ((y+height)-bevel)-1);
            g.drawLine(((x+width)-bevel)-1, (y+height)-1, (x+width)-1, ((y+height)-bevel)-1);
        }
    }

    /**
     * Draws a one-pixel outline with each corner pixel cut off, adds a dot just inside each
     * corner, then fills the interior in the same color. width and height are first reduced by one
     * so the shape spans exactly width by height; for width 10 at x 0, the top edge runs from 1 to
     * 8 and the fill covers x 1 to 8.
     */
    public static void drawInsetFrame(Canvas g, int x, int y, int width, int height, int color, boolean solid){
        g.setColor(color);
        width--;
        height--;
        g.drawLine(x+1, y, (x+width)-1, y);
        g.drawLine(x+width, y+1, x+width, (y+height)-1);
        g.drawLine((x+width)-1, y+height, x+1, y+height);
        g.drawLine(x, (y+height)-1, x, y+1);
        g.drawLine(x+1, y+1, x+1, y+1);
        g.drawLine(x+width-1, y+1, x+width-1, y+1);
        g.drawLine(x+1, y+height-1, x+1, y+height-1);
        g.drawLine(x+width-1, y+height-1, x+width-1, y+height-1);
        g.fillRect(x+1, y+1, width-1, height-1);
    }

    /**
     * The outline uses width-1 and height-1 so it covers the same width by height pixels as the
     * filled case.
     */
    public static void drawBox(Canvas g, int x, int y, int width, int height, boolean fill, int color){
        g.setColor(color);
        if(fill)
        {
            g.fillRect(x, y, width, height);
            return;
        } else
        {
            g.drawRect(x, y, width-1, height-1);
            return;
        }
    }

    /**
     * Edges are inclusive, so boxes that only touch count: (0,0,10,10) and (10,5,20,15) give true.
     */
    public static boolean intersects(int left, int top, int right, int bottom, int otherLeft, int otherTop, int otherRight, int otherBottom){
        return left<=otherRight && right>=otherLeft && top<=otherBottom && bottom>=otherTop;
    }

    private int[] getGlyphPixels(int index, char ch, int color){
        if(glyphBitmaps[index]==null || glyphBitmaps[index].length==0)
            loadFont(index);
        int width=charAdvances[index];
        int height=charHeights[index];
        // Each row is padded to whole bytes. Width 12 gives 2 bytes per row, so a 12-pixel-high
        // glyph takes 24 bytes and glyph k starts at byte 24*k of the font's data.
        int glyphBytes=(width/8+(width%8!=0 ? 1 : 0))*height;
        int charIndex=fontChars[index].indexOf(ch);
        if(charIndex<0)
        {
            // Prints a message and returns null for a character this font lacks.
            System.out.println((new StringBuffer()).append("X6字库中无此字符 [").append(ch).append("]").toString());
            return null;
        }
        byte bitmap[]=new byte[glyphBytes];
        for(int i=0; i<bitmap.length; i++)
            bitmap[i]=glyphBitmaps[index][glyphBytes*charIndex+i];

        int pixels[]=new int[width*height];
        for(int y=0; y<height; y++)
        {
            for(int x=0; x<width; x++)
            {
                int byteIndex=x/8;
                int bitIndex=x%8;
                // Bit x%8 of the row's byte x/8 holds pixel x, least significant bit first; a set
                // bit gives color and a clear bit gives 0.
                boolean isEmpty=(bitmap[(glyphBytes/height)*y+byteIndex] & (1<<bitIndex))==0;
                pixels[width*y+x]=isEmpty ? 0 : color;
            }

        }
        return pixels;
    }

    /**
     * Needs glyphCaches, which the first loadFont creates.
     */
    public static void clearGlyphCaches(int fontIndex){
        glyphCaches[fontIndex].clear();
    }

    public static void drawInsetBorder(Canvas g, int x, int y, int w, int h, int color){
        g.setColor(color);
        w--;
        h--;
        g.drawLine(x+1, y, (x+w)-1, y);
        g.drawLine(x+w, y+1, x+w, (y+h)-1);
        g.drawLine((x+w)-1, y+h, x+1, y+h);
        g.drawLine(x, (y+h)-1, x, y+1);
        g.drawLine(x+1, y+1, x+1, y+1);
        g.drawLine(x+w-1, y+1, x+w-1, y+1);
        g.drawLine(x+1, y+h-1, x+1, y+h-1);
        g.drawLine(x+w-1, y+h-1, x+w-1, y+h-1);
    }

    /**
     * Anchor bits shift the point: 8 moves it left by the whole string width and 1 by half; 0x20
     * moves it up by rowHeight and 2 by half. glyphTop is subtracted so the first inked row that
     * calcGlyphBounds measured, not the top of the font cell, lands at y. Bits 4 and 16 have no
     * effect here.
     */
    public static void drawAlignedString(Canvas g, String str, int x, int y, int anchor){
        if((anchor & 8)!=0)
            x-=g.getFont().stringWidth(str);
        else
        if((anchor & 1)!=0)
            x-=g.getFont().stringWidth(str)>>1;
        y-=glyphTop;
        if((anchor & 0x20)!=0)
            y-=rowHeight;
        else
        if((anchor & 2)!=0)
            y-=rowHeight>>1;
        g.drawString(str, x, y, 20);
    }

    /**
     * Negative codes are mirrored, so -1 and 1 both give mask 1. Each group of codes maps to one
     * of 14 single-bit masks; an unknown code gives 0, which every key-state update then leaves
     * without effect.
     */
    private static int mapKeyToMask(int keyCode){
        int key;
        if(keyCode<0)
            key=-keyCode;
        else
            key=keyCode;
        int mask=0;
        switch(key)
        {
            case 1: // '\001'
            case 50: // '2'
            case 84: // 'T'
            case 116: // 't'
                mask=1;
                break;

            case 2: // '\002'
            case 56: // '8'
            case 66: // 'B'
            case 98: // 'b'
                mask=16;
                break;

            case 3: // '\003'
            case 52: // '4'
            case 70: // 'F'
            case 102: // 'f'
                mask=64;
                break;

            case 4: // '\004'
            case 54: // '6'
            case 72: // 'H'
            case 104: // 'h'
                mask=4;
                break;

            case 5: // '\005'
            case 53: // '5'
            case 71: // 'G'
            case 103: // 'g'
                mask=256;
                break;

            case 49: // '1'
            case 82: // 'R'
            case 114: // 'r'
                mask=128;
                break;

            case 51: // '3'
            case 89: // 'Y'
            case 121: // 'y'
                mask=2;
                break;

            case 55: // '7'
            case 86: // 'V'
            case 118: // 'v'
                mask=32;
                break;

            case 57: // '9'
            case 78: // 'N'
            case 110: // 'n'
                mask=8;
                break;

            case 48: // '0'
            case 77: // 'M'
            case 109: // 'm'
                mask=1024;
                break;

            case 42: // '*'
                mask=2048;
                break;

            case 35: // '#'
                mask=512;
                break;

            // Codes 6 and 7 are also what onPointerPressed sends for the two touch buttons.
            case 6: // '\006'
                mask=4096;
                break;

            case 7: // '\007'
                mask=8192;
                break;

            default:
                mask=0;
                break;
        }
        return mask;
    }

    public static int lineHeight;
    public static final boolean isLargeScreen;
    /**
     * Number of shaking paints left; paint counts it down.
     */
    public static int shakeTimer;
    public static int shakeOffset;
    public static boolean connecting;
    public static boolean suspended;
    /**
     * While this is true and connecting is false, paint shows the overlay and key events only
     * reset input.
     */
    public static boolean active;
    private static int frameCount;
    /**
     * Bits of keys now held, set by onKeyPressed.
     */
    public static int keysDown;
    /**
     * Bits that became held since the previous updateKeyState; they stay valid for one frame.
     */
    private static int keysPressed;
    private static int keysPrevious;
    /**
     * Releases that arrived before the key was seen as held; applyReleasedKeys applies them.
     */
    private static int keysReleased;
    /**
     * Repeat-delay counter for checkKeyHold, shared by all keys.
     */
    public static int holdFrames;
    // the last tap outside the soft key and top-strip areas; tapX is -1 once a menu has taken it
    public static int tapX = -1;
    public static int tapY;

	/**
	 * Puts back the clip saved by the last setClipRect and zeroes clipWidth and clipHeight, which
	 * marks the whole screen as the clip again.
	 */
	public static void restoreClip(Canvas g) {
		g.setClip(savedClipX, savedClipY, savedClipWidth, savedClipHeight);
        g.clipRect(savedClipX, savedClipY, savedClipWidth, savedClipHeight);
        clipWidth=0;
        clipHeight=0;
	}





	/**
	 * Measures where a font actually inks by drawing a sample string onto a 50 by 30 scratch image
	 * and scanning for changed rows.
	 */
	public static void calcGlyphBounds(BitmapFont font){
	    int pixels[]=new int[1500];
	    Image buf = Image.createMutable(50, 30);
        buf.getRgb(pixels, 0, 50, 0, 0, 50, 30);
        // The untouched image's first pixel is taken as background, and any pixel that differs
        // after drawing counts as ink.
        int defaultColor = pixels[0];
        Canvas g=buf.getGraphics();
        g.setFont(font);
        g.setColor(0xff0000);
        g.drawString("张三", 0, 0, 0);
        buf.getRgb(pixels, 0, 50, 0, 0, 50, 30);
        int top=30;
        int bottom=0;
        for(int y=0; y<30; y++)
        {
            for(int x=0; x<50; x++)
                if(pixels[y*50+x]!=defaultColor)
                {
                    if(y<top)
                        top=y;
                    if(y>bottom)
                        bottom=y;
                }

        }

        // If no row, or only one row, was inked, rows 0 to 17 are used instead.
        if(top>=bottom)
        {
            top=0;
            bottom=17;
        }
        glyphTop=top;
        glyphBottom=bottom;
        // With ink on rows 2 to 14, rowHeight is 13 and rowSpacing is 15.
        rowHeight=(glyphBottom-glyphTop)+1;
        charSpacing=font.getCharWidth('高');
        rowSpacing=rowHeight+2;
	}

    /**
     * These are the defaults until calcGlyphBounds runs: rows 0 to 11 give rowHeight 12 and
     * rowSpacing 14.
     */
    public static int glyphTop = 0;
    public static int glyphBottom = 11;
    public static int rowHeight = 11 - glyphTop + 1;
    public static int charSpacing = smallFont.getCharWidth('哈');
    public static int rowSpacing = rowHeight + 2;
    public static int fontIndex = 0;
    public static byte textAnchor;
    public static byte labelAnchor;
    public static byte bottomLeftAnchor;
    public static byte leftCenterAnchor;
    public static byte bottomRightAnchor;
    public static byte rightCenterAnchor;
    public static byte centerAnchor;
    public static byte topCenterAnchor;
    public static byte bottomCenterAnchor;
    public static int savedClipX;
    public static int savedClipY;
    public static int savedClipWidth;
    public static int savedClipHeight;
    // the clip set by setClipRect; a zero size means the whole screen
    public static int clipX, clipY, clipWidth, clipHeight;
    public static int[] tileWidths=new int[14];
    public static boolean[] tileLoaded=new boolean[14];
    public static int[] tileHeights=new int[14];

    static {
        // By the bits the drawing helpers test (8 right, 1 horizontal centre, 0x20 bottom, 2
        // vertical centre), 24 aligns right, 36 bottom, 40 bottom-right, 3 centres both ways, 17
        // centres horizontally and 33 centres at the bottom; bits 4 and 16 leave the point
        // unchanged.
        textAnchor = (byte)20;
        labelAnchor = (byte)24;
        bottomLeftAnchor = (byte)36;
        leftCenterAnchor = (byte)6;
        bottomRightAnchor = (byte)40;
        rightCenterAnchor = (byte)10;
        centerAnchor = (byte)3;
        topCenterAnchor = 17;
        bottomCenterAnchor = 33;

    }
    private static int lastKeyCode = -1;
    private static int lastKeyMask = -1;

    /**
     * On the overlay, a release of mask 8192 leaves it and every release resets input; otherwise
     * the release is applied now or deferred, depending on whether the key was already seen as
     * held.
     */
    @Override
    protected final void onKeyReleased(int keyCode) {
        int mask = mapKeyToMask(keyCode);
        if (active && !connecting) {
            if (mask == 8192) {
                active = false;
                GameUtil.replaySound();
            }
            resetKeyState();
        } else if ((keysPrevious & mask) != 0) {
            keysDown &= ~mask;
            holdFrames = 0;
        } else {
            // The key stays in keysDown, so the next updateKeyState still reports it as newly
            // pressed, and applyReleasedKeys clears it afterwards; a tap pressed and released
            // between two frames is therefore not lost.
            keysReleased |= mask;
        }
    }

    /**
     * Clears every key bit and both counters, so no key reads as held or pressed until new events
     * arrive.
     */
    public static void resetKeyState() {
        frameCount = 0;
        keysDown = 0;
        keysPressed = 0;
        keysPrevious = 0;
        keysReleased = 0;
        holdFrames = 0;
    }

    /**
     * Call once per frame: a key counts as newly pressed for exactly one call. If it is pressed
     * before frame 5's call, it is in keysPressed for frame 5 and gone after the next call, since
     * keysPrevious then holds it.
     */
    public static void updateKeyState() {
        keysPressed = keysDown & ~keysPrevious;
        keysPrevious = keysDown;
        frameCount++;
    }

    public static boolean isBackKeyPressed(boolean fireOnly) {
        // 4352 is 4096 plus 256, meaning key code 6 or the code-5/'5' group; with fireOnly true,
        // only 4096 counts.
        return fireOnly ? isNewlyPressed(4096) : isNewlyPressed(4352);
    }

    public static boolean isKeyDown(int keyMask) {
        return (keysDown & keyMask) != 0;
    }

    public static boolean isNewlyPressed(int keyMask) {
        return (keysPressed & keyMask) != 0;
    }

    // drops the keys whose release arrived while they were not yet seen as held
    public static void applyReleasedKeys() {
        keysDown &= ~keysReleased;
        keysReleased = 0;
    }

    public final Canvas getGraphics() {
        return graphics;
    }

    public final void reset() {
    	repaint();
        serviceRepaints();
    }

	/**
	 * Clears the offscreen image to black; it needs instance, which the constructor sets.
	 */
	public static void drawBackground() {
		drawBox(instance.graphics, 0, 0, 360, 360, true, 0);
	}

    /**
     * Nearest-neighbour downscale of a region of the offscreen image to half its width and height.
     */
    public final Image createHalfScaledImage(int x, int y, int width, int height, int color) {
        Image region = Image.createRegion(offscreenImage, x, y, width, height, 0);
        int targetWidth = width / 2;
        int targetHeight = height / 2;

        int srcWidth = region.getWidth();
        int srcHeight = region.getHeight();

        if (srcWidth == targetWidth && srcHeight == targetHeight) {
            return region;
        }

        int rowBuffer[] = new int[srcWidth];
        int pixels[] = new int[targetWidth * targetHeight];

        // These are 16.16 fixed-point steps per output pixel. A 100-wide region gives scaleX
        // 2<<16, and starting half a step in samples source columns 1, 3, 5 and so on, the second
        // of each pair.
        int scaleY = (srcHeight << 16) / targetHeight;
        int scaleX = (srcWidth << 16) / targetWidth;

        int srcY = scaleY / 2;
        int srcXStart = scaleX / 2;

        for (int row = 0; row < targetHeight; row++) {
            region.getRgb(rowBuffer, 0, srcWidth, 0, srcY >> 16, srcWidth, 1);
            int srcX = srcXStart;
            for (int col = 0; col < targetWidth; col++) {
                int idx = srcX >> 16;
                int pi = row * targetWidth + col;
                if (pi >= 0 && pi < pixels.length && idx < rowBuffer.length) {
                    pixels[pi] = rowBuffer[idx];
                }
                srcX += scaleX;
            }
            srcXStart = scaleX / 2;
            srcY += scaleY;
        }

        return Image.createFromRgb(pixels, targetWidth, targetHeight, true);
    }

    @Override
    public final void paint(Canvas g) {
        // Overlay branch: the offscreen image is not shown; the screen is cleared to black and a
        // message is drawn instead.
        if (active && !suspended) {
            g.setFont(smallFont);
            g.setColor(0);
            g.fillRect(0, 0, 360, 360);
            g.setColor(0xffffff);
            if (!connecting) {
            	if (needsRotation)
            	{
                g.setColor(0x000000);
                g.fillRect(0, 0, 580, 360);
                g.setColor(0xffffff);
                g.drawString("请将屏幕竖置", this.bannerWidth / 2, 180, 17);
            	}
            	else
            	{
                g.drawString("点击屏幕右下角返回游戏", 180, 180, 17);
                // The label sits at x 360 beside the second touch button, whose key 7 (mask 8192)
                // clears active on press or release.
                g.drawString("返回游戏", 360, 334, labelAnchor);
            	}
            } else {
                g.drawString("正在连接...", 180, 180, 17);
            }
        } else {
        	if (needsRotation)
        	{
                g.setColor(0x000000);
                g.fillRect(0, 0, 580, 360);
                g.setColor(0xffffff);
                g.drawString("请将屏幕竖置", this.bannerWidth / 2, 180, 17);
        	}
        	else
        	{
            // The offset flips each paint while the timer runs. Starting from 4, the offsets are
            // -3, +3, -3, +3 and then 0, so the shake follows paint calls, not game ticks.
            if (shakeTimer > 0) {
                shakeTimer--;
                shakeOffset = (shakeTimer & 1) == 0 ? 3 : -3;
            } else {
                shakeOffset = 0;
            }
            g.drawImage(offscreenImage, shakeOffset, 0, 0);}
        }
    }

    /**
     * With useFont, the cell is the bitmap font's size; otherwise the cell is the platform font's
     * width and rowHeight, shifted up by glyphTop so the ink top sits at y.
     */
    public final void drawChar(Canvas g, char ch, int x, int y, int anchor, boolean useFont){
        int w = useFont ? charAdvances[fontIndex] : g.getFont().getCharWidth(ch);
        int h = useFont ? charHeights[fontIndex] : rowHeight;
        if((anchor & 8)!=0){
            x-=w;
        } else if((anchor & 1)!=0){
            x-=w>>1;
        }
        if(!useFont){
            y-=glyphTop;
        }
        if((anchor & 0x20)!=0){
            y-=h;
        } else if((anchor & 2)!=0){
            y-=h>>1;
        }
        if(useFont) {
            // plain glyph from the bitmap font
            Image img=getStyledGlyph(fontIndex, ch, new int[] { g.getColor() }, 0);
            if(img!=null)
                g.drawImage(img, x, y, 0);
        } else {
            g.drawChar(ch, x, y, 20);
        }
    }

    /**
     * Nested rectangles, each inset one pixel per color, with only the last one filled. With three
     * colors at 10 by 10, the outlines are 10 by 10 and 8 by 8, and a 6 by 6 fill sits at +2.
     */
    public final void drawBorderFrames(Canvas g, int x, int y, int width, int height, boolean outer, int colors[]){
        for(int i=0; i<colors.length; i++)
            drawBox(g, x+i, y+i, width-i*2, height-i*2, i==colors.length-1, colors[i]);

    }

    /**
     * The fill comes first so the beveled outlines, each inset by its index with bevel 2, draw
     * over it.
     */
    public final void drawBevelFrames(Canvas g, int x, int y, int width, int height, int colors[]){
        drawBox(g, x+1, y+1, width-2, height-2, true, colors[colors.length-1]);
        for(int i=0; i<colors.length; i++)
            drawBevelBorder(g, x+i, y+i, width-i*2, height-i*2, 2, colors[i]);

    }

    /**
     * Places each glyph in a fixed charWidth by charHeight cell, in a row or a column. Horizontal
     * alignment uses the string length times charWidth, and vertical alignment uses one cell
     * height, in either direction.
     */
    public final void drawStringGlyphs(Canvas g, int font, int charWidth, int charHeight, String str, int x, int y, int anchor, int colors[], boolean vertical) {
        int alignX = 0;
        int alignY = 0;
        if ((anchor & 1) != 0) {
            alignX -= (str.length() * charWidth) >> 1;
        } else if ((anchor & 8) != 0) {
            alignX -= str.length() * charWidth;
        }
        if ((anchor & 2) != 0) {
            alignY -= charHeight >> 1;
        } else if ((anchor & 0x20) != 0) {
            alignY -= charHeight;
        }
        for (int i = 0; i < str.length(); i++) {
            // glyph with evenly spread strokes
            Image img = getStyledGlyph(font, str.charAt(i), colors, 2);
            if (img != null) {
                if (vertical) {
                    g.drawImage(img, x + alignX, y + alignY + i * charHeight, 0);
                } else {
                    g.drawImage(img, x + alignX + i * charWidth, y + alignY, 0);
                }
            }
        }
    }

    public final void drawText(Canvas g, String str, int x, int y, int anchor) {
        drawTextSpaced(g, str, x, y, anchor, true, false, 1);
    }

    /**
     * The spacing falls only between characters. With width 12, spacing 1 and "ABC", totalWidth is
     * 13*3-1 = 38, so anchor 1 moves x left by 19. An empty string draws nothing; in vertical mode
     * each step is the character width plus spacing.
     */
    public final void drawTextSpaced(Canvas g, String str, int x, int y, int anchor, boolean useFont, boolean vertical, int extraSpacing) {
        int charWidth = useFont ? charAdvances[fontIndex] : charSpacing;
        int dx = vertical ? 0 : charWidth + extraSpacing;
        int dy = vertical ? charWidth + extraSpacing : 0;
        int totalWidth = ((charWidth + extraSpacing) * str.length()) - extraSpacing;
        int charHeight = useFont ? charHeights[fontIndex] : rowHeight;
        if ((anchor & 8) != 0) {
            x -= totalWidth;
        } else if ((anchor & 1) != 0) {
            x -= totalWidth >> 1;
        }
        if ((anchor & 0x20) != 0) {
            y -= charHeight;
        } else if ((anchor & 2) != 0) {
            y -= charHeight >> 1;
        }
        for (int i = 0; i < str.length(); i++) {
            // Alignment was already applied to the whole string, so each character is drawn with
            // anchor 0.
            drawChar(g, str.charAt(i), x + i * dx, y + i * dy, 0, useFont);
        }
    }

    public final void drawOutlinedText(Canvas g, String str, int x, int y, int anchor, int colors[]){
        // This is the platform-font path, so colors needs at least two entries.
        drawTextWithShadow(g, str, x, y, anchor, colors, false);
    }

    public final void drawTextWithColors(Canvas g, String str, int x, int y, int anchor, int colors[]) {
        int font = fontIndex;
        // Each extra color widens a type-2 glyph by 2 pixels, so the step grows to match: 3 colors
        // on a 12-pixel font give 16-pixel steps.
        int charWidth = charAdvances[font] + (colors.length * 2) - 2;
        int charHeight = charHeights[font] + (colors.length * 2) - 2;
        drawStringGlyphs(g, font, charWidth, charHeight, str, x, y, anchor, colors, false);
    }

    public final void drawImage(Image img, int transform, int x, int y) {
        drawImageClipped(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, 0);
    }

    /**
     * Draws onto the offscreen graphics, not onto a passed Canvas, so the result appears at the
     * next paint.
     */
    public final void drawImageClipped(Image img, int srcX, int srcY, int srcWidth, int srcHeight, int transform, int x, int y, int anchor) {
        // The source region is trimmed to the image edge. For an image 100 wide, srcX 80 and
        // srcWidth 40 draw 20 columns.
        int drawWidth = srcX + srcWidth > img.getWidth() ? img.getWidth() - srcX : srcWidth;
        int drawHeight = srcY + srcHeight > img.getHeight() ? img.getHeight() - srcY : srcHeight;
        graphics.drawImageRegion(img, srcX, srcY, drawWidth, drawHeight, transform, x, y, anchor);
    }

    public final void drawTextWithShadow(Canvas g, String str, int x, int y, int anchor, int colors[], boolean useEffects){
        // Null or empty text draws nothing.
        if(str == null || str.length() <= 0)
            return;
        if(useEffects) {
            drawTextWithColors(g, str, x, y, anchor, colors);
        } else {
            if(colors.length >= 3)
            {
                g.setColor(colors[2]);
                // The third color forms a ring two pixels out, tracing the border of the 5 by 5
                // square of offsets; corners are drawn more than once.
                for(int i = -2; i <= 2; i++)
                {
                    drawAlignedString(g, str, x + i, y - 2, anchor);
                    drawAlignedString(g, str, x + i, y + 2, anchor);
                    drawAlignedString(g, str, x - 2, y + i, anchor);
                    drawAlignedString(g, str, x + 2, y + i, anchor);
                }

            }
            // The second color fills the eight neighbours and is skipped when it equals the text
            // color. colors[1] is always read, so two entries are required. The outer rings are
            // drawn first so the text color ends on top.
            if(colors[0] != colors[1])
            {
                g.setColor(colors[1]);
                drawAlignedString(g, str, x + 1, y, anchor);
                drawAlignedString(g, str, x - 1, y, anchor);
                drawAlignedString(g, str, x, y + 1, anchor);
                drawAlignedString(g, str, x, y - 1, anchor);
                drawAlignedString(g, str, x - 1, y - 1, anchor);
                drawAlignedString(g, str, x + 1, y - 1, anchor);
                drawAlignedString(g, str, x - 1, y + 1, anchor);
                drawAlignedString(g, str, x + 1, y + 1, anchor);
            }
            g.setColor(colors[0]);
            drawAlignedString(g, str, x, y, anchor);
        }
    }

    /**
     * Borders are drawn from the innermost (the last color, inset by its index) outward; a color
     * value of 1 leaves that ring undrawn. With two colors at 20 by 20, the rings are 18 by 18 at
     * +1 and 20 by 20 at 0, and a 16 by 16 fill in the last color sits at +2.
     */
    public final void drawStrokedBorders(Canvas g, int x, int y, int width, int height, int colors[], boolean useEffects){
        for(int i=colors.length-1; i>=0; i--)
        {
            if(colors[i]!=1)
                drawInsetBorder(g, x+i, y+i, width-i*2, height-i*2, colors[i]);
        }
        drawBox(g, x+colors.length, y+colors.length, width-colors.length*2, height-colors.length*2, true, colors[colors.length-1]);
    }

    @Override
    protected final void onShow() {
        // Turns the overlay on and stops the music, so paint shows the return prompt.
        active = true;
        GameUtil.stopMusic();
        repaint();
    }

    @Override
    protected final void sizeChanged() {
        repaint();
    }

    // loads the font table from /ui.x6f; bitmap data is read only for the requested font
    public final void loadFont(int index) {
        // The file holds a UTF name and an int count, then for each font a UTF character list, an
        // int advance, an int height, an int byte size and that many glyph bytes.
        int[] indices = {index};
        try (InputStream stream = MIDPHelper.m("/ui.x6f")) {
            "".getClass();
            DataInputStream in = new DataInputStream(stream);
            String name = in.readUTF();
            int count = in.readInt();
            System.out.println(new StringBuffer().append("LoadX6Font ").append(name).append(" : ").append(count)
                    .toString());
            // These arrays are allocated anew on each call, so bitmap data an earlier call read
            // for another index is no longer held; getGlyphPixels reads it again when needed.
            fontChars = new String[count];
            charAdvances = new int[count];
            charHeights = new int[count];
            glyphBitmaps = new byte[count][];
            if (glyphCaches == null) {
                glyphCaches = new Hashtable[count];
            }
            for (int i = 0; i < count; i++) {
                if (glyphCaches[i] == null) {
                    glyphCaches[i] = new Hashtable<>();
                }
                fontChars[i] = in.readUTF();
                charAdvances[i] = in.readInt();
                charHeights[i] = in.readInt();
                int size = in.readInt();
                // glyphBitmaps was just allocated, so the first test is false here; only the
                // requested index is read, and the other fonts' bytes are skipped.
                if (glyphBitmaps[i] != null && glyphBitmaps.length != 0 || !GameUtil.containsInt(i, indices)) {
                    in.skip(size);
                } else {
                    glyphBitmaps[i] = new byte[size];
                    in.readFully(glyphBitmaps[i]);
                }
            }
            in.close();
        } catch (IOException e) {
            GameUtil.showError("loadX6Font", e);
        }
    }

    private boolean needsRotation = false;

    /**
     * Auto-repeat: the first call with the key down returns true, the next ten calls return false,
     * and after that each call returns whether the key is down. The count is shared, and only
     * resetKeyState or a release of a key seen as held restarts it.
     */
    public static boolean checkKeyHold(int keyMask) {
        if (holdFrames == 0) {
            if ((keysDown & keyMask) == 0) {
                return false;
            }
            holdFrames++;
            return true;
        } else if (holdFrames > 10) {
            return (keysDown & keyMask) != 0;
        } else {
            holdFrames++;
            return false;
        }
    }

    /**
     * Touch-button defaults are 50 by 30 at the bottom corners; instance fields initialise in
     * order, so button2X sees buttonWidth 50 and becomes 310, and buttonY becomes 330.
     */
    int buttonWidth = 50;
    int buttonHeight = 30;
    int button1X = 0;
    int button2X = 360 - buttonWidth;

    int buttonY = 360 - buttonHeight;

	/**
	 * Saves the current geometry into the saved* fields, then enlarges the buttons to 52 by 37:
	 * the first spans x -11 to 41 and the second 319 to 371, both from y 334, reaching past the
	 * 360 screen edges.
	 */
	public final void switchToLargeLayout() {
		savedButtonX = button1X;
		savedButton2X = button2X;
		savedButtonY = buttonY;
		savedButtonWidth = buttonWidth;
		savedButtonHeight = buttonHeight;
        buttonWidth = 52;
        buttonHeight = 37;
        button1X = -11;
        button2X = 370 - buttonWidth + 1;
        buttonY = 334;
	}

    // touch areas are translated into key codes
    @Override
    protected final void onPointerPressed(int x, int y) {
    	// The first button sends key 6 (mask 4096) and the second key 7 (mask 8192).
    	if (GameUtil.inRect(x, y, button1X, buttonY, button1X + buttonWidth, buttonY + buttonHeight)) {
    		onKeyPressed(6);
    	} else if (GameUtil.inRect(x, y, button2X, buttonY, button2X + buttonWidth, buttonY + buttonHeight)) {
    		onKeyPressed(7);
    	} else if (y < 15)
    	{
    		if (x < 30)
    		{
    	    	onKeyPressed(55);
    		}
    		else if (x > 330)
    		{
    	    	onKeyPressed(57);
    		}
    		else if (x > 165 && x < 195)
    		{
    			onKeyPressed(48);
    		}
    	} else {
    		// any other tap is kept for the menus that take taps (the title menu)
    		tapY = y;
    		tapX = x;
    	}
    }

    @Override
    protected final void onPointerReleased(int x, int y) {
    	// resetKeyState runs first, so any touch release clears every held key and keysPrevious is
    	// 0. The matching onKeyReleased then only records the mask in keysReleased or, on the
    	// overlay, handles mask 8192; the top-centre '0' gets no release call, but the reset has
    	// already cleared it.
    	resetKeyState();
    	if (GameUtil.inRect(x, y, button1X, buttonY, button1X + buttonWidth, buttonY + buttonHeight)) {
    		onKeyReleased(6);
    	} else if (GameUtil.inRect(x, y, button2X, buttonY, button2X + buttonWidth, buttonY + buttonHeight)) {
    		onKeyReleased(7);
    	} else if (y < 15)
    	{
    		if (x < 30)
    		{
    			onKeyReleased(55);
    		}
    		else if (x > 330)
    		{
    			onKeyReleased(57);
    		}
    	}
    }

    @Override
    protected final void onKeyPressed(int keyCode)
    {
        // On the overlay a press never reaches keysDown: mask 8192 leaves the overlay and every
        // press resets input. Otherwise the key's bit is set and waits for updateKeyState.
        int mask = mapKeyToMask(keyCode);
        if (active && !connecting) {
            if (mask == 8192) {
                active = false;
                GameUtil.replaySound();
            }
            resetKeyState();
        } else {
            keysDown |= mask;
        }
    }


}
