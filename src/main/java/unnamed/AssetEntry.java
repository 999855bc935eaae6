package unnamed;

/** One file of a json_info list: its path below the assets folder and its length in bytes. */
public final class AssetEntry {
    public final String name;
    public final long size;

    public AssetEntry(String name, long size) {
        this.name = name;
        this.size = size;
    }
}
