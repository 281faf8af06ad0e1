/*
 * Gathers the SDK's settings as public static fields that are not final, so other code reads them
 * when it uses them and may reassign them: client identity, HTTP timing and retries, buffer size,
 * upload endpoint and block limits, and image-loader pool and size limits.
 */
package com.alibaba.sdk.android.media;

@Deprecated
public final class Config {



    /**
       * SDK版本类型
       */
      public static String SDK_VERSION = "4.2.2";
      public static String SDK_TYPE = "Android";
      
      /**
       * Http请求参数
       */
      //HTTP连接超时时间
      public static int HTTP_CONNECT_TIMEOUT = 10000;
      //HTTP读取数据超时时间
      public static int HTTP_READ_TIMEOUT = 60000;
      //HTTP请求发生超时或连接异常时的重试次数
      public static int HTTP_RETRY_COUNTS = 2;
      
      //用于读取及写出文件时的缓冲区
      public static int BUFFER_SIZE = 4096;
      
      /**
       * 上传相关参数
       */
      //上传服务器地址
      public static String UPLOAD_HOST_ONLINE  = "http://upload.media.aliyun.com";
      /**
       * Copied from UPLOAD_HOST_ONLINE only once, when the class initializes, so reassigning
       * UPLOAD_HOST_ONLINE later has no effect here; to change where uploads and time sync go,
       * assign UPLOAD_HOST itself.
       */
      public static String UPLOAD_HOST = UPLOAD_HOST_ONLINE;
      //上传请求处理的线程池大小
      public static int UPLOAD_THREAD_POOL_SIZE = 3;
      //上传请求处理的线程优先级
      public static int UPLOAD_THREAD_PRIORITY = Thread.NORM_PRIORITY;
      //分块上传时默认的分块大小
      public static int UPLOAD_BLOCK_DEF_SIZE = 2 << 20;
      //分块上传时允许的最大分块大小
      public static int UPLOAD_BLOCK_MAX_SIZE = (1 << 20) * 5;
      //分块上传时允许的最小分块大小
      public static int UPLOAD_BLOCK_MIN_SIZE = (1 << 10) * 100;

      //安全签名中取AK的关键字
      public static String UPLOAD_AK_TOP = "UPLOAD_AK_TOP";
      
      
      /**
       * 图片加载相关参数
       */
      //图片加载线程池大小
      public static int IMAGELOADER_POOL_SIZE = 3;
      //图片加载线程优先级
      public static int IMAGELOADER_THREAD_PRIORITY = Thread.NORM_PRIORITY;
      //ImageLoader全局默认加载的最大图片宽度
      public static int IMAGELOADER_MAX_WIDTH = 720;   //720P宽
      //ImageLoader全局默认加载的最大图片高度
      public static int IMAGELOADER_MAX_HEIGHT = 1280;

}
