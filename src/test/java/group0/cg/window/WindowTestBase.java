package group0.cg.window;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;

/**
 * For the test classes that need GL: one small window, opened before the class's tests and closed
 * after them (Surefire gives each test class its own JVM).
 */
public abstract class WindowTestBase {

    protected static Window window;

    @BeforeAll
    static void openWindow() {
        window = new Window(320, 240);
    }

    @AfterAll
    static void closeWindow() {
        window.close();
    }
}
