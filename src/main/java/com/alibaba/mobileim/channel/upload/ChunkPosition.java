package com.alibaba.mobileim.channel.upload;

public interface ChunkPosition {
}
