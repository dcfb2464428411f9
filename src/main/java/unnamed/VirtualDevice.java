/*
 * Declares a device that reports an orientation and has create and destroy callbacks. Its listener
 * type combines codec and input listening with visibility, touch, readiness and the loading of
 * prefixed attributes.
 */
package unnamed;

import android.util.AttributeSet;

import java.io.IOException;

public interface VirtualDevice {

    public static final String LOG_TAG = "VirtualDevice";

    public static interface VirtualDeviceListener extends ImageCodec.Listener, InputManager.Listener {

        /**
         * 通知Listener有一个VirtualDevice实例
         */
        public abstract void setDevice(final VirtualDevice device);

        public abstract boolean isTouchable();

        public abstract void setVisible(final boolean visible);

        public abstract boolean isReady();

        /**
         * 加载关于界面设置的属性
         */
        public abstract void loadAttributes(final AttributeSet attrs, final String prefix) throws IOException;
    }

    public int getOrientation();

    public void onCreate();

    public void onDestroy();
}
