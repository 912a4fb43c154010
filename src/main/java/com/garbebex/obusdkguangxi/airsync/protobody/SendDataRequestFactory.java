package com.garbebex.obusdkguangxi.airsync.protobody;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.ProtocolMessageEnum;
import com.google.protobuf.SingleFieldBuilder;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectStreamException;

/**
 * SendDataRequest 的 protobuf 消息类
 */
@SuppressWarnings({"all"})
public final class SendDataRequestFactory {
    private static Descriptors.Descriptor sendDataRequestDescriptor;
    private static GeneratedMessage.FieldAccessorTable sendDataRequestFieldAccessorTable;
    private static Descriptors.Descriptor baseRequestDescriptor;
    private static GeneratedMessage.FieldAccessorTable baseRequestFieldAccessorTable;
    private static Descriptors.FileDescriptor fileDescriptor;

    static {
        String[] descriptorData = {"\n\u0013PersonFactory.proto\"\u00f4\u0001\n\u000fSendDataRequest\u00121\n\u000bbaseRequest\u0018\u0001 \u0002(\u000b2\u001c.SendDataRequest.BaseRequest\u0012\f\n\u0004Data\u0018\u0002 \u0002(\f\u0012/\n\u0004Type\u0018\u0003 \u0001(\u000e2!.SendDataRequest.EmDeviceDataType\u001a\r\n\u000bBaseRequest\"`\n\u0010EmDeviceDataType\u0012\u0016\n\u0012EDDT_manufatureSvr\u0010\0\u0012\u0014\n\u0010EDDT_wxWristBand\u0010\u0001\u0012\u001e\n\u0019EDDT_wxDeviceHtmlChatView\u0010\u0091NB@\n&com.watchdata.obusdk.airsync.protobodyB\u0016SendDataRequestFactory"};
        Descriptors.FileDescriptor.InternalDescriptorAssigner assigner = new Descriptors.FileDescriptor.InternalDescriptorAssigner() {
            @Override
            public ExtensionRegistry assignDescriptors(Descriptors.FileDescriptor descriptor) {
                SendDataRequestFactory.fileDescriptor = descriptor;
                SendDataRequestFactory.sendDataRequestDescriptor = (Descriptors.Descriptor) SendDataRequestFactory.getFileDescriptor().getMessageTypes().get(0);
                SendDataRequestFactory.sendDataRequestFieldAccessorTable = new GeneratedMessage.FieldAccessorTable(SendDataRequestFactory.sendDataRequestDescriptor,
                        new String[]{"BaseRequest", "Data", "Type"}, SendDataRequest.class, SendDataRequest.SendDataRequestBuilder.class);
                SendDataRequestFactory.baseRequestDescriptor = (Descriptors.Descriptor) SendDataRequestFactory.sendDataRequestDescriptor.getNestedTypes().get(0);
                SendDataRequestFactory.baseRequestFieldAccessorTable = new GeneratedMessage.FieldAccessorTable(SendDataRequestFactory.baseRequestDescriptor,
                        new String[0], SendDataRequest.BaseRequest.class, SendDataRequest.BaseRequest.BaseRequestBuilder.class);
                return null;
            }
        };
        Descriptors.FileDescriptor.internalBuildGeneratedFileFrom(descriptorData, new Descriptors.FileDescriptor[0], assigner);
    }

    public interface SendDataRequestOrBuilder extends MessageOrBuilder {
    }

    public static Descriptors.FileDescriptor getFileDescriptor() {
        return fileDescriptor;
    }

    public static final class SendDataRequest extends GeneratedMessage implements SendDataRequestOrBuilder {
        private static final SendDataRequest defaultInstance;
        private int bitField0_;
        public static final int BASEREQUEST_FIELD_NUMBER = 1;
        private BaseRequest baseRequest_;
        public static final int DATA_FIELD_NUMBER = 2;
        private ByteString data_;
        public static final int TYPE_FIELD_NUMBER = 3;
        private EmDeviceDataType type_;
        private byte memoizedIsInitialized;
        private int memoizedSerializedSize;
        private static final long serialVersionUID = 0L;

        private SendDataRequest(SendDataRequestBuilder builder) {
            super(builder);
            this.memoizedIsInitialized = -1;
            this.memoizedSerializedSize = -1;
        }

        private SendDataRequest(boolean noInit) {
            this.memoizedIsInitialized = -1;
            this.memoizedSerializedSize = -1;
        }

        public static SendDataRequest getDefaultInstance() {
            return defaultInstance;
        }

        public SendDataRequest getDefaultInstanceForType() {
            return defaultInstance;
        }

        public static final Descriptors.Descriptor getDescriptor() {
            return SendDataRequestFactory.sendDataRequestDescriptor;
        }

        protected FieldAccessorTable internalGetFieldAccessorTable() {
            return SendDataRequestFactory.sendDataRequestFieldAccessorTable;
        }

        public boolean hasBaseRequest() {
            return (this.bitField0_ & 1) == 1;
        }

        public BaseRequest getBaseRequest() {
            return this.baseRequest_;
        }

        public BaseRequestOrBuilder getBaseRequestOrBuilder() {
            return this.baseRequest_;
        }

        public boolean hasData() {
            return (this.bitField0_ & 2) == 2;
        }

        public ByteString getData() {
            return this.data_;
        }

        public boolean hasType() {
            return (this.bitField0_ & 4) == 4;
        }

        public EmDeviceDataType getType() {
            return this.type_;
        }

        private void initFields() {
            this.baseRequest_ = SendDataRequestFactory.SendDataRequest.BaseRequest.getDefaultInstance();
            this.data_ = ByteString.EMPTY;
            this.type_ = EmDeviceDataType.EDDT_manufatureSvr;
        }

        public final boolean isInitialized() {
            byte memoized = this.memoizedIsInitialized;
            if (memoized == -1) {
                if (!this.hasBaseRequest()) {
                    this.memoizedIsInitialized = 0;
                    return false;
                } else if (!this.hasData()) {
                    this.memoizedIsInitialized = 0;
                    return false;
                } else {
                    this.memoizedIsInitialized = 1;
                    return true;
                }
            } else {
                return memoized == 1;
            }
        }

        public void writeTo(CodedOutputStream output) throws IOException {
            this.getSerializedSize();
            if ((this.bitField0_ & 1) == 1) {
                output.writeMessage(1, this.baseRequest_);
            }

            if ((this.bitField0_ & 2) == 2) {
                output.writeBytes(2, this.data_);
            }

            if ((this.bitField0_ & 4) == 4) {
                output.writeEnum(3, this.type_.getNumber());
            }

            this.getUnknownFields().writeTo(output);
        }

        public int getSerializedSize() {
            int size = this.memoizedSerializedSize;
            if (size != -1) {
                return size;
            } else {
                size = 0;
                if ((this.bitField0_ & 1) == 1) {
                    size += CodedOutputStream.computeMessageSize(1, this.baseRequest_);
                }

                if ((this.bitField0_ & 2) == 2) {
                    size += CodedOutputStream.computeBytesSize(2, this.data_);
                }

                if ((this.bitField0_ & 4) == 4) {
                    size += CodedOutputStream.computeEnumSize(3, this.type_.getNumber());
                }

                this.memoizedSerializedSize = size + this.getUnknownFields().getSerializedSize();
                return this.memoizedSerializedSize;
            }
        }

        protected Object writeReplace() throws ObjectStreamException {
            return super.writeReplace();
        }

        public static SendDataRequest parseFrom(ByteString data) throws InvalidProtocolBufferException {
            return ((SendDataRequestFactory.SendDataRequest.SendDataRequestBuilder) newBuilder().mergeFrom(data)).buildParsed();
        }

        public static SendDataRequest parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return ((SendDataRequestFactory.SendDataRequest.SendDataRequestBuilder) newBuilder().mergeFrom(data, extensionRegistry)).buildParsed();
        }

        public static SendDataRequest parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return ((SendDataRequestFactory.SendDataRequest.SendDataRequestBuilder) newBuilder().mergeFrom(data)).buildParsed();
        }

        public static SendDataRequest parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return ((SendDataRequestFactory.SendDataRequest.SendDataRequestBuilder) newBuilder().mergeFrom(data, extensionRegistry)).buildParsed();
        }

        public static SendDataRequest parseFrom(InputStream input) throws IOException {
            return ((SendDataRequestFactory.SendDataRequest.SendDataRequestBuilder) newBuilder().mergeFrom(input)).buildParsed();
        }

        public static SendDataRequest parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return ((SendDataRequestFactory.SendDataRequest.SendDataRequestBuilder) newBuilder().mergeFrom(input, extensionRegistry)).buildParsed();
        }

        public static SendDataRequest parseDelimitedFrom(InputStream input) throws IOException {
            SendDataRequestFactory.SendDataRequest.SendDataRequestBuilder builder = newBuilder();
            return builder.mergeDelimitedFrom(input) ? builder.buildParsed() : null;
        }

        public static SendDataRequest parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            SendDataRequestFactory.SendDataRequest.SendDataRequestBuilder builder = newBuilder();
            return builder.mergeDelimitedFrom(input, extensionRegistry) ? builder.buildParsed() : null;
        }

        public static SendDataRequest parseFrom(CodedInputStream input) throws IOException {
            return ((SendDataRequestFactory.SendDataRequest.SendDataRequestBuilder) newBuilder().mergeFrom(input)).buildParsed();
        }

        public static SendDataRequest parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return ((SendDataRequestFactory.SendDataRequest.SendDataRequestBuilder) newBuilder().mergeFrom(input, extensionRegistry)).buildParsed();
        }

        public static SendDataRequestBuilder newBuilder() {
            return SendDataRequestBuilder.create();
        }

        public SendDataRequestBuilder newBuilderForType() {
            return newBuilder();
        }

        public static SendDataRequestBuilder newBuilder(SendDataRequest prototype) {
            return newBuilder().mergeFrom(prototype);
        }

        public SendDataRequestBuilder toBuilder() {
            return newBuilder(this);
        }

        protected SendDataRequestBuilder newBuilderForType(BuilderParent parent) {
            return new SendDataRequestBuilder(parent);
        }

        static {
            defaultInstance = new SendDataRequest(true);
            defaultInstance.initFields();
        }

        public interface BaseRequestOrBuilder extends MessageOrBuilder {
        }

        public static enum EmDeviceDataType implements ProtocolMessageEnum {
            EDDT_manufatureSvr(0, 0),
            EDDT_wxWristBand(1, 1),
            EDDT_wxDeviceHtmlChatView(2, 10001);

            public static final int EDDT_manufatureSvr_VALUE = 0;
            public static final int EDDT_wxWristBand_VALUE = 1;
            public static final int EDDT_wxDeviceHtmlChatView_VALUE = 10001;
            private static Internal.EnumLiteMap<EmDeviceDataType> internalValueMap = new Internal.EnumLiteMap<EmDeviceDataType>() {
                public EmDeviceDataType findValueByNumber(int number) {
                    return EmDeviceDataType.valueOf(number);
                }
            };
            private static final EmDeviceDataType[] VALUES;
            private final int index;
            private final int value;

            public final int getNumber() {
                return this.value;
            }

            public static EmDeviceDataType valueOf(int value) {
                switch(value) {
                    case 0:
                        return EDDT_manufatureSvr;
                    case 1:
                        return EDDT_wxWristBand;
                    case 10001:
                        return EDDT_wxDeviceHtmlChatView;
                    default:
                        return null;
                }
            }

            public static Internal.EnumLiteMap<EmDeviceDataType> internalGetValueMap() {
                return internalValueMap;
            }

            public final Descriptors.EnumValueDescriptor getValueDescriptor() {
                return (Descriptors.EnumValueDescriptor)getDescriptor().getValues().get(this.index);
            }

            public final Descriptors.EnumDescriptor getDescriptorForType() {
                return getDescriptor();
            }

            public static final Descriptors.EnumDescriptor getDescriptor() {
                return (Descriptors.EnumDescriptor)SendDataRequestFactory.SendDataRequest.getDescriptor().getEnumTypes().get(0);
            }

            public static EmDeviceDataType valueOf(Descriptors.EnumValueDescriptor descriptor) {
                if (descriptor.getType() != getDescriptor()) {
                    throw new IllegalArgumentException("EnumValueDescriptor is not for this type.");
                } else {
                    return VALUES[descriptor.getIndex()];
                }
            }

            private EmDeviceDataType(int index, int value) {
                this.index = index;
                this.value = value;
            }

            static {
                VALUES = new EmDeviceDataType[]{EDDT_manufatureSvr, EDDT_wxWristBand, EDDT_wxDeviceHtmlChatView};
            }
        }

        public static final class SendDataRequestBuilder extends com.google.protobuf.GeneratedMessage.Builder<SendDataRequestBuilder> implements SendDataRequestOrBuilder {
            private int bitField0;
            private BaseRequest baseRequest = BaseRequest.getDefaultInstance();
            private SingleFieldBuilder<BaseRequest, BaseRequest.BaseRequestBuilder, BaseRequestOrBuilder> baseRequestBuilder_;
            private ByteString data;
            private EmDeviceDataType type;

            protected FieldAccessorTable internalGetFieldAccessorTable() {
                return SendDataRequestFactory.sendDataRequestFieldAccessorTable;
            }

            private SendDataRequestBuilder() {
                this.data = ByteString.EMPTY;
                this.type = EmDeviceDataType.EDDT_manufatureSvr;
                this.maybeForceBuilderInitialization();
            }

            private SendDataRequestBuilder(BuilderParent parent) {
                super(parent);
                this.data = ByteString.EMPTY;
                this.type = EmDeviceDataType.EDDT_manufatureSvr;
                this.maybeForceBuilderInitialization();
            }

            private void maybeForceBuilderInitialization() {
                if (SendDataRequestFactory.SendDataRequest.alwaysUseFieldBuilders) {
                    this.getBaseRequestFieldBuilder();
                }

            }

            private static SendDataRequestBuilder create() {
                return new SendDataRequestBuilder();
            }

            public SendDataRequestBuilder clear() {
                super.clear();
                if (this.baseRequestBuilder_ == null) {
                    this.baseRequest = SendDataRequestFactory.SendDataRequest.BaseRequest.getDefaultInstance();
                } else {
                    this.baseRequestBuilder_.clear();
                }

                this.bitField0 &= -2;
                this.data = ByteString.EMPTY;
                this.bitField0 &= -3;
                this.type = EmDeviceDataType.EDDT_manufatureSvr;
                this.bitField0 &= -5;
                return this;
            }

            public SendDataRequestBuilder clone() {
                return create().mergeFrom(this.buildPartial());
            }

            public Descriptors.Descriptor getDescriptorForType() {
                return SendDataRequestFactory.SendDataRequest.getDescriptor();
            }

            public SendDataRequest getDefaultInstanceForType() {
                return SendDataRequestFactory.SendDataRequest.getDefaultInstance();
            }

            public SendDataRequest build() {
                SendDataRequest result = this.buildPartial();
                if (!result.isInitialized()) {
                    throw newUninitializedMessageException(result);
                } else {
                    return result;
                }
            }

            private SendDataRequest buildParsed() throws InvalidProtocolBufferException {
                SendDataRequest result = this.buildPartial();
                if (!result.isInitialized()) {
                    throw newUninitializedMessageException(result).asInvalidProtocolBufferException();
                } else {
                    return result;
                }
            }

            public SendDataRequest buildPartial() {
                SendDataRequest result = new SendDataRequest(this);
                int fromBitField = this.bitField0;
                int toBitField = 0;
                if ((fromBitField & 1) == 1) {
                    toBitField = toBitField | 1;
                }

                if (this.baseRequestBuilder_ == null) {
                    result.baseRequest_ = this.baseRequest;
                } else {
                    result.baseRequest_ = (BaseRequest)this.baseRequestBuilder_.build();
                }

                if ((fromBitField & 2) == 2) {
                    toBitField |= 2;
                }

                result.data_ = this.data;
                if ((fromBitField & 4) == 4) {
                    toBitField |= 4;
                }

                result.type_ = this.type;
                result.bitField0_ = toBitField;
                this.onBuilt();
                return result;
            }

            public SendDataRequestBuilder mergeFrom(Message other) {
                if (other instanceof SendDataRequest) {
                    return this.mergeFrom((SendDataRequest)other);
                } else {
                    super.mergeFrom(other);
                    return this;
                }
            }

            public SendDataRequestBuilder mergeFrom(SendDataRequest other) {
                if (other == SendDataRequestFactory.SendDataRequest.getDefaultInstance()) {
                    return this;
                } else {
                    if (other.hasBaseRequest()) {
                        this.mergeBaseRequest(other.getBaseRequest());
                    }

                    if (other.hasData()) {
                        this.setData(other.getData());
                    }

                    if (other.hasType()) {
                        this.setType(other.getType());
                    }

                    this.mergeUnknownFields(other.getUnknownFields());
                    return this;
                }
            }

            public final boolean isInitialized() {
                if (!this.hasBaseRequest()) {
                    return false;
                } else {
                    return this.hasData();
                }
            }

            public SendDataRequestBuilder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
                UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder(this.getUnknownFields());

                while(true) {
                    int tag = input.readTag();
                    switch(tag) {
                        case 0:
                            this.setUnknownFields(unknownFields.build());
                            this.onChanged();
                            return this;
                        case 10:
                            BaseRequest.BaseRequestBuilder subBuilder = BaseRequest.newBuilder();
                            if (this.hasBaseRequest()) {
                                subBuilder.mergeFrom(this.getBaseRequest());
                            }

                            input.readMessage(subBuilder, extensionRegistry);
                            this.setBaseRequest(subBuilder.buildPartial());
                            break;
                        case 18:
                            this.bitField0 |= 2;
                            this.data = input.readBytes();
                            break;
                        case 24:
                            int rawValue = input.readEnum();
                            SendDataRequestFactory.SendDataRequest.EmDeviceDataType value = SendDataRequestFactory.SendDataRequest.EmDeviceDataType.valueOf(rawValue);
                            if (value == null) {
                                // unknown enum values are kept as unknown varint fields
                                unknownFields.mergeVarintField(3, rawValue);
                            } else {
                                this.bitField0 |= 4;
                                this.type = value;
                            }
                            break;
                        default:
                            if (!this.parseUnknownField(input, unknownFields, extensionRegistry, tag)) {
                                this.setUnknownFields(unknownFields.build());
                                this.onChanged();
                                return this;
                            }
                    }
                }
            }

            public boolean hasBaseRequest() {
                return (this.bitField0 & 1) == 1;
            }

            public BaseRequest getBaseRequest() {
                return this.baseRequestBuilder_ == null ? this.baseRequest : (BaseRequest)this.baseRequestBuilder_.getMessage();
            }

            public SendDataRequestBuilder setBaseRequest(BaseRequest value) {
                if (this.baseRequestBuilder_ == null) {
                    if (value == null) {
                        throw new NullPointerException();
                    }

                    this.baseRequest = value;
                    this.onChanged();
                } else {
                    this.baseRequestBuilder_.setMessage(value);
                }

                this.bitField0 |= 1;
                return this;
            }

            public SendDataRequestBuilder mergeBaseRequest(BaseRequest value) {
                if (this.baseRequestBuilder_ == null) {
                    if ((this.bitField0 & 1) == 1 && this.baseRequest != SendDataRequestFactory.SendDataRequest.BaseRequest.getDefaultInstance()) {
                        this.baseRequest = SendDataRequestFactory.SendDataRequest.BaseRequest.newBuilder(this.baseRequest).mergeFrom(value).buildPartial();
                    } else {
                        this.baseRequest = value;
                    }

                    this.onChanged();
                } else {
                    this.baseRequestBuilder_.mergeFrom(value);
                }

                this.bitField0 |= 1;
                return this;
            }

            private SingleFieldBuilder<BaseRequest, BaseRequest.BaseRequestBuilder, BaseRequestOrBuilder> getBaseRequestFieldBuilder() {
                if (this.baseRequestBuilder_ == null) {
                    this.baseRequestBuilder_ = new SingleFieldBuilder<>(this.baseRequest, this.getParentForChildren(), this.isClean());
                    this.baseRequest = null;
                }

                return this.baseRequestBuilder_;
            }

            public boolean hasData() {
                return (this.bitField0 & 2) == 2;
            }

            public SendDataRequestBuilder setData(ByteString value) {
                if (value == null) {
                    throw new NullPointerException();
                } else {
                    this.bitField0 |= 2;
                    this.data = value;
                    this.onChanged();
                    return this;
                }
            }

            public SendDataRequestBuilder setType(EmDeviceDataType value) {
                if (value == null) {
                    throw new NullPointerException();
                } else {
                    this.bitField0 |= 4;
                    this.type = value;
                    this.onChanged();
                    return this;
                }
            }

        }

        public static final class BaseRequest extends GeneratedMessage implements BaseRequestOrBuilder {
            private static final BaseRequest defaultInstance;
            private byte memoizedIsInitialized;
            private int memoizedSerializedSize;
            private static final long serialVersionUID = 0L;

            private BaseRequest(BaseRequestBuilder builder) {
                super(builder);
                this.memoizedIsInitialized = -1;
                this.memoizedSerializedSize = -1;
            }

            private BaseRequest(boolean noInit) {
                this.memoizedIsInitialized = -1;
                this.memoizedSerializedSize = -1;
            }

            public static BaseRequest getDefaultInstance() {
                return defaultInstance;
            }

            public BaseRequest getDefaultInstanceForType() {
                return defaultInstance;
            }

            public static final Descriptors.Descriptor getDescriptor() {
                return SendDataRequestFactory.baseRequestDescriptor;
            }

            protected FieldAccessorTable internalGetFieldAccessorTable() {
                return SendDataRequestFactory.baseRequestFieldAccessorTable;
            }

            private void initFields() {
            }

            public final boolean isInitialized() {
                byte memoized = this.memoizedIsInitialized;
                if (memoized == -1) {
                    this.memoizedIsInitialized = 1;
                    return true;
                } else {
                    return memoized == 1;
                }
            }

            public void writeTo(CodedOutputStream output) throws IOException {
                this.getSerializedSize();
                this.getUnknownFields().writeTo(output);
            }

            public int getSerializedSize() {
                int size = this.memoizedSerializedSize;
                if (size != -1) {
                    return size;
                } else {
                    size = 0;
                    this.memoizedSerializedSize = size + this.getUnknownFields().getSerializedSize();
                    return this.memoizedSerializedSize;
                }
            }

            protected Object writeReplace() throws ObjectStreamException {
                return super.writeReplace();
            }

            public static BaseRequest parseFrom(ByteString data) throws InvalidProtocolBufferException {
                return ((BaseRequestBuilder)newBuilder().mergeFrom(data)).buildParsed();
            }

            public static BaseRequest parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
                return ((BaseRequestBuilder)newBuilder().mergeFrom(data, extensionRegistry)).buildParsed();
            }

            public static BaseRequest parseFrom(byte[] data) throws InvalidProtocolBufferException {
                return ((BaseRequestBuilder)newBuilder().mergeFrom(data)).buildParsed();
            }

            public static BaseRequest parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
                return ((BaseRequestBuilder)newBuilder().mergeFrom(data, extensionRegistry)).buildParsed();
            }

            public static BaseRequest parseFrom(InputStream input) throws IOException {
                return ((BaseRequestBuilder)newBuilder().mergeFrom(input)).buildParsed();
            }

            public static BaseRequest parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
                return ((BaseRequestBuilder)newBuilder().mergeFrom(input, extensionRegistry)).buildParsed();
            }

            public static BaseRequest parseDelimitedFrom(InputStream input) throws IOException {
                BaseRequestBuilder builder = newBuilder();
                return builder.mergeDelimitedFrom(input) ? builder.buildParsed() : null;
            }

            public static BaseRequest parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
                BaseRequestBuilder builder = newBuilder();
                return builder.mergeDelimitedFrom(input, extensionRegistry) ? builder.buildParsed() : null;
            }

            public static BaseRequest parseFrom(CodedInputStream input) throws IOException {
                return ((BaseRequestBuilder)newBuilder().mergeFrom(input)).buildParsed();
            }

            public static BaseRequest parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
                return ((BaseRequestBuilder)newBuilder().mergeFrom(input, extensionRegistry)).buildParsed();
            }

            public static BaseRequestBuilder newBuilder() {
                return BaseRequestBuilder.create();
            }

            public BaseRequestBuilder newBuilderForType() {
                return newBuilder();
            }

            public static BaseRequestBuilder newBuilder(BaseRequest prototype) {
                return newBuilder().mergeFrom(prototype);
            }

            public BaseRequestBuilder toBuilder() {
                return newBuilder(this);
            }

            protected BaseRequestBuilder newBuilderForType(BuilderParent parent) {
                return new BaseRequestBuilder(parent);
            }

            static {
                defaultInstance = new BaseRequest(true);
                defaultInstance.initFields();
            }

            public static final class BaseRequestBuilder extends com.google.protobuf.GeneratedMessage.Builder<BaseRequestBuilder> implements BaseRequestOrBuilder {
                protected FieldAccessorTable internalGetFieldAccessorTable() {
                    return SendDataRequestFactory.baseRequestFieldAccessorTable;
                }

                private BaseRequestBuilder() {
                    this.maybeForceBuilderInitialization();
                }

                private BaseRequestBuilder(BuilderParent parent) {
                    super(parent);
                    this.maybeForceBuilderInitialization();
                }

                private void maybeForceBuilderInitialization() {
                    if (SendDataRequestFactory.SendDataRequest.BaseRequest.alwaysUseFieldBuilders) {
                    }

                }

                private static BaseRequestBuilder create() {
                    return new BaseRequestBuilder();
                }

                public BaseRequestBuilder clear() {
                    super.clear();
                    return this;
                }

                public BaseRequestBuilder clone() {
                    return create().mergeFrom(this.buildPartial());
                }

                public Descriptors.Descriptor getDescriptorForType() {
                    return SendDataRequestFactory.SendDataRequest.BaseRequest.getDescriptor();
                }

                public BaseRequest getDefaultInstanceForType() {
                    return SendDataRequestFactory.SendDataRequest.BaseRequest.getDefaultInstance();
                }

                public BaseRequest build() {
                    BaseRequest result = this.buildPartial();
                    if (!result.isInitialized()) {
                        throw newUninitializedMessageException(result);
                    } else {
                        return result;
                    }
                }

                private BaseRequest buildParsed() throws InvalidProtocolBufferException {
                    BaseRequest result = this.buildPartial();
                    if (!result.isInitialized()) {
                        throw newUninitializedMessageException(result).asInvalidProtocolBufferException();
                    } else {
                        return result;
                    }
                }

                public BaseRequest buildPartial() {
                    BaseRequest result = new BaseRequest(this);
                    this.onBuilt();
                    return result;
                }

                public BaseRequestBuilder mergeFrom(Message other) {
                    if (other instanceof BaseRequest) {
                        return this.mergeFrom((BaseRequest)other);
                    } else {
                        super.mergeFrom(other);
                        return this;
                    }
                }

                public BaseRequestBuilder mergeFrom(BaseRequest other) {
                    if (other == SendDataRequestFactory.SendDataRequest.BaseRequest.getDefaultInstance()) {
                        return this;
                    } else {
                        this.mergeUnknownFields(other.getUnknownFields());
                        return this;
                    }
                }

                public final boolean isInitialized() {
                    return true;
                }

                public BaseRequestBuilder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
                    UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder(this.getUnknownFields());

                    int tag;
                    do {
                        tag = input.readTag();
                        if (tag == 0) {
                            this.setUnknownFields(unknownFields.build());
                            this.onChanged();
                            return this;
                        }
                    } while(this.parseUnknownField(input, unknownFields, extensionRegistry, tag));

                    this.setUnknownFields(unknownFields.build());
                    this.onChanged();
                    return this;
                }
            }
        }
    }
}
