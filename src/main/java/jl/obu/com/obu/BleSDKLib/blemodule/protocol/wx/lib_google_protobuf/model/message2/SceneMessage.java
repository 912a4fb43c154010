/*
 * Renders the init-scene field as the tag plus a varint code computed from the enum once in the
 * constructor, following the same mode rules as the platform field.
 */
package jl.obu.com.obu.BleSDKLib.blemodule.protocol.wx.lib_google_protobuf.model.message2;

import jl.obu.com.obu.BleSDKLib.blemodule.protocol.wx.lib_google_protobuf.model.common.WxEm;
import jl.obu.com.obu.BleSDKLib.blemodule.protocol.wx.lib_google_protobuf.strutil.StringUtils;
import jl.obu.com.obu.BleSDKLib.blemodule.protocol.wx.lib_google_protobuf.varint.VarintCodec;

/**
 * 备注:
 * <br>兼容式(encodeMode为0): 场景为空时输出00
 * <br>可读式(其他): 场景为空时不输出
 */
public class SceneMessage extends BaseWriteField {

    /** 接入场景枚举 */
    public WxEm.EmInitScence initScene;

    /**
     * 绑定Protobuf数据封装与ENUM交互
     *
     * @param wireType    wire类型
     * @param fieldNumber 字段编号
     * @param encodeMode  编码模式
     * @param initScene   接入场景枚举
     */
    public SceneMessage(byte wireType,
                        byte fieldNumber,
                        int encodeMode,
                        WxEm.EmInitScence initScene) {
        super(wireType, fieldNumber);
        this.encodeMode = encodeMode;
        this.initScene = initScene;
        if (initScene != null) {
            // The code goes through Integer.toHexString first, so 5 gives "5", because
            // encodeVarint takes hex text; reassigning initScene later does not update value.
            this.value = VarintCodec.encodeVarint(Integer.toHexString(initScene.getCode()));
        }
    }

    /**
     * Message2封装的消息生成
     */
    @Override
    public String toString() {
        if (this.encodeMode == 0) {
            // The "00" default is written into value itself, so after the first mode-0 render the
            // field no longer counts as empty.
            if (StringUtils.isEmpty(this.value)) {
                this.value = "00";
            }
            // 兼容格式: tagHex[字段标签+类型] + scence
            return tagHex + this.value;
        }
        if (StringUtils.isEmpty(this.value)) {
            // 可读格式: 值为空时不输出
            return "";
        }
        // 可读格式: tagHex[字段标签+类型] + scence
        return tagHex + this.value;
    }
}
