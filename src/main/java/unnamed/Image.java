package unnamed;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import java.io.IOException;

import org.meteoroid.plugin.device.MIDPDevice;

/**
 * Wraps an Android Bitmap. Width and height are copied from it at construction and stay 0 when the
 * bitmap is null.
 */
public final class Image
{
  public boolean mutable;
  private Canvas graphics;
  public Bitmap bitmap;
  /**
   * One Matrix is shared by every createRegion call, so each call resets it before building its
   * own transform.
   */
  private static final Matrix matrix = new Matrix();
  public int width;
  public int height;

  private Image(Bitmap bitmap)
  {
    this.bitmap = bitmap;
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
    // Reset first so that no translation or scaling from an earlier call carries over into this
    // region.
    matrix.reset();
    matrix.setTranslate(x, y);
    Screen localScreen = DeviceManager.currentDevice;
    MIDPDevice.a(transform, matrix);
    Bitmap localBitmap = Bitmap.createBitmap(source.bitmap, x, y, width, height, matrix, true);
    if (localBitmap == null)
      throw new IllegalArgumentException("Area out of Image");
    Image localImage = new Image(localBitmap);
    localImage.mutable = false;
    return localImage;
  }

  public static Image createFromRgb(int[] rgb, int width, int height, boolean processAlpha)
  {
    Bitmap localBitmap = ImageCodec.decodeRgb(rgb, width, height);
    if (localBitmap == null)
      throw new IllegalArgumentException();
    Image localImage = new Image(localBitmap);
    localImage.mutable = false;
    return localImage;
  }

  public static Image createFromBytes(byte[] data, int offset, int length)
  {
    Bitmap localBitmap = ImageCodec.decodeBytes(data, offset, length);
    if (localBitmap == null)
      return null;
    Image localImage = new Image(localBitmap);
    localImage.mutable = false;
    return localImage;
  }

  public static Image createMutable(int width, int height)
  {
    Image localImage = new Image(ImageCodec.createBlank(width, height, false, -16777216));
    localImage.mutable = true;
    return localImage;
  }

  public static Image loadFromFile(String path)
    throws IOException
  {
    Bitmap localBitmap = ImageCodec.decodeStream(SystemManager.openAsset(path));
    if (localBitmap == null){
    	throw new IOException();
    }
    Image localImage = new Image(localBitmap);
    localImage.mutable = false;
    return localImage;
  }

  public final void getRgb(int[] rgbData, int offset, int scanLength, int x, int y, int width, int height)
  {
    // Android's getPixels needs a stride at least as wide as the region. A shorter scan length is
    // widened to the width and keeps its sign. For example, 10 with width 16 becomes 16, and -10
    // becomes -16. A scan length of 0 becomes the negative width.
    if (Math.abs(scanLength) < width)
      scanLength = width * (scanLength > 0 ? 1 : -1);
    this.bitmap.getPixels(rgbData, offset, scanLength, x, y, width, height);
  }

  /**
   * Only mutable images can be drawn on. The graphics object is created once, reused, and prepared
   * again on every request.
   */
  public final Canvas getGraphics()
  {
    if (!this.mutable)
      throw new IllegalStateException("Image is immutable");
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
