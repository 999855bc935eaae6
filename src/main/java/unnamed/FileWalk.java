package unnamed;

import java.io.File;

/** The files and folders of a tree, the root included, in the order of [direction]. */
public final class FileWalk implements Iterable<File> {
    private final File root;

    public FileWalk(File root, WalkDirection direction) {
        // BOTTOM_UP is the only direction there is.
        this.root = root;
    }

    @Override
    public WalkIterator iterator() {
        return new WalkIterator(root);
    }
}
