package group0.cg.util;

/**
 * Two values held together. When a Pair holds a grid position, t is the x co-ordinate and s the
 * second one (z or y).
 *
 * @param <T> the type of the first value
 * @param <S> the type of the second value
 */
public class Pair<T, S> {
    public T t;
    public S s;

    public Pair(T t, S s) {
        this.t = t;
        this.s = s;
    }
}
