/*
 * Splits an upload into numbered parts and moves part progress to and from JSON for resumable
 * uploads. getBlocks(File, long) cuts a file into fixed-size ranges, putBlocks writes each part
 * under the "Blocks" key, and getBlocks(JSONObject) reads that array back. Only offset, size,
 * eTag, partNumber and state cross the JSON boundary, so sendBytes, md5 and data start fresh after
 * a restore.
 */
package com.alibaba.sdk.android.media.upload;

import com.alibaba.sdk.android.media.utils.MediaLog;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

final class Block implements Key {

    /**
     * Part states kept in state; a new Block starts in FAIL, and only SUCCESS survives a restore
     * from JSON.
     */
    static final int FAIL = 0;
    static final int UPLOADING = 1;
    static final int SUCCESS = 2;
    static final int CANCLE = 3;
    long offset;
    long size;
    long sendBytes = 0;
    int partNumber;
    String md5;
    String eTag;
    int state = FAIL;
    byte[] data;

    static Block[] getBlocks(File file, long part_bytes) {
        Block[] blocks = null;
        try {
            long length = file.length();
            // Ceiling division: length 250 with part_bytes 100 gives 2, bumped to 3 by the
            // remainder. A zero part_bytes throws ArithmeticException, which the catch turns into
            // a null result; an empty file gives an empty array.
            int count = (int) (length / part_bytes);
            if (length % part_bytes != 0) {
                count++;
            }
            blocks = new Block[count];
            long _size;
            for (int i = 0; i < count; i++) {
                // Every part is part_bytes long except the last, which takes the rest: for 250 and
                // 100 the parts are 100, 100 and 50 at offsets 0, 100 and 200, numbered 1 to 3.
                _size = (i == (count - 1) ? length - i * part_bytes : part_bytes);
                blocks[i] = new Block();
                blocks[i].offset = i * part_bytes;
                blocks[i].size = _size;
                blocks[i].partNumber = i + 1;
            }
        } catch (Exception e) {
            MediaLog.e("tag", "getBlocks  error:" + e.toString());
            MediaLog.printStack(e);
            blocks = null;
        }
        return blocks;
    }

    static Block[] getBlocks(JSONObject json) throws Exception {
        Block[] blocks = null;
        if (json != null) {
            // getJSONArray throws when the key is absent, so a record without parts reaches the
            // caller as an exception, not a null array.
            JSONArray jsonArray = json.getJSONArray(Key.BLOCK_BLOCKS);
            if (jsonArray != null) {
                int length = jsonArray.length();
                blocks = new Block[length];
                for (int i = 0; i < length; i++) {
                    blocks[i] = getBlock((JSONObject) jsonArray.opt(i));
                }
            }
        }
        return blocks;
    }

    private static Block getBlock(JSONObject json) throws Exception {
        Block block = new Block();
        block.eTag = json.optString(BLOCK_ETAG);
        block.size = json.optLong(BLOCK_SIZE);
        block.partNumber = json.optInt(BLOCK_PARTNUMBER);
        block.offset = json.optLong(BLOCK_OFFSET);
        // Any stored state other than SUCCESS, including UPLOADING and CANCLE, comes back as FAIL.
        block.state = json.optInt(BLOCK_STATE) == Block.SUCCESS ? Block.SUCCESS : Block.FAIL;
        return block;
    }

    static void putBlocks(JSONObject json, Block[] blocks) {
        if (blocks != null && blocks.length != 0) {
            try {
                JSONArray array = new JSONArray();
                for (Block block : blocks) {
                    array.put(getJson(block));
                }
                // The literal "Blocks" equals Key.BLOCK_BLOCKS, the key getBlocks(JSONObject)
                // reads; a failure inside the loop is logged and leaves json without the key.
                json.put("Blocks", array);
            } catch (Exception e) {
                MediaLog.e("tag", "Exception--:getJsonStr(...):" + e.toString());
            }
        }
    }

    private static JSONObject getJson(Block block) throws Exception {
        JSONObject json = new JSONObject();
        json.put(BLOCK_OFFSET, block.offset);
        json.put(BLOCK_SIZE, block.size);
        json.put(BLOCK_ETAG, block.eTag);
        json.put(BLOCK_PARNUMBER, block.partNumber);
        json.put(BLOCK_STATE, block.state);
        return json;
    }
}
