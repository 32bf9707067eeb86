/*
 * Red-black balanced binary search tree of Objects, ordered by a comparator picked by an integer
 * kind. add and putAs walk down with compare to a leaf slot and then call fixAfterInsert. remove,
 * pollFirst and pollLast locate a node, and deleteNode splices it out and calls fixAfterDelete.
 * Elements that compare as 0 count as the same element. The public methods, not the private
 * helpers, keep size in step with the node count.
 */
package app.core;

import app.schedule.Candidate;
import app.schedule.Itinerary;
import app.schedule.Snapshot;
import app.schedule.Step;
import java.util.ArrayList;
import java.util.List;

public class RedBlackTree {
	/**
	 * A null root means the tree is empty.
	 */
	public Node root = null;
	public int size = 0;
	/**
	 * Set at construction; putAs switches it briefly and then restores it.
	 */
	public int comparatorKind;

	public RedBlackTree(int kind) {
		comparatorKind = kind;
	}

	/**
	 * A node with two children takes the value of its in-order successor, and the successor is
	 * deleted instead, so the node actually unlinked has at most one child. size is not changed
	 * here; callers decrement it.
	 */
	private void deleteNode(Node n) {
		if (n.left != null && n.right != null) {
			Node suc = n.right;
			while (suc.left != null) {
				suc = suc.left;
			}
			n.value = suc.value;
			n = suc;
		}
		Node child = n.left != null ? n.left : n.right;
		if (child != null) { // n has child(ren)
			child.parent = n.parent;
			if (n.parent == null) {
				root = child;
			} else if (n == n.parent.left) {
				n.parent.left = child;
			} else {
				n.parent.right = child;
			}
			// Removing a black node leaves that path one black short. When the replacing child is
			// red, fixAfterDelete skips its loop and simply colors it black.
			if (n.color == BLACK) {
				fixAfterDelete(child);
			}
		} else if (n.parent == null) { // n has no parent or children
			root = null;
		} else {
			// Rebalancing runs before the leaf is unlinked because fixAfterDelete climbs through
			// n.parent and reads n's sibling.
			if (n.color == BLACK) {
				fixAfterDelete(n);
			}
			if (n == n.parent.left) {
				n.parent.left = null;
			} else {
				n.parent.right = null;
			}
		}
	}

	/**
	 * Plain BST search with compare; returns the node that compares equal to e, or null.
	 */
	private Node findNode(Object e) {
		Node n = root;
		while (n != null) {
			int ord = compare(e, n.value);
			if (ord == 0) {
				return n;
			} else if (ord < 0) {
				n = n.left;
			} else {
				n = n.right;
			}
		}
		return null;
	}

	/**
	 * n carries an extra black. A red sibling is first rotated above the parent, so the sibling
	 * becomes black. If both nephews are black, the sibling turns red and the deficit moves up to
	 * the parent. Otherwise a red near nephew is rotated outward, and then a rotation at the
	 * parent settles the tree, with n = root ending the loop. The final recolor absorbs the extra
	 * black.
	 */
	private void fixAfterDelete(Node n) {
		while (n != root && n.color == BLACK) {
			if (n == n.parent.left) { // s is n's sibling
				Node s = n.parent.right;
				if (s != null && s.color == RED) {
					s.color = BLACK;
					n.parent.color = RED;
					rotateLeft(n.parent);
					s = n.parent.right;
				}
				Node sl = s.left, sr = s.right;
				if ((sl == null || sl.color == BLACK)
						&& (sr == null || sr.color == BLACK)) {
					s.color = RED;
					n = n.parent;
				} else {
					if (sr == null || sr.color == BLACK) { // sl is non-null
						if (sl != null) {
							sl.color = BLACK;
						}
						s.color = RED;
						rotateRight(s);
						s = n.parent.right;
					}
					s.color = n.parent.color;
					n.parent.color = BLACK;
					sr = s.right; // non-null
					if (sr != null) {
						sr.color = BLACK;
					}
					rotateLeft(n.parent);
					n = root;
				}
			} else {
				// Mirror image of the left-child branch, with left and right swapped.
				Node s = n.parent.left;
				if (s != null && s.color == RED) {
					s.color = BLACK;
					n.parent.color = RED;
					rotateRight(n.parent);
					s = n.parent.left;
				}
				Node sl = s.left, sr = s.right;
				if ((sl == null || sl.color == BLACK)
						&& (sr == null || sr.color == BLACK)) {
					s.color = RED;
					n = n.parent;
				} else {
					if (sl == null || sl.color == BLACK) { // sr is non-null
						if (sr != null)
							sr.color = BLACK;
						s.color = RED;
						rotateLeft(s);
						s = n.parent.left;
					}
					s.color = n.parent.color;
					n.parent.color = BLACK;
					sl = s.left; // non-null
					if (sl != null) {
						sl.color = BLACK;
					}
					rotateRight(n.parent);
					n = root;
				}
			}
		}
		n.color = BLACK;
	}

	/**
	 * The new node starts red. While its parent is also red: a red uncle means parent and uncle
	 * turn black and the grandparent turns red, and the check repeats from the grandparent. A
	 * black or missing uncle means an inner child is first rotated to the outer position, then the
	 * grandparent is recolored and rotated. The root is forced black at the end.
	 */
	private void fixAfterInsert(Node cur) {
		Node g, u; // the grandparent of cur and its uncle
		cur.color = RED;
		while (cur != null && cur.parent != null
				&& cur.parent.color == RED) {
			g = cur.parent.parent;
			// If the parent is g.left, the uncle is g.right; otherwise g.left already holds the
			// uncle.
			u = g.left;
			if (cur.parent == u) { // case of left branch
				u = g.right;
				if (u == null || u.color != RED) {
					if (cur == cur.parent.right) {
						rotateLeft(cur.parent);
						// After rotating the parent left, the former parent is cur's left child,
						// so this step moves cur onto it for the outer-case rotation.
						cur = cur.left; // the former parent
					}
					cur.parent.color = BLACK;
					cur.parent.parent.color = RED;
					if (cur.parent.parent != null)
						rotateRight(cur.parent.parent);
				} else {
					u.color = BLACK;
					cur.parent.color = BLACK;
					cur.parent.parent.color = RED;
					cur = cur.parent.parent;
				}
			} else { // case of right branch
				if (u == null || u.color != RED) {
					if (cur == cur.parent.left) {
						rotateRight(cur.parent);
						cur = cur.right; // the former parent
					}
					cur.parent.color = BLACK;
					cur.parent.parent.color = RED;
					if (cur.parent.parent != null)
						rotateLeft(cur.parent.parent);
				} else {
					u.color = BLACK;
					cur.parent.color = BLACK;
					cur.parent.parent.color = RED;
					cur = cur.parent.parent;
				}
			}
		}
		root.color = BLACK;
	}

	/**
	 * Follows right links to the largest element; returns null for an empty tree.
	 */
	private Node maxNode() {
		Node cur = root;
		if (cur != null) {
			while (cur != null) {
				if (cur.right == null) {
					return cur;
				}
				cur = cur.right;
			}
		}
		return cur;
	}

	/**
	 * Follows left links to the smallest element; returns null for an empty tree.
	 */
	private Node minNode() {
		Node cur = root;
		if (cur != null) {
			while (cur != null) {
				if (cur.left == null) {
					return cur;
				}
				cur = cur.left;
			}
		}
		return cur;
	}

	// after rotating, y will be x's parent
	private void rotateLeft(Node x) {
		Node y = x.right;
		x.right = y.left;
		if (y.left != null) {
			y.left.parent = x;
		}
		y.parent = x.parent;
		if (x.parent == null) {
			root = y;
		} else if (x.parent.left == x) {
			x.parent.left = y;
		} else {
			x.parent.right = y;
		}
		y.left = x;
		x.parent = y;
	}

	// after rotating, y will be x's parent
	private void rotateRight(Node x) {
		// Mirror of rotateLeft: y's right subtree moves to x's left, and y replaces x.
		Node y = x.left;
		x.left = y.right;
		if (y.right != null) {
			y.right.parent = x;
		}
		y.parent = x.parent;
		if (x.parent == null) {
			root = y;
		} else if (x.parent.right == x) {
			x.parent.right = y;
		} else {
			x.parent.left = y;
		}
		y.right = x;
		x.parent = y;
	}

	/**
	 * Dispatches on comparatorKind to the matching Comparators method. INT_SCALAR parses each
	 * element's toString, so Integer 12 and the string "7" compare as 12 against 7. An
	 * unrecognized kind returns 0, so every element then counts as equal.
	 */
	public int compare(Object e1, Object e2) {
		if (comparatorKind == COMPARATOR_INT_SCALAR) {
			return Comparators.compareInts(Integer.parseInt(e1.toString()),
					Integer.parseInt(e2.toString()));
		} else if (comparatorKind == COMPARATOR_INT_PAIR) {
			return Comparators.compareIntPairs((Point) e1, (Point) e2);
		} else if (comparatorKind == COMPARATOR_ENTRY_OF_ROUTE) {
			return Comparators.compareEntries((Step) e1, (Step) e2);
		} else if (comparatorKind == COMPARATOR_SCHEDULE_OF_DAY) {
			return Comparators.compareSchedules((Snapshot) e1, (Snapshot) e2);
		} else if (comparatorKind == COMPARATOR_TIMETABLE_ENTRY) {
			return Comparators.compareTimetableEntries((Itinerary) e1,
					(Itinerary) e2);
		} else if (comparatorKind == COMPARATOR_GROUP) {
			return Comparators.compareGroups((Candidate) e1, (Candidate) e2);
		} else if (comparatorKind == COMPARATOR_LEG_DURATION) {
			return Comparators.compareLegDurations((Itinerary) e1,
					(Itinerary) e2);
		} else if (comparatorKind == COMPARATOR_LEG_START) {
			return Comparators.compareLegStarts((Itinerary) e1, (Itinerary) e2);
		}
		return 0;
	}

	/**
	 * In-order traversal, so the list is ascending under compare; the list is pre-sized from size.
	 */
	public Object toList() {
		final List<Object> l = new ArrayList<Object>(size);
		collectInOrder(root, l);
		return l;
	}

	/**
	 * Smallest element, or null when the tree is empty.
	 */
	public Object first() {
		final Node mn = minNode();
		return mn != null ? mn.value : null;
	}

	public Object last() {
		final Node mx = maxNode();
		return mx != null ? mx.value : null;
	}

	/**
	 * Add e to the tree. Return true if e is newly inserted, false if existed.
	 */
	public Boolean add(Object e) {
		// An empty tree gets a black root directly. Otherwise the walk goes left on a smaller
		// element and right on a larger one; an equal element returns false with the tree and size
		// untouched.
		Node cur = root;
		if (cur == null) {
			root = new Node(e, null);
			root.color = BLACK;
		} else {
			while (true) {
				final int cmp = compare(e, cur.value);
				if (cmp == 0) {
					return false; // e exists
				} else if (cmp < 0) {
					if (cur.left == null) {
						final Node n = new Node(e, cur);
						cur.left = n;
						cur = n;
						break;
					}
					cur = cur.left;
				} else if (cmp > 0) {
					if (cur.right == null) {
						final Node n = new Node(e, cur);
						cur.right = n;
						cur = n;
						break;
					}
					cur = cur.right;
				}
			}
			// fixAfterInsert colors the new node red before restoring balance.
			fixAfterInsert(cur);
		}
		size++;
		return true;
	}

	/**
	 * Remove e from the tree. Return the removed element if e exists, otherwise
	 * return null.
	 */
	public Object remove(Object e) {
		// The returned value is the stored element, which may be a different object that merely
		// compares equal to e.
		final Node n = findNode(e);
		if (n != null) {
			final Object removed = n.value;
			deleteNode(n);
			size--;
			return removed;
		}
		return null;
	}

	/**
	 * Remove the last element. Return the removed element.
	 */
	public Object pollLast() {
		// The maximum node has no right child, so deleteNode unlinks it directly, without a
		// successor swap.
		final Node n = maxNode();
		if (n == null) {
			return null;
		}
		final Object removed = n.value;
		deleteNode(n);
		size--;
		return removed;
	}

	/**
	 * Remove the first element. Return the removed element.
	 */
	public Object pollFirst() {
		final Node n = minNode();
		if (n == null) {
			return null;
		}
		final Object removed = n.value;
		deleteNode(n);
		size--;
		return removed;
	}

	/**
	 * Left subtree, then node, then right subtree; recursion depth equals the tree height.
	 */
	public void collectInOrder(Node n, List<Object> list) {
		if (n != null) {
			collectInOrder(n.left, list);
			list.add(n.value);
			collectInOrder(n.right, list);
		}
	}

	/**
	 * Insert e to the tree and return null if no equal element exists. If one
	 * exists, replace it with e and return the old one; but when kind differs
	 * from the tree's comparator and e does not compare below the existing
	 * element under kind, keep the existing element and return e.
	 */
	public Object putAs(Object e, int kind) {
		// Same descent as add. On a tie under a different kind, e replaces the stored element only
		// if it compares strictly lower under kind. For example, if compare under kind gives -1,
		// the old element is swapped out and returned; if it gives 0 or 1, the old element stays
		// and e is returned. With the same kind, a tie always replaces.
		Node cur = root;
		if (cur == null) {
			root = new Node(e, null);
			root.color = BLACK;
		} else {
			while (true) {
				final int cmp = compare(e, cur.value);
				if (cmp == 0) {
					// break the tie with the given comparator kind
					if (comparatorKind != kind) {
						// The tree's own kind is saved and restored around the single compare
						// call.
						final int ownKind = this.comparatorKind;
						this.comparatorKind = kind;
						final int kindCmp = compare(e, cur.value);
						this.comparatorKind = ownKind;
						if (kindCmp >= 0) {
							return e;
						}
					}
					final Object oldVal = cur.value;
					// Swapping the value in place keeps the node's position, because e compares
					// equal under the tree's own kind.
					cur.value = e;
					return oldVal;
				} else if (cmp < 0) {
					if (cur.left == null) {
						final Node n = new Node(e, cur);
						cur.left = n;
						cur = n;
						break;
					}
					cur = cur.left;
				} else if (cmp > 0) {
					if (cur.right == null) {
						final Node n = new Node(e, cur);
						cur.right = n;
						cur = n;
						break;
					}
					cur = cur.right;
				}
			}
			fixAfterInsert(cur);
		}
		size++;
		// Null signals that a new node was added; only this path increments size.
		return null;
	}

	// ----------- comparators --------------------
	public final static int COMPARATOR_INT_SCALAR = 1;
	/**
	 * Kind codes that compare() dispatches on.
	 */
	public final static int COMPARATOR_INT_PAIR = 2;
	public final static int COMPARATOR_ENTRY_OF_ROUTE = 6;
	public final static int COMPARATOR_SCHEDULE_OF_DAY = 7;
	public final static int COMPARATOR_TIMETABLE_ENTRY = 9;
	public final static int COMPARATOR_GROUP = 12;
	public final static int COMPARATOR_LEG_DURATION = 15;
	public final static int COMPARATOR_LEG_START = 16;

	// ----------- helpers --------------------
	private static byte RED = 1, BLACK = 0;
}
