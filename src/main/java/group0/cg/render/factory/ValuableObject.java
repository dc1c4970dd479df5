package group0.cg.render.factory;

import group0.cg.render.model.MatrixTree;
import group0.cg.render.model.ModelLoader;
import group0.cg.render.model.TexturedModel;
import group0.cg.render.texture.TextureLoader;
import group0.cg.util.Pair;

import java.util.Random;

/**
 * Makes the model of the valuable object the ghosts attack: a cherry blossom tree, made by
 * {@link TreeFactory} with a shorter trunk, wider branches and fuller clumps of blossom than an
 * ordinary tree (about 60 units tall and as wide). Its colours come from the caller, through
 * {@link group0.cg.render.shader.TreeShader}.
 */
public class ValuableObject {
    /**
     * Cherry blossom proportions: a short trunk, branches spreading wide and big clumps of blossom.
     */
    private static final TreeFactory.Shape CHERRY_BLOSSOM = new TreeFactory.Shape(24, 6, 3.6f, 6, 1, 0.55f, 0.9f,
            1.25f, 20, 6, 4, 7, 3, 6.5f, 2f, 0.7f);

    private final TreeFactory treeFactory;

    public ValuableObject(ModelLoader modelLoader, TextureLoader textureLoader) {
        this.treeFactory = new TreeFactory(modelLoader, textureLoader, CHERRY_BLOSSOM);
    }

    /**
     * Generates the tree at full detail; see {@link TreeFactory#createTreeModel(Random, int)}.
     *
     * @param random The random numbers the tree is made from; the same sequence gives the same tree
     * @return The model and its matrices (trunk on the root, branches on its children, twigs with
     * blossom on theirs)
     */
    public Pair<TexturedModel, MatrixTree> createTreeModel(Random random) {
        return treeFactory.createTreeModel(random, 0);
    }
}
