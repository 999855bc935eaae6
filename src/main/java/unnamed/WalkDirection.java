package unnamed;

/** The order of a FileWalk. */
public enum WalkDirection {
    /** Each file and folder before the folder that holds it; the root last. */
    BOTTOM_UP
}
