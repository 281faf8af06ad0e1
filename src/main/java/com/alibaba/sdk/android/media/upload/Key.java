/*
 * Shared string constants naming the JSON fields used in resume records, token responses and
 * stored tokens. Block, ResumeTaskHelp and SidTokenManager implement this interface to use the
 * names unqualified.
 */
package com.alibaba.sdk.android.media.upload;

public interface Key {
    String AK_TOKEN = "akToken";
    String TOKEN = "token";
    String NAMESPACE = "namespace";
    String SID_POLICY = "sidPolicy";
    String TOKEN_EXPIRED = "expiration";
    String BLOCKSIZE = "blockSize";
    String UPLOAD_ID = "uploadId";
    String UPLOAD_UNIQUE_ID = "id";


    String REQUEST_ID = "requestId";
    String DIR = "dir";
    String MESSAGE = "message";


    String BLOCK_BLOCKS = "Blocks";
    String BLOCK_STATE = "state";
    /**
     * BLOCK_PARNUMBER and BLOCK_PARTNUMBER share the value "partNumber", so a part written with
     * one is read with the other.
     */
    String BLOCK_PARNUMBER = "partNumber";
    String BLOCK_ETAG = "eTag";
    String BLOCK_SIZE = "size";
    String BLOCK_PARTNUMBER = "partNumber";
    String BLOCK_PARTS = "parts";
    String BLOCK_OFFSET = "offset";
    String MD5 = "md5";
    String FILEPATH = "filePath";
    String CONTENT = "content";
    String CHECKMD5 = "checkMd5sum";
    String TAG = "tag";
    /**
     * META and VAR are used as whole keys in resume records, each holding a map serialized as a
     * JSON string.
     */
    String META = "meta-";
    String VAR = "var-";
    String MEDIA_ENCODE = "mediaEncode";
    String IS_IMAGE = "isImage";
    String FILE_ID = "fileId";
    String CALLBACKURL = "callbackUrl";
    String CALLBACKBODY = "callbackBody";
    String CALLBACKBODYTYPE = "callbackBodyType";
    String CALLBACKHOST = "callbackHost";
    String RETURN_BODY = "returnBody";
    String CUSTOM_BODY = "customBody";
    String FILE_SIZE = "fileSize";
    String FILE_MODIFIED = "fileModified";
    String MIME_TYPE = "mimeType";
    String MIMELIMIT = "mimeLimit";
    String SIZELIMIT = "sizeLimit";
    String SIZE = "size";
    String URI = "uri";
    String NAME = "name";
    String URL = "url";
}
