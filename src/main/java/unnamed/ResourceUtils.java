/*
 * Turns resource names and comma-separated strings into Android objects. Names are resolved by
 * reflection to the public static int fields of the generated R.drawable and R.raw classes.
 * loadBitmap caches decoded drawables by the string as passed, so each distinct string is decoded
 * once. Lookup and decode failures are rethrown as IOException, while parseRect and the path
 * helpers only parse strings.
 */
package unnamed;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.util.Log;

import com.androidbox.xzgjqydl.R;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

/**
 * 资源工具：
 * 1、从R类中获取资源id；
 * 2、加载Bitmap或Bitmap数组；
 * 3、从字符串加载Rect；
 * 4、文件路径相关工具方法
 */
public final class ResourceUtils {
	
	public static final String LOG_TAG = "ResourceUtils";
	
	/**
	 * 由字符串转Bitmap缓存
	 */
	private static final HashMap bitmapCache = new HashMap();
	
	/**
	 * 反射获取指定的drawable id
	 * @param resName 资源名
	 * @return 资源id
	 */
	private static int getDrawableId(String resName) throws IOException {
		try {
			return getResourceId(R.drawable.class, resName);
		} catch (Exception ex) {
			throw new IOException("Fail to get resource id:" + resName);
		}
	}
	
	/**
	 * 反射获取指定的raw id
	 * @param resName 资源名
	 * @return 资源id
	 */
	public static int getRawId(String resName) throws IOException {
		try {
			return getResourceId(R.raw.class, resName);
		} catch (Exception ex) {
			throw new IOException("Fail to get raw id:" + resName);
		}
	}
	
	/**
	 * 把字符串转换成一个Rect
	 * @param rectString 字符串，格式为x,y,w,h
	 * @return 转换出的Rect
	 */
	public static Rect parseRect(String rectString) {
		if (rectString == null) {
			Log.w(LOG_TAG, "Rect string couldn't be null.");
			return null;
		}
		String[] numbers = rectString.split(",");
		// Exactly four comma-separated integers are needed: "10, 20, 30, 40" gives a Rect from
		// (10,20) to (40,60), and a non-numeric part throws NumberFormatException.
		if (numbers.length != 4) {
			throw new IllegalArgumentException("Invalid rect string:"
					+ rectString);
		}
		int x = Integer.parseInt(numbers[0].trim());
		int y = Integer.parseInt(numbers[1].trim());
		int w = Integer.parseInt(numbers[2].trim());
		int h = Integer.parseInt(numbers[3].trim());
		return new Rect(x, y, x + w, y + h);
	}
	
	/**
	 * 把字符串转换成一个Bitmap
	 * @param bitmapString 字符串，格式为resourceName
	 * @return 转换出的Bitmap
	 */
	public static Bitmap loadBitmap(String bitmapString) throws IOException {
		if (bitmapString == null) {
			Log.e(LOG_TAG, "Bitmap string couldn't be null.");
			return null;
		} 
		if (bitmapString.trim().length() == 0) {
			return null;
		} 
		
		Bitmap result = null;
		// The cache key is the untrimmed string while the id lookup trims it, so " a" and "a" are
		// decoded and cached separately.
		if (bitmapCache.containsKey(bitmapString)) {
			result = (Bitmap) bitmapCache.get(bitmapString);
		} else {
			Resources resources = SystemManager.getActivity().getResources();
			try {
				int id = getDrawableId(bitmapString.trim());
				result = BitmapFactory.decodeResource(resources, id);
				bitmapCache.put(bitmapString, result);
			} catch (Exception ex) {
				throw new IOException("Fail to load bitmap " + bitmapString
						+ ":" + ex.toString());
			}
		}
		return result;
	}
	
	/**
	 * 把字符串转换成一组Bitmap
	 * @param bitmapsString 字符串，格式为resourceName,resourceName,...
	 * @return 转换出的Bitmap数组
	 */
	public static Bitmap[] loadBitmaps(String bitmapsString) throws IOException {
		if (bitmapsString == null) {
			Log.e(LOG_TAG, "Bitmap string couldn't be null.");
			return null;
		} 
		
		String[] bitmaps = bitmapsString.split(",");
		// String.split drops trailing empty parts, so "," gives no parts and null is returned.
		// "a,,b" gives three parts, with null in the middle from loadBitmap's blank check.
		if (bitmaps.length > 0) {
			Bitmap[] frames = new Bitmap[bitmaps.length];
			for (int i = 0; i < bitmaps.length; i++) {
				frames[i] = loadBitmap(bitmaps[i].trim());
			}
			return frames;
		}
		return null;
	}
	
	/**
	 * 根据绝对文件路径计算文件夹名
	 * @param fullName 绝对文件路径
	 * @return 文件夹名
	 */
	public static final String getDirectory(String fullName) {
		// The result keeps the trailing separator: "/a/b/c.png" gives "/a/b/", and getFileName
		// gives "c.png". A name with no separator gives "" here and is returned unchanged by
		// getFileName.
		int index = fullName.lastIndexOf(File.separator);
		if (index == -1) {
			return "";
		}
		return fullName.substring(0, index + 1);
	}
	
	/**
	 * 根据绝对文件路径计算文件名
	 * @param fullName 绝对文件路径
	 * @return 文件名
	 */
	public static final String getFileName(String fullName) {
		int index = fullName.lastIndexOf(File.separator);
		if (index == -1) {
			return fullName;
		}
		return fullName.substring(index + 1);
	}

	private static int getResourceId(Class resClass, String resName)
			throws IllegalAccessException, NoSuchFieldException {
		// getField finds only public fields and getInt(null) reads the static value. A missing
		// name throws NoSuchFieldException, which the callers wrap as IOException.
		return resClass.getField(resName).getInt(null);
	}
}
