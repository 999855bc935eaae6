package unnamed;

/** A function without arguments. */
public interface NoArgFunction<R> {
    R invoke();
}
