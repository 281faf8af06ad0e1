package com.alibaba.mobileim.channel.upload;

import java.io.File;

/**
 * Where the positions of block uploads are kept, so an upload can go on after a break.
 */
public interface ChunkPosition {

    Position fetchPosition(File mediaFile);

    boolean updatePosition(Position position);

    boolean savePosition(Position position);

    boolean deletePosition(String fileId);
}
