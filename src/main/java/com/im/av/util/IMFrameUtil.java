/*
 * Rotates NV21 camera frames and loads or saves bitmaps on disk. rotateCameraPreview rotates by 90
 * or 270 degrees into a caller buffer, or returns the source unchanged. decodeBitmap retries
 * readBitmap, which opens the file through readFile, and can raise the sample size between
 * attempts. generateBitmapOptionsSmartly reads only the image bounds and derives a sample size
 * through computeSampleSize and computeInitialSampleSize. saveJpeg writes a bitmap as JPEG, going
 * through a temporary file when the target exists.
 */
package com.im.av.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import com.taobao.av.util.DeviceUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class IMFrameUtil {
    private static String TAG = "FrameUtil";
    private static final int UNCONSTRAINED = -1;
    public static final int START_CHANGE_INSAMPLESIZE = 3;
    public static final int FINISH_CHANGE_INSAMPLESIZE = 9;
    public static final int MAX_INSAMPLESIZE = 32;

    /**
     * Pairs the frame to use with whether it was rotated; when rotated is true its width and
     * height are swapped.
     */
    public static class rotateCameraPreviewResult{
        public byte[] data;
        public boolean rotated;
        public rotateCameraPreviewResult(byte[] data,boolean rotated){
            this.data = data;
            this.rotated = rotated;
        }
    }

    /**
     * Only 90 and 270 fill rotatedYuvData; 0 and every other value, 180 included, return yuvData
     * with rotated false.
     */
    public static rotateCameraPreviewResult rotateCameraPreview(byte[] yuvData,byte[] rotatedYuvData,int w,int h,int rotation){
        rotateCameraPreviewResult result;
        switch (rotation){
            case 0:
                result = new rotateCameraPreviewResult(yuvData , false);
                break;
            case 90:
                NV21Rotate90(yuvData,rotatedYuvData,w,h);
                result = new rotateCameraPreviewResult(rotatedYuvData , true);
                break;
            case 270:
                NV21Rotate270(yuvData,rotatedYuvData,w,h);
                result = new rotateCameraPreviewResult(rotatedYuvData , true);
                break;
            default:
                result = new rotateCameraPreviewResult(yuvData , false);
                break;
        }
        return result;
    }

    /*
    * 将相机获取的NV21格式的YUV数据旋转90度
    * */
    public static byte[] NV21Rotate90(byte[] src, byte[] dst, int srcWidth, int srcHeight) {
        // Rotate the Y values
        int i = 0;
        // Y plane: each source column x is read from the bottom row up, so it becomes output row
        // x, a clockwise turn. In a 4x2 image startPos is 4 and column 0 yields offsets 4 then 0.
        // dst must hold srcWidth*srcHeight*3/2 bytes.
        int startPos = (srcHeight - 1) * srcWidth;
        int offset;
        for (int x = 0; x < srcWidth; x++) {
            for(offset=  startPos + x; offset >= 0; offset-= srcWidth ) {
                dst[i] = src[offset];
                i++;
            }
        }

        // Rotate the U and V values
        int startLine = srcHeight * srcWidth;
        // The chroma plane has srcHeight/2 rows of srcWidth bytes with V and U interleaved;
        // reading starts at its last row.
        int remain=(srcHeight>>1)-1;
        int doubleWidth = srcWidth;
        startPos = startLine + doubleWidth * remain ;
        // Each step of 2 takes one VU column and copies both bytes together, so the pair order
        // survives rotation; both sizes are taken as even.
        for (int x = 0; x < srcWidth; x+=2) {
            // offset up through the interleaved VU rows
            for(offset = startPos + x; offset >= startLine; offset-= doubleWidth ) {
                dst[i] = src[offset];
                i++;
                dst[i] = src[offset + 1];
                i++;
            }
        }
        return  dst;
    }

    /*
   * 将相机获取的NV21格式的YUV数据旋转270度
   * */
    public static byte[] NV21Rotate270(byte[] src, byte[] dst, int srcWidth, int srcHeight) {
        int i = 0;
        int y = 0;

        //rotate the y
        int offset;
        // Y plane: columns run from rightmost to leftmost, each read top to bottom, a
        // counterclockwise turn; output row k is source column srcWidth-1-k.
        for(int j=srcWidth;j>0;j--)
        {
            offset = j - 1;
            for(y = 0; y < srcHeight; y++)
            {
                dst[i] = src[offset];
                i++;
                offset += srcWidth;
            }
        }

        //rotate the uv
        int startLine = srcWidth * srcHeight;
        final int pixelStride = srcWidth;
        int wRewind= srcWidth - 2;

        // Chroma: VU columns from srcWidth-2 down to 0, each read down the srcHeight/2 rows,
        // pixelStride being one row of srcWidth bytes.
        for(int j=wRewind/*width=width-2*/;j>=0;j-=2)
        {
            offset = startLine + j;
            for(y = 0; y < (srcHeight>>1); y++)
            {
                dst[i] = src[offset];
                i++;
                dst[i] = src[offset+1];
                i++;
                offset+= pixelStride;
            }
        }

        return  dst;
    }

    public static Bitmap decodeBitmap(String path){
        return decodeBitmap(path , null);
    }

    /**
     * Errors from readBitmap are swallowed and the read is retried while result is null, at most
     * FINISH_CHANGE_INSAMPLESIZE times. With options, inSampleSize is doubled after every attempt
     * from the third on, capped at MAX_INSAMPLESIZE: starting at 1 the attempts run at 1, 1, 1, 2,
     * 4, 8, 16, 32 and the method returns after the attempt at 32. The caller's options are
     * changed in place. An empty path or one that is not a file gives null.
     */
    public static Bitmap decodeBitmap(String path, final BitmapFactory.Options optsTest){
        Bitmap result = null;
        if(!TextUtils.isEmpty(path) && new File(path).isFile()){
            int i=0;
            while(null==result && i< FINISH_CHANGE_INSAMPLESIZE){
                try {
                    result= readBitmap(path, optsTest);
                }catch(OutOfMemoryError e){
                    if(DeviceUtils.isApkDebugable()){
                        e.printStackTrace();
                    }
                } catch (Throwable e) {
                    if(DeviceUtils.isApkDebugable()){
                        e.printStackTrace();
                    }
                }
                ++i;
                if(optsTest!=null && i>=START_CHANGE_INSAMPLESIZE){
                    if (optsTest.inSampleSize>=MAX_INSAMPLESIZE){
                        return result;
                    }
                    optsTest.inSampleSize = Math.min(optsTest.inSampleSize * 2,MAX_INSAMPLESIZE);
                }
            }
        }
        return result;
    }

    /**
     * Null when the file cannot be opened or decoding fails; once opened, the stream is always
     * closed.
     */
    public static Bitmap readBitmap(String path, BitmapFactory.Options opt) {
        Bitmap bmp = null;
        InputStream is = null;
        if (path!=null && (is = readFile(path))!= null){
            try {
                bmp = BitmapFactory.decodeStream(is,null,opt);
            } catch(OutOfMemoryError e) { //-- catch error to prevent the force close...
                if(DeviceUtils.isApkDebugable()){
                    e.printStackTrace(); //just print it
                }
            } catch (Throwable e) {
                if(DeviceUtils.isApkDebugable()){
                    e.printStackTrace();
                }
            }finally {
                try {
                    is.close();
                    is = null;
                } catch (IOException e) {
                    if(DeviceUtils.isApkDebugable()){
                        Log.w(TAG, "readBitmap", e);
                    }
                }
            }
        }
        return bmp;
    }

    /**
     * Null unless path names an existing regular file; the caller closes the returned stream.
     */
    public static InputStream readFile(String path){
        File file = new File(path);
        if(file.exists() && file.isFile()){
            try {
                return  new FileInputStream(file);
            } catch (FileNotFoundException e) {
                if(DeviceUtils.isApkDebugable()){
                    Log.w(TAG, "FileNotFoundException", e);
                }
            }
        }
        return null;
    }

    /**
     * 给定一个输入路径以及需要解码图片的宽，高，返回图片解码出来的参数
     */
    public static BitmapFactory.Options generateBitmapOptionsSmartly(String fullSizeBitmapPath, int requiredSmallSize, int requiredLongSize) {
        BitmapFactory.Options options = null;
        options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(fullSizeBitmapPath, options);
        if (options.mCancel || options.outWidth == -1
                || options.outHeight == -1) {
            options = null;
        } else {
            options.inJustDecodeBounds = false;
            options.inDither = false;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            options.inSampleSize = computeSampleSize(options, requiredLongSize, requiredSmallSize); //注意，ratio是乘以2的倍数的
        }
        return options;
    }


    // Rounds the initial sample size up to a power of 2 (1,2,4,8);
    // above 8 it is rounded up to a multiple of 8.
    private static int computeSampleSize(BitmapFactory.Options options,
                                         int minSideLength, int maxNumOfPixels) {
        int initialSize = computeInitialSampleSize(options, minSideLength,
                maxNumOfPixels);

        // Example: initial 3 rounds to 4, 8 stays 8, 9 becomes 16 and 17 becomes 24.
        int roundedSize;
        if (initialSize <= 8) {
            roundedSize = 1;
            while (roundedSize < initialSize) {
                roundedSize <<= 1;
            }
        } else {
            roundedSize = (initialSize + 7) / 8 * 8;
        }
        return roundedSize;
    }

    // Computes the sample size from the pixel limit and the minimum side length.
    private static int computeInitialSampleSize(BitmapFactory.Options options,
                                                int minSideLength, int maxNumOfPixels) {

        double w = options.outWidth; // actual width of image
        double h = options.outHeight; // actual height of image

        // lower bound from the maximum number of pixels
        int lowerBound = (maxNumOfPixels == UNCONSTRAINED) ? 1 : (int) Math
                .ceil(Math.sqrt(w * h / maxNumOfPixels)); // 下限

        // upper bound from the minimum side length
        int upperBound = (minSideLength == UNCONSTRAINED) ? 128 : (int) Math
                .min(Math.floor(w / minSideLength),
                        Math.floor(h / minSideLength)); // 上限

        // Example: 4000x3000 with minSideLength 1000 and no pixel limit gives bounds 1 and min(4,
        // 3) = 3, so 3 is returned; a 1,000,000 pixel limit raises lowerBound to ceil(sqrt(12)) =
        // 4, above 3, so 4 is returned.
        if (upperBound < lowerBound) {
            // return the larger one when there is no overlapping zone.
            return lowerBound;
        }

        if ((maxNumOfPixels == UNCONSTRAINED)
                && (minSideLength == UNCONSTRAINED)) {
            return 1;
        } else if (minSideLength == UNCONSTRAINED) {
            return lowerBound;
        } else {
            return upperBound;
        }
    }
    public static void saveJpeg(String path, Bitmap bmp, int quality) {
        if (bmp == null || path == null) {
            return;
        }
        boolean isNewFile = false;

        // An existing file is not opened for writing; the JPEG goes first to path.tmp, which is
        // deleted beforehand.
        File destFile = new File(path);
        if (!destFile.exists()) {
            isNewFile = true;
        } else {
            destFile = new File(path + ".tmp");
            destFile.delete();
        }

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(destFile);
            if (!bmp.compress(Bitmap.CompressFormat.JPEG, quality, fos)) {
                throw new IOException("compress failed");
            }
        } catch (Throwable e) {
            e.printStackTrace();
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignored) {
                }
            }
            return;
        }
        try {
            fos.close();
            // an existing file is only replaced once the temp file was written completely
            if (!isNewFile) {
                destFile.renameTo(new File(path));
            }
        } catch (IOException e) {

        }
    }
}
