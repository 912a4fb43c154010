package com.lanritor.interfaces;

/**
 * 数据帧收发管道（Protocol 实现）
 */
public interface IPipeline {
}
