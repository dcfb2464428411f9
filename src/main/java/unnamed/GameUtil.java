/*
 * Static helpers for a MIDP game: integer math and color blending, text wrapping into lines,
 * rectangle tests, resource package reading, music playback and cached image variants. Image
 * variants are made by reading a PNG's raw bytes and locating one chunk with findDataOffset.
 * applyImageFilter or replaceColors then rewrites that chunk's RGB triplets, the chunk's CRC-32 is
 * recomputed and the bytes are decoded again. Results are kept in cacheOne or cacheTwo through
 * activeCache, which each public image entry point selects with switchCache before any lookup. The
 * text helpers share the textLines vector, and the music code shares one Player with soundId,
 * looping and volume, so a muted track can be resumed later.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.enhance.MIDPHelper;
import javax.microedition.media.Control;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;

/**
 * All members are static and none is synchronized; the caches, the current Player, dataLength and
 * textLines are shared by every caller.
 */
public final class GameUtil
{
  /**
   * The result is always within 0 to 100 inclusive, e.g. 140 gives 100 and -3 gives 0.
   */
  public static int clampPercent(int value, int alpha)
  {
    return clamp(value, 0, 100);
  }

  /**
   * Linearly interpolates each of the four 8-bit channels from srcColor toward dstColor by
   * currentAlpha/maxAlpha with integer division; steps outside the open range (0, maxAlpha) return
   * an endpoint unchanged. Example: maxAlpha 4, currentAlpha 1, source red 0 and target red 200
   * gives red 0 + 200*1/4 = 50.
   */
  public static int blendColor(int currentAlpha, int maxAlpha, int srcColor, int dstColor)
  {
    if (currentAlpha <= 0) {
      return srcColor;
    }

    if (currentAlpha >= maxAlpha) {
      return dstColor;
    }

    // srcColor 已经是 ARGB 分拆数据
    int r = srcColor >> 16 & 0xFF;
    int g = srcColor >> 8 & 0xFF;
    int b = srcColor & 0xFF;
    int a = srcColor >> 24 & 0xFF;

    // Channel differences may be negative; adding the signed delta scaled by currentAlpha/maxAlpha
    // keeps each result between the two endpoint channels.
    int dstR = (dstColor >> 16 & 0xFF) - r;
    int dstG = (dstColor >> 8 & 0xFF) - g;
    int dstB = (dstColor & 0xFF) - b;
    int dstA= (dstColor >> 24 & 0xFF) - a;

    r += dstR * currentAlpha / maxAlpha;
    g += dstG * currentAlpha / maxAlpha;
    b += dstB * currentAlpha / maxAlpha;
    a += dstA * currentAlpha / maxAlpha;

    // Channels are added rather than OR-ed; each stays within 0..255, so the sum equals the packed
    // ARGB value, which is negative as an int when alpha is 128 or more.
    return ((a << 24) + (r << 16) + (g << 8) + b);
  }

  /**
   * Linear scan returning the first matching index, or -1 when val is absent or items is empty.
   */
  public static int indexOf(int val, int[] items)
  {
    for (int i = 0; i < items.length; i++)
    {
      if (val == items[i])
        return i;
    }

    return -1;
  }

  /**
   * Same scan over shorts; each element is widened to int before comparing, so a val outside the
   * short range never matches.
   */
  public static int indexOfShort(int val, short[] items)
  {
    for (int i = 0; i < items.length; i++)
    {
      if (val == items[i])
        return i;
    }

    return -1;
  }

  /**
   * Widest first line among the strings, as measured by measureText in smallFont pixels; 0 for an
   * empty array.
   */
  public static int maxStringWidth(String[] strings)
  {
    int x = 0;
    for (int i = 0; i < strings.length; i++) {
      int w = measureText(strings[i]);
      if (w > x) {
        x = w;
      }
    }
    return x;
  }

  /**
   * Packs three unsigned bytes into a 24-bit RGB value with no alpha, e.g. bytes -1, 0, 16 give
   * 0xFF0010; used to compare stored triplets against an int color.
   */
  private static long packRgb(byte r, byte g, byte b)
  {
    return ((long)(r & 0xFF) << 16) + ((long)(g & 255) << 8) + (b & 255);
  }

  /**
   * Reads four bytes as a big-endian 32-bit value; the sum is computed in int and then widened to
   * long.
   */
  private static long packArgb(byte a, byte r, byte g, byte b) {
    return ((a & 0xFF) << 24) + ((r & 0xFF) << 16) + ((g & 255) << 8) + (b & 255);
  }

  /**
   * Standard reflected CRC-32 (polynomial 0xEDB88320, initial and final value 0xFFFFFFFF), the
   * checksum PNG stores after each chunk. The 256-entry table is rebuilt on every call, and only
   * the low 32 bits of the returned long are set.
   */
  private static long crc32(byte[] bytes, int begin, int count)
  {
    long[] crc = new long[256];

    for (int n = 0; n < 256; n++) {
      int c = n;
      for (int k = 0; k < 8; k++)
        if ((c & 1) == 1)
          c = c >>> 1 ^ 0xEDB88320;
        else {
          c >>>= 1;
        }
      crc[n] = (c & 0xFFFFFFFFL);
    }

    long value = 0xFFFFFFFFL;
    for (int i = begin; i < begin + count; i++) {
      // Each byte indexes the table with the low 8 bits of value XOR the byte; the 0xFF mask
      // removes the sign extension of a negative byte.
      value = crc[(int)(0xFF & (value ^ bytes[i]))] ^ value >> 8;
    }

    return value ^ 0xFFFFFFFFL;
  }

  /**
   * Only color is used: the swatch is always 32 by 32 and is cached in cacheTwo.
   */
  public static Image getSwatch(int color, int argb, int id)
  {
    switchCache(2);
    return buildSwatch(color, 32, 32);
  }

  /**
   * Returns null on screens that are not large. Otherwise it adds amount to every non-zero pixel
   * read as an ARGB int, leaving zero pixels (fully transparent black) untouched, and builds a new
   * image with alpha processing enabled. A failed getRgb is printed and leaves src all zeros.
   */
  public static Image brightenImage(int amount, Image img)
  {
    if (!UiScreen.isLargeScreen) {
      return null;
    }
    int w = img.getWidth();
    int h = img.getHeight();
    int[] src = new int[w * h];
    int[] dst = new int[w * h];
    try {
      img.getRgb(src, 0, w, 0, 0, w, h); } catch (Exception e) {
      e.printStackTrace();
    }
    for (int i = 0; i < src.length; i++) {
      dst[i] = (src[i] + (src[i] == 0 ? 0 : amount));
    }
    return Image.createFromRgb(dst, w, h, true);
  }

  /**
   * alpha is a percentage, and values below 0 or at 100 and above return the same image. Otherwise
   * every pixel with a non-zero alpha byte gets alpha*255/100 as its new alpha, e.g. 50 gives 127
   * (0x7F); fully transparent pixels stay transparent.
   */
  public static Image fadeImage(Image img, int alpha)
  {
    if (alpha < 0 || alpha >= 100)
      return img;
    alpha = alpha * 255 / 100;
    int[] data = new int[img.getWidth() * img.getHeight()];
    img.getRgb(data, 0, img.getWidth(), 0, 0, img.getWidth(), img.getHeight());
    alpha <<= 24;
    for (int i = 0; i < data.length; i++)
    {
      // Signed shift, so alpha bytes of 128 or more read as negative; only the zero test matters
      // here.
      int a = data[i] >> 24;
      if (a != 0) {
        data[i] = (data[i] & 0xFFFFFF | alpha);
      }
    }
    return Image.createFromRgb(data, img.getWidth(), img.getHeight(), true);
  }

  /**
   * alpha is passed as the type code of getImageByType, and the lookup uses cacheOne.
   */
  public static Image loadImageCached(String path, int alpha)
  {
    switchCache(1);
    return getImageByType(path, alpha);
  }

  /**
   * Reads the whole PNG file, locates the chunk with findDataOffset and rewrites its bytes in
   * place as RGB triplets according to filter, with rgbX, rgbY and rgbZ as that filter's
   * parameters. The chunk CRC is then recomputed and the bytes are decoded into a new Image.
   * GameUtil.dataLength must hold the length set by that same findDataOffset call. Unknown filter
   * codes leave the bytes unchanged and only rewrite the CRC.
   */
  private static Image applyImageFilter(String imageFilePathName, int filter, int rgbX, int rgbY, int rgbZ)
  {
    byte[] imgRef = readAllBytes(imageFilePathName);
    int startIndex = findDataOffset(imgRef);
    switch (filter)
    {
    // Tint: the grey average of each triplet scales from color rgbX at grey 0 up to white at grey
    // 255; e.g. rgbX red 100 and grey 51 gives 100 + 155*51/255 = 131.
    case 0:
      for (int i = 0; i < GameUtil.dataLength; i += 3) {
        int rgbAvg = ((imgRef[(startIndex + i)] & 0xFF) + 
          (imgRef[(startIndex + i + 1)] & 0xFF) + 
          (imgRef[(startIndex + i + 2)] & 0xFF)) / 3;

        int bgRed = rgbX >> 16 & 0xFF;
        int bgGreen = rgbX >> 8 & 0xFF;
        int bgBlue = rgbX & 0xFF;
        imgRef[(startIndex + i)] = (byte)(bgRed + (255 - bgRed) * rgbAvg / 255);
        imgRef[(startIndex + i + 1)] = (byte)(bgGreen + (255 - bgGreen) * rgbAvg / 255);
        imgRef[(startIndex + i + 2)] = (byte)(bgBlue + (255 - bgBlue) * rgbAvg / 255);
      }
      break;
    // Blends toward color rgbZ by the fraction rgbX/rgbY; with rgbX 1 and rgbY 3, a red of 0
    // moving toward 255 becomes 0 + 255*1/3 = 85. rgbY must be non-zero.
    case 1:
      int fgRed = rgbZ >> 16 & 0xFF;
      int fgGreen = rgbZ >> 8 & 0xFF;
      int fgBlue = rgbZ & 0xFF;
      for (int i = 0; i < GameUtil.dataLength; i += 3) {
        int redSrc = imgRef[(startIndex + i)] & 0xFF;
        int greenSrc = imgRef[(startIndex + i + 1)] & 0xFF;
        int bleuSrc = imgRef[(startIndex + i + 2)] & 0xFF;
        imgRef[(startIndex + i)] = (byte)(redSrc + (fgRed - redSrc) * rgbX / rgbY);
        imgRef[(startIndex + i + 1)] = (byte)(greenSrc + (fgGreen - greenSrc) * rgbX / rgbY);
        imgRef[(startIndex + i + 2)] = (byte)(bleuSrc + (fgBlue - bleuSrc) * rgbX / rgbY);
      }
      break;
    // Contrast around 128 with factor (rgbX+256)^2/65536: rgbX 0 leaves values unchanged, and rgbX
    // 64 gives factor 1.5625, so 200 becomes (72*102400 >> 16) + 128 = 240. Results are clamped to
    // 0..255.
    case 2:
      for (int i = 0; i < GameUtil.dataLength; i += 3) {
        int redSrc = imgRef[(startIndex + i)] & 0xFF;
        int greenSrc = imgRef[(startIndex + i + 1)] & 0xFF;
        int bleuSrc = imgRef[(startIndex + i + 2)] & 0xFF;
        imgRef[(startIndex + i)] = (byte)clamp(((redSrc - 128) * ((rgbX + 256) * (rgbX + 256)) >> 16) + 128, 0, 255);
        imgRef[(startIndex + i + 1)] = (byte)clamp(((greenSrc - 128) * ((rgbX + 256) * (rgbX + 256)) >> 16) + 128, 0, 255);
        imgRef[(startIndex + i + 2)] = (byte)clamp(((bleuSrc - 128) * ((rgbX + 256) * (rgbX + 256)) >> 16) + 128, 0, 255);
      }
      break;
    // Inverts each channel: XOR with 0xFF flips the low 8 bits, which the byte cast keeps.
    case 3:
      for (int i = 0; i < GameUtil.dataLength; i += 3) {
        int redSrc = imgRef[(startIndex + i)] ^ 0xFF;
        int greenSrc = imgRef[(startIndex + i + 1)] ^ 0xFF;
        int bleuSrc = imgRef[(startIndex + i + 2)] ^ 0xFF;
        imgRef[(startIndex + i)] = (byte)redSrc;
        imgRef[(startIndex + i + 1)] = (byte)greenSrc;
        imgRef[(startIndex + i + 2)] = (byte)bleuSrc;
      }
      break;
    // Grey: each channel becomes the integer average of the three.
    case 4:
      for (int i = 0; i < GameUtil.dataLength; i += 3) {
        int luminanceAvg = ((imgRef[(startIndex + i)] & 0xFF) + 
          (imgRef[(startIndex + i + 1)] & 0xFF) + 
          (imgRef[(startIndex + i + 2)] & 0xFF)) / 3;
        imgRef[(startIndex + i)] = (byte)luminanceAvg;
        imgRef[(startIndex + i + 1)] = (byte)luminanceAvg;
        imgRef[(startIndex + i + 2)] = (byte)luminanceAvg;
      }
      break;
    // Threshold: a triplet whose channel sum is at most rgbX becomes black, and any other becomes
    // white (byte -1 is 0xFF).
    case 5:
      for (int i = 0; i < GameUtil.dataLength; i += 3) {
        if ((imgRef[(startIndex + i)] & 0xFF) + 
          (imgRef[(startIndex + i + 1)] & 0xFF) + 
          (imgRef[(startIndex + i + 2)] & 0xFF) <= rgbX) {
          imgRef[(startIndex + i)] = 0;
          imgRef[(startIndex + i + 1)] = 0;
          imgRef[(startIndex + i + 2)] = 0;
        } else {
          imgRef[(startIndex + i)] = -1;
          imgRef[(startIndex + i + 1)] = -1;
          imgRef[(startIndex + i + 2)] = -1;
        }

      }

      break;
    // Greys only triplets whose channel sum exceeds rgbX, so darker entries keep their color.
    case 6:
      for (int i = 0; i < GameUtil.dataLength; i += 3) {
        int redSrc = imgRef[(startIndex + i)] & 0xFF;
        int greenSrc = imgRef[(startIndex + i + 1)] & 0xFF;
        int bleuSrc = imgRef[(startIndex + i + 2)] & 0xFF;
        if (redSrc + greenSrc + bleuSrc > rgbX) {
          int rgbAvg = (redSrc + greenSrc + bleuSrc) / 3;
          imgRef[(startIndex + i)] = (byte)rgbAvg;
          imgRef[(startIndex + i + 1)] = (byte)rgbAvg;
          imgRef[(startIndex + i + 2)] = (byte)rgbAvg;
        }
      }

      break;
    // Adds the channels of color rgbX, clamped at 255.
    case 7:
      for (int i = 0; i < GameUtil.dataLength; i += 3) {
        int redSrc = imgRef[(startIndex + i)] & 0xFF;
        int greenSrc = imgRef[(startIndex + i + 1)] & 0xFF;
        int bleuSrc = imgRef[(startIndex + i + 2)] & 0xFF;
        imgRef[(startIndex + i)] = (byte)clamp(redSrc + (rgbX >> 16 & 0xFF), 0, 255);
        imgRef[(startIndex + i + 1)] = (byte)clamp(greenSrc + (rgbX >> 8 & 0xFF), 0, 255);
        imgRef[(startIndex + i + 2)] = (byte)clamp(bleuSrc + (rgbX & 0xFF), 0, 255);
      }
      break;
    // Every triplet not exactly equal to color rgbX is replaced by color rgbZ.
    case 8:
      for (int i = 0; i < GameUtil.dataLength; i += 3) {
        if (packRgb(imgRef[(startIndex + i)], imgRef[(startIndex + i + 1)], imgRef[(startIndex + i + 2)]) != rgbX) {
          imgRef[(startIndex + i)] = (byte)(rgbZ >> 16 & 0xFF);
          imgRef[(startIndex + i + 1)] = (byte)(rgbZ >> 8 & 0xFF);
          imgRef[(startIndex + i + 2)] = (byte)(rgbZ & 0xFF);
        }
      }

      break;
    // Greys every triplet except those exactly equal to color rgbX.
    case 9:
      for (int i = 0; i < GameUtil.dataLength; i += 3) {
        if (packRgb(imgRef[(startIndex + i)], imgRef[(startIndex + i + 1)], imgRef[(startIndex + i + 2)]) != rgbX) {
          int rgbAvg = ((imgRef[(startIndex + i)] & 0xFF) + 
            (imgRef[(startIndex + i + 1)] & 0xFF) + 
            (imgRef[(startIndex + i + 2)] & 0xFF)) / 3;
          imgRef[(startIndex + i)] = (byte)rgbAvg;
          imgRef[(startIndex + i + 1)] = (byte)rgbAvg;
          imgRef[(startIndex + i + 2)] = (byte)rgbAvg;
        }
      }
      break;
    // For triplets not equal to rgbX, clears the low rgbX bits of each channel, e.g. rgbX 4 turns
    // 0xB7 into 0xB0.
    case 10:
      for (int i = 0; i < GameUtil.dataLength; i += 3) {
        if (packRgb(imgRef[(startIndex + i)], imgRef[(startIndex + i + 1)], imgRef[(startIndex + i + 2)]) != rgbX) {
          int redSrc = imgRef[(startIndex + i)] & 0xFF;
          int greenSrc = imgRef[(startIndex + i + 1)] & 0xFF;
          int bleuSrc = imgRef[(startIndex + i + 2)] & 0xFF;
          imgRef[(startIndex + i)] = (byte)(redSrc >> rgbX << rgbX);
          imgRef[(startIndex + i + 1)] = (byte)(greenSrc >> rgbX << rgbX);
          imgRef[(startIndex + i + 2)] = (byte)(bleuSrc >> rgbX << rgbX);
        }
      }
      break;
    // Subtracts the channels of color rgbX, clamped at 0.
    case 11:
      for (int i = 0; i < GameUtil.dataLength; i += 3) {
        int redSrc = imgRef[(startIndex + i)] & 0xFF;
        int greenSrc = imgRef[(startIndex + i + 1)] & 0xFF;
        int bleuSrc = imgRef[(startIndex + i + 2)] & 0xFF;
        imgRef[(startIndex + i)] = (byte)clamp(redSrc - (rgbX >> 16 & 0xFF), 0, 255);
        imgRef[(startIndex + i + 1)] = (byte)clamp(greenSrc - (rgbX >> 8 & 0xFF), 0, 255);
        imgRef[(startIndex + i + 2)] = (byte)clamp(bleuSrc - (rgbX & 0xFF), 0, 255);
      }
      break;
    // Each output channel is a weighted sum of the inputs in 1/65536 units. The red weights add up
    // to about 1.35, so white 255 gives 344 before clamping to 255.
    case 12:
      for (int i = 0; i < GameUtil.dataLength; i += 3) {
        int redSrc = imgRef[(startIndex + i)] & 0xFF;
        int greenSrc = imgRef[(startIndex + i + 1)] & 0xFF;
        int bleuSrc = imgRef[(startIndex + i + 2)] & 0xFF;
        imgRef[(startIndex + i)] = (byte)clamp((redSrc * 25756 + greenSrc * 50397 + bleuSrc * 12386) >> 16, 0, 255);
        imgRef[(startIndex + i + 1)] = (byte)clamp((redSrc * 22872 + greenSrc * 44958 + bleuSrc * 11010) >> 16, 0, 255);
        imgRef[(startIndex + i + 2)] = (byte)clamp((redSrc * 17826 + greenSrc * 34996 + bleuSrc * 8585) >> 16, 0, 255);
      }
      break;
    // Squares each channel and divides by 256, darkening mid tones: 128 becomes 64 and 255 becomes
    // 254.
    case 13:
      for (int i = 0; i < GameUtil.dataLength; i += 3) {
        int redSrc = imgRef[(startIndex + i)] & 0xFF;
        int greenSrc = imgRef[(startIndex + i + 1)] & 0xFF;
        int bleuSrc = imgRef[(startIndex + i + 2)] & 0xFF;
        imgRef[(startIndex + i)] = (byte)(redSrc * redSrc / 256);
        imgRef[(startIndex + i + 1)] = (byte)(greenSrc * greenSrc / 256);
        imgRef[(startIndex + i + 2)] = (byte)(bleuSrc * bleuSrc / 256);
      }
      break;
    // Red and green become the grey average, and blue is set to 255 for every triplet.
    case 14:
      for (int i = 0; i < GameUtil.dataLength; i += 3) {
        int rgbAvg = ((imgRef[(startIndex + i)] & 0xFF) + 
          (imgRef[(startIndex + i + 1)] & 0xFF) + 
          (imgRef[(startIndex + i + 2)] & 0xFF)) / 3;
        imgRef[(startIndex + i)] = (byte)clamp(rgbAvg * 255 / 255 + 0, 0, 255);
        imgRef[(startIndex + i + 1)] = (byte)clamp(rgbAvg * 255 / 255 + 0, 0, 255);
        imgRef[(startIndex + i + 2)] = (byte)clamp(rgbAvg * 0 / 255 + 255, 0, 255);
      }
      break;
    // Each channel becomes the product of the other two divided by 256, e.g. green 128 and blue
    // 128 give red 64.
    case 15:
      for (int i = 0; i < GameUtil.dataLength; i += 3) {
        int redSrc = imgRef[(startIndex + i)] & 0xFF;
        int greenSrc = imgRef[(startIndex + i + 1)] & 0xFF;
        int bleuSrc = imgRef[(startIndex + i + 2)] & 0xFF;
        imgRef[(startIndex + i)] = (byte)clamp(greenSrc * bleuSrc / 256, 0, 255);
        imgRef[(startIndex + i + 1)] = (byte)clamp(bleuSrc * redSrc / 256, 0, 255);
        imgRef[(startIndex + i + 2)] = (byte)clamp(redSrc * greenSrc / 256, 0, 255);
      }
      break;
    // Each channel becomes a signed square of the difference of the other two, divided by 128.
    // Negative results clamp to 0, so only one sign of each difference shows.
    case 16:
      for (int i = 0; i < GameUtil.dataLength; i += 3) {
        int redSrc = imgRef[(startIndex + i)] & 0xFF;
        int greenSrc = imgRef[(startIndex + i + 1)] & 0xFF;
        int bleuSrc = imgRef[(startIndex + i + 2)] & 0xFF;
        imgRef[(startIndex + i)] = (byte)clamp(Math.abs(greenSrc - bleuSrc) * (greenSrc - bleuSrc) / 128, 0, 255);
        imgRef[(startIndex + i + 1)] = (byte)clamp((redSrc - bleuSrc) * Math.abs(redSrc - bleuSrc) / 128, 0, 255);
        imgRef[(startIndex + i + 2)] = (byte)clamp((redSrc - greenSrc) * Math.abs(redSrc - greenSrc) / 128, 0, 255);
      }
    }

    // The CRC covers the four type bytes before the data plus the data itself, and is written
    // big-endian right after the data, where the PNG chunk keeps it.
    long newCrc = crc32(imgRef, startIndex - 4, GameUtil.dataLength + 4);
    writeInt32(imgRef, startIndex + GameUtil.dataLength, newCrc);
    return Image.createFromBytes(imgRef, 0, imgRef.length);
  }

  /**
   * Recolored variants are always looked up and stored in cacheOne.
   */
  public static Image loadRecoloredImage(String path, int type, int alpha, int[] from, int[] to)
  {
    switchCache(1);
    return getRecoloredImage(path, type, alpha, from, to);
  }

  /**
   * Returns fixed text for each known id and ERROR for any other; '|' in the texts marks line
   * breaks for the wrap helpers. Ids 5, 10 and 20 pass a key name to MIDlet.q. Ids 100 to 103
   * build their strings from byte arrays with the platform default charset.
   */
  public static String getTextById(byte objType)
  {
    String retStr = "ERROR";
    switch (objType)
    {
    case 0:
      retStr = "【操作说明】||方向键（上、下、左、右）：控制菜单指令或角色移动||方向键（中）：确定/对话/开启宝箱||点击屏幕左上角或A键：剧情提示|点击屏幕右上角或B键：开启/关闭御剑飞行|点击屏幕左下角：调出系统菜单/确定操作|点击屏幕右下角：调出属性菜单/取消操作";
      break;
    case 1:
      retStr = "《古剑奇缘》|版本：1.0.0|示例工作室|客服电话: |010-00000000-000|合作平台客服电话：|010-00000000";
      break;
    case 3:
      retStr = "Nokia";
      break;
    case 4:
      retStr = "Nokia/N73,Sony-Ericsson/K790,Motorola/V8,Motorola/E2,Motorola/E6,Sony-Ericsson/W958C,Nokia/E62,Nokia/X800,Nokia/N5800,Nokia/N7370,Nokia/N7610";
      break;
    case 5:
      retStr = MIDlet.q("Channel-ID");
      break;
    case 6:
      retStr = "（此处购买将开启所有剧情）。需支付信息费4元，需发送2条短信，2元/条（不含通信费）";
      break;
    case 7:
      retStr = "需花费8000银。";
      break;
    case 10:
      retStr = MIDlet.q("MIDlet-Version");
      break;
    case 20:
      retStr = MIDlet.q("GameCenterUrl");
      break;
    case 21:
      retStr = "http://wap.q7game.example";
      break;
    case 22:
      retStr = "http://g.portal-a.example/game/wap/provider?id=demo&ch=demo";
      break;
    case 23:
      retStr = "http://portal-b.example/com.php?id=17";
      break;
    case 24:
      retStr = "http://wap.portal-c.example/changshang/studio.asp";
      break;
    case 25:
      retStr = "http://wap.portal-d.example/?cid=1827";
      break;
    case 26:
      retStr = "http://yx.portal-e.example/wml/pdcs.jw?act=index&id=50";
      break;
    case 27:
      retStr = "http://gm.portal-f.example/game/idx.do?pvt=2";
      break;
    case 28:
      retStr = "http://down.portal-e.example/cp/pvd-dtl-402/"; break;
    case 100:
      retStr = new String(new byte[] { 106, 97, 118, 97, 46, 97, 112, 112, 108, 101, 116, 46, 65, 112, 112, 108, 101, 116 });
      break;
    case 101:
      retStr = new String(new byte[] { 101, 109, 117, 108, 97, 116, 111, 114, 46, 69, 109, 117, 108, 97, 116, 111, 114 }); break;
    case 102:
      retStr = new String(new byte[] { 88, 67, 111, 110, 110, 101, 99, 116, 105, 111, 110 }); break;
    case 103:
      retStr = new String(new byte[] { 88, 77, 101, 115, 115, 97, 103, 101 });
    }

    return retStr;
  }

  public static boolean loaded = false;
  private static Hashtable spareCache = new Hashtable();

  /**
   * Builds its key in the same order as getRecoloredImage (path, type, alpha, from, to), so passing
   * the same values evicts that entry.
   */
  public static void evictCacheEntry(String path, int type, int alpha, int[] from, int[] to)
  {
    StringBuffer keyBuffer = new StringBuffer();
    keyBuffer.append(path);
    keyBuffer.append(type);
    keyBuffer.append(alpha);
    for (int i = 0; i < from.length; i++) {
      keyBuffer.append(from[i]);
    }
    for (int i = 0; i < to.length; i++) {
      keyBuffer.append(to[i]);
    }
    // removeCachedImage removes only from cacheOne, which is where loadRecoloredImage stores these
    // entries.
    removeCachedImage(keyBuffer.toString());
  }

  /**
   * Uses the stored volume, so a level set earlier with setVolume carries over to the next track.
   */
  public static void playSound(int type, boolean loop)
  {
    playSoundAt(type, loop, volume);
  }

  /**
   * The single Player shared by all music calls; null when nothing is loaded.
   */
  private static Player player = null;
  private static boolean looping = true;

  /**
   * Does nothing while UiScreen.active is set. A negative id or a volume of 0 or less only records
   * id and loop, so replaySound can start that track later. If the same id is already started
   * (Player.STARTED, 400), only the volume changes. Otherwise a different id first stops and
   * closes the old player, loadMusic builds a player when none exists, and playback restarts from
   * a stopped state. A MediaException ends the call without playing.
   */
  private static void playSoundAt(int id, boolean loop,int volume)
  {
    if(UiScreen.active)
      return;
    System.out.println("soundId " + id + " soundLevel " + volume + " " + GameUtil.volume);
    if (id < 0 || volume <= 0) {
      soundId = id;
      looping = loop;
      return;
    }
    if ((soundId == id) && (player != null) && (player.getState() == 400)) {
      setVolume(volume);
      return;
    }
    try {
      if (soundId != id) {
        stopMusic();
      }
      soundId = id;
      looping = loop;
      if (player == null) {
        loadMusic(soundId);
      }
      setVolume(volume);
      // loadMusic leaves player null when the block is missing or loading fails.
      if (player == null) {
        return;
      }
      if (player.getState() == 400) {
        player.stop();
      }
      // A loop count of -1 repeats without end, and 1 plays once.
      if (loop) {
        player.setLoopCount(-1);
      } else {
        player.setLoopCount(1);
      }
      player.start();
    } catch (MediaException e) {
    }
  }

  /**
   * Lines are drawn 20 pixels apart starting at y 10 and x 5, followed by a fixed back label near
   * the bottom.
   */
  private static void drawTextPage(Canvas g, String[] lines)
  {
    g.setColor(65535);
    for (int i = 0; i < lines.length; i++) {
      g.drawString(lines[i], 5, i * 20 + 10, 20);
    }
    g.drawString("返回", 5, 355, 36);
  }

  public static int lineHeight = 52;
  public static String channelId;

  static {
    // Read once during class initialization.
    channelId = MIDlet.q("Channel-ID");
  }

  /**
   * Thin wrapper over System.arraycopy with its rules: both objects must be arrays of compatible
   * types and the ranges must fit, otherwise it throws.
   */
  public static void copyArray(Object src, int srcBegin, Object dst, int dstBegin, int count)
  {
    System.arraycopy(src, srcBegin, dst, dstBegin, count);
  }

  /**
   * Blocks the calling thread in its own loop, redrawing the message and calling
   * GameData.pause(60) each pass until key code 4096 is newly pressed. The exception text is
   * appended directly after the message, and the result is split on '|' into lines at most 350
   * smallFont pixels wide.
   */
  public static void showError(String message, Throwable exception)
  {
    if (exception != null) {
      message = message + exception.toString();
      exception.printStackTrace();
    }
    String[] messages = splitLinesPlain(message, '|', 350);
    int key = 0;
    Canvas g = GameData.graphics;
    while (key == 0) {
      UiScreen.updateKeyState();
      if (UiScreen.isNewlyPressed(4096)) {
        key = 1;
      }
      UiScreen.applyReleasedKeys();
      drawTextPage(g, messages);
      GameData.uiScreen.reset();
      GameData.pause(60);
    }
  }

  public static void logError(String message)
  {
    showError(message, null);
  }

  /**
   * Removes the entry that loadImageCached stored under the path followed by the type, e.g. /a.png
   * and 3 give key /a.png3; only cacheOne is searched.
   */
  public static void evictImageVariant(String path, int type)
  {
    removeCachedImage(path + type);
  }

  /**
   * Writes the low 32 bits of data big-endian: bits 24..31 first, then 16..23, 8..15 and 0..7.
   */
  private static void writeInt32(byte[] dest, int where, long data)
  {
    for (int i = 0; i < 4; i++)
      dest[(where + i)] = (byte)(data >> 24 - i * 8 & 255L);
  }

  /**
   * Replaces each RGB triplet equal to from[j] with to[j], so to must be at least as long as from.
   * tmp is computed once per triplet, so if from lists the same color twice, the last matching to
   * entry wins.
   */
  private static void replaceColors(byte[] rawBytes, int startIndex, int[] from, int[] to)
  {
    for (int i = 0; i < GameUtil.dataLength; i += 3) {
      int tmp = (int)packRgb(rawBytes[(startIndex + i)], rawBytes[(startIndex + i + 1)], rawBytes[(startIndex + i + 2)]);
      for (int j = 0; j < from.length; j++)
        if (tmp == from[j]) {
          rawBytes[(startIndex + i)] = (byte)(to[j] >> 16 & 0xFF);
          rawBytes[(startIndex + i + 1)] = (byte)(to[j] >> 8 & 0xFF);
          rawBytes[(startIndex + i + 2)] = (byte)(to[j] & 0xFF);
        }
    }
  }

  /**
   * Copies srcArray (row width sow) into dst (row width dw) with its top-left corner at offX,
   * offY, skipping zero source pixels so they act as transparent. Heights are the array lengths
   * divided by the widths, rounded up. Copying is clipped only at the right and bottom of dst, so
   * the offsets need to be zero or more.
   */
  public static void drawPixels(int[] dst, int dw, int[] srcArray, int sow, int offX, int offY, boolean transparentBlack)
  {
    int dh = dst.length / dw + (dst.length % dw == 0 ? 0 : 1);
    int sh = srcArray.length / sow + (srcArray.length % sow == 0 ? 0 : 1);
    for (int y = offY; y < Math.min(dh, offY + sh); y++)
      for (int x = offX; x < Math.min(dw, offX + sow); x++) {
        int dstIndex = y * dw + x;
        int srcIndex = x - offX + (y - offY) * sow;
        if (srcArray[srcIndex] != 0)
          dst[dstIndex] = srcArray[srcIndex];
      }
  }

  /**
   * Sets every slot to null so the referenced objects can be collected; a null array is ignored.
   */
  public static void clearArray(Object[] array)
  {
    if (null == array) {
      return;
    }
    for (int i = 0; i < array.length; i++)
      array[i] = null;
  }

  /**
   * Inclusive on all four edges: a point on the border of x1..x2, y1..y2 counts as inside.
   */
  public static boolean inRect(int x, int y, int x1, int y1, int x2, int y2)
  {
    return (x <= x2) && (x >= x1) && (y <= y2) && (y >= y1);
  }

  /**
   * The rectangles are (x1,y1)-(x2,y2) and (x3,y3)-(x4,y4) with inclusive edges, so rectangles
   * that only touch count as overlapping; e.g. x ranges 0..10 and 10..20 overlap.
   */
  public static boolean rectsOverlap(int x1, int y1, int x2, int y2, int x3, int y3, int x4, int y4)
  {
    return (x1 <= x4) && (x2 >= x3) && (y1 <= y4) && (y2 >= y3);
  }

  /**
   * Returns the result of MIDlet.r for the setting, or false if that call throws.
   */
  public static boolean hasPlatformFeature(String setting, boolean parse)
  {
    boolean purchase = false;
    try
    {
      purchase = MIDlet.r(setting);
    } catch (Exception exception) {
    } finally {
    }
    return purchase;
  }

  /**
   * Returns a new array with the same values; a null argument gives an empty array, never null.
   */
  public static int[] copyInts(int[] array1)
  {
    int[] array2;
    if (array1 == null)
    {
      array2 = new int[0];
    } else {
      array2 = new int[array1.length];
      copyArray(array1, 0, array2, 0, array1.length);
    }
    return array2;
  }

  /**
   * Splits on '|' or '\n' and wraps by character count, not pixels. When lineWidth is positive, a
   * line holds at most lineWidth characters and the overflowing character is reprocessed on the
   * next line; e.g. abcde with width 2 gives ab, cd, e. Separators produce empty lines (a||b gives
   * a, an empty line, b), but a trailing empty line is dropped. The shared textLines vector is
   * used, and its contents are copied into the returned array.
   */
  public static String[] splitLines(String input, char bufferCap, int lineWidth)
  {
    textLines.removeAllElements();
    StringBuffer line = new StringBuffer();
    int px = 0;
    for (int i = 0; i < input.length(); i++)
    {
      char c = input.charAt(i);
      if ((c == '|') || (c == '\n'))
      {
        textLines.addElement(line.toString());
        line.delete(0, line.length());
        px = 0;
      }
      else if ((lineWidth <= 0) || (px < lineWidth))
      {
        px++;
        line.append(c);
      }
      else
      {
        textLines.addElement(line.toString());
        line.delete(0, line.length());
        i--;
        px = 0;
      }
    }

    if (line.length() > 0) {
      textLines.addElement(line.toString());
    }
    String[] output = new String[textLines.size()];
    textLines.copyInto(output);
    return output;
  }

  /**
   * Scratch list shared by splitLines and wrapText; each call clears it first, so its contents are
   * valid only until the next call.
   */
  public static Vector textLines = new Vector();

  /**
   * width is in smallFont pixels. separator is the line-separator character, alongside '\n'. A
   * null string returns null.
   */
  public static String[] wrapText(String string, char separator, int width, boolean keepColors)
  {
    if (string == null) {
      return null;
    }

    textLines.removeAllElements();
    BitmapFont F;
    F = UiScreen.smallFont;

    StringBuffer sp = new StringBuffer();
    int w = 0;
    for (int i = 0; i < string.length(); i++) {
      char byteCode = string.charAt(i);
      if((byteCode == separator)||(byteCode == '\n')){
        textLines.addElement(sp.toString());
        sp.delete(0, sp.length());
        w = 0;
      } else if (byteCode == '#') {
        // '#' starts a 7-character color code
        if (keepColors) {
          // Color codes are copied only when keepColors is true and never count toward the width. A
          // '#' must be followed by six characters.
          sp.append(string.substring(i, i + 7));
        }
        i += 6;
      } else if((width <= 0)||(w + F.charWidth(byteCode) <= width)){
        w += F.charWidth(byteCode);
        sp.append(byteCode); }
      else {
        textLines.addElement(sp.toString());
        sp.delete(0, sp.length());

        i--;
        w = 0;
      }
    }
    if (sp.length() > 0) {
      textLines.addElement(sp.toString());
    }
    String[] list = new String[textLines.size()];
    textLines.copyInto(list);
    return list;
  }

  /**
   * Wraps at width pixels on separator and '\n', dropping '#' color codes.
   */
  public static String[] splitLinesPlain(String string, char separator, int width)
  {
    return wrapText(string, separator, width, false);
  }

  public static boolean paused = false;

  /**
   * Returns a new array with the same values; a null argument gives an empty array, never null.
   */
  public static short[] copyShorts(short[] array1)
  {
    short[] array2;
    if (array1 == null)
    {
      array2 = new short[0];
    } else {
      array2 = new short[array1.length];
      copyArray(array1, 0, array2, 0, array1.length);
    }
    return array2;
  }

  /**
   * Returns a new ascending copy using an O(n^2) exchange sort. With wantUnique, each value is
   * kept once, e.g. {3,1,3,2} gives {1,2,3}. A null array gives an empty array.
   */
  public static short[] sortUniqueShorts(short[] array, boolean wantUnique)
  {
    short[] sorted;
    if (array == null) {
      sorted = new short[0];
    } else {
      sorted = new short[array.length];
      System.arraycopy(array, 0, sorted, 0, array.length);
      for (int i = 0; i < sorted.length; i++) {
        for (int j = i + 1; j < sorted.length; j++) {
          if (sorted[i] > sorted[j]) {
            short tmp = sorted[i];
            sorted[i] = sorted[j];
            sorted[j] = tmp;
          }
        }
      }
      if (wantUnique) {
        // Equal values are adjacent in the sorted copy, but the check still scans every value kept
        // so far.
        short[] unique = new short[array.length];
        int c = 0;
        for (int i = 0; i < sorted.length; i++) {
          boolean has = true;
          for (int j = 0; j < c; j++) {
            if (sorted[i] == unique[j]) {
              has = false;
              break;
            }
          }
          if (has) {
            unique[c] = sorted[i];
            c++;
          }
        }
        sorted = new short[c];
        System.arraycopy(unique, 0, sorted, 0, c);
      }
    }
    return sorted;
  }

  /**
   * Quarter wave of sine scaled by 256 in 19 entries, one per 5 degrees: index 0 is 0 and index 18
   * (90 degrees) is 256.
   */
  public static final int sineTable[] = { 0, 22, 44, 66, 87, 108, 127, 146, 164, 181, 196, 209, 221, 232, 240, 247, 252, 255, 256 };

  /**
   * Reads a package laid out as an int count n, then n int offsets, then the blocks. Block i spans
   * offset[i] to offset[i+1], so n offsets describe n-1 blocks. Blocks whose index is in idxs, or
   * all blocks when idxs is null, are packed from the front of the returned array in file order,
   * and the remaining slots stay null. An IOException shows the blocking error screen and returns
   * what was read so far, or null if the count was never read.
   */
  public static byte[][] loadBlocks(String pkgName, int[] idxs)
  {
    System.out.println("读取文件包 " + pkgName + " " + idxs);
    byte[][] buffer = null;
    try (InputStream stream = MIDPHelper.m(pkgName)) {
      DataInputStream ids = new DataInputStream(stream);
      int num = ids.readInt();
      buffer = new byte[num][];
      int[] offest = new int[num];
      for (int i = 0; i < num; i++)
        offest[i] = ids.readInt();
      int c = 0;
      for (int i = 0; i < num - 1; i++) {
        int length = offest[(i + 1)] - offest[i];
        if ((idxs != null) && (!containsInt(i, idxs))) {
          ids.skip(length);
        } else {
          byte[] block = new byte[length];
          ids.readFully(block);
          buffer[c] = block;
          c++;
        }
      }
    } catch (IOException e) {
      logError("loadblock " + e);
    }
    return buffer;
  }

  public static boolean containsInt(int val, int[] items)
  {
    return indexOf(val, items) >= 0;
  }

  public static boolean containsShort(int val, short[] items)
  {
    return indexOfShort(val, items) >= 0;
  }

  /**
   * alpha counts steps of 5 degrees, 72 per turn, and must be zero or more; the quarter table is
   * mirrored for the other three quarters. E.g. 40 (200 degrees) falls in 37..54 and gives
   * -sineTable[4] = -87.
   */
  public static int sineOfAngle(int alpha)
  {
    int alpha1 = alpha % 72;
    return alpha1 <= 18 ? sineTable[alpha1] : alpha1 <= 36 ? sineTable[(36 - alpha1)] : alpha1 <= 54 ? -sineTable[(alpha1 - 36)] : -sineTable[(72 - alpha1)];
  }

  /**
   * Bounds given in either order are accepted; e.g. clamp(5, 10, 0) swaps them and returns 5.
   */
  public static int clamp(int value, int min, int max)
  {
    if (min > max) {
      int tmp = min;
      min = max;
      max = tmp;
    }
    return value > max ? max : value < min ? min : value;
  }

  /**
   * Inclusive on both ends, with bounds in either order; e.g. randomRange(7, 0) returns a value
   * from 0 to 7.
   */
  public static int randomRange(int min, int max)
  {
    if (max < min) {
      int tmp = min;
      min = max;
      max = tmp;
    }
    return Math.abs(random.nextInt()) % (max - min + 1) + min;
  }

  /**
   * Formats local time as month/day hour:minute. Calendar field 2 is MONTH (zero-based, hence the
   * +1), 5 is DAY_OF_MONTH, 11 is HOUR_OF_DAY and 12 is MINUTE. Day, hour and minute are padded to
   * two digits but the month is not, e.g. 3/05 09:07.
   */
  public static String currentTimeStamp()
  {
    Date currentTime = new Date();
    StringBuffer buffer = new StringBuffer();
    Calendar today = Calendar.getInstance();
    today.setTime(currentTime);
    buffer.append(today.get(2) + 1);
    buffer.append("/");
    if (today.get(5) <= 9) {
      buffer.append("0");
    }
    buffer.append(today.get(5));
    buffer.append(" ");
    if (today.get(11) <= 9) {
      buffer.append("0");
    }
    buffer.append(today.get(11));
    buffer.append(":");
    if (today.get(12) <= 9) {
      buffer.append("0");
    }
    buffer.append(today.get(12));
    return buffer.toString();
  }

  // Walks the PNG chunks after the header and returns the start of the PLTE data
  private static int findDataOffset(byte[] data)
  {
    // 33 skips the 8-byte PNG signature and the 25-byte IHDR chunk (4 length, 4 type, 13 data and
    // 4 CRC bytes).
    int offset = 33;
    while (offset < data.length) {
      // Each chunk has 4 length bytes, 4 type bytes, the data and a 4-byte CRC, so the next chunk
      // starts length + 12 bytes later; the type is compared as one big-endian int.
      if ((packArgb(data[(offset + 4)], data[(offset + 5)], data[(offset + 6)], data[(offset + 7)]) & ~0L) == 1347179589L)
      {
        // Sets the shared dataLength as a side effect; applyImageFilter, replaceColors and the CRC
        // step rely on it.
        dataLength = (int)packArgb(data[offset], data[(offset + 1)], data[(offset + 2)], data[(offset + 3)]);
        offset += 8;
        return offset;
      }offset = (int)(offset + (packArgb(data[offset], data[(offset + 1)], data[(offset + 2)], data[(offset + 3)]) + 12L));
    }
    // 0 means no chunk matched, and in that case dataLength keeps its earlier value.
    return 0;
  }

  /**
   * cacheOne holds plain, filtered and recolored images; cacheTwo holds swatches and images loaded
   * through getCachedImageAlt.
   */
  public static Hashtable cacheOne = new Hashtable();
  public static Hashtable cacheTwo = new Hashtable();

  /**
   * Empties both caches; activeCache still refers to one of them, so later lookups simply miss.
   */
  public static void clearImageCache()
  {
    cacheOne.clear();
    cacheTwo.clear();
  }

  /**
   * mode and prevMode record the last two switchCache arguments; removeCachedImage uses prevMode
   * to restore the earlier selection.
   */
  public static int mode;
  /**
   * Returns from activeCache, or builds, a solid width-by-height image of colorKey's RGB. The key
   * combines the three numbers, and a failure is cached as null. The alpha byte of colorKey is
   * passed to brightenImage as the amount added to each non-zero pixel. Returns null without
   * caching on screens that are not large.
   */
  private static Image buildSwatch(int colorKey, int width, int height)
  {
    if (!UiScreen.isLargeScreen) {
      return null;
    }
    String key = "alpha" + colorKey + width + height;
    Image swatch = null;
    if (activeCache.containsKey(key)) {
      swatch = (Image)activeCache.get(key);
    } else {
      try {
        swatch = Image.createMutable(width, height);
        Canvas g = swatch.getGraphics();
        g.setColor(colorKey & 0xFFFFFF);
        g.fillRect(0, 0, width, height);
        swatch = brightenImage(colorKey & 0xFF000000, swatch);
      } catch (Exception e) {
        e.printStackTrace();
        swatch = null;
      }
      activeCache.put(key, swatch);
    }
    return swatch;
  }

  /**
   * Maps a type code to a variant: 0 loads the file as is, 1 greys it, 2 to 4 blend one, two or
   * three thirds toward white, 5 to 7 do the same toward black, 8 inverts, and 9 applies filter
   * 12; other codes give null. The key is the path followed by the type. Every result, null
   * included, is cached, so a failed load is not retried until its entry is evicted.
   */
  private static Image getImageByType(String path, int type)
  {
    String key = path + type;
    if (activeCache.containsKey(key)) {
      return (Image)activeCache.get(key);
    }
    Image image = null;
    try {
      switch (type) {
      case 0:
        image = loadImage(path);
        break;
      case 1:
        image = applyImageFilter(path, 4, 0, 0, 0);
        break;
      case 2:
        image = applyImageFilter(path, 1, 1, 3, 16777215);
        break;
      case 3:
        image = applyImageFilter(path, 1, 2, 3, 16777215);
        break;
      case 4:
        image = applyImageFilter(path, 1, 3, 3, 16777215);
        break;
      case 5:
        image = applyImageFilter(path, 1, 1, 3, 0);
        break;
      case 6:
        image = applyImageFilter(path, 1, 2, 3, 0);
        break;
      case 7:
        image = applyImageFilter(path, 1, 3, 3, 0);
        break;
      case 8:
        image = applyImageFilter(path, 3, 0, 0, 0);
        break;
      case 9:
        image = applyImageFilter(path, 12, 0, 0, 0);
        break;
      default:
        image = null;
        break;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    activeCache.put(key, image);
    return image;
  }

  /**
   * A type of 0 or more runs applyImageFilter with alpha as both the first and third parameter and
   * 10 as the divisor, so filter 1 blends by alpha/10. A negative type maps each from color to the
   * matching to color instead. The key is the text of every argument concatenated, and null
   * results are cached too.
   */
  private static Image getRecoloredImage(String path, int type, int alpha, int[] from, int[] to)
  {
    StringBuffer keyBuffer = new StringBuffer();
    keyBuffer.append(path);
    keyBuffer.append(type);
    keyBuffer.append(alpha);
    for (int i = 0; i < from.length; i++) {
      keyBuffer.append(from[i]);
    }
    for (int i = 0; i < to.length; i++) {
      keyBuffer.append(to[i]);
    }
    String key = keyBuffer.toString();
    if (activeCache.containsKey(key)) {
      return (Image)activeCache.get(key);
    }
    Image image = null;
    try {
      if (type >= 0) {
        image = applyImageFilter(path, type, alpha, 10, alpha);
      } else {
        byte[] rawBytes = readAllBytes(path);
        int startIndex = findDataOffset(rawBytes);
        replaceColors(rawBytes, startIndex, from, to);
        long newCrc = crc32(rawBytes, startIndex - 4, GameUtil.dataLength + 4);
        writeInt32(rawBytes, startIndex + GameUtil.dataLength, newCrc);
        image = Image.createFromBytes(rawBytes, 0, rawBytes.length);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    activeCache.put(key, image);
    return image;
  }

  /**
   * Only modes 1 and 2 change activeCache; any other value is recorded in mode but leaves
   * activeCache as it was. Every public image method calls this before using activeCache, which
   * stays null until the first call.
   */
  private static void switchCache(int newMode)
  {
    prevMode = mode;
    mode = newMode;
    switch (newMode) {
    case 1:
      activeCache = cacheOne;
      break;
    case 2:
      activeCache = cacheTwo;
      break;
    }
  }

  /**
   * Length of the chunk found by the last findDataOffset call.
   */
  public static int dataLength = 0;
  private static Random random = new Random(System.currentTimeMillis());

  /**
   * Splits total into amount parts. About 70% is shared evenly, each of the first amount-1 parts
   * adds a random 0..step drawn from the other 30%, and the last part takes whatever remains, so
   * the parts sum exactly to total. Example: total 100 and amount 4 give offset 17 and step 7, so
   * the first three parts are 17..24 and the last is 28..49. amount must be at least 1, and max is
   * not read.
   */
  public static int[] computeSlices(int total, int amount, int max)
  {
    int[] slices = new int[amount];
    int length = total * 30 / 100;
    int offset = (total - length) / amount;
    int step = length / amount;
    int accum = 0;
    for (int i = 0; i < amount - 1; i++) {
      slices[i] = (offset + randomRange(step, 0));
      accum += slices[i];
    }
    slices[(amount - 1)] = (total - accum);
    return slices;
  }

  /**
   * An IOException shows the blocking error screen with the path and leaves image null. Any other
   * Throwable shows an error screen and is rethrown. A null result also triggers logError, which
   * shows a second screen.
   */
  public static Image loadImage(String id)
  {
    Image image = null;
    try {
      try {
        image = Image.loadFromFile(id);
      } catch (IOException e) {
        showError(new StringBuffer().append("CreatImage error!|path = ").append(id).toString(), e);
      }
    } catch (Throwable e) {
      logError(new StringBuffer().append("CreatImage error!|path = ").append(id).toString());
      throw e;
    }
    if (image == null)
      logError(new StringBuffer().append("CreatImage error!|path = ").append(id).toString());
    return image;
  }

  /**
   * Requests garbage collection and then sleeps 200 ms; an interruption just ends the wait early.
   */
  public static void collectGarbage(int unused)
  {
    try
    {
      System.gc();
      Thread.sleep(200L);
      return;
    } catch (InterruptedException localInterruptedException) {
    }
  }

  /**
   * Points at cacheOne or cacheTwo, whichever the last switchCache call chose.
   */
  public static Hashtable activeCache;

  public static Image getCachedImage(String imgName)
  {
    switchCache(1);
    return getOrLoadImage(imgName);
  }

  /**
   * Caches whatever loadImage returns under the plain path, so a missing image is remembered as
   * null.
   */
  private static Image getOrLoadImage(String id)
  {
    if (activeCache.containsKey(id)) {
      return (Image)activeCache.get(id);
    }
    Image image = loadImage(id);
    activeCache.put(id, image);
    return image;
  }

  /**
   * Vibrates only when DeviceInfo.getStat(1) is non-zero, attaching Platform to the running MIDlet
   * first.
   */
  public static void vibrate(int timeout)
  {
    if (DeviceInfo.getStat(1) != 0) {
      Platform.attach(GameMIDlet.instance);
      Platform.vibrate(500);
    }
  }
  public static void noOp()
  {
  }

  /**
   * Ids 0 to 2 start looping tracks with the same id; any other id is ignored.
   */
  public static void playSoundId(int id)
  {
    switch (id) {
    case 0:
      playSound(0, true);
      break;
    case 1:
      playSound(1, true);
      break;
    case 2:
      playSound(2, true);
    }
  }

  /**
   * Removes only from cacheOne: switchCache(1) moves the old mode into prevMode, and the second
   * call restores it. If the old mode was neither 1 nor 2, activeCache stays on cacheOne
   * afterwards. A null id is ignored.
   */
  public static void removeCachedImage(String id)
  {
    if (id == null) {
      return;
    }
    switchCache(1);
    activeCache.remove(id);
    switchCache(prevMode);
    System.gc();
  }

  public static Image getCachedImageAlt(String imgName)
  {
    switchCache(2);
    return getOrLoadImage(imgName);
  }

  /**
   * Replays the recorded track with the recorded looping flag and volume, e.g. after playSoundAt
   * only recorded them while the volume was 0.
   */
  public static void replaySound()
  {
    playSoundAt(soundId, looping, volume);
  }

  /**
   * Wraps n once into the inclusive range min..length, where min is offset, or length when length
   * is negative (length then becomes 0). With offset 0 and length 3, n 5 gives 5 - 4 = 1 and n -1
   * gives 4 - 1 = 3. Only one step of size length - min + 1 is applied, so n 9 gives 5.
   */
  public static int wrapIndex(int n, int offset, int length)
  {
    int min = length >= 0 ? offset : length;
    length = length >= 0 ? length : 0;
    return n > length ? n - (length - min + 1) : n < min ? length - min + 1 + n : n;
  }
  public static int prevMode = 0;
  /**
   * Starts at the first music table entry, so replaySound has a track even before any playSound
   * call.
   */
  private static int soundId = GameData.musicTable[0][0];
  /**
   * Default level used by playSound and replaySound until setVolume changes it.
   */
  private static int volume = 20;

  /**
   * Stores level even without a player, so the next track uses it. When a player exists, the last
   * VolumeControl among its controls receives the level, on that control's 0 to 100 scale.
   */
  public static void setVolume(int level)
  {
    GameUtil.volume = level;
    if (player != null) {
      VolumeControl volumeC = null;
      Control[] controls = player.getControls();
      for (int c = 0; c < controls.length; c++) {
        if ((controls[c] instanceof VolumeControl)) {
          volumeC = (VolumeControl)controls[c];
        }
      }

      if (volumeC != null)
        volumeC.setLevel(level);
    }
  }

  /**
   * Reads the resource into memory one byte at a time; an IOException is printed and null is
   * returned.
   */
  private static byte[] readAllBytes(String filePathName)
  {
    byte[] rawBytes = null;
    try {
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      InputStream iMessage = MIDPHelper.m(filePathName);
      do {
        int b = iMessage.read();
        if (b < 0) break; bos.write(b);
      }
      while(true);
      rawBytes = bos.toByteArray();
      iMessage.close();
      bos.close();
    } catch (IOException e) {
      e.printStackTrace();
    }

    return rawBytes;
  }

  /**
   * Width in smallFont pixels of the text up to the first '|'. A '#' skips itself and the six
   * color characters after it, and '@' adds nothing.
   */
  public static int measureText(String string)
  {
    UiScreen screen = UiScreen.instance;
    BitmapFont font = UiScreen.smallFont;
    int w = 0;

    for (int i = 0; i < string.length(); i++)
    {
      char c = string.charAt(i);
      if (c == '|') {
        break;
      }
      if (c == '#') {
        i += 6;
      }
      else if (c != '@') {
        w += font.charWidth(c);
      }
    }

    return w;
  }

  /**
   * Stops a started player (state 400). It then deallocates the player if it is prefetched (300),
   * the state a stopped player returns to, closes it and clears the reference, so the next play
   * builds a new one.
   */
  public static void stopMusic()
  {
    if (player != null)
    {
      if (player.getState() == 400) {
        try {
          player.stop();
        } catch (MediaException localMediaException) {
        }
      }
      if (player.getState() == 300) {
        player.deallocate();
      }
      player.close();
      player = null;
    }
  }

  /**
   * Reads /s.bin in the same count, offsets and blocks layout as loadBlocks, skips the blocks
   * before index and turns block index into a realized and prefetched MIDI Player. An index past
   * the last block leaves player unchanged, and IO and media errors are swallowed.
   */
  private static void loadMusic(int index)
  {
    try
    {
      InputStream inStr = MIDPHelper.m("/s.bin");
      DataInputStream ids = new DataInputStream(inStr);
      int num = ids.readInt();
      int[] offest = new int[num];
      for (int i = 0; i < num; i++) {
        offest[i] = ids.readInt();
      }
      for (int i = 0; i < num - 1; i++) {
        int length = offest[(i + 1)] - offest[i];
        if (i < index) {
          ids.skip(length);
        }
        else {
          byte[] block = new byte[length];
          ids.readFully(block);
          InputStream is = new ByteArrayInputStream(block);
          player = Manager.createPlayer(is, "audio/midi");
          is.close();
          player.realize();
          player.prefetch();
          ids.close();
          break;
        }
      }
    } catch (MediaException e) {
    }catch (IOException e) {}
  }

  /**
   * A quarter turn is 18 steps, so the cosine is the sine 18 steps ahead; e.g. 0 gives
   * sineTable[18] = 256.
   */
  public static int cosOfAngle(int val)
  {
    return sineOfAngle(val + 18);
  }

  /**
   * Same as splitLinesPlain with '|' as the separator.
   */
  public static String[] splitByPipe(String string, int width)
  {
    return wrapText(string, '|', width, false);
  }

  /**
   * Returns a value from 0 to boundary inclusive.
   */
  public static int randomUpTo(int boundary)
  {
    return Math.abs(random.nextInt()) % (boundary + 1);
  }

  /**
   * Opens one of two fixed dialogs in the current scene for num 0 or 1; other values do nothing.
   */
  public static void showHelpDialog(int num)
  {
    MapScene scene = GameData.scene;
    short[] roleList = GameData.roleList;
    switch (num) {
    case 0:
      scene.openDialog(-1, -1, "失忆铁匠", "Q7的秘密，一般人我不告诉他。");
      break;
    case 1:
      scene.openDialog(-1, -1, "跳崖队长", "跳崖是个轻松获得神功的好方式。");
      break;
    }
  }

  /**
   * Splits on '|' and '\n' only; a width of 0 disables wrapping.
   */
  public static String[] splitPipeLines(String string)
  {
    return wrapText(string, '|', 0, false);
  }
}
