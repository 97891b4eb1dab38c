package com.cymeto.data_lib.bean;

/**
 * 地图、行车示意图页面传来的车辆参数（与 JumpInfo 相同）
 */
public class MapCarInfo extends JumpInfo {
}
