/*
 * Stand-in for the game engine's native side (the Cocos2d-x library cocos2dcpp is not part of this
 * project): the shadows beside this class receive the app's native delegate calls and record each
 * one here, with its arguments, for tests and runs to read. No engine scene runs.
 */
package stubs.engine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class Engine {

    /** What getAppLanguage() answers: the backend's push channels are "English" and "Arabic". */
    public static volatile String language = "English";

    private static final List<String> names = new ArrayList<String>();
    private static final List<Object[]> arguments = new ArrayList<Object[]>();

    private Engine() {
    }

    static synchronized void record(String name, Object... args) {
        names.add(name);
        arguments.add(args);
        System.out.println("engine <- " + name + Arrays.deepToString(args));
    }

    /** The arguments of each call of the named delegate, oldest first. */
    public static synchronized List<Object[]> calls(String name) {
        List<Object[]> found = new ArrayList<Object[]>();
        for (int i = 0; i < names.size(); i++) {
            if (names.get(i).equals(name)) found.add(arguments.get(i));
        }
        return found;
    }

    public static synchronized void reset() {
        names.clear();
        arguments.clear();
        language = "English";
    }
}
