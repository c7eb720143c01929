/*
 * Fetches one URL as an RxJava subscriber: start builds a Retrofit download interface for the
 * URL's host, requests the path with an optional Range header and subscribes this object, with the
 * request on the IO scheduler and the response handled on a new thread. onNext streams the body to
 * disk in 4096-byte chunks, reporting progress and polling the watcher's stop flag, then maps the
 * result to a success, error or stop callback. In append mode bytes go to a sibling file with the
 * temp suffix that is renamed when complete; otherwise the target file is written directly. start
 * must be called with a watcher before any callback can fire.
 */
package com.melsatra.insta360air.download;

import com.melsatra.insta360air.api.support.RetrofitFactory;
import com.melsatra.insta360air.log.Logger;
import com.melsatra.insta360air.util.FileKit;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;

import rx.Subscriber;
import rx.schedulers.Schedulers;

public class Downloader extends Subscriber<ResponseBody>{


    public static final int BUFFER_SIZE = 4096;
    public static final String TEMP_FILE_SUFFIX= ".instmp";
    public static final Logger logger = Logger.getLogger(Downloader.class);//日志打印
    private String host;
    private String path;
    private String url;
    private File targetFile;
    private File tempFile;
    private boolean appending;
    private DownloadWatcher watcher;

    public Downloader(String url, File outputFile){
        this(url,outputFile,false);
    }

    public Downloader(String url,File outputFile,boolean appending){
        this.url=url;
        this.targetFile=outputFile;
        this.appending=appending;
        // Example: target /d/a.jpg in append mode gives temp /d/a.jpg.instmp; without appending
        // both fields name the same file.
        this.tempFile=appending?new File(
                targetFile.getParentFile(),targetFile.getName()+ TEMP_FILE_SUFFIX):targetFile;
        init();
    }

    private void init() {//从url拆分出host 和 path
        int index=url.indexOf("//");
        index=url.indexOf("/",index+2);
        host=url.substring(0,index+1);
        path=url.substring(index+1);
    }

    private String getRange(){

        // Example: a 2048-byte temp file gives "bytes=2048-", so the server sends only the rest,
        // which is then appended.
        if(appending&&tempFile.exists()){
            return "bytes="+tempFile.length()+"-";//续传且临时文件存在，从已有长度开始请求
        }

        return null;//否则不带Range
    }

    public void start(DownloadWatcher watcher){
        // Set before subscribing, because onNext and onError use it on another thread.
        this.watcher=watcher;
        String range=getRange();//文件在，则断点续传

        DownloadInterface downloadInterface=RetrofitFactory.getDownloadRetrofit(host).create(DownloadInterface.class);
        downloadInterface.downloadFile(path,range)
                .subscribeOn(Schedulers.io())//切换到IO线程进行网络请求
                .unsubscribeOn(Schedulers.io())//在IO线程取消订阅
                .observeOn(Schedulers.newThread())//新开线程处理下载任务
                .subscribe(this);//订阅
    }

    @Override
    public void onCompleted() {

    }

    @Override
    public void onError(Throwable e) {
        e.printStackTrace();
        logger.d("onError",e.getMessage());

        // Called for request failures before any body is handled, so the watcher gets an error
        // without a start callback.
        watcher.onDownloadError(targetFile);

    }


    @Override
    public void onNext(ResponseBody responseBody) {

         if (watcher!=null){
             watcher.onDownloadStart(targetFile);
         }
        // Writes to tempFile, which is targetFile itself unless appending.
        int state=writeResponseBodyToDisk(responseBody,tempFile,watcher);

        switch (state){

            case DownloadWatcher.STATE_ERROR:
                watcher.onDownloadError(targetFile);
                break;
            case DownloadWatcher.STATE_SUCCESS:
                String tempFileName=tempFile.getName();
                // Only an append-mode temp file carries the suffix, so the rename back to the
                // target name happens only then.
                if(tempFileName.endsWith(TEMP_FILE_SUFFIX)){
                    String newfileName=tempFileName.replace(TEMP_FILE_SUFFIX,"");
                    FileKit.renameFile(tempFile,newfileName);
                }
                watcher.onDownloadSuccess(targetFile);
                break;
            case DownloadWatcher.STATE_STOP:
                watcher.onDownloadStop(targetFile);
                break;
        }
    }
    /**
     * The targetFile parameter shadows the field and receives tempFile from onNext.
     */
    private int writeResponseBodyToDisk(ResponseBody body,File targetFile, DownloadWatcher watcher){
        try {
            //创建父文件
               targetFile.getParentFile().mkdirs();
               File outputFile=targetFile;

               InputStream inputStream=null;
               OutputStream outputStream=null;
               //读完之前被停止则为停止状态
               int state=DownloadWatcher.STATE_STOP;

               try {
                   byte[] fileReader=new byte[BUFFER_SIZE];

                   // OkHttp returns -1 here when the length is unknown, and that value is passed
                   // through as the total to onDownloadProgress.
                   long fileSize=body.contentLength();

                   long fileSizeDownloaded=0;

                   inputStream=body.byteStream();

                   // With appending the stream continues after the bytes already in the file,
                   // matching the Range start from getRange; otherwise the file is truncated.
                   outputStream=new FileOutputStream(outputFile,appending);

                   // The flag is checked once per chunk, so a stop takes effect after at most one
                   // more read of up to 4096 bytes, leaving the state at STOP.
                   while (!watcher.isStop()){

                       int read=inputStream.read(fileReader);

                       // A read of -1 marks end of stream and is the only way to reach SUCCESS.
                       if(read==-1){
                           outputStream.flush();//强制把缓冲数据写入文件
                           state=DownloadWatcher.STATE_SUCCESS;
                           break;
                       }

                       outputStream.write(fileReader,0,read);

                       fileSizeDownloaded+=read;

                       watcher.onDownloadProgress(fileSizeDownloaded,fileSize);

                   }
               }
               catch (IOException e){
                   logger.d("IOException",e.getMessage());
                   // An IOException while reading or writing returns ERROR; the finally block
                   // still closes both streams first.
                   return DownloadWatcher.STATE_ERROR;
               }

               finally {
                   if (inputStream!=null){
                       inputStream.close();//关闭输入流
                       }
                   if (outputStream!=null)
                   outputStream.close();//关闭输出流
            }
               return state;

        }catch (IOException e){
            // Also reached when closing a stream throws, which turns a download that had reached
            // SUCCESS into ERROR.
            logger.d("IOException",e.getMessage());
            return DownloadWatcher.STATE_ERROR;
        }
    }
}
