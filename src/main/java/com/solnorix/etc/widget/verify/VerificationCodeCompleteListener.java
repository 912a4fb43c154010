/*
 * Callback that VerificationCodeView calls when the entered length matches its box count.
 */
package com.solnorix.etc.widget.verify;

public interface VerificationCodeCompleteListener {

    /**
     * 验证码输入完成回调
     */
    void verifyCodeComplete();
}
