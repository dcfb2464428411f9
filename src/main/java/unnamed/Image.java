/*
 * Wraps an Android Bitmap and its size, built through static factories. Only createMutable makes a
 * mutable image, and only a mutable image gives out a drawing surface, which getGraphics creates
 * on first use and reuses.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import java.io.IOException;

import org.meteoroid.plugin.device.MIDPDevice;

public final class Image
{
  public boolean mutable;
  private Canvas graphics;
  public Bitmap bitmap;
  /**
   * Shared by every createRegion call and reset at its start, so no earlier transform carries
   * over.
   */
  private static final Matrix matrix = new Matrix();
  public int width;
  public int height;

  private Image(Bitmap bitmap)
  {
    this.bitmap = bitmap;
    // A null bitmap leaves width and height at 0.
    if (bitmap != null)
    {
      this.width = bitmap.getWidth();
      this.height = bitmap.getHeight();
    }
  }

  public static Image createRegion(Image source, int x, int y, int width, int height, int transform)
  {
    if (source == null)
      throw new NullPointerException();
    matrix.reset();
    matrix.setTranslate(x, y);
    Screen localScreen = DeviceManager.currentDevice;
    MIDPDevice.a(transform, matrix);
    Bitmap bitmap = Bitmap.createBitmap(source.bitmap, x, y, width, height, matrix, true);
    if (bitmap == null)
      throw new IllegalArgumentException("Area out of Image");
    Image image = new Image(bitmap);
    image.mutable = false;
    return image;
  }

  public static Image createFromRgb(int[] rgb, int width, int height, boolean processAlpha)
  {
    Bitmap bitmap = ImageCodec.decodeRgb(rgb, width, height);
    if (bitmap == null)
      throw new IllegalArgumentException();
    Image image = new Image(bitmap);
    image.mutable = false;
    return image;
  }

  public static Image createFromBytes(byte[] data, int offset, int length)
  {
    Bitmap bitmap = ImageCodec.decodeBytes(data, offset, length);
    // Unlike createRegion and createFromRgb, which throw when no bitmap comes back, this returns
    // null; loadFromFile throws IOException instead.
    if (bitmap == null)
      return null;
    Image image = new Image(bitmap);
    image.mutable = false;
    return image;
  }

  public static Image createMutable(int width, int height)
  {
    Image image = new Image(ImageCodec.createBlank(width, height, false, -16777216));
    image.mutable = true;
    return image;
  }

  public static Image loadFromFile(String path)
    throws IOException
  {
    Bitmap bitmap = ImageCodec.decodeStream(SystemManager.openAsset(path));
    if (bitmap == null){
    	throw new IOException();
    }
    Image image = new Image(bitmap);
    image.mutable = false;
    return image;
  }

  public final void getRgb(int[] rgbData, int offset, int scanLength, int x, int y, int width, int height)
  {
    // Widens a stride shorter than width to width, keeping its sign: with width 16, 10 becomes 16,
    // -10 becomes -16, and 0 becomes -16 because 0 is not above 0.
    if (Math.abs(scanLength) < width)
      scanLength = width * (scanLength > 0 ? 1 : -1);
    this.bitmap.getPixels(rgbData, offset, scanLength, x, y, width, height);
  }

  public final Canvas getGraphics()
  {
    if (!this.mutable)
      throw new IllegalStateException("Image is immutable");
    // The surface is made once and kept; prepare runs on every call before it is returned.
    if (this.graphics == null)
      this.graphics = new MIDPDevice.d(this.bitmap);
    this.graphics.prepare();
    return this.graphics;
  }

  public final int getHeight()
  {
    return this.height;
  }

  public final int getWidth()
  {
    return this.width;
  }

  public final boolean isMutable()
  {
    return this.mutable;
  }
}
