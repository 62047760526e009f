/*
 * Native side stand-in for EditBoxDialog's native methods; see NativeSide.
 */
package nativeside;

import com.zensavio.gpublib.EditBoxDialog;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

@Implements(EditBoxDialog.class)
public class ShadowEditBoxDialog extends ShadowDialog {
    /**
     * The prefix tells these apart from MailNativeListener's calls.
     */
    @Implementation
    protected static void pressedCancel() {
        NativeSide.record("EditBoxDialog.pressedCancel");
    }

    @Implementation
    protected static void pressedSend(String text) {
        NativeSide.record("EditBoxDialog.pressedSend", text);
    }
}
