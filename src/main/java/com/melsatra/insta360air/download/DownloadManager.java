/*
 * Keeps a process-wide map of pending post downloads keyed by a string id, and starts one
 * Downloader per URL of a DownloadInfo, each paired with a MyDownloadWatcher. The Downloader runs
 * the transfer on a background thread and calls the watcher, which routes start, progress,
 * success, error and stop back into the private handlers here. Those handlers update the shared
 * DownloadInfo (watcher list, success and fail URL lists, progress) and post EventBus events for
 * the UI. They drop the map entry once the post is cancelled or its success count reaches its URL
 * count. Only the map access methods are synchronized; DownloadInfo is changed from the download
 * threads without taking this lock.
 */
package com.melsatra.insta360air.download;

import android.os.SystemClock;
import android.util.Log;

import com.melsatra.insta360.arutils.utils.ExtraDataOperator;
import com.melsatra.insta360air.app.AirApplication;
import com.melsatra.insta360air.app.Singleton;
import com.melsatra.insta360air.log.Logger;
import com.melsatra.insta360air.model.DownloadInfo;
import com.melsatra.insta360air.util.FileKit;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class DownloadManager {

    /** Logger */
    public static final Logger logger = Logger.getLogger(DownloadManager.class);//日志打印

    /**
     * Created eagerly during class initialization, so getInstance never returns null and needs no
     * locking.
     */
    private static DownloadManager downloadManager=new DownloadManager();//单例模式，实例化DownloadManager

    private DownloadManager(){};//单例模式要保证只有一个实例，所以要把构造函数设置为私有，不许外部调用

    public static DownloadManager getInstance(){
        return downloadManager;
    }//单例模式设置 取

    //成员变量

    //待下载的列表，key 为动态的标识，value 为下载信息
    private HashMap<String,DownloadInfo> mDownloadInfoMap=new HashMap<>();
    //DownloadInfo是一个类，里面包含了分享的动态，下载地址等等

    private int successNum=0;//成功数量
    private int failNum=0;//失败数量

    public int getSuccessNum() {
        return successNum;
    }

    public void setSuccessNum(int successNum) {
        this.successNum=successNum;
    }

    public int getFailNum() {
        return failNum;
    }

    public void setFailNum(int failNum) {
        this.failNum=failNum;
    }

    //成员函数

    public void addandStart(String postMd5,DownloadInfo info){
        //这个方法接受两个参数：
        //动态的MD5值 和 要下载的相关信息
        synchronized (this) {
            // On a duplicate key the stored info stays, but start below still runs with the info
            // passed in, so a second call with the same key starts the downloads again.
            if(!mDownloadInfoMap.containsKey(postMd5)){
                //  如果Map中不包含该键-值
                mDownloadInfoMap.put(postMd5,info);
                //把这个MD5 和 info 放到map中
            }
        }
        // Runs outside the lock, since start only creates Downloaders and subscribes; the
        // transfers themselves happen on other threads.
        start(info);//然后就把这个下载动态进行下载
    }

    public synchronized void add(String postMd5,DownloadInfo info){
        if(!mDownloadInfoMap.containsKey(postMd5)){
            //  如果Map中不包含该键-值
            mDownloadInfoMap.put(postMd5,info);
        }
    }

    public synchronized void remove(String postMd5){//这个方法用来删除已经有的下载
        mDownloadInfoMap.remove(postMd5);
        //通过key删除map里面对应的值 也就是删除下载任务
    }

    public synchronized DownloadInfo getDownloadInfo(String postMd5){
        return mDownloadInfoMap.get(postMd5);//通过key来获取map里面的内容
    }

    public synchronized boolean isContain(String postMd5){
        return mDownloadInfoMap.containsKey(postMd5);//判断是否存在该下载任务
    }

    /**
     * Returns the same map instance the synchronized methods guard, so reads or iteration through
     * it are not covered by this object's lock.
     */
    public HashMap<String, DownloadInfo> getDownloadInfoMap() {
        return mDownloadInfoMap;//返回下载任务的Map
    }

    public void start(DownloadInfo downloadInfo){

        // Iterates the live URL list; an empty list starts nothing and leaves the entry in the
        // map.
        List<String> downloadUrlList=downloadInfo.getDownloadUrlList();
        //获取下载该动态的url地址列表
        for(String url:downloadUrlList){//依次对每个地址下载
            startDownloadTask(url,downloadInfo);
        }
        }

    public void cancel(DownloadInfo downloadInfo){//根据分享动态的信息，取消全部下载任务
        if(downloadInfo!=null){
            // Only watchers that reached onDownloadStart are in this list, because downloadStart
            // adds them when the response arrives and success or failure removes them; a download
            // still waiting for its response is not stopped here. Each stop also runs cancelTask,
            // which deletes that file and posts a cancel event.
            List<DownloadWatcher> downloadWatcherList=downloadInfo.getDownloadWatcherList();//获取下载观测者列表
            for(DownloadWatcher downloadWatcher:downloadWatcherList){
                downloadWatcher.stop();//停止每一路下载
            }

            // Removal keys by the share id, so it only matches an entry that was added with that
            // id as its key.
            remove(downloadInfo.getUserShare().getId());//移除分享这个动态的下载任务

        }

    }
    public void cancelSingleTask(DownloadInfo downloadInfo,String url){//只取消当中的一路单独下载

        // Shrinking this list also lowers the count that downloadSuccess compares the success list
        // against.
        List<String> downloadUrlList=downloadInfo.getDownloadUrlList();//获取url的列表
        downloadUrlList.remove(url);//取消特定的下载 在list中删除
        Log.i("zxz","cancelSingleTask zzz: -----downloadUrlList "+downloadUrlList);//打印日志信息

        remove(downloadInfo.getUserShare().getId());//从下载任务的Map中移除（分享动态的id相对应）

        // The watcher was registered under this URL by the MyDownloadWatcher constructor; its stop
        // sets the flag the write loop polls and then runs cancelTask for this URL's file.
        DownloadWatcher watcher=downloadInfo.getWatcherMapItem(url);//获得该地址的观测者
        watcher.stop();//关闭这个地址的下载

    }
    /**
     * Failed URLs are copied and the list is cleared before they restart. Each failure from these new attempts
     * is added back through addFailUrl.
     */
    public void retry(DownloadInfo downloadInfo){//重新下载失败的地址

        // Copying first lets the loop walk a snapshot while failures from the restarted downloads
        // are appended to the live list on other threads.
        List<String> downloadFailUrlList=new ArrayList<>(downloadInfo.getDownloadFailUrlList());//得到所有失败的地址
        //清空失败的记录
        downloadInfo.getDownloadFailUrlList().clear();
        downloadInfo.setProgress(0);//进度归零重新下载
        for(String url:downloadFailUrlList){//依次获取失败的地址，重新下载
            startDownloadTask(url,downloadInfo);
        }

    }

    public void startDownloadTask(String url, final DownloadInfo downloadInfo){//下载任务启动

        final AirApplication airApplication=(AirApplication) Singleton.get(AirApplication.class);

        //1,生成保存的本地相对路径
        Log.d("zxz", "startDownloadTask: url: "+url);
        int index = url.lastIndexOf("/");//获取url 末尾斜杠的位置
        String fileName = url.substring(index + 1);//斜杠后面就是文件名

        File downloadPostFile = FileKit.getDownloadFile(airApplication, fileName);//获取下载文件的路径
        if(downloadPostFile.exists()){//已经存在该文件，则创建文件的副本，不对原始文件操作
            Log.d("zxz", "\u6587\u4ef6\u5b58\u5728,\u539f\u6587\u4ef6\u8def\u5f84: "+downloadPostFile.getAbsolutePath());//打印原始文件地址
            // Example: if a.jpg exists, getCopyFile returns a(1).jpg, or a(2).jpg if that also
            // exists, so an earlier download is not written over.
            downloadPostFile=getCopyFile(fileName);
            Log.d("zxz", "\u590d\u5236\u6587\u4ef6\u8def\u5f84\uff0c\u539f\u6587\u4ef6\u8def\u5f84\uff0b\u6570\u5b57\uff1a "+downloadPostFile.getAbsolutePath());//生成复制文件的地址
        }

        Log.i("zxz", "startDownloadTask zzz: download file path: "+downloadPostFile.getAbsolutePath());
        Log.i("zxz", "startDownloadTask zzz: dowload file exist: "+downloadPostFile.exists());

        //2,开启下载任务并监听
        final Downloader downloader = new Downloader(url, downloadPostFile, false);
        // The watcher registers itself under url in downloadInfo while being constructed, so
        // cancelSingleTask can find it as soon as this returns.
        DownloadWatcher downloadWatcher=new MyDownloadWatcher(downloader,downloadInfo,url,downloadPostFile);
        // Returns after subscribing; every callback into the watcher arrives later on a background
        // thread.
        downloader.start(downloadWatcher);
    }

    //取消下载
    private void cancelTask(String url , DownloadInfo downloadInfo, File finalDownloadPostFile) {

        if (finalDownloadPostFile.exists()) {//判断是不是存在该文件
            Log.d("h_bl", "\u5220\u9664\u56fe\u7247: " + finalDownloadPostFile.getName());
            finalDownloadPostFile.delete();//若存在该文件，则删除
        }
        Log.d("h_bl", "\u6587\u4ef6\u53d6\u6d88\u4e0b\u8f7d");//下载取消


        HashMap<String, Integer> noticeIdMap = downloadInfo.getNoticeIdMap();//获取通知的id
        int noticeId = noticeIdMap.get(url);//以url为key取通知id

        remove(downloadInfo.getUserShare().getId());//再在下载任务的Map中去除该ID
        // Posted on whatever thread called stop, so subscribers choose their own thread mode for
        // UI work.
        EventBus.getDefault().post(new DownloadPostCancelEvent(downloadInfo));//发送取消事件
    }
    /*
     * 获取复制文件
     * */
    private File getCopyFile(String fileName) {
        //如果存在这个文件，则依次尝试（1）（2）（3）...直到找到不存在的文件名

        boolean flag=true;//循环标志

        // The first dot splits name and suffix: "a.b.jpg" gives "a" and ".b.jpg", so copies are
        // named "a(1).b.jpg". The name must contain a dot, because indexOf returns -1 without one
        // and substring(0, -1) throws.
        int sufIndex=fileName.indexOf(".");//查找字符串出现的位置  比如 1.jpg 就是.的位置
        String name=fileName.substring(0,sufIndex);//"."前面的就是 文件名，比如 1.jpg 前面的1
        String suffix=fileName.substring(sufIndex);//截取后缀   .jpg

        File copyFile = null;
        int i=1;//1 这个数字开始标识添加到文件名后面
        AirApplication airApplication=(AirApplication) Singleton.get(AirApplication.class);
        while(flag){//要生成一个新的copy文件
            fileName=String.format("%s(%d)%s",name,i,suffix);//生成复制文件名
            copyFile= FileKit.getDownloadFile(airApplication,fileName);//生成复制文件的路径
            if(copyFile.exists()){//该路径是否存在
                i++;//如果存在 数字加一
            }
            else{
                flag=false;//不存在，退出循环
                try{
                    // Creating the empty file reserves the name, so a later call for the same
                    // fileName moves on to the next number; if creation fails the trace is printed
                    // and the path is returned anyway.
                    copyFile.createNewFile();
                }catch (IOException e){
                    e.printStackTrace();
                }
            }
        }
        return copyFile;//最后那个不存在的路径
    }
    //下载中
    private void downloading(int downloadCount,File downloadPostFile , String url, final DownloadInfo downloadInfo){

        // The count comes from MyDownloadWatcher and arrives only as a multiple of 3 from 3 to 99,
        // so 100 is never reported here.
        downloadInfo.setProgress(downloadCount);
        EventBus.getDefault().post(new DownloadPostProgressEvent(downloadCount,downloadInfo));

        Log.i("zxz", "downloading zzz: -----downloadUrlList "+downloadInfo.getDownloadUrlList());
    }
   /*
   * 获取id 通知栏
   * */
    private Integer getNoticeId(String url, final DownloadInfo downloadInfo) {//参数：要下载的地址，下载任务的信息
        HashMap<String, Integer> noticeIdMap = downloadInfo.getNoticeIdMap();//获取全部的map
        return noticeIdMap.get(url);//返回指定url对应的通知栏id值

    }

    private void downloadFail(DownloadWatcher downloadWatcher,File downloadPostFile , String url, final DownloadInfo downloadInfo ){
        // Removing the partial file means a retry of this URL does not meet it as an existing
        // file.
        if (downloadPostFile.exists()) {//判断该文件是否存在于路径中
            Log.d("h_bl", "\u5220\u9664\u56fe\u7247: " + downloadPostFile.getName());
            downloadPostFile.delete();//有就删除，没有就不管
        }

        // The URL stays in the URL list and never reaches the success list, so the entry is not
        // removed from the map and retry can restart it.
        downloadInfo.addFailUrl(url);//把下载地址写入失败地址列表中
        if(downloadWatcher!=null){
            downloadInfo.removeDownloadWatcher(downloadWatcher);//移除地址对应的下载观测者
        }

        EventBus.getDefault().post(new DownloadPostFailEvent(downloadInfo));//发送下载失败的事件

        getNoticeId(url, downloadInfo);

        }

    private void downloadNetworkError(DownloadWatcher downloadWatcher, String url, final DownloadInfo downloadInfo) {

        // Same bookkeeping as downloadFail, but the file on disk is left in place and a network
        // error event carrying the info is posted instead.
        downloadInfo.addFailUrl(url);//把下载地址写入失败地址列表中
        if(downloadWatcher!=null){
            downloadInfo.removeDownloadWatcher(downloadWatcher);//移除地址对应的下载观测者
        }
        EventBus.getDefault().post(new DownloadPostNetworkErrorEvent(downloadInfo));
        }
    private void downloadSuccess(DownloadWatcher downloadWatcher,File inputFile,String url,DownloadInfo downloadInfo){
        if(downloadWatcher!=null){
            downloadInfo.removeDownloadWatcher(downloadWatcher);//下载完成 从观察者列表中移除
        }
        downloadInfo.addSuccessUrl(url);//将下载地址写入下载完成的地址列表中
         EventBus.getDefault().post(new DownloadPostSuccessEvent(downloadInfo ));//发送post Event更改UI显示

        // The fail event is repeated after a success while other URLs of the same post remain
        // failed, so listeners keep showing the failure.
        if(downloadInfo.getDownloadFailUrlList().size()!=0){
            //如果失败地址列表数量不为空
            EventBus.getDefault().post(new DownloadPostFailEvent(downloadInfo));
        }

        List<String > downloadSuccessUrlList=downloadInfo.getDownloadSuccessUrlList();//下载成功地址 list
        List<String > downloadUrlList=downloadInfo.getDownloadUrlList();

        // Example: with three URLs the entry is removed on the third success; if one URL failed,
        // the counts stay at 2 of 3 until a retry of it succeeds.
        if (downloadUrlList.size() == downloadSuccessUrlList.size()) {
            remove(downloadInfo.getUserShare().getId());//全部地址下载完成后移除该任务
        }

        saveTime(inputFile);

    }

    /*
    * 保存文件的创建时间
    * */

    private void saveTime(File inputFile) {

        ExtraDataOperator.Data.Info info=new ExtraDataOperator.Data.Info();
        long mili=System.currentTimeMillis();//当前时间
        info.setCreationTime(mili);//设置创建时间
        ExtraDataOperator.getInstace().save(inputFile.getAbsolutePath());

    }

    private void downloadStart(DownloadWatcher downloadWatcher,DownloadInfo downloadInfo){
        // Added only once the response arrives and removed by the success and failure handlers, so
        // the list holds transfers that have started and not yet succeeded or failed.
        downloadInfo.addDownloadWatcher(downloadWatcher);//开始下载 就把观测者加入下载信息
    }

    private void refreshNotices(int downloadCount, File downloadPostFile, String url, DownloadInfo downloadInfo) {
        if (downloadInfo.getDownloadUrlList().contains(url)) {
            // Blocks the calling thread for half a second, and only while url is still in the
            // post's URL list.
            SystemClock.sleep(500L);
            Integer noticeId = getNoticeId(url, downloadInfo);
            logger.i("zxz", "notice id: " + noticeId);
        }
    }

    /**
     * Each constructor sets only one field, so getDownloadInfo is null for an event built from an
     * md5 and getMd5 is null for one built from an info.
     */
    public static class DownloadPostNetworkErrorEvent{
        private DownloadInfo downloadInfo;

        private String md5;

        public DownloadPostNetworkErrorEvent(DownloadInfo downloadInfo){
            this.downloadInfo=downloadInfo;
        }

        public DownloadPostNetworkErrorEvent(String md5){
            this.md5=md5;
        }

        public String getMd5(){
            return md5;
        }

        public DownloadInfo getDownloadInfo(){
            return downloadInfo;
        }

    }


    /**
     * Inner class so its handlers can call the manager's private methods; one instance per URL
     * download, holding that URL's file and its own progress counter.
     */
    private class MyDownloadWatcher extends DownloadWatcher{

        private Downloader downloader;
        private DownloadInfo downloadInfo;
        private String url;
        private File file;
        /**
         * Percent step last counted for this URL, starting at 0 and raised by at most one per
         * progress callback.
         */
        private int downloadCount;

        public MyDownloadWatcher(Downloader downloader,DownloadInfo downloadInfo,String url,File file){
            this.downloader=downloader;
            this.downloadInfo=downloadInfo;
            this.url=url;
            this.file=file;
            downloadInfo.addWatcherMapItem(url,this);//按地址登记这个观察者
        }

        @Override
        public boolean isStop() {
            logger.i("zxz isStop-----");
            return super.isStop();
        }

        @Override
        public void stop() {
            logger.i("zxz stop-----");
            // The flag is set before cleanup so the write loop ends at its next check; cancelTask
            // then deletes the file and posts the cancel event.
            super.stop();
            cancelTask(url , downloadInfo, file);//处理停止的事件，
        }

        @Override
        public void onDownloadStart(File downloadPostFile) {
            super.onDownloadStart(downloadPostFile);
            logger.i("zxz onDownloadStart-----");
            downloadStart(this,downloadInfo);//把观察者加入下载信息的观察者列表
        }

        @Override
        public void onDownloadProgress(long downloaded, long length) {//接受到的数据大小，总大小
            super.onDownloadProgress(downloaded, length);
            Log.i("zxz", " onDownloadProgress downloaded: ----"+downloaded+"----length: "+length);

            // Percent is 100*downloaded/length in long math, then cast; the count rises by one
            // only on the very first callback or when that percent minus 1 exceeds it. Example:
            // length 1000 and downloaded 500 give 50, and 49 > 10 raises the count to 11, so the
            // count catches up one step per callback. With a length of 0 or below only the first
            // callback counts.
            if(downloadCount ==0||(length>0&&(int)(100*downloaded/length)-1>downloadCount)){//百分比
                downloadCount++;
                logger.i("zxz","progress: "+downloadCount);
                if(downloadCount<=99){
                    // Only every third step is posted, which limits each file to 33 progress
                    // events (3, 6, ..., 99).
                    if(downloadCount%3==0){
                        downloading(downloadCount,file,url,downloadInfo);//采用3 的倍数来选择
                    }
                }
            }

        }

        @Override
        public void onDownloadSuccess(File downloadFile) {
            super.onDownloadSuccess(downloadFile);
            logger.i("onDownloadSuccess-----");
            Log.i("zxz", "onDownloadSuccess zzz: download success file: "+downloadFile.getAbsolutePath()+"---exist: "+downloadFile.exists());
            downloadSuccess(this,downloadFile,url,downloadInfo);
        }

        @Override
        public void onDownloadError(File downloadFile) {
            super.onDownloadError(downloadFile);
            logger.i("zxz","onDownloadError---");
            // Reached both from a failed body write and from an Rx error before any data, so
            // downloadFile may not exist yet; downloadFail checks before deleting.
            downloadFail(this,downloadFile,url,downloadInfo);

        }

        @Override
        public void onDownloadStop(File downloadFile) {
            // A stopped transfer does no bookkeeping here; stop already ran cancelTask when the
            // flag was set.
            logger.i("zxz","onDownloadStop---");
            super.onDownloadStop(downloadFile);
        }
    }

    /**
     * Non-static inner class, so instances can only be created through a DownloadManager instance
     * and hold a reference to it; the fail and success events below are the same.
     */
    public class DownloadPostProgressEvent{//定义一个下载进度事件
        private int progress;//进度
        private DownloadInfo downloadInfo;//下载的信息
        public DownloadPostProgressEvent(int progress,DownloadInfo downloadInfo){
        this.progress=progress;
        this.downloadInfo=downloadInfo;
        }

        public int getProgress(){
            return progress;//传递进度信息
        }

        public DownloadInfo getDownloadInfo(){
            return downloadInfo;
        }
    }

    public class DownloadPostFailEvent{

        private DownloadInfo downloadInfo;

        public DownloadPostFailEvent(DownloadInfo downloadInfo){
            this.downloadInfo=downloadInfo;
        }

        public DownloadInfo getDownloadInfo(){
            return downloadInfo;
        }

    }

    public class DownloadPostSuccessEvent{
        private DownloadInfo downloadInfo;

        public DownloadPostSuccessEvent(DownloadInfo downloadInfo){
            this.downloadInfo=downloadInfo;
        }

        public DownloadInfo getDownloadInfo(){
            return downloadInfo;
        }
    }

    public static class DownloadPostCancelEvent{

        private DownloadInfo downloadInfo;

        public DownloadPostCancelEvent(DownloadInfo downloadInfo){
            this.downloadInfo=downloadInfo;
        }

        public DownloadInfo getDownloadInfo() {
            return downloadInfo;
        }

        public void setDownloadInfo(DownloadInfo downloadInfo) {
            this.downloadInfo = downloadInfo;
        }
    }

}
