/*
 * Downloads the files a greeting-card message needs (card background, head image, audio and
 * picture) on a background thread, chosen by bit flags, and caches each one under an MD5-derived
 * name in the image root. A file already on disk is not fetched again. Progress is published in
 * four steps of 25 percent to an optional adapter. On completion the task updates the message's
 * download state, writes it to the database only when that state changed, and clears the message
 * from a static in-loading set. It then notifies an optional listener. Callers use isCardInLoading
 * to check and mark a card before starting a task, and onPostExecute removes the mark.
 */
package com.alibaba.mobileim.ui.chat.task;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.EgoAccount;
import com.alibaba.mobileim.channel.HttpChannel;
import com.alibaba.mobileim.channel.util.WXUtil;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.model.datamodel.DataUpdateHelper;
import com.alibaba.mobileim.gingko.model.greetingcard.GreetingCardItem;
import com.alibaba.mobileim.gingko.model.message.ICardMessage;
import com.alibaba.mobileim.gingko.model.message.MessageType.DownloadState;
import com.alibaba.mobileim.ui.common.IWwAsyncBaseAdapter;
import com.alibaba.mobileim.utility.Constants;
import com.alibaba.mobileim.utility.FileTools;
import com.alibaba.mobileim.utility.GreetingCardsManager;
import com.alibaba.mobileim.utility.GreetingCardsUtil;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

public class AsyncLoadCardFilesTask extends AsyncTask<Void, Integer, Boolean> {

    /**
     * Flags are combined with bitwise OR and tested with AND; for example LOAD_HEAD | LOAD_SOUND
     * is 0x05, which selects the head image and the audio.
     */
    public static final int LOAD_HEAD = 0x01;
    public static final int LOAD_IMAGE = 0x02;
    public static final int LOAD_SOUND = 0x04;
    public static final int LOAD_CARDBG = 0x08;

    /**
     * These tell downLoadResource how to treat the bytes: images must decode to a Bitmap before
     * they are saved, while audio is saved as received.
     */
    private final static int FILE_IMAGE = 1;
    private final static int FILE_AUDIO = 2;

    private EgoAccount model;
    private ICardMessage message;
    private int needLoad;
    /**
     * Shared by every task instance and relies on ICardMessage equality; isCardInLoading adds
     * entries and onPostExecute removes them.
     */
    private static Set<ICardMessage> inLoadingCard = new HashSet<ICardMessage>(8);

    /**
     * With this constructor no progress adapter is set, so onProgressUpdate changes nothing and
     * only the listener learns of the result.
     */
    public AsyncLoadCardFilesTask(EgoAccount model, ICardMessage message, int needLoad, final OnDownLoadFinishListener listener) {
        this.model = model;
        this.message = message;
        this.needLoad = needLoad;
        this.listener = listener;
    }
	
	/**
	 * This constructor sets no listener and resets the message's progress to 0, so the row starts
	 * from empty before the steps publish 25 to 100.
	 */
	public AsyncLoadCardFilesTask(EgoAccount model, ICardMessage message, int needLoad,
            final IWwAsyncBaseAdapter progressadapter) {
        this.model = model;
        this.message = message;
        this.needLoad = needLoad;
        this.progressadapter = progressadapter;
        this.message.setDownloadProgress(0);
    }
	

    @Override
    protected Boolean doInBackground(Void... params) {
        // If the card item is unknown, the catalog is updated and refreshed and the lookup is
        // retried once; a second miss fails the whole task.
        if ((needLoad & LOAD_CARDBG) > 0){
            GreetingCardItem item = GreetingCardsManager.getInstance().getGreetingCardItem(message.getCardID());
            if(item == null){
                GreetingCardsManager.updateGreetingCards(WangXinApi.getApplication().getApplicationContext());
                GreetingCardsManager.getInstance().refresh();
                item = GreetingCardsManager.getInstance().getGreetingCardItem(message.getCardID());
                if(item == null){
                    return false;
                }
            }
            // Short-circuit: the download runs only when the background image is not already
            // cached, and a failed download fails the task.
            if(!GreetingCardsUtil.isCardImageExist(item.getCardBgUrl())
                    && !downLoadResource(item.getCardBgUrl(), FILE_IMAGE, Constants.imageRootPath)){
                return false;
            }
        }
        // Each step publishes its number whether or not its flag was set, so progress always
        // advances 25, 50, 75, 100 when no step fails.
        this.publishProgress(1);
        if ((needLoad & LOAD_HEAD) > 0) {
            String headurl = message.getCardHeadUrl();
            String md5name = WXUtil.getMD5FileName(headurl);
            File file = new File(Constants.imageRootPath, md5name);
            // The cache check uses the same MD5 file name that downLoadResource writes, so an
            // existing file skips the network.
            if (!file.exists() && !downLoadResource(headurl, FILE_IMAGE, Constants.imageRootPath)) {
                return false;
            }
        }
        this.publishProgress(2);
        if ((needLoad & LOAD_SOUND) > 0) {
            // An empty audio URL counts as nothing to load, not as a failure.
            if (TextUtils.isEmpty(message.getCardAudioUrl()))
                ;
            else {
                String audiourl = message.getCardAudioUrl();
                String md5name = WXUtil.getMD5FileName(audiourl);
                // Audio is stored in the image root path too, under the same MD5 naming.
                File file = new File(Constants.imageRootPath, md5name);
                if (!file.exists() && !downLoadResource(audiourl, FILE_AUDIO, Constants.imageRootPath)) {
                    return false;
                }
            }
        }
        this.publishProgress(3);
        if ((needLoad & LOAD_IMAGE) > 0) {
            if (TextUtils.isEmpty(message.getCardImageUrl()))
                ;
            else {
                String url = message.getCardImageUrl();
                String md5name = WXUtil.getMD5FileName(url);
                File file = new File(Constants.imageRootPath, md5name);
                if (!file.exists() && !downLoadResource(url, FILE_IMAGE, Constants.imageRootPath)) {
                    return false;
                }
            }
        }
        this.publishProgress(4);

        // True only when every requested step either was already cached or downloaded
        // successfully.
        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        
        // The adapter is set to 100 whatever the result, so the progress display ends full even on
        // failure.
        if(progressadapter!=null && message!=null){
            message.setDownloadProgress(100);
            progressadapter.notifyDataSetChanged();
        }
        
        if (message != null) {
            // The state is captured first so the database write below happens only on a real
            // change.
            DownloadState lastdownloadstate = message.getDownloadState();
            if (result) {
                message.setHasDownload(DownloadState.success);
            } else if (message.getDownloadState() == DownloadState.init) {
                message.setHasDownload(DownloadState.fail);
            } 
            // For example, init to success writes to the database, while success to success does
            // not.
            if (lastdownloadstate != message.getDownloadState()) {
                DataUpdateHelper.doUpdateToDB(message, model.getID());
            }
            // Removing the mark lets a later isCardInLoading call start a new download for this
            // card.
            inLoadingCard.remove(message);
        } 
        if (listener != null) {
            listener.ondownLoadFinished(result);
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
    	if(values.length == 1){
    		// Converts the step number to a percentage; step 3 becomes 75.
    		int prog = values[0].intValue()*25;
    		if(progressadapter!=null && message!=null){
    			message.setDownloadProgress(prog);
    			progressadapter.notifyDataSetChanged();
    		}
    		
    	}
    	super.onProgressUpdate(values);
    }
    
    /**
     * Fetches the bytes through HttpChannel with the account and writes them under the MD5 of the
     * URL. It returns false when no bytes come back, when image bytes do not decode to a Bitmap,
     * or when the file type is neither constant.
     */
    private boolean downLoadResource(String pUrl, int filetype, String pRootPath) {

        boolean success = false;
        byte[] pic = HttpChannel.getInstance().downloadFile(model, pUrl, null);
        if (pic != null) {
            if (filetype == FILE_IMAGE) {
                Bitmap bitmap = FileTools.decodeBitmap(pic);
                if (bitmap != null) {
                    String md5name = WXUtil.getMD5FileName(pUrl);
                    FileTools.writeFile(pRootPath, md5name, pic);
                    success = true;
                }
            } else if (filetype == FILE_AUDIO) {
                String md5name = WXUtil.getMD5FileName(pUrl);
                FileTools.writeFile(pRootPath, md5name, pic);
                success = true;
            }

        }
        return success;
    }

    /**
     * Check-and-mark: the first caller for a card gets false and the card is added, so that caller
     * should start the task; later callers get true until onPostExecute removes the card.
     */
    public static boolean isCardInLoading(ICardMessage message) {
        boolean result = false;
        if (inLoadingCard.contains(message)) {
            result = true;
        } else {
            inLoadingCard.add(message);
            result = false;
        }
        return result;
    }

    /**
     * Each constructor sets only one of these two, and both are null-checked before use.
     */
    private OnDownLoadFinishListener listener;
    private IWwAsyncBaseAdapter progressadapter;

    /**
     * Called on the UI thread from onPostExecute with the background result.
     */
    public static interface OnDownLoadFinishListener {
        public void ondownLoadFinished(boolean isSuccess);
    }
}
