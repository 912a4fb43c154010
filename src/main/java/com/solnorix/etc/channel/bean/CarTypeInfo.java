package com.solnorix.etc.channel.bean;

import java.io.Serializable;

/**
 * 车辆信息
 */
@SuppressWarnings("all")
public class CarTypeInfo implements Serializable {

    public String specifications; //规格
    public Integer tyre; //轮胎
    public String power; //功率
    public String cc; //气缸排量
    public Integer length; //车长
    public Integer wide; //车宽
    public Integer high; //车高
    public String rearTread; //后轮距
    public String brand; //品牌
    public String wheelBase; //轴距
    public String id; //主键
    public Integer crossWeight; //总重量
    public String modifyTime; //修改时间
    public String type; //行驶证车辆类型
    public String validToken; //Token
    public String vehicle; //车型编号
    public String pps; //排放标准
    public String insideLong; //车厢内长
    public String insideHigh; //车厢内高
    public String isDelete; //是否删除
    public String vin; //车辆识别代号
    public String frontTread; //前轮距
    public String fuel; //燃料种类
    public Integer curbWeight; //整车整备质量
    public String addTime; //添加时间
    public Integer shaft; //轴数
    public String seqNo; //序列号
    public String insideWide; //车厢体宽
    public String engineType; //发动机名称
	public Integer loadWeight; //允许载重
	public Integer passengers; //乘员 (人)

    /**
     * Numeric fields are boxed, so they start at 0, not null, and unboxing a fresh instance will
     * not throw. All String fields stay null. Sharing one Integer is fine since Integer is
     * immutable.
     */
    public CarTypeInfo() {
        Integer zero = 0;
        tyre = zero;
        length = zero;
        wide = zero;
        high = zero;
        crossWeight = zero;
        curbWeight = zero;
        shaft = zero;
        loadWeight = zero;
        passengers = zero;
    }
}
