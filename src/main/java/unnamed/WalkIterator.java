/*
 * Collects the whole tree in the constructor by a recursive descent into a queue, so hasNext and
 * next only read that queue and never see later changes to the files.
 */
package unnamed;

import java.io.File;
import java.util.ArrayDeque;
import java.util.Iterator;
import java.util.NoSuchElementException;

/** Walks a tree bottom-up, as it stands when the walk starts. */
public final class WalkIterator implements Iterator<File> {
    private final ArrayDeque<File> pending = new ArrayDeque<>();

    WalkIterator(File root) {
        add(root);
    }

    private void add(File file) {
        // listFiles gives null for a plain file or an unreadable folder, which ends the recursion
        // there.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                add(child);
            }
        }
        // Queuing a file after its children puts every folder after its contents, with the root
        // last.
        pending.add(file);
    }

    @Override
    public boolean hasNext() {
        return !pending.isEmpty();
    }

    @Override
    public File next() {
        if (pending.isEmpty()) {
            throw new NoSuchElementException();
        }
        return pending.poll();
    }
}
