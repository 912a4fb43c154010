package etc.obu.data;

/**
 * OBU 连接状态；SERVICES_DISCOVERED 表示连接就绪，可收发指令
 */
public enum ConnectStatus {
    CONNECT_IDLE,
    FOUND_DEVICE,
    SCAN_TIMEOUT,
    SERVICES_DISCOVERED,
    DIS_CONNECTED
}
