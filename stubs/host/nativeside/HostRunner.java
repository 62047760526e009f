/*
 * The host runner: the start of the app here. It launches the app under Robolectric as a device
 * would (the manifest's application, then its launcher activity), then makes the native side's
 * calls read from the file named by -Dcalls, one a line:
 *   Class.method arg arg      a public static method of the project (or of NativeSide, whose
 *                             setters give the values the native side answers with)
 *   .method arg arg           a method of the last Class.method call's result (such as
 *                             WebViewManager.getJavaActivity's instance)
 * Arguments are split on spaces, double quotes around one that holds spaces, and converted to the
 * method's parameter types: String, int, float, boolean, a String array as a,b,c and a Map as
 * k=v&k=v. After each call it lets queued work run and prints the call (>), its result (=) and the
 * native calls that came back (<). Run by surefire with -Dtest=HostRunner; not part of the suite.
 */
package nativeside;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HostRunner {
    private static final String[] PACKAGES = {
        "com.zensavio.gpublib.", "com.zensavio.vitamin.android.", "org.cocos2dx.cpp.", "nativeside."};
    private int printed = 0;

    @Test
    public void run() throws Exception {
        NativeSide.reset();
        System.out.println("started " + launch().getClass().getName());
        settle();
        printNativeCalls();
        Object receiver = null;
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            List<String> words = split(line);
            String target = words.remove(0);
            Object result;
            try {
                if (target.startsWith(".")) {
                    result = call(receiver.getClass(), receiver, target.substring(1), words);
                } else {
                    int dot = target.lastIndexOf('.');
                    result = receiver = call(findClass(target.substring(0, dot)), null, target.substring(dot + 1), words);
                }
            } catch (InvocationTargetException e) {
                result = "threw " + e.getCause();
            }
            settle();
            System.out.println("= " + (result instanceof Object[] ? Arrays.toString((Object[]) result) : result));
            printNativeCalls();
        }
    }

    /** Starts the launcher activity of the manifest, as the device's launcher does. */
    public static Activity launch() throws ClassNotFoundException {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> activity = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    /** Runs the main thread's queued work, giving background threads a moment to post theirs. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void printNativeCalls() {
        while (printed < NativeSide.calls.size()) {
            System.out.println("< " + NativeSide.calls.get(printed++));
        }
    }

    private static Class<?> findClass(String name) throws ClassNotFoundException {
        for (String pkg : PACKAGES) {
            try {
                return Class.forName(pkg + name);
            } catch (ClassNotFoundException e) {
                // try the next package
            }
        }
        throw new ClassNotFoundException(name);
    }

    private static Object call(Class<?> cls, Object target, String name, List<String> words) throws Exception {
        for (Method method : cls.getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == words.size()) {
                Class<?>[] types = method.getParameterTypes();
                Object[] args = new Object[types.length];
                for (int i = 0; i < types.length; i++) {
                    args[i] = convert(words.get(i), types[i]);
                }
                return method.invoke(target, args);
            }
        }
        throw new NoSuchMethodException(cls.getSimpleName() + "." + name + " with " + words.size() + " arguments");
    }

    private static Object convert(String word, Class<?> type) {
        if (type == int.class) {
            return Integer.parseInt(word);
        } else if (type == float.class) {
            return Float.parseFloat(word);
        } else if (type == boolean.class) {
            return Boolean.parseBoolean(word);
        } else if (type == String[].class) {
            return word.isEmpty() ? new String[0] : word.split(",");
        } else if (type == Map.class) {
            Map<String, String> map = new LinkedHashMap<>();
            for (String pair : word.split("&")) {
                String[] kv = pair.split("=", 2);
                if (!pair.isEmpty()) {
                    map.put(kv[0], kv.length > 1 ? kv[1] : "");
                }
            }
            return map;
        }
        return word;
    }

    private static List<String> split(String line) {
        List<String> words = new ArrayList<>();
        Matcher matcher = Pattern.compile("\"([^\"]*)\"|(\\S+)").matcher(line);
        while (matcher.find()) {
            words.add(matcher.group(1) != null ? matcher.group(1) : matcher.group(2));
        }
        return words;
    }
}
