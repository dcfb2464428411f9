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
  private static final Matrix transform = new Matrix();
  public int width;
  public int height;

  private Image(Bitmap paramBitmap)
  {
    this.bitmap = paramBitmap;
    if (paramBitmap != null)
    {
      this.width = paramBitmap.getWidth();
      this.height = paramBitmap.getHeight();
    }
  }

  public static Image createRegion(Image paramImage, int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5)
  {
    if (paramImage == null)
      throw new NullPointerException();
    // Reset first so that no translation or scaling from an earlier call carries over into this
    // region.
    transform.reset();
    transform.setTranslate(paramInt1, paramInt2);
    Screen localScreen = DeviceManager.currentDevice;
    MIDPDevice.a(paramInt5, transform);
    Bitmap localBitmap = Bitmap.createBitmap(paramImage.bitmap, paramInt1, paramInt2, paramInt3, paramInt4, transform, true);
    if (localBitmap == null)
      throw new IllegalArgumentException("Area out of Image");
    Image localImage = new Image(localBitmap);
    localImage.mutable = false;
    return localImage;
  }

  public static Image createFromRgb(int[] paramArrayOfInt, int paramInt1, int paramInt2, boolean paramBoolean)
  {
    Bitmap localBitmap = ImageCodec.decodeRgb(paramArrayOfInt, paramInt1, paramInt2);
    if (localBitmap == null)
      throw new IllegalArgumentException();
    Image localImage = new Image(localBitmap);
    localImage.mutable = false;
    return localImage;
  }

  public static Image createFromBytes(byte[] paramArrayOfByte, int paramInt1, int paramInt2)
  {
    Bitmap localBitmap = ImageCodec.decodeBytes(paramArrayOfByte, paramInt1, paramInt2);
    if (localBitmap == null)
      return null;
    Image localImage = new Image(localBitmap);
    localImage.mutable = false;
    return localImage;
  }

  public static Image createMutable(int paramInt1, int paramInt2)
  {
    Image localImage = new Image(ImageCodec.createBlank(paramInt1, paramInt2, false, -16777216));
    localImage.mutable = true;
    return localImage;
  }

  public static Image loadFromFile(String paramString)
    throws IOException
  {
    Bitmap localBitmap = ImageCodec.decodeStream(SystemManager.openAsset(paramString));
    if (localBitmap == null){
    	throw new IOException();
    }
    Image localImage = new Image(localBitmap);
    localImage.mutable = false;
    return localImage;
  }

  public final void getRgb(int[] paramArrayOfInt, int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5, int paramInt6)
  {
    // Android's getPixels needs a stride at least as wide as the region. A shorter scan length is
    // widened to the width and keeps its sign. For example, 10 with width 16 becomes 16, and -10
    // becomes -16. A scan length of 0 becomes the negative width.
    if (Math.abs(paramInt2) < paramInt5)
      paramInt2 = (paramInt5) * (paramInt2 > 0 ? 1 : -1);
    this.bitmap.getPixels(paramArrayOfInt, paramInt1, paramInt2, paramInt3, paramInt4, paramInt5, paramInt6);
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
