package unnamed;

/** Base of the function classes, which know how many arguments they take. */
public abstract class LambdaBase {
    public final int arity;

    protected LambdaBase(int arity) {
        this.arity = arity;
    }
}
