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
import com.google.protobuf.SingleFieldBuilder;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectStreamException;

public final class AuthResponseFactory {

    public interface AuthResponseOrBuilder
            extends MessageOrBuilder {
    }

    public static final class AuthResponse extends GeneratedMessage
            implements AuthResponseOrBuilder {
        private static final AuthResponse defaultInstance = new AuthResponse(true);
        public static final int BASERESPONSE_FIELD_NUMBER = 1;
        public static final int AESSESSIONKEY_FIELD_NUMBER = 2;
        private static final long serialVersionUID = 0L;
        private int bitField0_;
        private BaseResponse baseResponse_;
        private ByteString aesSessionKey_;
        private byte memoizedIsInitialized = -1;
        private int memoizedSerializedSize = -1;

        private AuthResponse(AuthResponse.Builder builder) {
            super(builder);
        }

        private AuthResponse(boolean noInit) {
        }

        public static AuthResponse getDefaultInstance() {
            return defaultInstance;
        }

        public AuthResponse getDefaultInstanceForType() {
            return defaultInstance;
        }

        public static final Descriptors.Descriptor getDescriptor() {
            return AuthResponseFactory.authResponseDescriptor;
        }

        protected FieldAccessorTable internalGetFieldAccessorTable() {
            return AuthResponseFactory.authResponseAccessorTable;
        }

        public boolean hasBaseResponse() {
            return (this.bitField0_ & 1) == 1;
        }

        public AuthResponse.BaseResponse getBaseResponse() {
            return this.baseResponse_;
        }

        public AuthResponse.BaseResponseOrBuilder getBaseResponseOrBuilder() {
            return this.baseResponse_;
        }

        public boolean hasAesSessionKey() {
            return (this.bitField0_ & 2) == 2;
        }

        public ByteString getAesSessionKey() {
            return this.aesSessionKey_;
        }

        private void initFields() {
            this.baseResponse_ = AuthResponse.BaseResponse.getDefaultInstance();
            this.aesSessionKey_ = ByteString.EMPTY;
        }

        public final boolean isInitialized() {
            int isInitialized = this.memoizedIsInitialized;
            if (isInitialized != -1) {
                return isInitialized == 1;
            } else if (!this.hasBaseResponse()) {
                this.memoizedIsInitialized = 0;
                return false;
            } else if (!this.hasAesSessionKey()) {
                this.memoizedIsInitialized = 0;
                return false;
            } else if (!this.getBaseResponse().isInitialized()) {
                this.memoizedIsInitialized = 0;
                return false;
            } else {
                this.memoizedIsInitialized = 1;
                return true;
            }
        }

        public void writeTo(CodedOutputStream output) throws IOException {
            this.getSerializedSize();
            if ((this.bitField0_ & 1) == 1) {
                output.writeMessage(1, this.baseResponse_);
            }

            if ((this.bitField0_ & 2) == 2) {
                output.writeBytes(2, this.aesSessionKey_);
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
                    size += CodedOutputStream.computeMessageSize(1, this.baseResponse_);
                }

                if ((this.bitField0_ & 2) == 2) {
                    size += CodedOutputStream.computeBytesSize(2, this.aesSessionKey_);
                }

                size += this.getUnknownFields().getSerializedSize();
                this.memoizedSerializedSize = size;
                return size;
            }
        }

        protected Object writeReplace() throws ObjectStreamException {
            return super.writeReplace();
        }

        public static AuthResponse parseFrom(ByteString data) throws InvalidProtocolBufferException {
            return ((Builder) newBuilder().mergeFrom(data)).buildParsed();
        }

        public static AuthResponse parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return ((Builder) newBuilder().mergeFrom(data, extensionRegistry)).buildParsed();
        }

        public static AuthResponse parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return ((Builder) newBuilder().mergeFrom(data)).buildParsed();
        }

        public static AuthResponse parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return ((Builder) newBuilder().mergeFrom(data, extensionRegistry)).buildParsed();
        }

        public static AuthResponse parseFrom(InputStream input) throws IOException {
            return ((Builder) newBuilder().mergeFrom(input)).buildParsed();
        }

        public static AuthResponse parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return ((Builder) newBuilder().mergeFrom(input, extensionRegistry)).buildParsed();
        }

        public static AuthResponse parseDelimitedFrom(InputStream input) throws IOException {
            Builder builder = AuthResponse.newBuilder();
            return builder.mergeDelimitedFrom(input) ? builder.buildParsed() : null;
        }

        public static AuthResponse parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            Builder builder = AuthResponse.newBuilder();
            return builder.mergeDelimitedFrom(input, extensionRegistry) ? builder.buildParsed() : null;
        }

        public static AuthResponse parseFrom(CodedInputStream input) throws IOException {
            return ((Builder) newBuilder().mergeFrom(input)).buildParsed();
        }

        public static AuthResponse parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return newBuilder().mergeFrom(input, extensionRegistry).buildParsed();
        }

        public static Builder newBuilder() {
            return Builder.create();
        }

        public Builder newBuilderForType() {
            return newBuilder();
        }

        public static Builder newBuilder(AuthResponse prototype) {
            return newBuilder().mergeFromResponse(prototype);
        }

        public Builder toBuilder() {
            return newBuilder(this);
        }

        protected Builder newBuilderForType(BuilderParent parent) {
            Builder builder = new Builder(parent);
            return builder;
        }

        static {
            defaultInstance.initFields();
        }

        public static final class Builder extends GeneratedMessage.Builder<Builder>
                implements AuthResponseOrBuilder {
            private int bitField0;
            private AuthResponse.BaseResponse baseResponse = AuthResponse.BaseResponse.getDefaultInstance();
            private SingleFieldBuilder<BaseResponse, BaseResponse.BaseResponseBuilder, BaseResponseOrBuilder> baseResponseBuilder;
            private ByteString aesSessionKey = ByteString.EMPTY;

            protected FieldAccessorTable internalGetFieldAccessorTable() {
                return AuthResponseFactory.authResponseAccessorTable;
            }

            private Builder() {
                this.maybeForceBuilderInitialization();
            }

            private Builder(BuilderParent parent) {
                super(parent);
                this.maybeForceBuilderInitialization();
            }

            private void maybeForceBuilderInitialization() {
                if (AuthResponse.alwaysUseFieldBuilders) {
                    this.getBaseResponseFieldBuilder();
                }

            }

            private static Builder create() {
                return new Builder();
            }

            public Builder clear() {
                super.clear();
                if (this.baseResponseBuilder == null) {
                    this.baseResponse = AuthResponse.BaseResponse.getDefaultInstance();
                } else {
                    this.baseResponseBuilder.clear();
                }

                this.bitField0 &= -2;
                this.aesSessionKey = ByteString.EMPTY;
                this.bitField0 &= -3;
                return this;
            }

            public Builder clone() {
                return create().mergeFromResponse(this.buildPartial());
            }

            public Descriptors.Descriptor getDescriptorForType() {
                return AuthResponse.getDescriptor();
            }

            public AuthResponse getDefaultInstanceForType() {
                return AuthResponse.getDefaultInstance();
            }

            public AuthResponse build() {
                AuthResponse result = this.buildPartial();
                if (!result.isInitialized()) {
                    throw newUninitializedMessageException(result);
                } else {
                    return result;
                }
            }

            private AuthResponse buildParsed() throws InvalidProtocolBufferException {
                AuthResponse result = this.buildPartial();
                if (!result.isInitialized()) {
                    throw newUninitializedMessageException(result).asInvalidProtocolBufferException();
                } else {
                    return result;
                }
            }

            public AuthResponse buildPartial() {
                AuthResponse result = new AuthResponse(this);
                int from_bitField0_ = this.bitField0;
                int to_bitField0_ = 0;
                if ((from_bitField0_ & 1) == 1) {
                    to_bitField0_ |= 1;
                }

                if (this.baseResponseBuilder == null) {
                    result.baseResponse_ = this.baseResponse;
                } else {
                    result.baseResponse_ = this.baseResponseBuilder.build();
                }

                if ((from_bitField0_ & 2) == 2) {
                    to_bitField0_ |= 2;
                }

                result.aesSessionKey_ = this.aesSessionKey;
                result.bitField0_ = to_bitField0_;
                this.onBuilt();
                return result;
            }

            public Builder mergeFrom(Message other) {
                if (other instanceof AuthResponse) {
                    return this.mergeFromResponse((AuthResponse) other);
                } else {
                    super.mergeFrom(other);
                    return this;
                }
            }

            public Builder mergeFromResponse(AuthResponse other) {
                if (other == AuthResponse.getDefaultInstance()) {
                    return this;
                } else {
                    if (other.hasBaseResponse()) {
                        this.mergeBaseResponse(other.getBaseResponse());
                    }

                    if (other.hasAesSessionKey()) {
                        this.setAesSessionKey(other.getAesSessionKey());
                    }

                    this.mergeUnknownFields(other.getUnknownFields());
                    return this;
                }
            }

            public final boolean isInitialized() {
                if (!this.hasBaseResponse2()) {
                    return false;
                } else if (!this.hasAesSessionKey2()) {
                    return false;
                } else {
                    return this.getBaseResponse2().isInitialized();
                }
            }

            public Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
                UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder(this.getUnknownFields());

                while (true) {
                    while (true) {
                        int tag;
                        do {
                            tag = input.readTag();
                            switch (tag) {
                                case 0:
                                    this.setUnknownFields(unknownFields.build());
                                    this.onChanged();
                                    return this;
                                default:
                                    if (!this.parseUnknownField(input, unknownFields, extensionRegistry, tag)) {
                                        this.setUnknownFields(unknownFields.build());
                                        this.onChanged();
                                        return this;
                                    }
                                    break;
                                case 10:
                                    AuthResponse.BaseResponse.BaseResponseBuilder subBuilder = AuthResponse.BaseResponse.newBuilder();
                                    if (this.hasBaseResponse2()) {
                                        subBuilder.mergeFromResponse(this.getBaseResponse2());
                                    }

                                    input.readMessage(subBuilder, extensionRegistry);
                                    this.setBaseResponse(subBuilder.buildPartial());
                                    break;
                                case 18:
                                    break;
                            }
                        } while (tag != 18);

                        this.bitField0 |= 2;
                        this.aesSessionKey = input.readBytes();
                    }
                }
            }

            public boolean hasBaseResponse2() {
                return (this.bitField0 & 1) == 1;
            }

            public AuthResponse.BaseResponse getBaseResponse2() {
                if (this.baseResponseBuilder == null) {
                    return this.baseResponse;
                } else {
                    return this.baseResponseBuilder.getMessage();
                }
            }

            public Builder setBaseResponse(AuthResponse.BaseResponse value) {
                if (this.baseResponseBuilder == null) {
                    if (value == null) {
                        throw new NullPointerException();
                    }

                    this.baseResponse = value;
                    this.onChanged();
                } else {
                    this.baseResponseBuilder.setMessage(value);
                }

                this.bitField0 |= 1;
                return this;
            }

            public Builder mergeBaseResponse(AuthResponse.BaseResponse value) {
                if (this.baseResponseBuilder == null) {
                    if ((this.bitField0 & 1) == 1 && this.baseResponse != AuthResponse.BaseResponse.getDefaultInstance()) {
                        this.baseResponse = AuthResponse.BaseResponse.newBuilder(this.baseResponse).mergeFromResponse(value).buildPartial();
                    } else {
                        this.baseResponse = value;
                    }

                    this.onChanged();
                } else {
                    this.baseResponseBuilder.mergeFrom(value);
                }

                this.bitField0 |= 1;
                return this;
            }

            private SingleFieldBuilder<BaseResponse, BaseResponse.BaseResponseBuilder, BaseResponseOrBuilder> getBaseResponseFieldBuilder() {
                if (this.baseResponseBuilder == null) {
                    this.baseResponseBuilder = new SingleFieldBuilder<BaseResponse, BaseResponse.BaseResponseBuilder, BaseResponseOrBuilder>(this.baseResponse, this.getParentForChildren(), this.isClean());
                    this.baseResponse = null;
                }

                return this.baseResponseBuilder;
            }

            public boolean hasAesSessionKey2() {
                return (this.bitField0 & 2) == 2;
            }

            public Builder setAesSessionKey(ByteString value) {
                if (value == null) {
                    throw new NullPointerException();
                } else {
                    this.bitField0 |= 2;
                    this.aesSessionKey = value;
                    this.onChanged();
                    return this;
                }
            }
        }

        public interface BaseResponseOrBuilder extends MessageOrBuilder {
        }

        public static final class BaseResponse extends GeneratedMessage
                implements BaseResponseOrBuilder {
            private static final BaseResponse defaultInstance = new BaseResponse(true);
            public static final int ERRCODE_FIELD_NUMBER = 1;
            public static final int ERRMSG_FIELD_NUMBER = 2;
            private static final long serialVersionUID = 0L;
            private int bitField0_;
            private int errCode_;
            private Object errMsg_;
            private byte memoizedIsInitialized = -1;
            private int memoizedSerializedSize = -1;

            private BaseResponse(BaseResponse.BaseResponseBuilder builder) {
                super(builder);
            }

            private BaseResponse(boolean noInit) {
            }

            public static BaseResponse getDefaultInstance() {
                return defaultInstance;
            }

            public BaseResponse getDefaultInstanceForType() {
                return defaultInstance;
            }

            public static final Descriptors.Descriptor getDescriptor() {
                return AuthResponseFactory.baseResponseDescriptor;
            }

            protected FieldAccessorTable internalGetFieldAccessorTable() {
                return AuthResponseFactory.baseResponseAccessorTable;
            }

            public boolean hasErrCode() {
                return (this.bitField0_ & 1) == 1;
            }

            public int getErrCode() {
                return this.errCode_;
            }

            public boolean hasErrMsg() {
                return (this.bitField0_ & 2) == 2;
            }

            public String getErrMsg() {
                Object ref = this.errMsg_;
                if (ref instanceof String) {
                    return (String) ref;
                } else {
                    ByteString bs = (ByteString) ref;
                    String s = bs.toStringUtf8();
                    if (Internal.isValidUtf8(bs)) {
                        this.errMsg_ = s;
                    }

                    return s;
                }
            }

            private ByteString getErrMsgBytes() {
                Object ref = this.errMsg_;
                if (ref instanceof String) {
                    ByteString b = ByteString.copyFromUtf8((String) ref);
                    this.errMsg_ = b;
                    return b;
                } else {
                    return (ByteString) ref;
                }
            }

            private void initFields() {
                this.errCode_ = 0;
                this.errMsg_ = "";
            }

            public final boolean isInitialized() {
                int isInitialized = this.memoizedIsInitialized;
                if (isInitialized != -1) {
                    return isInitialized == 1;
                } else if (!this.hasErrCode()) {
                    this.memoizedIsInitialized = 0;
                    return false;
                } else {
                    this.memoizedIsInitialized = 1;
                    return true;
                }
            }

            public void writeTo(CodedOutputStream output) throws IOException {
                this.getSerializedSize();
                if ((this.bitField0_ & 1) == 1) {
                    output.writeInt32(1, this.errCode_);
                }

                if ((this.bitField0_ & 2) == 2) {
                    output.writeBytes(2, this.getErrMsgBytes());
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
                        size += CodedOutputStream.computeInt32Size(1, this.errCode_);
                    }

                    if ((this.bitField0_ & 2) == 2) {
                        size += CodedOutputStream.computeBytesSize(2, this.getErrMsgBytes());
                    }

                    size += this.getUnknownFields().getSerializedSize();
                    this.memoizedSerializedSize = size;
                    return size;
                }
            }

            protected Object writeReplace() throws ObjectStreamException {
                return super.writeReplace();
            }

            public static BaseResponse parseFrom(ByteString data) throws InvalidProtocolBufferException {
                return ((BaseResponse.BaseResponseBuilder) newBuilder().mergeFrom(data)).buildParsed();
            }

            public static BaseResponse parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
                return ((BaseResponse.BaseResponseBuilder) newBuilder().mergeFrom(data, extensionRegistry)).buildParsed();
            }

            public static BaseResponse parseFrom(byte[] data) throws InvalidProtocolBufferException {
                return ((BaseResponse.BaseResponseBuilder) newBuilder().mergeFrom(data)).buildParsed();
            }

            public static BaseResponse parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
                return ((BaseResponse.BaseResponseBuilder) newBuilder().mergeFrom(data, extensionRegistry)).buildParsed();
            }

            public static BaseResponse parseFrom(InputStream input) throws IOException {
                return ((BaseResponse.BaseResponseBuilder) newBuilder().mergeFrom(input)).buildParsed();
            }

            public static BaseResponse parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
                return ((BaseResponse.BaseResponseBuilder) newBuilder().mergeFrom(input, extensionRegistry)).buildParsed();
            }

            public static BaseResponse parseDelimitedFrom(InputStream input) throws IOException {
                BaseResponse.BaseResponseBuilder builder = BaseResponse.newBuilder();
                return builder.mergeDelimitedFrom(input) ? builder.buildParsed() : null;
            }

            public static BaseResponse parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
                BaseResponse.BaseResponseBuilder builder = BaseResponse.newBuilder();
                return builder.mergeDelimitedFrom(input, extensionRegistry) ? builder.buildParsed() : null;
            }

            public static BaseResponse parseFrom(CodedInputStream input) throws IOException {
                return ((BaseResponse.BaseResponseBuilder) newBuilder().mergeFrom(input)).buildParsed();
            }

            public static BaseResponse parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
                return newBuilder().mergeFrom(input, extensionRegistry).buildParsed();
            }

            public static BaseResponse.BaseResponseBuilder newBuilder() {
                return BaseResponse.BaseResponseBuilder.create();
            }

            public BaseResponse.BaseResponseBuilder newBuilderForType() {
                return newBuilder();
            }

            public static BaseResponse.BaseResponseBuilder newBuilder(BaseResponse prototype) {
                return newBuilder().mergeFromResponse(prototype);
            }

            public BaseResponse.BaseResponseBuilder toBuilder() {
                return newBuilder(this);
            }

            protected BaseResponse.BaseResponseBuilder newBuilderForType(BuilderParent parent) {
                BaseResponse.BaseResponseBuilder builder = new BaseResponse.BaseResponseBuilder(parent);
                return builder;
            }

            static {
                defaultInstance.initFields();
            }

            public static final class BaseResponseBuilder extends com.google.protobuf.GeneratedMessage.Builder<BaseResponse.BaseResponseBuilder>
                    implements AuthResponseFactory.AuthResponse.BaseResponseOrBuilder {
                private int bitField0;
                private int errCode;
                private Object errMsg = "";

                protected FieldAccessorTable internalGetFieldAccessorTable() {
                    return AuthResponseFactory.baseResponseAccessorTable;
                }

                private BaseResponseBuilder() {
                    this.maybeForceBuilderInitialization();
                }

                private BaseResponseBuilder(BuilderParent parent) {
                    super(parent);
                    this.maybeForceBuilderInitialization();
                }

                private void maybeForceBuilderInitialization() {
                    if (AuthResponseFactory.AuthResponse.BaseResponse.alwaysUseFieldBuilders) {
                    }

                }

                private static BaseResponse.BaseResponseBuilder create() {
                    return new BaseResponse.BaseResponseBuilder();
                }

                public BaseResponse.BaseResponseBuilder clear() {
                    super.clear();
                    this.errCode = 0;
                    this.bitField0 &= -2;
                    this.errMsg = "";
                    this.bitField0 &= -3;
                    return this;
                }

                public BaseResponse.BaseResponseBuilder clone() {
                    return create().mergeFromResponse(this.buildPartial());
                }

                public Descriptors.Descriptor getDescriptorForType() {
                    return BaseResponse.getDescriptor();
                }

                public BaseResponse getDefaultInstanceForType() {
                    return BaseResponse.getDefaultInstance();
                }

                public BaseResponse build() {
                    BaseResponse result = this.buildPartial();
                    if (!result.isInitialized()) {
                        throw newUninitializedMessageException(result);
                    } else {
                        return result;
                    }
                }

                private BaseResponse buildParsed() throws InvalidProtocolBufferException {
                    BaseResponse result = this.buildPartial();
                    if (!result.isInitialized()) {
                        throw newUninitializedMessageException(result).asInvalidProtocolBufferException();
                    } else {
                        return result;
                    }
                }

                public BaseResponse buildPartial() {
                    BaseResponse result = new BaseResponse(this);
                    int from_bitField0_ = this.bitField0;
                    int to_bitField0_ = 0;
                    if ((from_bitField0_ & 1) == 1) {
                        to_bitField0_ |= 1;
                    }

                    result.errCode_ = this.errCode;
                    if ((from_bitField0_ & 2) == 2) {
                        to_bitField0_ |= 2;
                    }

                    result.errMsg_ = this.errMsg;
                    result.bitField0_ = to_bitField0_;
                    this.onBuilt();
                    return result;
                }

                public BaseResponse.BaseResponseBuilder mergeFrom(Message other) {
                    if (other instanceof BaseResponse) {
                        return this.mergeFromResponse((BaseResponse) other);
                    } else {
                        super.mergeFrom(other);
                        return this;
                    }
                }

                public BaseResponse.BaseResponseBuilder mergeFromResponse(BaseResponse other) {
                    if (other == BaseResponse.getDefaultInstance()) {
                        return this;
                    } else {
                        if (other.hasErrCode()) {
                            this.setErrCode(other.getErrCode());
                        }

                        if (other.hasErrMsg()) {
                            this.setErrMsg(other.getErrMsg());
                        }

                        this.mergeUnknownFields(other.getUnknownFields());
                        return this;
                    }
                }

                public final boolean isInitialized() {
                    return this.hasErrCode2();
                }

                public BaseResponse.BaseResponseBuilder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
                    UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder(this.getUnknownFields());

                    while (true) {
                        while (true) {
                            int tag;
                            do {
                                tag = input.readTag();
                                switch (tag) {
                                    case 0:
                                        this.setUnknownFields(unknownFields.build());
                                        this.onChanged();
                                        return this;
                                    default:
                                        if (!this.parseUnknownField(input, unknownFields, extensionRegistry, tag)) {
                                            this.setUnknownFields(unknownFields.build());
                                            this.onChanged();
                                            return this;
                                        }
                                        break;
                                    case 8:
                                        this.bitField0 |= 1;
                                        this.errCode = input.readInt32();
                                        break;
                                    case 18:
                                        break;
                                }
                            } while (tag != 18);

                            this.bitField0 |= 2;
                            this.errMsg = input.readBytes();
                        }
                    }
                }

                public boolean hasErrCode2() {
                    return (this.bitField0 & 1) == 1;
                }

                public BaseResponse.BaseResponseBuilder setErrCode(int value) {
                    this.bitField0 |= 1;
                    this.errCode = value;
                    this.onChanged();
                    return this;
                }

                public BaseResponse.BaseResponseBuilder setErrMsg(String value) {
                    if (value == null) {
                        throw new NullPointerException();
                    } else {
                        this.bitField0 |= 2;
                        this.errMsg = value;
                        this.onChanged();
                        return this;
                    }
                }
            }
        }
    }

    public static Descriptors.FileDescriptor getFileDescriptor() {
        return fileDescriptor;
    }

    private static Descriptors.Descriptor authResponseDescriptor;
    private static GeneratedMessage.FieldAccessorTable authResponseAccessorTable;
    private static Descriptors.Descriptor baseResponseDescriptor;
    private static GeneratedMessage.FieldAccessorTable baseResponseAccessorTable;
    private static Descriptors.FileDescriptor fileDescriptor;

    static {
        String[] descriptorData = new String[]{"\n\u0013PersonFactory.proto\"\u0088\u0001\n\fAuthResponse\u00120\n\fbaseResponse\u0018\u0001 \u0002(\u000b2\u001a.AuthResponse.BaseResponse\u0012\u0015\n\rAesSessionKey\u0018\u0002 \u0002(\f\u001a/\n\fBaseResponse\u0012\u000f\n\u0007ErrCode\u0018\u0001 \u0002(\u0005\u0012\u000e\n\u0006ErrMsg\u0018\u0002 \u0001(\tB=\n&com.watchdata.obusdk.airsync.protobodyB\u0013AuthResponseFactory"};
        Descriptors.FileDescriptor.InternalDescriptorAssigner assigner = new Descriptors.FileDescriptor.InternalDescriptorAssigner() {
            public ExtensionRegistry assignDescriptors(Descriptors.FileDescriptor root) {
                AuthResponseFactory.fileDescriptor = root;
                AuthResponseFactory.authResponseDescriptor = (Descriptors.Descriptor)getFileDescriptor().getMessageTypes().get(0);
                AuthResponseFactory.authResponseAccessorTable = new GeneratedMessage.FieldAccessorTable(AuthResponseFactory.authResponseDescriptor, new String[]{"BaseResponse", "AesSessionKey"}, AuthResponseFactory.AuthResponse.class, AuthResponseFactory.AuthResponse.Builder.class);
                AuthResponseFactory.baseResponseDescriptor = (Descriptors.Descriptor)AuthResponseFactory.authResponseDescriptor.getNestedTypes().get(0);
                AuthResponseFactory.baseResponseAccessorTable = new GeneratedMessage.FieldAccessorTable(AuthResponseFactory.baseResponseDescriptor, new String[]{"ErrCode", "ErrMsg"}, AuthResponseFactory.AuthResponse.BaseResponse.class, AuthResponseFactory.AuthResponse.BaseResponse.BaseResponseBuilder.class);
                return null;
            }
        };
        Descriptors.FileDescriptor.internalBuildGeneratedFileFrom(descriptorData, new Descriptors.FileDescriptor[0], assigner);
    }
}
