/*
 * Gathers fixed Bluetooth UUID constants in one final class, each parsed once from its string when
 * the class is first loaded, and groups one of them in SERVICE_UUIDS. A malformed string would
 * make UUID.fromString throw during class initialization, so every constant here must stay a valid
 * UUID string.
 */
package com.jalletix.bluetoothobu.uuid;

import java.util.UUID;

/**
 * Has only static constants, so nothing here depends on an instance.
 */
public final class BleUuids {
    public static final UUID SERVICE_FEE8 = UUID.fromString("0000fee8-0000-1000-8000-00805f9b34fb");
    public static final UUID CHARACTERISTIC_013784CF = UUID.fromString("013784cf-f7e3-55b4-6c4c-9fd140100a16");
    public static final UUID CHARACTERISTIC_003784CF = UUID.fromString("003784cf-f7e3-55b4-6c4c-9fd140100a16");
    public static final UUID CHARACTERISTIC_1193439D = UUID.fromString("1193439d-c7cf-4494-83ce-7dc7079c7b3f");
    public static final UUID CHARACTERISTIC_B80EF097 = UUID.fromString("b80ef097-5332-482a-a0bb-795402319a2f");
    public static final UUID SERVICE_180F = UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb");
    /**
     * Upper- and lower-case hex parse to equal UUID values, so mixing case among these strings
     * does not affect comparisons.
     */
    public static final UUID CHARACTERISTIC_D44BC439_9600 = UUID.fromString("D44BC439-ABFD-45A2-B575-925416129600");
    public static final UUID SERIAL_PORT_1101 = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    public static final UUID SERVICE_FEE9 = UUID.fromString("0000fee9-0000-1000-8000-00805f9b34fb");
    public static final UUID CHARACTERISTIC_0055AABB = UUID.fromString("0055AABB-0000-1000-8000-00805f9b3434");
    public static final UUID CHARACTERISTIC_75C11303= UUID.fromString("75c11303-82fe-44aa-9aa9-4c7ebf639f17");
    public static final UUID   CHARACTERISTIC_D44BC439_9601 =UUID.fromString("D44BC439-ABFD-45A2-B575-925416129601");
    public static final UUID  CHARACTERISTIC_D44BC439_9602=UUID.fromString("d44bc439-abfd-45a2-b575-925416129602");
    public static final UUID CHARACTERISTIC_D44BC439_9603= UUID.fromString("d44bc439-abfd-45a2-b575-925416129603");
    public static final UUID CHARACTERISTIC_D44BC439_9604= UUID.fromString("d44bc439-abfd-45a2-b575-925416129604");
    public static final UUID CHARACTERISTIC_D44BC439_9605= UUID.fromString("d44bc439-abfd-45a2-b575-925416129605");
    public static final UUID CHARACTERISTIC_D44BC439_9606= UUID.fromString("d44bc439-abfd-45a2-b575-925416129606");
    public static final UUID  CHARACTERISTIC_D44BC439_9607=UUID.fromString("d44bc439-abfd-45a2-b575-925416129607");


    /**
     * Holds exactly one entry, SERVICE_FEE9, and none of the other constants.
     */
    public static final UUID[] SERVICE_UUIDS = {SERVICE_FEE9};

}
