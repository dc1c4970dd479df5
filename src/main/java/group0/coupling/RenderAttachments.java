/*
 * Maps numeric ids 1 to 12 to new render attachments for a tree, a ghost, a wall and three levels
 * each of mortar, tree and basic towers. fromId dispatches to one factory method per id, and each
 * method passes that same id into the attachment it builds. The tree path lazily builds four
 * level-of-detail models once and gives every tree attachment its own copies of their matrices,
 * plus four time-driven colour suppliers.
 */
package group0.coupling;

import group0.cg.render.factory.TreeFactory;
import group0.cg.render.model.MatrixTree;
import group0.cg.render.model.ModelLoader;
import group0.cg.render.model.OBJLoader;
import group0.cg.render.model.TexturedModel;
import group0.cg.render.phase.GhostRenderPhase;
import group0.cg.render.texture.TextureLoader;
import group0.cg.render.texture.TextureStyle;
import group0.cg.util.Pair;
import group0.gamestate.elements.RenderAttachment;

import java.awt.Color;
import java.util.Random;

/**
 * Builds render attachments from numeric ids. Tree LOD models and matrices are built once and
 * shared; the tower and wall attachments are made anew on every call, over models that OBJLoader
 * loads once per file.
 */
@SuppressWarnings("MagicNumber")
public class RenderAttachments {

    /**
     * The tree factory and the OBJ loader are both built from these shared loaders, so every
     * attachment loads through the same instances.
     */
    private final ModelLoader modelLoader;
    private final TextureLoader textureLoader;
    private final OBJLoader objLoader;

    /**
     * Null until the first tree is requested; getTreeFactory creates it on demand.
     */
    private TreeFactory treeFactory;
    /**
     * Both arrays stay null until tree1 first runs, then hold one entry per LOD level 0 to 3,
     * matched by index.
     */
    private TexturedModel[] lodTreeModels;
    private MatrixTree[] lodTreeMatrices;

    public RenderAttachments(ModelLoader modelLoader, TextureLoader textureLoader) {
        this.modelLoader = modelLoader;
        this.textureLoader = textureLoader;
        this.objLoader = new OBJLoader(modelLoader);
    }

    private TreeFactory getTreeFactory() {
        if (treeFactory == null) {
            treeFactory = new TreeFactory(modelLoader, textureLoader);
        }
        return treeFactory;
    }

    /**
     * Each id returns the attachment whose own id is the same number; for example, 7 gives
     * mortarLevel2, which is built with id 7. Any id outside 1..12, including 0 or negatives,
     * throws IllegalArgumentException.
     */
    public RenderAttachment fromId(int id) {
        switch (id) {
            case 1:
                return tree1();
            case 2:
                return whiteGhost1();
            case 3:
                return mortarLevel1();
            case 4:
                return wall();
            case 5:
                return treeLevel1();
            case 6:
                return basicLevel1();
            case 7:
                return mortarLevel2();
            case 8:
                return treeLevel2();
            case 9:
                return basicLevel2();
            case 10:
                return mortarLevel3();
            case 11:
                return treeLevel3();
            case 12:
                return basicLevel3();
            default:
                throw new IllegalArgumentException("Unknown id:" + id);
        }
    }

    public RenderAttachment tree1() {
        // The seed is fixed and a new Random is made per level below, so every LOD level draws
        // from the same random sequence and the trees come out the same on every run.
        long seed = 8734;
        // Checking only the model array is enough because both arrays are filled together in the
        // loop.
        if (lodTreeModels == null) {
            lodTreeModels = new TexturedModel[4];
            lodTreeMatrices = new MatrixTree[4];
            for (int i = 0; i < lodTreeModels.length; i++) {
                Pair<TexturedModel, MatrixTree> treePair = getTreeFactory().createTreeModel(new Random(seed), i);
                lodTreeModels[i] = treePair.t;
                lodTreeMatrices[i] = treePair.s;
            }
        }
        // Models are shared by all trees, but matrices are cloned because TreeRenderAttachment
        // rewrites its base matrices while rendering; shared matrices would let one tree's
        // position and sway leak into another.
        return new TreeRenderAttachment(1, 100, lodTreeModels, copy(lodTreeMatrices), this::whiteLogColor, this::blackLogColor,
                this::whiteLeafColor, this::darkLeafColor);
    }

    /**
     * Clones each element into a new array, so the result holds no MatrixTree instance from the
     * input; a null element would throw NullPointerException.
     */
    private MatrixTree[] copy(MatrixTree[] array) {
        MatrixTree[] copy = new MatrixTree[array.length];
        for (int i = 0; i < copy.length; i++) {
            copy[i] = array[i].clone();
        }
        return copy;
    }

    public RenderAttachment whiteGhost1() {
        // Every ghost colour carries alpha 150 of 255, so the ghost draws partly see-through.
        return GhostRenderAttachment.shape1(2, modelLoader, textureLoader, 1, "texture2",
                new GhostRenderPhase.GhostColors(new Color(250, 250, 250, 150), new Color(200, 0, 0, 150), new Color(20, 30, 20, 150)));
    }

    public RenderAttachment mortarLevel1() {
        // Each tower method loads its OBJ and texture on every call and wraps them in a fresh
        // BasicRenderAttachment. Each mortar level has its own texture, while the tree and basic
        // towers share level1Tex.png except basic level 3.
        return new BasicRenderAttachment(3, new TexturedModel(objLoader.loadObjModel("group0/cg/resources/tower/MortarTowerLvl1.obj",
                512, 512), textureLoader.fromFile("group0/cg/resources/tower/Mortar1.png", false, TextureStyle.SMOOTH)),
                5, 25);
    }

    public RenderAttachment treeLevel1() {
        return new BasicRenderAttachment(5, new TexturedModel(objLoader.loadObjModel("group0/cg/resources/tower/TreeTowerLvl1.obj",
                512, 512), textureLoader.fromFile("group0/cg/resources/tower/level1Tex.png", false, TextureStyle.SMOOTH)),
                5, 40);
    }

    public RenderAttachment basicLevel1() {
        return new BasicRenderAttachment(6, new TexturedModel(objLoader.loadObjModel("group0/cg/resources/tower/StandardTowerLvl1.obj",
                512, 512), textureLoader.fromFile("group0/cg/resources/tower/level1Tex.png", false, TextureStyle.SMOOTH)),
                5, 30);
    }

    public RenderAttachment mortarLevel2() {
        return new BasicRenderAttachment(7, new TexturedModel(objLoader.loadObjModel("group0/cg/resources/tower/MortarTowerLvl2.obj",
                512, 512), textureLoader.fromFile("group0/cg/resources/tower/Mortar2.png", false, TextureStyle.SMOOTH)),
                5, 25);
    }

    public RenderAttachment treeLevel2() {
        return new BasicRenderAttachment(8, new TexturedModel(objLoader.loadObjModel("group0/cg/resources/tower/TreeTowerLvl2.obj",
                512, 512), textureLoader.fromFile("group0/cg/resources/tower/level1Tex.png", false, TextureStyle.SMOOTH)),
                5, 40);
    }

    public RenderAttachment basicLevel2() {
        return new BasicRenderAttachment(9, new TexturedModel(objLoader.loadObjModel("group0/cg/resources/tower/StandardTowerLvl2.obj",
                512, 512), textureLoader.fromFile("group0/cg/resources/tower/level1Tex.png", false, TextureStyle.SMOOTH)),
                5, 30);
    }

    public RenderAttachment mortarLevel3() {
        return new BasicRenderAttachment(10, new TexturedModel(objLoader.loadObjModel("group0/cg/resources/tower/MortarTowerLvl3.obj",
                512, 512), textureLoader.fromFile("group0/cg/resources/tower/Mortar3.png", false, TextureStyle.SMOOTH)),
                5, 25);
    }

    public RenderAttachment treeLevel3() {
        return new BasicRenderAttachment(11, new TexturedModel(objLoader.loadObjModel("group0/cg/resources/tower/TreeTowerLvl3.obj",
                512, 512), textureLoader.fromFile("group0/cg/resources/tower/level1Tex.png", false, TextureStyle.SMOOTH)),
                5, 40);
    }

    public RenderAttachment basicLevel3() {
        return new BasicRenderAttachment(12, new TexturedModel(objLoader.loadObjModel("group0/cg/resources/tower/StandardTowerLvl3.obj",
                512, 512), textureLoader.fromFile("group0/cg/resources/tower/level3Tex.png", false, TextureStyle.SMOOTH)),
                5, 30);
    }

    public RenderAttachment wall() {
        // Unlike the towers, the wall passes the float literals 9 and 18 as its last two
        // arguments.
        return new BasicRenderAttachment(4, new TexturedModel(objLoader.loadObjModel("group0/cg/resources/tower/WallSimple.obj",
                512, 512), textureLoader.fromFile("group0/cg/resources/tower/wallTex.png", false, TextureStyle.SMOOTH)),
                9f, 18f);
    }

    private Color whiteLogColor() {
        // Milliseconds divided by 1000 feed the sine, so the colour cycles with a period of 2π
        // seconds, about 6.3 s. With sin 0.5, red is (int)(120 + 25) = 145 and green is 70. Over a
        // full cycle red spans 70..170 and green 40..80, inside Color's 0..255 range.
        double sin = Math.sin((System.currentTimeMillis()) / 1000d);
        int red = (int) (120 + 50 * sin);
        int green = (int) (60 + 20 * sin);
        int blue = 5;
        return new Color(red, green, blue);
    }

    /**
     * This is a darker variant of the white log colour. Red ranges over 40..100 and green over
     * 27..63.
     */
    private Color blackLogColor() {
        double sin = Math.sin((System.currentTimeMillis()) / 1000d);
        int red = (int) (70 + 30 * sin);
        int green = (int) (45 + 18 * sin);
        int blue = 3;
        return new Color(red, green, blue);
    }

    private Color whiteLeafColor() {
        double sin = Math.sin((System.currentTimeMillis()) / 1000d);
        // Red and blue fall while green rises, so the leaves shift between purple and green. Red
        // spans 20..180, green 30..170 and blue 10..250, all within 0..255.
        int red = (int) (100 - 80 * sin);
        int green = (int) (100 + 70 * sin);
        int blue = (int) (130 - 120 * sin);
        return new Color(red, green, blue);
    }

    private Color darkLeafColor() {
        double sin = Math.sin((System.currentTimeMillis()) / 1000d);
        // Same shape as whiteLeafColor at lower amplitude: red spans 10..90, green 20..80 and blue
        // 15..135.
        int red = (int) (50 - 40 * sin);
        int green = (int) (50 + 30 * sin);
        int blue = (int) (75 - 60 * sin);
        return new Color(red, green, blue);
    }

}
