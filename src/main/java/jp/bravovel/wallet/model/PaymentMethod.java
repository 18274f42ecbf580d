package jp.bravovel.wallet.model;

/**
 * A payment method code with its name. Both start null and are stored as given.
 */
public class PaymentMethod extends BaseParameter {
    private String paymentMethodCd;
    private String paymentMethodName;

    /**
     * クラスの新しいインスタンス。
     *
     * @return 新しくPaymentMethodインスタンス
     */
    public static PaymentMethod newInstance() {
        return new PaymentMethod();
    }

    public String getPaymentMethodCd() {
        return paymentMethodCd;
    }

    public void setPaymentMethodCd(final String paymentMethodCd) {
        this.paymentMethodCd = paymentMethodCd;
    }

    public String getPaymentMethodName() {
        return paymentMethodName;
    }

    public void setPaymentMethodName(final String paymentMethodName) {
        this.paymentMethodName = paymentMethodName;
    }
}
