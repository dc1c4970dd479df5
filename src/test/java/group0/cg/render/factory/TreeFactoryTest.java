/*
 * Builds a tree at each of the four levels of detail from one seed and checks that each level's
 * index count is a positive multiple of three and strictly below the previous level's. It also
 * checks that the root of every level's matrix tree has the same non-empty number of children.
 */
package group0.cg.render.factory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import group0.cg.render.model.MatrixTree;
import group0.cg.render.model.TexturedModel;
import group0.cg.util.Pair;
import group0.cg.window.WindowTestBase;

import java.util.Random;

import org.junit.jupiter.api.Test;

/**
 * The four levels of detail the tree viewer (LODViewer) and the map's obstacle trees draw.
 */
class TreeFactoryTest extends WindowTestBase {

    @Test
    void eachCoarserLevelHasFewerTrianglesAndTheSameSwayingBranches() {
        TreeFactory factory = new TreeFactory(window.getModelLoader(), window.getTextureLoader());
        // Starts at Integer.MAX_VALUE so that level 0 passes the strictly-decreasing check, since
        // it has no finer level to compare with.
        int previousIndices = Integer.MAX_VALUE;
        // -1 means no level has been seen yet, so the branch comparison is skipped until level 0
        // sets the count.
        int branches = -1;
        for (int lod = 0; lod < 4; lod++) {
            // A fresh Random with the same seed on each pass gives every level the same random
            // sequence.
            Pair<TexturedModel, MatrixTree> tree = factory.createTreeModel(new Random(8734), lod);
            int indices = tree.t.getModel().getIndexCount();
            // Each triangle takes three indices, so a count that is not a multiple of three cannot
            // form whole triangles.
            assertTrue(indices > 0 && indices % 3 == 0, "level " + lod + " has " + indices + " indices");
            assertTrue(indices < previousIndices, "level " + lod + " has " + indices + " indices, the finer one "
                    + previousIndices);
            previousIndices = indices;

            // TreeRenderAttachment sways the root's children: the branches.
            MatrixTree.MatrixNode root = tree.s.getRoot();
            assertFalse(root.getChildren().isEmpty(), "level " + lod + " has no branches");
            if (branches >= 0) {
                assertEquals(branches, root.getChildren().size(), "the same seed gives the same branches");
            }
            branches = root.getChildren().size();
        }
    }
}
