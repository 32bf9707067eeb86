/*
 * Groups Candidate entries by an integer key into a forward and a backward RedBlackTree, both
 * ordered by COMPARATOR_GROUP. Index i of keys, forward and backward always belongs to the same
 * key, so a new key appends to all three lists together. Keys are found by linear indexOf, and the
 * accessors take that list index, not the key.
 */
package app.schedule;

import app.core.RedBlackTree;
import java.util.ArrayList;
import java.util.List;

public class KeyedRoutes {
    public List<Integer> keys = new ArrayList<Integer>();
    public List<RedBlackTree> forward = new ArrayList<RedBlackTree>();
    public List<RedBlackTree> backward = new ArrayList<RedBlackTree>();

    public RedBlackTree backwardAt(int index) {
        return backward.get(index);
    }

    public RedBlackTree forwardAt(int index) {
        return forward.get(index);
    }

    public int keyAt(int index) {
        return keys.get(index);
    }

    public void putBoth(int key, Candidate fwEntry, Candidate bwEntry) {
        // indexOf compares the boxed key with equals, so -1 means the key is new.
        int index = keys.indexOf(key);

        if(index == -1) {
            RedBlackTree fwEntries, bwEntries;

            fwEntries = new RedBlackTree(RedBlackTree.COMPARATOR_GROUP);
            bwEntries = new RedBlackTree(RedBlackTree.COMPARATOR_GROUP);
            fwEntries.add(fwEntry);
            bwEntries.add(bwEntry);

            keys.add(key);
            forward.add(fwEntries);
            backward.add(bwEntries);
        } else {
            // Unlike the one-sided puts, the results of both adds are discarded here.
            forwardAt(index).add(fwEntry);
            backwardAt(index).add(bwEntry);
        }
    }

    public boolean putForward(int key, Candidate entry) {
        boolean result = true;
        int index = keys.indexOf(key);

        if(index == -1) {
            RedBlackTree fwEntries, bwEntries;

            // Both trees are made though only one gets the entry, keeping the three lists the same
            // length; the empty tree can be filled later under the same key.
            fwEntries = new RedBlackTree(RedBlackTree.COMPARATOR_GROUP);
            bwEntries = new RedBlackTree(RedBlackTree.COMPARATOR_GROUP);
            fwEntries.add(entry);

            keys.add(key);
            forward.add(fwEntries);
            backward.add(bwEntries);
        } else {
            // For an existing key the result is whatever the tree's add returns; a new key always
            // reports true.
            result = forwardAt(index).add(entry);
        }

        return result;
    }

    public boolean putBackward(int key, Candidate entry) {
        boolean result = true;
        int index = keys.indexOf(key);

        if(index == -1) {
            RedBlackTree fwEntries, bwEntries;

            fwEntries = new RedBlackTree(RedBlackTree.COMPARATOR_GROUP);
            bwEntries = new RedBlackTree(RedBlackTree.COMPARATOR_GROUP);
            bwEntries.add(entry);

            keys.add(key);
            forward.add(fwEntries);
            backward.add(bwEntries);
        } else {
            result = backwardAt(index).add(entry);
        }

        return result;
    }
}
