/*
 * Models an init response. The constructor takes the base response and the two user-id halves,
 * then onFinish creates the remaining ten fields with empty values, which the setters later fill
 * in. onPrepare gives the three fields passed in their wire types and tags from Constants.
 * toString joins the fields in declaration order up to timeZone. The setters work only after
 * construction, and a second call to onFinish would replace every one of the ten fields and drop
 * any value already set.
 */
package jl.obu.com.obu.BleSDKLib.blemodule.protocol.wx.lib_google_protobuf.model.message;

import jl.obu.com.obu.BleSDKLib.blemodule.protocol.wx.lib_google_protobuf.model.common.Constants;
import jl.obu.com.obu.BleSDKLib.blemodule.protocol.wx.lib_google_protobuf.model.common.WxEm;
import jl.obu.com.obu.BleSDKLib.blemodule.protocol.wx.lib_google_protobuf.model.field.Int32Field;
import jl.obu.com.obu.BleSDKLib.blemodule.protocol.wx.lib_google_protobuf.model.field.StringField;
import jl.obu.com.obu.BleSDKLib.blemodule.protocol.wx.lib_google_protobuf.model.field.Uint32Field;
import jl.obu.com.obu.BleSDKLib.blemodule.protocol.wx.lib_google_protobuf.model.message2.CompositeMessage;
import jl.obu.com.obu.BleSDKLib.blemodule.protocol.wx.lib_google_protobuf.model.message2.EmbeddedMessage;
import jl.obu.com.obu.BleSDKLib.blemodule.protocol.wx.lib_google_protobuf.model.message2.PlatformMessage;
import jl.obu.com.obu.BleSDKLib.blemodule.protocol.wx.lib_google_protobuf.model.message2.SceneMessage;

public class InitResponse extends EmbeddedMessage {
    private CompositeMessage baseResponse;
    private Uint32Field userIdHigh;
    private Uint32Field userIdLow;
    private Uint32Field challengeAnswer;
    private SceneMessage initScene;
    private Uint32Field autoSyncMaxDurationSecond;
    private StringField userNickName;
    private PlatformMessage platformType;
    private StringField model;
    private StringField os;
    private Int32Field time;
    private Int32Field timeZone;
    private StringField timeString;

    public InitResponse(CompositeMessage baseResponse, Uint32Field userIdHigh, Uint32Field userIdLow){
        this.baseResponse = baseResponse;
        this.userIdHigh = userIdHigh;
        this.userIdLow = userIdLow;
        // This call must come before any setter, because each setter writes into an object that
        // onFinish creates; without it every setter would throw NullPointerException.
        onFinish();
    }

    /**
     * Stores the string exactly as given; no parsing or range check of the unsigned value happens
     * here.
     */
    public void setChallengeAnswer(String challengeAnswer){
        this.challengeAnswer.value = challengeAnswer;
    }

    /**
     * Replaces only the enum inside the scene message; the wire type and tag set by onFinish stay
     * as they are.
     */
    public void setInitScene(WxEm.EmInitScence initScene){
        this.initScene.initScene = initScene;
    }

    public void setAutoSyncMaxDurationSecond(String autoSyncMaxDurationSecond){
        this.autoSyncMaxDurationSecond.value = autoSyncMaxDurationSecond;
    }

    public void setUserNickName(String userNickName){
        this.userNickName.value = userNickName;
    }

    public void setModel(String model){
        this.model.value = model;
    }

    public void setOs(String os){
        this.os.value = os;
    }

    public void setPlatformType(WxEm.EmPlatformType platformType){
        this.platformType.platformType = platformType;
    }

    /**
     * time and timeZone are Int32Field values, yet like the other setters they take a string and
     * store it unchanged.
     */
    public void setTime(String time){
        this.time.value = time;
    }

    public void setTimeZone(String timeZone){
        this.timeZone.value = timeZone;
    }

    @Override
    protected void onPrepare() {
        baseResponse.configure(0, Constants.PROTOCOL_WRITE_TYPE.EMBEDDED_MESSAGES_TYPE.getType(), Constants.INIT_RESPONSE_TAG.BaseResponse_TAG.getTag());
        userIdHigh.configure(0, Constants.PROTOCOL_WRITE_TYPE.UINT32_TYPE.getType(), Constants.INIT_RESPONSE_TAG.UserIdHigh_TAG.getTag());
        userIdLow.configure(0, Constants.PROTOCOL_WRITE_TYPE.UINT32_TYPE.getType(), Constants.INIT_RESPONSE_TAG.UserIdLow_TAG.getTag());
    }

    @Override
    protected void onFinish() {
        // Scalar fields are built as (value, 1, tag) with an empty string as the value. The enum
        // wrappers below take (wire type, tag, 1, null), so the argument order differs between the
        // two kinds.
        challengeAnswer = new Uint32Field("", 1, Constants.INIT_RESPONSE_TAG.ChalleangeAnswer_TAG.getTag());
        // The enum starts as null until setInitScene supplies one.
        initScene = new SceneMessage(Constants.PROTOCOL_WRITE_TYPE.ENUM_TYPE.getType(), Constants.INIT_RESPONSE_TAG.InitScence_TAG.getTag(), 1, null);
        autoSyncMaxDurationSecond = new Uint32Field("", 1, Constants.INIT_RESPONSE_TAG.AutoSyncMaxDurationSecond_TAG.getTag());
        userNickName = new StringField("", 1, Constants.INIT_RESPONSE_TAG.UserNickName_TAG.getTag());
        platformType = new PlatformMessage(Constants.PROTOCOL_WRITE_TYPE.ENUM_TYPE.getType(), Constants.INIT_RESPONSE_TAG.PlatformType_TAG.getTag(), 1, null);
        model = new StringField("", 1, Constants.INIT_RESPONSE_TAG.Model_TAG.getTag());
        os = new StringField("", 1, Constants.INIT_RESPONSE_TAG.Os_TAG.getTag());
        time = new Int32Field("", 1, Constants.INIT_RESPONSE_TAG.Time_TAG.getTag());
        timeZone = new Int32Field("", 1, Constants.INIT_RESPONSE_TAG.TimeZone_TAG.getTag());
        timeString = new StringField("", 1, Constants.INIT_RESPONSE_TAG.TimeString_TAG.getTag());
    }

    @Override
    public String toString() {
        // The parts are joined with no separators, so a field still holding its empty-string
        // default adds whatever its own toString gives for an empty value.
        return (baseResponse.toString()
                + userIdHigh.toString()
                + userIdLow.toString()
                + challengeAnswer.toString()
                + initScene.toString()
                + autoSyncMaxDurationSecond.toString()
                + userNickName.toString()
                + platformType.toString()
                + model.toString()
                + os.toString()
                + time.toString()
                + timeZone.toString()
                );
    }

}
