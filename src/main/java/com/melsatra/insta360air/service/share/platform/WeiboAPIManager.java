/*
 * Uploads a panorama image to Weibo's multimedia API in sections and reports the outcome as
 * EventBus events tagged with the event id given at construction. startUpload stores the file,
 * caption and visibility, then starts a background thread that calls init. On an HTTP 200, init
 * stores the file token and section size, splitFile cuts the file into MD5-named pieces, and
 * upload posts them one by one on that same thread. The steps pass their results through fields,
 * so they must run in that order. stopUpload can be called from another thread to halt later
 * sections and shut down the current client.
 */
package com.melsatra.insta360air.service.share.platform;

import com.melsatra.insta360air.app.AirApplication;
import com.melsatra.insta360air.event.AirShareProgressEvent;
import com.melsatra.insta360air.event.AirShareResultEvent;
import com.melsatra.insta360air.log.Logger;
import com.melsatra.insta360air.service.share.ShareUtils;
import com.melsatra.insta360air.util.Utils;
import com.sina.weibo.sdk.auth.AccessTokenKeeper;
import com.xiaoleilu.hutool.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.FileEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class WeiboAPIManager {

    Logger sLogger = Logger.getLogger(WeiboAPIManager.class);

    /**
     * Replaced by a new client for init and for each section, so stopUpload reaches the client
     * created last.
     */
    private HttpClient mHttpClient;

    /**
     * Section size in bytes, set in init from the server's length value times 1024, so 512 gives
     * 524288. It is also the stride for each section's startloc, and it keeps its previous value
     * if the reply has no length.
     */
    private int mLength;
    private String mTitle;
    private int mStatusVisible;
    private File mFile;
    /**
     * Token returned by init and sent with every section; it keeps an earlier value if the reply
     * has no fileToken.
     */
    private String mFileToken;
    /**
     * Sections in upload order, each named by the MD5 of its content.
     */
    private List<File> mFileList;
    private int mEventId;
    /**
     * Volatile so that a stop requested on the caller's thread is seen by the upload thread before
     * its next section.
     */
    private volatile boolean mStopped;

    public WeiboAPIManager(int eventId) {
        mEventId = eventId;
    }

    /**
     * Returns at once; all network work runs on a new thread and results arrive only as events.
     * Clearing the stop flag lets a manager used before stopUpload upload again.
     */
    public void startUpload(File file, String title, int statusVisible) {
        mFile = file;
        mTitle = title;
        mStatusVisible = statusVisible;
        mStopped = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                init(mFile);
            }
        }).start();
    }

    /**
     * Runs on the init thread after a successful init; pieces go into a temp folder beside the
     * source file and are then uploaded with the stored token.
     */
    public void splitFile() {
        mFileList = splitFileSections(mFile, mLength, new File(mFile.getParentFile().getAbsolutePath() + "/temp"));
        upload(mFileToken);
    }

    /**
     * Copies src into consecutive pieces of size bytes under dstDir; each piece reopens src and
     * skips to num * size. The count is fileSize / size + 1, so a 1,200,000-byte file with size
     * 524288 gives 3 pieces of 524288, 524288 and 151424 bytes. A piece that throws is printed and
     * left out of the list.
     */
    private List<File> splitFileSections(File src, int size, File dstDir) {
        List<File> files = new ArrayList<>();

        dstDir.deleteOnExit();
        dstDir.mkdirs();
        long fileSize = src.length();
        int fileCount = (int) (fileSize / size) + 1;

        for (int num = 0; num < fileCount; num++) {
            try {
                File ret = new File(dstDir, "section_" + num);
                // Clears a leftover piece from an earlier run so the new copy starts empty.
                if (ret.exists()) {
                    ret.delete();
                }
                ret.createNewFile();
                FileOutputStream splitedStream = new FileOutputStream(ret);
                FileInputStream spliteStream = new FileInputStream(src);
                byte b[] = new byte[8056];
                int readSize = 0;
                int realRead;

                // Reads a full 8056-byte buffer while it still fits under size, otherwise only the
                // remainder. With size 524288, 65 full reads reach 523640 and the last read asks
                // for 648.
                if (b.length + readSize < size) {
                    realRead = b.length;
                } else {
                    realRead = size - readSize;
                }

                // Each piece reads through its own stream, so it skips ahead to this piece's byte
                // offset.
                spliteStream.skip(size * num);

                while (realRead > 0) {
                    int r = spliteStream.read(b, 0, realRead);
                    if (r > 0) {
                        splitedStream.write(b, 0, r);
                        readSize += r;
                        if (b.length + readSize < size) {
                            realRead = b.length;
                        } else {
                            realRead = size - readSize;
                        }
                    } else {
                        // Reached at the end of the source, which makes the last piece shorter
                        // than size.
                        realRead = 0;
                    }
                }
                spliteStream.close();
                splitedStream.close();
                // Renames the piece to its MD5 hash, which upload sends as sectioncheck; the true
                // flag lets the move overwrite a file already holding that name.
                String md5 = Utils.getMD5(ret.getAbsolutePath());
                File md5File = new File(ret.getParentFile(), md5);
                FileUtil.move(ret, md5File, true);

                files.add(md5File);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return files;
    }

    /**
     * Asks the server to open an upload for the whole file, sending its length and MD5 plus the
     * caption and visibility, and reads back the token and section size. On a 200 it continues
     * straight into splitFile and upload; otherwise it posts a failure result with code -12006.
     */
    private void init(File file) {
        HttpPost post = new HttpPost("https://multimedia.api.weibo.com/2/multimedia/open_init.json");

        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("access_token", AccessTokenKeeper.readAccessToken(AirApplication.getInstance()).getToken()));
        params.add(new BasicNameValuePair("type", "panorama_image"));
        params.add(new BasicNameValuePair("name", file.getName()));
        params.add(new BasicNameValuePair("length", file.length() + ""));
        params.add(new BasicNameValuePair("check", Utils.getMD5(file.getAbsolutePath())));
        params.add(new BasicNameValuePair("client", "android"));
        params.add(new BasicNameValuePair("status_text", mTitle));
        params.add(new BasicNameValuePair("status_visible", mStatusVisible + ""));

        // The token is kept out of the log.
        sLogger.d("weibo upload pano pic", "request params:  token: <hidden>");
        sLogger.d("weibo upload pano pic", "request params:  type: panorama_image");
        sLogger.d("weibo upload pano pic", "request params:  name: " + file.getName());
        sLogger.d("weibo upload pano pic", "request params:  length: " + file.length());
        sLogger.d("weibo upload pano pic", "request params:  check: " + Utils.getMD5(file.getAbsolutePath()));
        sLogger.d("weibo upload pano pic", "request params:  client: android");
        sLogger.d("weibo upload pano pic", "request params:  status_text: " + mTitle);
        sLogger.d("weibo upload pano pic", "request params:  status_visible: " + mStatusVisible);

        try {
            post.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
            post.setHeader("Content-Type", "application/x-www-form-urlencoded");
            // Uses 15-second connect and read timeouts.
            mHttpClient = new DefaultHttpClient();
            mHttpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 15000);
            mHttpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 15000);
            HttpResponse response = mHttpClient.execute(post);
            String result = EntityUtils.toString(response.getEntity());
            sLogger.d("weibo upload pano pic", "init result: " + result);

            if (response.getStatusLine().getStatusCode() == 200) {
                //上传初始化成功
                sLogger.i("weibo upload pano pic", "init success: " + result);

                JSONObject resultJobj = new JSONObject(result);
                if (resultJobj.has("fileToken")) {
                    mFileToken = resultJobj.getString("fileToken");
                }
                if (resultJobj.has("length")) {
                    mLength = resultJobj.getInt("length") * 1024;
                }
                //分段上传文件
                splitFile();
            } else {
                //上传失败
                sLogger.i("weibo upload pano pic", "init fail: errorCode: " + response.getStatusLine().getStatusCode());
                JSONObject resultJobj = new JSONObject(result);
                // If the body has no error_code, getInt throws and the catch below posts -12006
                // with error -9998 instead.
                int error_code = resultJobj.getInt("error_code");

                AirShareResultEvent resultEvent = new AirShareResultEvent(mEventId);
                resultEvent.setErrorCode(-12006);
                resultEvent.setError(error_code);
                EventBus.getDefault().post(resultEvent);
            }
        } catch (Exception e) {
            sLogger.i("weibo upload pano pic", "init fail: Exception: " + e.toString());
            AirShareResultEvent resultEvent = new AirShareResultEvent(mEventId);
            resultEvent.setErrorCode(-12006);
            resultEvent.setError(-9998);
            EventBus.getDefault().post(resultEvent);
        }
    }

    /**
     * Posts each section in order with byte offset startloc = mLength * i, so the third section of
     * a 524288-byte split starts at 1048576. A reply with fid means the server has the whole file,
     * and a success result is posted. A reply with succ posts progress. A non-200 reply or an
     * exception posts one failure result and ends the loop.
     */
    public void upload(String fileToken) {
        for (int i = 0; i < mFileList.size(); i++) {
            int startloc = mLength * i;
            File file = mFileList.get(i);
            HttpPost post = new HttpPost("https://multimedia.api.weibo.com/2/multimedia/open_upload.json?" +
                    "access_token=" + AccessTokenKeeper.readAccessToken(AirApplication.getInstance()).getToken() +
                    "&filetoken=" + fileToken +
                    "&sectioncheck=" + file.getName() +
                    "&startloc=" + startloc +
                    "&client=android" +
                    "&type=panorama_image");

            sLogger.d("weibo upload pano pic", "upload params access_token: <hidden>");
            sLogger.d("weibo upload pano pic", "upload params filetoken: " + fileToken);
            sLogger.d("weibo upload pano pic", "upload params sectioncheck: " + file.getName());
            sLogger.d("weibo upload pano pic", "upload params startloc: " + startloc);

            try {

                post.setEntity(new FileEntity(file, "image/jpeg"));
                mHttpClient = new DefaultHttpClient();
                mHttpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 15000);
                mHttpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 15000);
                // Checked before each request. A stop leaves the loop without posting any result
                // event.
                if (mStopped) {
                    break;
                }
                HttpResponse response = mHttpClient.execute(post);
                String result = EntityUtils.toString(response.getEntity());
                sLogger.d("weibo upload pano pic", "result: " + result);
                sLogger.d("weibo upload pano pic", "error code: " + response.getStatusLine().getStatusCode());

                if (response.getStatusLine().getStatusCode() == 200) {
                    //上传成功
                    sLogger.i("weibo upload pano pic", "upload success: " + result);
                    JSONObject resultJobj = new JSONObject(result);
                    if (resultJobj.has("fid")) {
                        //全部上传成功
                        sLogger.d("weibo upload pano pic", "upload all success");
                        AirShareResultEvent resultEvent = new AirShareResultEvent(mEventId);
                        resultEvent.setErrorCode(0);
                        resultEvent.setShareResult(ShareUtils.ShareResult.UPLOAD_TO_THIRD_PLATFORM_OPEN_APP);
                        EventBus.getDefault().post(resultEvent);
                    } else if (resultJobj.has("succ")) {
                        sLogger.d("weibo upload pano pic", "upload one success");
                        // Progress is sections done over the total, so after the second of three
                        // it reports 2/3, about 0.667.
                        updateProgress(i + 1, mFileList.size());
                    }
                } else {
                    sLogger.i("weibo upload pano pic", "upload fail: errorCode: " + response.getStatusLine().getStatusCode());
                    JSONObject resultJobj = new JSONObject(result);
                    // A missing error_code throws here, so the catch posts -12007 rather than
                    // -12006.
                    int error_code = resultJobj.getInt("error_code");

                    AirShareResultEvent resultEvent = new AirShareResultEvent(mEventId);
                    resultEvent.setErrorCode(-12006);
                    resultEvent.setError(error_code);
                    EventBus.getDefault().post(resultEvent);
                    break;
                }
            } catch (Exception e) {
                // Any exception in a section posts -12007 with error -9998 and stops the remaining
                // sections.
                sLogger.i("weibo upload pano pic", "upload fail: Exception: " + e.getMessage());
                AirShareResultEvent resultEvent = new AirShareResultEvent(mEventId);
                resultEvent.setErrorCode(-12007);
                resultEvent.setError(-9998);
                EventBus.getDefault().post(resultEvent);
                break;
            }
        }
    }

    /**
     * Posts a fraction between 0 and 1 for the same event id; the float cast avoids integer
     * division, which would report 0 until the last section.
     */
    private void updateProgress(long current, long total) {
        AirShareProgressEvent progressEvent = new AirShareProgressEvent(mEventId);
        progressEvent.setErrorCode(0);
        sLogger.d("weibo upload pano pic", "event id: " + mEventId);
        progressEvent.setProgress(current / (float) total);
        EventBus.getDefault().post(progressEvent);
    }

    /**
     * Sets the flag the upload loop checks before each section, then shuts down the current
     * client's connection manager on a separate thread, off the caller's thread. If no client
     * exists yet, only the flag is set.
     */
    public void stopUpload() {
        mStopped = true;
        if (mHttpClient != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    mHttpClient.getConnectionManager().shutdown();
                }
            }).start();
        }
    }

}
