package group0.cg.render.model;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.joml.Matrix4f;

/**
 * A tree of transformation matrices, for models whose parts move relative to each other (a tree's
 * branches sway relative to their parent branch). Every node has an own matrix, relative to its
 * parent, and an index that its vertices name in their matrix index attribute. The world matrix of a
 * node is its parent's world matrix times its own matrix.
 * <p>
 * The root has index 0; every added node gets the next free index, in creation order.
 */
public class MatrixTree {
    /**
     * The nodes by index.
     */
    private final List<MatrixNode> nodes = new ArrayList<>();
    private final MatrixNode root;

    /**
     * A tree with only the root, whose own matrix is the identity.
     */
    public MatrixTree() {
        root = new MatrixNode(new Matrix4f());
    }

    public MatrixNode getRoot() {
        return root;
    }

    /**
     * The node with the given index.
     *
     * @throws IndexOutOfBoundsException if there is no such node
     */
    public MatrixNode getByIndex(int index) {
        return nodes.get(index);
    }

    /**
     * The number of nodes, the root included; the indices run from 0 to size() - 1.
     */
    public int size() {
        return nodes.size();
    }

    /**
     * Writes the world matrix of every node into the buffer, column-major, at float offset
     * 16 * index (absolute, the buffer's position is neither used nor changed).
     *
     * @throws IndexOutOfBoundsException if the buffer has less than 16 * size() floats
     */
    public void put(FloatBuffer buffer) {
        put(root, new Matrix4f(), buffer);
    }

    private static void put(MatrixNode node, Matrix4f parentWorld, FloatBuffer buffer) {
        Matrix4f world = parentWorld.mul(node.own, new Matrix4f());
        world.get(16 * node.index, buffer);
        for (MatrixNode child : node.children) {
            put(child, world, buffer);
        }
    }

    /**
     * A deep copy: the same shape, indices and own matrices, sharing nothing with this tree.
     */
    @Override
    public MatrixTree clone() {
        MatrixTree copy = new MatrixTree();
        copy.root.own.set(root.own);
        copyChildren(root, copy.root);
        // Nodes were added depth first; the indices must match the original's.
        copy.nodes.sort((a, b) -> Integer.compare(a.index, b.index));
        return copy;
    }

    private static void copyChildren(MatrixNode from, MatrixNode to) {
        for (MatrixNode child : from.children) {
            MatrixNode childCopy = to.addChild(child.own, child.index);
            copyChildren(child, childCopy);
        }
    }

    /**
     * A node of the tree.
     */
    public class MatrixNode {
        private final int index;
        private final Matrix4f own;
        private final List<MatrixNode> children = new ArrayList<>();

        private MatrixNode(Matrix4f own) {
            this(own, nodes.size());
        }

        private MatrixNode(Matrix4f own, int index) {
            this.index = index;
            this.own = new Matrix4f(own);
            nodes.add(this);
        }

        /**
         * Adds a child with a copy of the given own matrix; it gets the next free index.
         *
         * @return The new child
         */
        public MatrixNode addChild(Matrix4f own) {
            MatrixNode child = new MatrixNode(own);
            children.add(child);
            return child;
        }

        private MatrixNode addChild(Matrix4f own, int index) {
            MatrixNode child = new MatrixNode(own, index);
            children.add(child);
            return child;
        }

        /**
         * A copy of this node's own matrix; changing it does not change the node.
         */
        public Matrix4f getOwn() {
            return new Matrix4f(own);
        }

        /**
         * Sets this node's own matrix to a copy of the given one.
         */
        public void setOwn(Matrix4f own) {
            this.own.set(own);
        }

        /**
         * The children, in the order they were added. The list cannot be modified.
         */
        public List<MatrixNode> getChildren() {
            return Collections.unmodifiableList(children);
        }

        /**
         * The index of this node's world matrix in {@link MatrixTree#put(FloatBuffer)}.
         */
        public int getMatrixIndex() {
            return index;
        }
    }
}
