/*
 * Native side stand-in for EventDispatcherUtil's native method; see NativeSide.
 */
package nativeside;

import com.zensavio.gpublib.EventDispatcherUtil;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(EventDispatcherUtil.class)
public class ShadowEventDispatcherUtil {
    @Implementation
    protected static void nativeDispatchEvent(String eventName) {
        NativeSide.record("nativeDispatchEvent", eventName);
    }
}
