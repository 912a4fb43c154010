package com.solnorix.etc.module.onlineopen.bean;

import java.io.Serializable;

/**
 * Holds an OCR result: a store id and image URL plus an ID-card block and a vehicle-licence block.
 * Each block is a nested static class of string fields. Every level is Serializable, so the whole
 * object can go into an Intent extra.
 */
public class OnlineOcrBean implements Serializable {
  public String storeId;
  public String imageUrl;
  public IcInfoResVoBean icInfoResVo;
  public VehicleInfoVoBean vehicleInfoVo;

  public static class IcInfoResVoBean implements Serializable {
    public String type;
    public String name;
    public String gender;
    public String race;
    /**
     * These names are snake_case, unlike the camelCase vehicle fields. A parser that maps by field
     * name needs response keys spelled exactly this way.
     */
    public String issued_by;
    public String id_card_number;
    public String valid_date;
    public String birthday;
    public String address;
    public String side;
  }

  public static class VehicleInfoVoBean implements Serializable {
    public String type;
    public String side;
    public String plateNumber;
    public String vin;
    public String owner;
    public String address;
    public String useCharacter;
    public String vehicleType;
    public String model;
    public String registerDate;
    public String engineNo;
    public String issueDate;
    public String issuedBy;
  }
}
