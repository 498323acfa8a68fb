/*
 * Handles taps on VipOverlay's views, told apart by the fixed numeric ids 9000 to 9004. A tap
 * shows the content, copies one of three stored strings to the clipboard with a toast naming it,
 * or checks an entered code. The code is accepted only when its trimmed text has six characters
 * and equals computeVerifyCode of the device code; activateMembership then runs. A mismatch shows
 * an error toast, and an exception shows a different prompt toast.
 */
package com.telmelia;

import android.view.View;

final class VerifyClickListener implements View.OnClickListener {
    final VipOverlay activity;

    /**
     * The byte argument is ignored; this constructor only delegates to the private one.
     */
    VerifyClickListener(VipOverlay vipOverlay, byte b) {
        this(vipOverlay);
    }

    private VerifyClickListener(VipOverlay vipOverlay) {
        this.activity = vipOverlay;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (view.getId()) {
            case 9000:
                VipOverlay.showContent(this.activity);
                return;
            case 9001:
                this.activity.copyToClipboard(this.activity.qqNumber);
                AppUtils.showToast(this.activity.activity, "已复制 " + this.activity.qqLabel + "号码");
                return;
            case 9002:
                this.activity.copyToClipboard(this.activity.wechatId);
                AppUtils.showToast(this.activity.activity, "已复制 " + this.activity.wechatLabel + "号码");
                return;
            case 9003:
                this.activity.copyToClipboard(this.activity.deviceCode);
                AppUtils.showToast(this.activity.activity, "已复制 设别码");
                return;
            case 9004:
                try {
                    if (this.activity.codeInput.getText() != null) {
                        String obj = this.activity.codeInput.getText().toString();
                        // The length check short-circuits, so computeVerifyCode runs only for
                        // six-character input.
                        if (obj != null && obj.trim().length() == 6 && obj.trim().equals(VipOverlay.computeVerifyCode(this.activity.deviceCode))) {
                            VipOverlay.activateMembership(this.activity);
                            return;
                        }
                    }
                    AppUtils.showToast(this.activity.activity, "验证码错误");
                    return;
                } catch (Exception e) {
                    AppUtils.showToast(this.activity.activity, "请输入正确的验证码");
                    return;
                }
            default:
                return;
        }
    }
}
