/*
 * Loads sprite animations from binary data and draws their frames onto a Canvas. Each animation
 * reads three tables in a fixed order: source rectangles in the sprite sheet, frames made of parts
 * (four shorts each: rectangle index, flag bits, x, y), and sequences of frame indices.
 * computeBounds then derives one bounding box per sequence from all three tables. draw needs
 * image, width and height, which the file constructor sets only when loadImage is true. release
 * and dispose hand the image back to the GameUtil cache and drop the tables.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.enhance.MIDPHelper;

public final class SpriteAnimation
{
	public short width;
	public short height;
	public int index;
	public String imageName;
	/**
	 * Four shorts per source rectangle (x, y, width, height in the sheet), so rectangle r starts
	 * at index r * 4.
	 */
	private short frameRects[];
	/**
	 * One array per frame with four values per part: rectangle index, flag bits (bit 0 horizontal
	 * flip, bit 1 vertical flip), x offset and y offset.
	 */
	short frameData[][];
	/**
	 * One list per sequence; the low 10 bits of each entry select a frame in frameData.
	 */
	public short sequences[][];
	/**
	 * boxLeft, boxTop, boxRight and boxBottom hold one bound per sequence, filled by
	 * computeBounds.
	 */
	public short boxLeft[];
	public short boxTop[];
	public short boxRight[];
	public short boxBottom[];
	/**
	 * Two bytes per sequence, each the high byte of a short read from the stream.
	 */
	public byte sequenceOffsets[];
	/**
	 * When true, release evicts the image through evictCacheEntry with cacheType, cacheScale and
	 * the anchor arrays instead of by category.
	 */
	public boolean hasFrameOffsets;
	public byte cacheType;
	public int cacheScale;
	public int anchorY[];
	public int anchorX[];
	public String path;
	public int imageCategory;
	public Image image;

  /**
   * Creates an empty SpriteAnimation instance.
   */
	public SpriteAnimation()
	{
		hasFrameOffsets = false;
		cacheType = -1;
	}

  /**
   * Creates a SpriteAnimation from a .bin file.
   * 
   * @param filename
   *            the name of the animation file (without extension)
   * @param category
   *            the image cache category
   * @param loadImage
   *            if true, loads the image immediately
   */
  public SpriteAnimation(String filename, int category, boolean loadImage)
      throws IOException
	{
		hasFrameOffsets = false;
		cacheType = -1;
		StringBuffer strBuf = new StringBuffer();
		// Adds a leading slash when missing, so "hero" gives path "/hero" and data file
		// "/hero.bin".
		if(!filename.startsWith("/"))
			strBuf.append("/");
		strBuf.append(filename);
		path = strBuf.toString();
		strBuf.append(".bin");
		String binPath = strBuf.toString();
    InputStream is = MIDPHelper.m(binPath);
		DataInputStream dataIn = new DataInputStream(is);
    // The data file starts with a UTF string naming the image; ".png" is appended to form
    // imageName.
    String imgFile = dataIn.readUTF();
		// The buffer is cleared so that imageName holds only the image name and not the data path.
		strBuf.delete(0, strBuf.length());

    strBuf.append(imgFile).append(".png");
		imageCategory = category;
		imageName = strBuf.toString();
		// Without loadImage, width and height stay 0, so draw crops every part to zero or negative
		// size and skips it until an image is supplied.
		if(loadImage)
     { 
			image = GameUtil.loadImageCached(imageName, imageCategory);
     
			width = (short)image.getWidth();
			height = (short)image.getHeight();
     }
		// Reads must follow the file layout: frames, then frame data, then sequences;
		// computeBounds needs all three.
		readFrames(dataIn);
		readFrameData(dataIn);
		readSequences(dataIn);
		computeBounds();
		dataIn.close();
	}

  //-----------------------------------------------------------------------------
	public static SpriteAnimation[] loadAll(long filter[])
      throws IOException
	{
		// Reads up to 75 entries from the "/a" archive, each prefixed by its size; bit i of the
		// filter (word i / 64, bit i % 64) selects entry i, so entry 70 uses filter[1] bit 6.
		// Unselected entries stay null.
		SpriteAnimation animations[] = new SpriteAnimation[75];
    InputStream is = MIDPHelper.m("/a");
		DataInputStream dataIn = new DataInputStream(is);
    // Skips the archive's two-byte header before the first entry size.
    dataIn.skip(2L);
		for(int i = 0; i < 75; i++) {
      long mask = filter[i / 64];
			int bitIndex = i % 64;
			short entrySize = dataIn.readShort();
			if((mask & 1L << bitIndex) != 0L) {
				animations[i] = new SpriteAnimation();
				animations[i].index = i;
				animations[i].readAnimation(dataIn);
			} else
			{
				// Unselected entries are skipped by their stored size, keeping the stream aligned
				// on the next entry.
				dataIn.skip(entrySize);
			}
		}

		dataIn.close();
		return animations;
	}



  //-----------------------------------------------------------------------------
	private void readFrames(DataInputStream dataIn)
      throws IOException
	{
    // The count is an int, and each rectangle value is read as an int and truncated to a short.
    int numFrames = dataIn.readInt();
		frameRects = new short[numFrames * 4];
		for(int i = 0; i < numFrames; i++) {
			frameRects[i * 4 + 0] = (short)dataIn.readInt();
			frameRects[i * 4 + 1] = (short)dataIn.readInt();
			frameRects[i * 4 + 2] = (short)dataIn.readInt();
			frameRects[i * 4 + 3] = (short)dataIn.readInt();
		}
	}

  //-----------------------------------------------------------------------------
	private void readFrameData(DataInputStream dataIn)
      throws IOException
	{
    // The frame count is one unsigned byte, so there are at most 255 frames; two bytes before each
    // frame's part count are skipped.
    int numGroups = dataIn.readUnsignedByte();
		frameData = new short[numGroups][];
		for(int i = 0; i < numGroups; i++) {
			dataIn.skipBytes(2);
      int numShortsInFrame = dataIn.readUnsignedByte();
			frameData[i] = new short[numShortsInFrame * 4 ];
			for(int j = 0; j < numShortsInFrame * 4 ; j++)
				frameData[i][j] = (short)dataIn.readUnsignedShort();
		}


	}

  //-----------------------------------------------------------------------------
	private void readSequences(DataInputStream dataIn)
      throws IOException
	{
    int numSequences = dataIn.readUnsignedByte();
		sequences = new short[numSequences][];
		boxLeft = new short[numSequences];
		boxRight = new short[numSequences];
		boxTop = new short[numSequences];
		boxBottom = new short[numSequences];
		sequenceOffsets = new byte[numSequences * 2];
		for(int i = 0; i < numSequences; i++) {
			dataIn.skipBytes(1);
			// Each sequence skips one byte, then a length byte gives the number of two-byte
			// entries.
			int len = dataIn.readUnsignedByte();

			sequences[i] = new short[len];

			for(int j = 0; j < len; j++) {
				int b1 = dataIn.readUnsignedByte();
				int b2 = dataIn.readUnsignedByte();
				// Entries are little-endian: bytes 0x05, 0x01 give 0x0105 = 261.
				sequences[i][j] = (short)(b1 + (b2 << 8));  //16进制左移八位  相当于 +00 

			}

			// Each offset is the high byte of a big-endian short, so 0x0A00 gives 10.
			sequenceOffsets[i * 2 + 0] = (byte)(dataIn.readShort() >> 8);
			sequenceOffsets[i * 2 + 1] = (byte)(dataIn.readShort() >> 8);
		}

	}

  //-----------------------------------------------------------------------------
	private void readAnimation(DataInputStream dataIn)
      throws IOException
	{
    // An archive entry holds the image name without ".png", an offset flag, optional cache data
    // and then the same three tables.
    imageName = dataIn.readUTF();

		hasFrameOffsets = dataIn.readBoolean();
		if(hasFrameOffsets) {
      cacheType = dataIn.readByte();
      cacheScale = dataIn.readInt();
      // The stored short is halved for the count, so 8 yields 4 entries in each anchor array; all
      // Y values come first, then all X values.
      int sz = dataIn.readShort() / 2;
			anchorY = new int[sz];
			anchorX = new int[sz];
			for(int i = 0; i < sz; i++)
        anchorY[i] = dataIn.readInt();
			for(int i = 0; i < sz; i++)
        anchorX[i] = dataIn.readInt();
		}
		readFrames(dataIn);
		readFrameData(dataIn);
		readSequences(dataIn);
		computeBounds();
	}

  //-----------------------------------------------------------------------------
	private void computeBounds()
	{
		// Each sequence's box is the union of the part rectangles of every frame it references.
		for(int i = 0; i < sequences.length; i++)
		{
      // Extreme start values let the first part replace them; a sequence with no drawable parts
      // ends with left 9999 and right -9999.
      int min_y = 9999;
      int min_x = 9999;
			int max_y = -9999;
			int max_x = -9999;

    for(int j = 0; j < sequences[i].length; j++)
    { 
      boxLeft[i] = 0;
      boxRight[i] = 0;
      boxTop[i] = 0;
      boxBottom[i] = 0;	
      int frameIndex = sequences[i][j] & 0x03ff;
      // A bad frame or rectangle index raises an exception that is printed; the rest of that frame
      // is skipped and the box keeps the parts gathered so far.
      try{
				short frame[] = frameData[frameIndex];
				for(int dx = 0; dx < frame.length; dx += 4)
				{ 
          int sprite_index = (frame[dx] & 0x0000ffff) << 2;

					int flags = frame[dx + 1] & 0x0000ffff;
          int partWidth = frameRects[sprite_index + 2];
          int partHeight = frameRects[sprite_index + 3];
				if(partWidth <= 0 || partHeight <= 0)
						continue;
					boolean flip_x = (0 != 0) ^ ((flags & 1) != 0);
					boolean flip_y = (0 != 0) ^ ((flags & 2) != 0);

          int x = 0 + frame[dx + 2];
          int y = 0 + frame[dx + 3];
				// A flipped part extends back from its offset: x 10 and width 20 span -10 to 10.
				if(flip_x)
						x -= partWidth;
 				if(flip_y)
						y -= partHeight;
					int right = x + partWidth;
					int bottom = y + partHeight;
				if(x < min_x)
						min_x = x;
 				if(right > max_x)
						max_x = right;
 				if(y < min_y)
						min_y = y;
 				if(bottom > max_y)
						max_y = bottom;
				}
			} catch(Exception e)
			{
				e.printStackTrace();
			} 
		}
			boxLeft[i] = (short)min_x;
			boxRight[i] = (short)max_x;
			boxTop[i] = (short)min_y;
			boxBottom[i] = (short)max_y;
			}
  }

  //-----------------------------------------------------------------------------
	public final void draw(Canvas g, int pos_x, int pos_y, boolean use_mirror, boolean use_flip, int animIndex)
	{
		// animIndex selects a frame directly, not a sequence.
		short pixtureFrameInfo[] = frameData[animIndex];

		for(int i = 0; i < pixtureFrameInfo.length; i += 4)
		{

      int frameRectIndex = (pixtureFrameInfo[i] & 0xffff) << 2;
      int frameAttr = pixtureFrameInfo[i + 1] & 0xffff;
      int frameXInSheet = frameRects[frameRectIndex]; 
			int frameYInSheet = frameRects[frameRectIndex + 1];
			short frameWidth = frameRects[frameRectIndex + 2];
			short frameHeight = frameRects[frameRectIndex + 3];
			// Parts reaching past the sheet edge are cropped: x 100, width 40 and sheet width 120
			// give width 20.
			if(frameXInSheet + frameWidth > width)
          frameWidth = (short)(width - frameXInSheet);
			if(frameYInSheet + frameHeight > height)
          frameHeight = (short)(height - frameYInSheet);
			if(frameWidth <= 0 || frameHeight <= 0)
        continue;

      // Each part's own flip bit is XORed with the call-wide flag, so mirroring an already flipped
      // part draws it unflipped.
      boolean use_h_mirror = (use_mirror) ^ ((frameAttr & 0x01) != 0);
      boolean use_v_mirror = (use_flip) ^ ((frameAttr & 0x02) != 0);
      // Mirroring negates the part's offset around pos_x; pos_y is handled the same way when
      // flipping.
      int drawX = ((use_mirror ? -pixtureFrameInfo[i + 2] : pixtureFrameInfo[i + 2]) + pos_x);
      int drawY = ((use_flip ? -pixtureFrameInfo[i + 3] : pixtureFrameInfo[i + 3]) + pos_y);
   		if(use_h_mirror)
          drawX -= frameWidth;

      if(use_v_mirror) 
          drawY -= frameHeight;

			int transform = UiScreen.encodeFlags(use_h_mirror, use_v_mirror);

      // skip parts that lie completely outside the 360 pixel wide screen
      if(drawX + frameWidth < 0 || drawX >= 360)
				continue;
      int clipY;
      int clipHeight;
      // Parts starting above UiScreen.scrollOffset are clipped to start there: drawY 90, offset
      // 100 and height 30 give clipY 100 and height 20.
      if(drawY < UiScreen.scrollOffset) {
          clipHeight = drawY - UiScreen.scrollOffset + frameHeight;
          clipY = UiScreen.scrollOffset;
			} else {
          clipHeight = frameHeight;
          clipY = drawY;
			}
      if(clipY + clipHeight > UiScreen.screenWidth)
          clipHeight = UiScreen.screenWidth - clipY;
      int clipX;
      int clipWidth;
      if(drawX < 0) {
          clipWidth = frameWidth + drawX;
          clipX = 0;
			} else {
          clipWidth = frameWidth;
          clipX = drawX;
			}
      if(clipX + clipWidth > 360)
          clipWidth = 360 - clipX;
      g.setClip(clipX, clipY, clipWidth, clipHeight);
      g.clipRect(clipX, clipY, clipWidth, clipHeight);
      int srcX;
			int srcY;
      // drawRegion transforms the whole image, so a mirrored source rectangle is measured from the
      // opposite edge; blitting at drawX - srcX puts that region at drawX, and the clip shows only
      // the part.
      if(use_h_mirror)
        srcX = width - frameXInSheet - frameWidth;
				else
        srcX = frameXInSheet;
			if(use_v_mirror)
        srcY = height - frameYInSheet - frameHeight;
			else
        srcY = frameYInSheet;
      int blitX = drawX - srcX;
 			int blitY = drawY - srcY;
			if(transform == 0)
        g.drawImage(image, blitX, blitY, 20);
			else
        g.drawRegion(image, 0, 0, width, height, transform, blitX, blitY, 0);
		}
      // Restores the full clip after the loop so later drawing is not limited to the last part's
      // clip.
      g.setClip(0, 0, 360, 360);
      g.clipRect(0, 0, 360, 360);
	}

  //-----------------------------------------------------------------------------
	public final void release()
	{
		// Does nothing without an image; because image is nulled afterwards, a second call also
		// does nothing.
		if(image != null)
		{
			if(hasFrameOffsets)
      {
        GameUtil.evictCacheEntry(imageName, cacheType, cacheScale, anchorY, anchorX);
      }
			else
      {
      	GameUtil.evictImageVariant(imageName, imageCategory);
      }
			image = null;
		}
	}

  //-----------------------------------------------------------------------------
  public final void dispose()
  {
    // release runs first because eviction needs imageName, which is cleared next; after dispose,
    // draw and computeBounds would hit null tables.
    release();
    imageName = null;
    frameRects = null;
    frameData = null;
    sequences = null;
    sequenceOffsets = null;
  }

  //-----------------------------------------------------------------------------
	public final String toString()
	{
    return (new StringBuffer()).append("anim:").append(path).append("   image:").append(imageName).toString();
	}
}
