package unnamed;

/** Hands each percent of the APK copy on to the progress callback it wraps. */
public final class InstallProgressCallback extends LambdaBase implements SingleArgFunction<Integer, UnitValue> {
    private final SingleArgFunction<? super Integer, UnitValue> progressCallback;

    public InstallProgressCallback(SingleArgFunction<? super Integer, UnitValue> progressCallback) {
        super(1);
        this.progressCallback = progressCallback;
    }

    @Override
    public UnitValue invoke(Integer percent) {
        return progressCallback.invoke(percent);
    }
}
