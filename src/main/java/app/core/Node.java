/*
 * Tree node that holds a value, a parent link, two child links and a byte color.
 */
package app.core;

public class Node {

    public Node left = null, right = null;
    public Node parent;
    public Object value;

    public byte color;

    public Node(Object value, Node parent) {
        this.parent = parent;
        this.value = value;
    }

}
