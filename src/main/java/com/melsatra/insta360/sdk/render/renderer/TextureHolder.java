/*
 * Holds one renderer texture and ties it to the video player reached through PlayerDelegate.
 * initTexture picks the texture kind from the source type, and for video or live streams it builds
 * a streaming texture whose callbacks hand its Surface or GlTarget to the player. setDataSource
 * feeds the player from assets, raw resources, file URIs or plain strings. updateStreamingTexture
 * pulls new frames into the current texture, and reloadTexture swaps in a new texture after
 * restarting the player. release must be the last call, because it clears the context and delegate
 * that the other methods use.
 */
package com.melsatra.insta360.sdk.render.renderer;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.view.Surface;

import com.melsatra.arplayer.GlTarget;
import com.melsatra.insta360.arutils.exception.SourceException;
import com.melsatra.insta360.arutils.source.ISource;
import com.melsatra.insta360.arutils.source.ImageSource;
import com.melsatra.insta360.arutils.source.TextureSource;
import com.melsatra.insta360.arutils.utils.Insta360Log;
import com.melsatra.insta360.sdk.render.player.PlayerDelegate;

import org.rajawali3d.materials.textures.ATexture;
import org.rajawali3d.materials.textures.Texture;
import org.rajawali3d.materials.textures.TextureManager;
import org.rajawali3d.materials.textures.ExternalTexture;
import org.rajawali3d.materials.textures.GlTargetTexture;
import org.rajawali3d.materials.textures.SurfaceStreamingTexture;

public class TextureHolder {
    private String tag;
    private Context context;
    private PlayerDelegate playerDelegate;
    private SurfaceTexture.OnFrameAvailableListener frameAvailableListener;
    private GlTarget.OnFrameRenderCallback frameRenderCallback;
    private ATexture texture;
    /**
     * When true, the surface-streaming texture is updated even while the player is not playing;
     * release and reloadTexture clear it again.
     */
    private boolean forceUpdateTexture;

    public TextureHolder(String tag, Context context, PlayerDelegate playerDelegate,
                         SurfaceTexture.OnFrameAvailableListener frameAvailableListener,
                         GlTarget.OnFrameRenderCallback frameRenderCallback) {
        this.context = context;
        this.tag = tag;
        this.playerDelegate = playerDelegate;
        this.frameAvailableListener = frameAvailableListener;
        this.frameRenderCallback = frameRenderCallback;
    }

    /**
     * The texture is handed to TextureManager for removal before the player is destroyed;
     * afterwards only updateStreamingTexture checks for the null delegate.
     */
    public void release() {
        forceUpdateTexture = false;
        if (texture != null) TextureManager.getInstance().taskRemove(texture);//移除旧的纹理相关内容
        if (playerDelegate.getPlayer() != null) playerDelegate.getPlayer().destroy();
        this.context = null;
        this.frameAvailableListener = null;
        this.playerDelegate = null;
    }

    public void setDataSource(String dataSource) throws Throwable {
        if (dataSource.startsWith("Assets://")) {
            AssetFileDescriptor assetFileDescriptor = context.getAssets().openFd(dataSource.replace("Assets://", ""));
            if (assetFileDescriptor != null) {
                // The player gets the descriptor with offset and length because an asset is a
                // slice of a larger file; the descriptor is closed right after the handoff, even
                // when there is no player.
                if (playerDelegate.getPlayer() != null) playerDelegate.getPlayer().setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
                assetFileDescriptor.close();
            }
        } else if (dataSource.startsWith("Resources://")) {
            // The text after the prefix must parse as an integer resource id, otherwise the
            // NumberFormatException propagates through the throws clause.
            AssetFileDescriptor assetFileDescriptor = context.getResources().openRawResourceFd(Integer.parseInt(dataSource.replace("Resources://", "")));
            if (assetFileDescriptor != null) {
                if (playerDelegate.getPlayer() != null) playerDelegate.getPlayer().setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
                assetFileDescriptor.close();
            }
        } else if (dataSource.toLowerCase().startsWith("file://")) {
            if (playerDelegate.getPlayer() != null) playerDelegate.getPlayer().setDataSource(context, Uri.parse(dataSource));
        } else {
            // Any other string is passed to the player unchanged, as a path or URL.
            if (playerDelegate.getPlayer() != null) playerDelegate.getPlayer().setDataSource(dataSource);
        }
    }

    public void setForceUpdateTexture(boolean forceUpdate) {
        this.forceUpdateTexture = forceUpdate;
    }

    public PlayerDelegate getPlayerDelegate() {
        return playerDelegate;
    }

    public void reloadTexture(Insta360PanoRenderer renderer, ISource source) throws SourceException {
        forceUpdateTexture = false;
        // Keeps the current texture because initTexture overwrites the field, and resetPlayer must
        // run first since it decides from the old texture's type.
        ATexture needToDeleteTexture = texture;
        resetPlayer();
        try {
            initTexture(renderer, source);
        } catch (SourceException e) {
            throw e;
        } finally {
            // Runs in finally, so the replaced texture is recycled and removed even when building
            // the new one throws.
            needToDeleteTexture.shouldRecycle(true);
            TextureManager.getInstance().removeTexture(needToDeleteTexture);
        }
    }

    /**
     * Only streaming textures, surface or GL target, restart the player by destroying and
     * re-initialising it; image textures leave the player alone.
     */
    protected void resetPlayer() {
        if (texture instanceof SurfaceStreamingTexture) {
            if (playerDelegate.getPlayer() != null) {
                playerDelegate.getPlayer().destroy();
                playerDelegate.getPlayer().initPlayer();
            }
        } else if (texture instanceof GlTargetTexture) {
            if (playerDelegate.getPlayer() != null) {
                playerDelegate.getPlayer().destroy();
                playerDelegate.getPlayer().initPlayer();
            }
        }
    }

    public void setTexture(ATexture texture) {
        this.texture = texture;
    }

    /**
     * A null source leaves the held texture unchanged; names are built from a prefix plus the
     * renderer id.
     */
    public void initTexture(Insta360PanoRenderer renderer, ISource source) throws SourceException {
        if (source != null) {
            switch (source.getType()) {
                case BITMAP:
                    Bitmap deletable = (Bitmap) source.getData();
                    this.texture = new Texture("image_" + renderer.getId(), deletable);
                    break;
                case IMAGE:
                    deletable = ((ImageSource) source).getBitmapByUrl(context);
                    this.texture = new Texture("image_" + renderer.getId(), deletable);
                    break;
                case VIDEO:
                case LIVE_STREAM:
                    // GL-target output is used only when a player exists and asks for it; with no
                    // player the surface-streaming texture is chosen.
                    if (playerDelegate.getPlayer() != null && playerDelegate.getPlayer().useGLTarget()) {
                        this.texture = createGLTargetTexture(renderer.getId());
                    } else {
                        this.texture = createMovieTexture(renderer.getId());
                    }
                    break;
                case TEXTURE:
                    TextureSource ts = (TextureSource) source;
                    // An OES texture is created without a size, while any other external texture
                    // takes the source's width and height.
                    if (ts.isOESTexture()) this.texture = new ExternalTexture("stream_" + renderer.getId());
                    else this.texture = new ExternalTexture("image_" + renderer.getId(), ts.getWidth(), ts.getHeight());
                    break;
                // Types without a case are logged and rejected with SourceException, leaving the
                // previous texture in place.
                default:
                    Insta360Log.e("xym", "unknown type : " + source.getData().toString());
                    throw new SourceException(103, source);
            }
            if (texture != null) texture.setMipmap(false);
        }
    }

    /**
     * Builds a standalone image texture that is returned but not stored in the field; a failed
     * bitmap load is ignored and the Texture is built with a null bitmap.
     */
    public ATexture loadImageTexture(String path) {
        ISource source = new ImageSource(path);
        Bitmap deletable = null;
        try {
            deletable = ((ImageSource) source).getBitmapByUrl(context);
        } catch (SourceException e) {
        }
        // The name joins the current time in milliseconds with the tag, so repeated loads from
        // different holders get different names.
        ATexture aTexture = new Texture("image_" + System.currentTimeMillis() + tag, deletable);
        if (aTexture != null) aTexture.setMipmap(false);
        return aTexture;
    }

    /**
     * Called per frame: a surface-streaming texture updates only when forced or while playing,
     * whereas a GL-target texture updates on every call and receives paramsArray.
     */
    public void updateStreamingTexture(Object... paramsArray) {
        if (texture instanceof SurfaceStreamingTexture) {
            if (playerDelegate != null && (forceUpdateTexture || playerDelegate.isPlaying()))
                ((SurfaceStreamingTexture) texture).update();
        } else if (texture instanceof GlTargetTexture) {
            if (playerDelegate != null) ((GlTargetTexture) texture).update(paramsArray);
        }
    }

    public ATexture getTexture() {
        return texture;
    }

    /**
     * The Surface is created and released by the texture; these callbacks forward both events to
     * the player, and frame notifications go to frameAvailableListener.
     */
    private ATexture createMovieTexture(String textureName) {
        return new SurfaceStreamingTexture("movie_" + textureName + "_" + System.currentTimeMillis(), new SurfaceStreamingTexture.SurfaceListener() {
            @Override
            public void onSurfaceCreated(Surface surface) {
                if (playerDelegate.getPlayer() != null) {
                    playerDelegate.getPlayer().onCreateSurface(surface);
                }
            }

            @Override
            public void onSurfaceReleased(Surface surface) {
                if (playerDelegate.getPlayer() != null) {
                    playerDelegate.getPlayer().onReleaseSurface(surface);
                }
            }
        }, frameAvailableListener);
    }

    /**
     * Same pattern as createMovieTexture, but the player gets a GlTarget and frames are reported
     * through frameRenderCallback.
     */
    private ATexture createGLTargetTexture(String textureName) {
        return new GlTargetTexture("movie_" + textureName + "_" + System.currentTimeMillis(), new GlTargetTexture.GlTargetListener() {
            @Override
            public void onGlTargetCreated(GlTarget target) {
                if (playerDelegate.getPlayer() != null) {
                    playerDelegate.getPlayer().onCreateGLTarget(target);
                }
            }

            @Override
            public void onGlTargetReleased(GlTarget target) {
                if (playerDelegate.getPlayer() != null) {
                    playerDelegate.getPlayer().onReleaseGLTarget(target);
                }
            }
        }, frameRenderCallback);
    }

}
