/*
 * Native side stand-in for MailNativeListener's native methods; see NativeSide.
 */
package nativeside;

import com.zensavio.gpublib.MailNativeListener;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MailNativeListener.class)
public class ShadowMailNativeListener {
    /**
     * Instance methods, recorded without a class prefix.
     */
    @Implementation
    protected void pressedCancel() {
        NativeSide.record("pressedCancel");
    }

    @Implementation
    protected void pressedSend(String text) {
        NativeSide.record("pressedSend", text);
    }
}
