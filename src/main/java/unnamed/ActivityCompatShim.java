package unnamed;

/** Read before the permission rationale is asked for; it only makes sure this class is loaded. */
public final class ActivityCompatShim {
    public static int initMarker;

    private ActivityCompatShim() {
    }
}
