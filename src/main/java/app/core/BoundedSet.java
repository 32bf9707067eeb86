package app.core;

/**
 * Keeps at most capacity elements; an insert that overflows evicts the largest.
 */
public class BoundedSet {
	RedBlackTree tree;
	public int capacity;

	public int size() {
		return tree.size;
	}
	
	public Object toList() {
		return tree.toList();
	}
	
	public Object first() {
		return tree.first();
	}

	public Object last() {
		return tree.last();
	}

	/**
	 * Add e to the tree, then remove the last element if the tree's size is larger than capacity.
	 * Return true iff the element is added and not removed again right away
	 */
	public boolean offer(Object e) {
		boolean succ = tree.add(e);
		if (succ) {
			if (tree.size > capacity) {
				// If e itself is now the largest, it is the one evicted, so report false.
				if (tree.compare(e, tree.last()) == 0) {
					succ = false;
				}
				tree.pollLast();
			}
		}
		return succ;
	}

	public Object remove(Object e) {
		return tree.remove(e);
	}

	public BoundedSet(int kind, int capacity) {
		tree = new RedBlackTree(kind);
		this.capacity = capacity;
	}
}
