package com.solnorix.etcdevice.brand.aitesi;

public interface Callback2 {
    void onSuccess();
    void onFailure(String error);
}
