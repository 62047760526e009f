/*
 * Native side stand-in for AdIdUtil's native method; see NativeSide.
 */
package nativeside;

import com.zensavio.gpublib.AdIdUtil;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(AdIdUtil.class)
public class ShadowAdIdUtil {
    @Implementation
    protected static void nativeNotifyAdIdUpdated() {
        NativeSide.record("nativeNotifyAdIdUpdated");
    }
}
