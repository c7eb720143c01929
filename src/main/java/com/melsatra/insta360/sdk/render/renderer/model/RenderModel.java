/*
 * Builds the base model as a chain of nested nodes, by default three, hanging under the model
 * itself. Child add, lookup and remove calls are all sent to the innermost node, so every
 * transform on the outer layers also applies to the content. Work queued with no renderer goes
 * into a locked local queue that render drains before each draw, even while drawing is turned off.
 * buildModel and updateModel use the built flag so that initialisation runs only once. Subclasses
 * supply initModel and initMaterial, which fill the holders and the material arrays that
 * updateTextureCatchException then rewires whenever the texture changes.
 */
package com.melsatra.insta360.sdk.render.renderer.model;

import android.util.Log;

import com.melsatra.insta360.arutils.source.ISource;
import com.melsatra.insta360.arutils.utils.Insta360Log;
import com.melsatra.insta360.arutils.vo.FishEyeMode;
import com.melsatra.insta360.sdk.render.renderer.BasePanoRenderer;
import com.melsatra.insta360.sdk.render.renderer.Insta360PanoRenderer;
import com.melsatra.insta360.sdk.render.renderer.model.sticker.StickerManager;
import com.melsatra.insta360.sdk.render.util.CameraFactory;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Stack;

import org.rajawali3d.Object3D;
import org.rajawali3d.UpdatableObject3D;
import org.rajawali3d.cameras.Camera;
import org.rajawali3d.materials.Material;
import org.rajawali3d.materials.textures.ATexture;
import org.rajawali3d.math.Matrix4;
import org.rajawali3d.math.Quaternion;
import org.rajawali3d.math.vector.Vector3;

/**
 * 渲染模型
 */
@SuppressWarnings("WeakerAccess")
public abstract class RenderModel extends Object3D {

    /**
     * Mesh subdivision counts for primitives that subclasses build; the planar stitch model, for
     * example, makes each plane with 100 by 50 segments.
     */
    public final static int DEFAULT_SEGMENTS_W = 100;
    public final static int DEFAULT_SEGMENTS_H = 50;
    public final static int DEFAULT_RADIUS = 800;

    /**
     * Number of nested layer nodes. The one-argument constructor uses 3, and the two-argument
     * constructor overwrites it before building the chain.
     */
    private int layerCount = 3;
    /**
     * Indexed in step with holders, since updateTextureCatchException reads index i of both arrays
     * for every holder; subclasses must make them at least holders.length long.
     */
    protected Material[] imageMaterials = null;
    protected Material[] videoMaterials = null;
    protected Object3D[] holders = null;

    /**
     * Last texture given to updateTextureCatchException; shader code reads it on every parameter
     * upload.
     */
    protected ATexture curTexture = null;
    /**
     * Set after the first buildModel or updateModel so that a second call does not rebuild the
     * geometry.
     */
    protected boolean built = false;
    /**
     * When false the model is kept out of the scene's drawing; screens and captures that show it
     * turn it on while they draw it.
     */
    private boolean drawElement = true;
    /**
     * Tasks can be offered and polled from different threads, so every access locks on the list
     * itself.
     */
    private final LinkedList<Runnable> pendingTasks = new LinkedList<Runnable>();
    /**
     * The setters store the caller's matrix by reference, so later changes to that object are seen
     * by shaders that read these fields.
     */
    protected Matrix4 preMatrix = new Matrix4();
    protected Matrix4 postMatrix = new Matrix4();
    /**
     * layers.get(0) sits directly under this model and each later entry is the child of the one
     * before it; the last entry holds all content.
     */
    protected List<Object3D> layers;

    protected Camera camera;

    /**
     * 构造渲染模型对象
     */
    public RenderModel(String projectionName) {
        layers = new ArrayList<>();
        Object3D lastOne = this;
        for(int i=0; i<layerCount; i++) {
            Object3D currentNode = new UpdatableObject3D();
            // On the first pass lastOne is this. super.addChild is needed because the overridden
            // addChild forwards to getLastNode, which would index an empty list here.
            if(lastOne.equals(this)) {
                super.addChild(currentNode);
            } else {
                lastOne.addChild(currentNode);
            }

            // With layerCount 3 the chain becomes this, then L0, L1 and L2, and content added
            // later goes to L2.
            layers.add(currentNode);
            lastOne = currentNode;
        }
        camera = CameraFactory.createCamera(projectionName);
    }

    /**
     * 构造渲染模型对象，并且指定要有多少层
     * @param projectionName 投影关系
     * @param layerCount 坐标节点的层数
     */
    public RenderModel(String projectionName, int layerCount) {
        // Assigned before the loop so that it controls how many layers are built. With 0 layers,
        // getLastNode would index position -1, so callers need at least one.
        this.layerCount = layerCount;
        layers = new ArrayList<>();
        Object3D lastOne = this;
        for(int i=0; i<this.layerCount; i++) {
            Object3D currentNode = new UpdatableObject3D();
            if(lastOne.equals(this)) {
                super.addChild(currentNode);
            } else {
                lastOne.addChild(currentNode);
            }

            layers.add(currentNode);
            lastOne = currentNode;
        }
        camera = CameraFactory.createCamera(projectionName);
    }

    public Camera getCamera() {
        return camera;
    }

    /**
     * Sets rotation to the turn of a two-lens stitch: -90 degrees about Y, then lens 1's pitch, yaw
     * and roll, each negated, in that order (changing the order changes the resulting matrix).
     */
    protected static void setLensRotation(Matrix4 rotation, FishEyeMode mode) {
        rotation.identity();
        rotation.rotate(Vector3.Y, -90);
        rotation.rotate(Vector3.Y, -mode.getLens(1).getPitchAngle());
        rotation.rotate(Vector3.Z, -mode.getLens(1).getYawAngle());
        rotation.rotate(Vector3.X, -mode.getLens(1).getRollAngle());
    }

    /**
     * @param matrix 渲染前矩阵变换
     */
    public void setPreMatrix(Matrix4 matrix) {
        // Replaces the reference and does not copy the values.
        preMatrix = matrix;
    }
    @Deprecated
    public void setPreMatrixOnGLThread(Insta360PanoRenderer renderer, final Matrix4 matrix) {
        // The renderer argument is ignored; the matrix is stored at once on the calling thread.
        setPreMatrix(matrix);
    }
    public Matrix4 getPreMatrix() {
        return preMatrix;
    }

    /**
     * @param matrix 渲染后矩阵变换
     */
    public void setPostMatrix(Matrix4 matrix) {
        postMatrix = matrix;
    }
    @Deprecated
    public void setPostMatrixOnGLThread(Insta360PanoRenderer renderer, final Matrix4 matrix) {
        setPostMatrix(matrix);
    }

    /**
     * Set the orientation of this object
     * @param orientation The quaternion representing the orientation of this object. This is used to set the rotation and axis all at once
     */
    public void setOrientationOnGLThread(Insta360PanoRenderer renderer, final Quaternion orientation) {
        setOrientationOnGLThread(renderer, this, orientation);
    }

    /**
     * Set the orientation of this object
     * @param obj3d the obj3d to set orientation
     * @param orientation The quaternion representing the orientation of this object. This is used to set the rotation and axis all at once
     */
    public void setOrientationOnGLThread(Insta360PanoRenderer renderer, final Object3D obj3d, final Quaternion orientation) {
        // The orientation change is deferred to the renderer's task queue or, with no renderer, to
        // the start of this model's next render call.
        internalOfferTask(renderer, new Runnable() {
            @Override
            public void run() {
                obj3d.setOrientation(orientation);
            }
        });
    }
    public Matrix4 getPostMatrix() {
        return postMatrix;
    }

    /**
     * 切换相机
     */
    public void switchCamera(Camera camera) {
        // Replaces the camera made from the projection name in the constructor.
        this.camera = camera;
    }

    public boolean hasBuild(){
        return built;
    }

    public boolean needDrawElement() {
        return drawElement;
    }

    public void setDrawElement(boolean drawElement) {
        this.drawElement = drawElement;
    }

    public StickerManager getStickerManager() {
        // The base model has no sticker manager and returns null, so callers must handle null.
        return null;
    }

    /**
     * LinkedList.offer always returns true, so the result here is always true.
     */
    private boolean offerTask(Runnable task) {
        synchronized(pendingTasks) {
            return pendingTasks.offer(task);
        }
    }

    public boolean typeEquals(RenderModel model) {
        // Compares exact runtime classes, so a subclass and its parent are not equal types.
        return getClass().equals(model.getClass());
    }

    /**
     * Polls one task at a time and releases the lock before running it. A task that queues another
     * task therefore does not deadlock, and the new task runs in this same loop.
     */
    private void runPendingTasks() {
        for (; ; ) {
            Runnable task;
            synchronized(pendingTasks) {
                task = pendingTasks.poll();
            }

            if (task == null) {
                break;
            }
            task.run();
        }
    }

    @Override
    public void render(Camera camera, Matrix4 projMatrix, Matrix4 vMatrix,
                       Matrix4 parentMatrix, Material sceneMaterial) {
        // Queued tasks are drained before the drawElement check, so changes still apply while the
        // model is hidden.
        runPendingTasks();
        if (!drawElement) {
            return;
        }
        super.render(camera, projMatrix, vMatrix, parentMatrix, sceneMaterial);
    }

    /**
     * Renderer传递的当前的GL线程；没有Renderer时任务在下次渲染前执行
     */
    public void internalOfferTask(Insta360PanoRenderer r, Runnable runnable) {
        // With no renderer the task waits in the local queue until this model's render is next
        // called.
        if (r == null) {
            offerTask(runnable);
        } else {
            r.internalOfferTask(runnable);
        }
    }

    public Object3D getLayerAt(int index){
        return layers.get(index);
    }

    /**
     * 将屏幕坐标转换为3D坐标，默认返回 null
     *
     * @param x 宽
     * @param y 高
     * @param viewport 视窗大小的数组
     * @return 3D坐标点
     */
    public Stack<Vector3> screenPointTo3D(double x, double y, int[] viewport){
        return null;
    }

    /**
     * 添加渲染对象
     */
    public void addChildByTag(String name, Object3D value){
        // Content goes onto the innermost layer so that the transforms of all enclosing layers
        // apply to it.
        getLastNode().addChild(value);
        value.setName(name);
    }

    public void addChildByName(String name, Object3D value) {
        getLastNode().addChild(value);
        value.setName(name);
    }

    @Override
    public void addChild(Object3D value) {
        getLastNode().addChild(value);
        // A name the object had before is cleared, so it will not match later lookups by that
        // name.
        value.setName("");
    }

    public UpdatableObject3D getLastNode(){
        // The cast holds because both constructors create only UpdatableObject3D layer nodes.
        return (UpdatableObject3D) layers.get(layers.size()-1);
    }

    /**
     * 获取渲染对象
     */
    public Object3D getChildByTag(String tag){
        return getLastNode().getChildByName(tag);
    }

    @Override
    public Object3D getChildByName(String name) {
        // Searches only the children of the innermost layer, so the layer nodes themselves are
        // never found.
        return getLastNode().getChildByName(name);
    }

    /**
     * 删除渲染对象
     */
    @Override
    public boolean removeChild(Object3D value){
        return getLastNode().removeChild(value);
    }

    public boolean removeChild(String name) {
        // A name that matches nothing gives null, and the method then returns false without
        // removing anything.
        Object3D child = getChildByName(name);
        if (child != null) {
            return getLastNode().removeChild(child);
        }
        return false;
    }

    /**
     * 初始化模型、材质
     */
    public void buildModel(BasePanoRenderer renderer, ISource source) {
        // initModel runs before initMaterial because subclasses size their material arrays from
        // the holders that initModel creates.
        if(!built){
            Insta360Log.i("jason", "before init model");
            initModel(renderer, source);
            Insta360Log.i("jason", "before init material");
            initMaterial(renderer.getId(), source);
            Insta360Log.i("jason", "after init material");
            built=true;
        }
    }

    /**
     * 模型尚未构建时只初始化模型，不初始化材质
     */
    public void updateModel(BasePanoRenderer renderer, ISource source) {
        // Builds only the geometry. If built is already true this does nothing, and subclasses add
        // their own refresh after calling it.
        if(!built){
            Log.i("cccc","updateModel initModel");
            initModel(renderer, source);
            Log.i("cccc","updateModel initModele");
            built=true;
        }
    }

    /**
     * 初始化模型
     */
    public abstract void initModel(BasePanoRenderer renderer, ISource source);

    /**
     * 初始化材质
     */
    public abstract void initMaterial(String rendereId, ISource source);

    public boolean is3DModel() {
        return false;
    }

    public void updateTexture(ATexture texture){
        try {
            // A TextureException is printed and not rethrown, so the caller cannot tell that the
            // update failed.
            updateTextureCatchException(texture);
        } catch (ATexture.TextureException e) {
            e.printStackTrace();
        }
    }

    /**
     * Requires holders and both material arrays to be set already, normally by buildModel.
     */
    public void updateTextureCatchException(ATexture texture) throws ATexture.TextureException {
        Insta360Log.i("xym", "updateTexture:" + texture.getTextureName());
        // For each holder, both materials are stripped of all textures first, then the texture is
        // added only to the one matching its type, so just one material holds it.
        for(int i = 0; i < holders.length; i++){
            // Walks a copy of the texture list so that removing entries does not change the list
            // being iterated.
            for (ATexture t : new ArrayList<>(videoMaterials[i].getTextureList())) videoMaterials[i].removeTexture(t);
            for (ATexture t : new ArrayList<>(imageMaterials[i].getTextureList())) imageMaterials[i].removeTexture(t);

            Material material = (texture.getTextureType() == ATexture.TextureType.VIDEO_TEXTURE) ? videoMaterials[i] : imageMaterials[i];
            material.addTexture(texture);

            holders[i].setMaterial(material);
        }
        // Stored only after every holder is rewired; shaders read it to upload the texture matrix.
        curTexture = texture;
    }

    public void deInit(){}

    public ATexture getCurTexture(){
        return curTexture;
    }

    public Object3D[] getHolders(){
        return holders;
    }
}
