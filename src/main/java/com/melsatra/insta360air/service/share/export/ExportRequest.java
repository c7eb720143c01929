/*
 * Abstract base that turns a LocalWork into one export Request. Subclasses supply the export type
 * code and output path, and most override getRequest to call super and then set size, fov,
 * distance or bitrate. The base fills input and output, a gyro-derived post matrix, a pre matrix
 * built from the stored Euler angles and an optional view matrix, a logo sticker and metadata
 * options. shareType picks which WorkExportManager directory the output goes under.
 */
package com.melsatra.insta360air.service.share.export;

import android.content.Context;
import android.graphics.Color;

import com.melsatra.insta360.arutils.source.ISource;
import com.melsatra.insta360.arutils.source.SourceFactory;
import com.melsatra.insta360.arutils.utils.ExtraDataOperator;
import com.melsatra.insta360.export.services.Request;
import com.melsatra.insta360.sdk.render.controller.GestureController;
import com.melsatra.insta360.sdk.render.controller.gyro.CImageGyroController;
import com.melsatra.insta360.sdk.render.renderer.model.sticker.StickerFactory;
import com.melsatra.insta360air.app.AirApplication;
import com.melsatra.insta360air.app.Singleton;
import com.melsatra.insta360air.log.Logger;
import com.melsatra.insta360air.model.local.LocalWork;
import com.melsatra.insta360air.model.setting.Logo;
import com.melsatra.insta360air.service.AirLogoManager;
import com.melsatra.insta360air.util.SystemUtils;

import java.io.File;

import org.rajawali3d.math.Matrix4;

public abstract class ExportRequest {

    public static final Logger logger = Logger.getLogger(ExportRequest.class);

    protected LocalWork work;
    protected Matrix4 extraMatrix;
    private int shareType;//share base dir

    /**
     * Defaults to the album directory and no view matrix, so getRequest builds the pre matrix from
     * the stored Euler angles alone.
     */
    public ExportRequest(LocalWork work) {
        this(work, null, ExportShareKey.ALBUM_SHARE_TYPE);
    }

    /**
     * Supplying a view matrix selects the single-share directory.
     */
    public ExportRequest(LocalWork work, Matrix4 extraMatrix) {
        this(work, extraMatrix, ExportShareKey.SINGLE_SHARE_TYPE);
    }

    public ExportRequest(LocalWork work, Matrix4 extraMatrix, int shareType) {
        this.work = work;
        this.extraMatrix = extraMatrix;
        this.shareType = shareType;
    }

    public String getInputPath() {
        return work.getUrl();
    }

    /**
     * Returns null for any shareType other than the two ExportShareKey values.
     */
    protected File getExportBaseDir() {
        if (shareType == ExportShareKey.SINGLE_SHARE_TYPE) {
            return getSingleExportBaseDir();
        } else if (shareType == ExportShareKey.ALBUM_SHARE_TYPE) {
            return getAlbumExportBaseDir();
        }

        return null;

    }

    protected File getSingleExportBaseDir() {
        return WorkExportManager.getInstance().getExportBaseDir();
    }

    protected File getAlbumExportBaseDir() {
        return WorkExportManager.getInstance().getAlbumExportBaseDir();
    }

    public abstract String getOutputPath();

    protected abstract int getExportType();

    public Request getRequest() {
        Request request = new Request(getExportType());
        request.setOutput(getOutputPath());
        request.setInput(work.getUrl());
        request.setColor(Color.WHITE);

        //add gyroscope feature from extra data
        ExtraDataOperator.Data extraData = ExtraDataOperator.getInstace().getData(request.getInput());
        // Gyro correction goes into the post matrix; with no extra data, or with gyro disabled, a
        // new Matrix4 is set, so the post matrix is always assigned.
        if (extraData != null && extraData.getExtraData().isGyroEnabled()) {
            CImageGyroController cImageGyroController = new CImageGyroController(extraData.getInfo().getGyro().getGyro());
            Matrix4 postMatrix = cImageGyroController.getGyroQuaternion().toRotationMatrix();
            request.setPostMatrix(postMatrix);
        } else {
            request.setPostMatrix(new Matrix4());
        }

        //if there is matrix from view, just not add gesture matrix
        if (extraMatrix != null) {
            if (extraData != null) {
                ExtraDataOperator.Data.ExtraData.Euler euler = extraData.getExtraData().getEuler();
                Matrix4 m = GestureController.getMatrixFromEuler(euler);
                // Rajawali's multiply writes into m and returns it, so the pre matrix is the Euler
                // matrix times the view matrix.
                request.setPreMatrix(m.multiply(extraMatrix));
            } else {
                request.setPreMatrix(extraMatrix);
            }
        } else {
            //there is no matrix from view, add gesture matrix
            if (extraData != null) {
                // When there is neither extra data nor a view matrix, setPreMatrix is never
                // called.
                ExtraDataOperator.Data.ExtraData.Euler euler = extraData.getExtraData().getEuler();
                Matrix4 m = GestureController.getMatrixFromEuler(euler);
                request.setPreMatrix(m);
            }
        }


        ISource source = SourceFactory.create(request.getInput());
        // Together with isPhoto, the offset flag decides whether any logo can be drawn.
        boolean hasOffset = source.hasOffset();

        Logo logo = AirLogoManager.getInstance().getCurrentLogo();

        if (!logo.isCustomLogo()) {
            Integer logoRes = logo.getLogoResId();
            logger.i("zxz", "internal logo: " + logoRes);
            // A sticker is attached only when the logo has a resource, the source has an offset or
            // is a photo, and the input is not a JPEG or PNG; every other branch sets the sticker
            // to null explicitly.
            if (logoRes == null) {
                request.setSticker(null);
            } else if (hasOffset || work.isPhoto()) {
                if (!SystemUtils.isJpegOrPng(request.getInput())) {
                    request.setSticker(StickerFactory.createStickerInfo(logoRes, 0x20, 0, true));
                } else {
                    request.setSticker(null);
                }
            } else {
                request.setSticker(null);
            }
        } else {
            //custom logo
            if (hasOffset || work.isPhoto()) {
                String selectedLogo = logo.getLogoId();
                if (!SystemUtils.isJpegOrPng(request.getInput())) {
                    // The logo angle is scaled before use; for example, an angle of 100 becomes
                    // (int) 65.
                    request.setSticker(StickerFactory.createStickerInfo(selectedLogo, (int) (logo.getAngle() * 0.65),
                            logo.getRotation(), logo.getAlpha(), true));
                } else {
                    request.setSticker(null);
                }
            } else {
                request.setSticker(null);
            }
        }

        //add exif
        request.setOption("Make", "Insta360");
        request.setOption("CreateTime", SystemUtils.getDate());
        request.setOption("GPS", work.getGps());

        return request;
    }

    protected Context getContext() {
        return (Context) Singleton.get(AirApplication.class);
    }
}
