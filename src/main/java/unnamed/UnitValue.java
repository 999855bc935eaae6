package unnamed;

/** The single result of a function that returns nothing. */
public enum UnitValue {
    INSTANCE
}
